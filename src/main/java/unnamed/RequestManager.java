package unnamed;

/**
 * The image loader as one screen holds it: each screen gets its own, over the caches and threads
 * of the one shared loader, so that cancelAll drops only the loads that this screen started and
 * not those of the screen that is opening meanwhile.
 */
public class RequestManager extends AppConstants {

	public static RequestManager getInstance() {
		return new RequestManager();
	}
}
