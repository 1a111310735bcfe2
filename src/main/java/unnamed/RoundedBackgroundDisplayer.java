package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * 圆角显示: draws the image with rounded corners over a rounded background of the given colour,
 * which shows through the image's transparent parts.
 */
public class RoundedBackgroundDisplayer implements ImageDisplayer {

	private final int color;
	private final int radius;

	/**
	 * @param radius corner radius in pixels of the image
	 */
	public RoundedBackgroundDisplayer(int color, int radius) {
		this.color = color;
		this.radius = radius;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView, boolean fromMemory) {
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
		background.setColor(color);
		canvas.drawRoundRect(bounds, radius, radius, background);
		Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
		image.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(bounds, radius, radius, image);
		imageView.setImageBitmap(rounded);
	}
}
