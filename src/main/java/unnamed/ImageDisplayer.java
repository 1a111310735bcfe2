package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片显示方式: puts a loaded bitmap into its view, on the main thread.
 */
public interface ImageDisplayer {

	/**
	 * @param fromMemory true when the bitmap came from the memory cache rather than just now from
	 *            the disc or the network
	 */
	void display(Bitmap bitmap, ImageView imageView, boolean fromMemory);
}
