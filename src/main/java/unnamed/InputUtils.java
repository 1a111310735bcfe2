package unnamed;

import android.app.Activity;

/**
 * KeyboardUtil的另一个名字
 */
public class InputUtils {

	public static void hideKeyboard(Activity activity) {
		KeyboardUtil.hideKeyboard(activity);
	}
}
