/*
 * read loads config.properties from assets on first use and caches it in a static field. load is
 * synchronized, so concurrent first calls read the file once. After an IOException nothing is
 * cached and the next call tries again. A null context with nothing cached gives null.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取随应用发布的项目配置文件 assets/config.properties
 */
public class SettingsReader {

	/** 配置文件名 */
	private static final String SETTINGS_FILE = "config.properties";

	/** 读取一次后缓存 */
	private static Properties settings;

	/**
	 * 读取配置项，文件或配置项不存在时返回null
	 */
	public static String read(Context context, String key) {
		Properties props = load(context);
		return props == null ? null : props.getProperty(key);
	}

	private static synchronized Properties load(Context context) {
		if (settings == null && context != null) {
			Properties props = new Properties();
			try {
				InputStream in = context.getAssets().open(SETTINGS_FILE);
				try {
					// A UTF-8 reader keeps non-ASCII values as written. Properties.load on a raw
					// stream would decode them as ISO-8859-1.
					props.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
				// The cache is assigned only after a complete load, so a file that fails midway is
				// never cached.
				settings = props;
			} catch (IOException e) {
				android.util.Log.w("SettingsReader", "配置文件读取失败: " + SETTINGS_FILE, e);
			}
		}
		return settings;
	}
}
