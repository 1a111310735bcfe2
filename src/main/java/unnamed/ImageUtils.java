package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * BitmapUtil的另一个名字
 */
public class ImageUtils {

	public static Bitmap getBitmap(Drawable drawable) {
		return BitmapUtil.drawableToBitmap(drawable);
	}

	public static void saveBitmap(Context context, Bitmap bitmap) throws IOException {
		BitmapUtil.saveBitmap(context, bitmap);
	}
}
