/*
 * Checks whether any installed activity resolves an intent before it is started.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Intent工具类
 */
public class IntentUtils {

	/**
	 * 是否有应用能处理该Intent
	 */
	public static boolean canHandle(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
