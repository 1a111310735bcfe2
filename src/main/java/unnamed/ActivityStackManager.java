package unnamed;

/**
 * ActivityStack的另一个名字
 */
public class ActivityStackManager {

	public static ActivityStack getInstance() {
		return ActivityStack.getInstance();
	}
}
