/*
 * Typed getters read one key from the named file and return a fixed default when the key is
 * absent. putValue picks the typed setter from the value's runtime class. putObject writes Gson
 * JSON into DEFAULT_FILE, getObject parses it back, and removeValue deletes from that same file.
 * Writes use commit, which writes to disk synchronously on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences工具类：按(文件, 键)读写简单值；对象以JSON保存在默认文件中
 */
public class PreferenceUtil {

	/** putObject/getObject/removeValue 使用的默认文件 */
	private static final String DEFAULT_FILE = "com.pelsano.jyt.preference";

	private static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回-1
	 */
	public static int getInt(Context context, String file, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return getPreferences(context, file).getInt(key, -1);
	}

	/**
	 * 没有保存过时返回null
	 */
	public static String getString(Context context, String file, String key) {
		return getPreferences(context, file).getString(key, null);
	}

	/**
	 * 没有保存过时返回false
	 */
	public static boolean getBoolean(Context context, String file, String key) {
		return getPreferences(context, file).getBoolean(key, false);
	}

	/**
	 * 保存Integer、Long、Float、Boolean的值，其他对象按字符串保存，null则删除该键
	 */
	public static void putValue(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context, file).edit();
		// A null value deletes the key, so a later getString returns null.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any other type is stored as its toString(), for example a Double 2.5 as "2.5". It
			// can then only be read back through getString.
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/**
	 * 对象转为JSON保存
	 */
	public static void putObject(Context context, String key, Object object) {
		// A null object removes the key instead of storing the JSON text "null".
		putValue(context, DEFAULT_FILE, key, object == null ? null : new Gson().toJson(object));
	}

	/**
	 * 读取putObject保存的对象，没有或无法解析时返回null
	 */
	public static Object getObject(Context context, String key, Class<?> clazz) {
		String json = getString(context, DEFAULT_FILE, key);
		// An empty stored string counts as absent, the same as a missing key.
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			// clazz must match the type that was saved. A JSON syntax error from Gson is a
			// RuntimeException, so it is logged and null is returned.
			return new Gson().fromJson(json, clazz);
		} catch (RuntimeException e) {
			LogUtil.warn("PreferenceUtil", e);
			return null;
		}
	}

	public static void removeValue(Context context, String key) {
		getPreferences(context, DEFAULT_FILE).edit().remove(key).commit();
	}
}
