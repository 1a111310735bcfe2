package unnamed;

import android.content.Context;

/**
 * PreferenceUtil的另一个名字：getString、getBoolean继承自PreferenceUtil，put即putValue
 */
public class SharedPreferenceUtil extends PreferenceUtil {

	public static void put(Context context, String file, String key, Object value) {
		putValue(context, file, key, value);
	}
}
