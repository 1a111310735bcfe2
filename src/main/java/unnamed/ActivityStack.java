package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有存活的Activity（JytActivityBase在onCreate加入、onDestroy移除），退出应用时统一关闭
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public synchronized void add(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭除指定类之外的所有Activity（调用者随后自己finish）
	 */
	public void finishActivities(Class<?> keepClass) {
		List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
		}
		for (Activity activity : copy) {
			if (activity.getClass() != keepClass && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
