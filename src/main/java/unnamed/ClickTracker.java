package unnamed;

import android.app.Activity;

/**
 * 点击记录：把发生点击的界面写入调试日志
 */
public class ClickTracker {

	public static void record(Activity activity) {
		LogUtil.debug("ClickTracker", "点击: " + activity.getClass().getSimpleName());
	}
}
