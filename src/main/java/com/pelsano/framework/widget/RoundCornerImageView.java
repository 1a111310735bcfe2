/*
 * Clips the whole view, background and image alike, to a rounded rectangle the size of the view.
 */
package com.pelsano.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: 把背景和图片都裁成圆角矩形。
 */
public class RoundCornerImageView extends ImageView {

	// 圆角半径(dp)
	private static final float ROUND_DP = 5f;

	private final float radius;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 3, 5 dp gives a 15 px corner radius.
		radius = ROUND_DP * getResources().getDisplayMetrics().density;
	}

	/**
	 * Overriding draw rather than onDraw puts the background inside the clip as well.
	 */
	@Override
	public void draw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Restoring to the saved count removes the clip after drawing, so it does not affect later
		// drawing on the same canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
