package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * BitmapUtil的另一个名字
 */
public class ImageUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return BitmapUtil.drawableToBitmap(drawable);
	}
}
