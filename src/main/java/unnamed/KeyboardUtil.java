/*
 * Hides the soft keyboard of an activity's window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

	/**
	 * 隐藏当前获得焦点的视图弹出的软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// When nothing has focus, the decor view still supplies the window token the manager
			// needs.
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
