package unnamed;

import android.graphics.Bitmap;

/**
 * 图片加载回调, called on the main thread: started, then one of complete, failed or cancelled.
 */
public interface ImageLoadListener {

	void onLoadingStarted();

	void onLoadingComplete(Bitmap bitmap);

	void onLoadingFailed(ImageLoadFailure failure);

	/**
	 * The load was dropped: the screen stopped, or the view was given another image.
	 */
	void onLoadingCancelled();
}
