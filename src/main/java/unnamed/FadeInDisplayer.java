package unnamed;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * 淡入显示: an image that has just been loaded fades in; one from the memory cache shows at once,
 * so rows scrolled back into sight do not flicker.
 */
public class FadeInDisplayer implements ImageDisplayer {

	private static final int DURATION_MILLIS = 300;

	@Override
	public void display(Bitmap bitmap, ImageView imageView, boolean fromMemory) {
		imageView.setImageBitmap(bitmap);
		if (!fromMemory) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(DURATION_MILLIS);
			imageView.startAnimation(fadeIn);
		}
	}
}
