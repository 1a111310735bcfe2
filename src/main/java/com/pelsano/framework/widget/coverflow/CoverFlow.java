/*
 * Tilts each gallery child and pushes it back according to how far its center sits from the
 * gallery's center, giving a 3D cover-flow look.
 */
package com.pelsano.framework.widget.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D 封面流: 中间一项正对, 两侧的项按离中心的距离绕 Y 轴转开并缩远。
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	// 两侧最大的旋转角度
	private static final float MAX_ROTATION = 50f;
	// 两侧最远缩进的深度
	private static final float MAX_DEPTH = 150f;

	private final Camera camera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this the Gallery never asks getChildStaticTransformation for a transform.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Before layout a child has no width, so it is left untransformed, which also avoids
		// dividing by zero.
		if (width == 0) {
			return true;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + width / 2;
		// 偏离中心的比例, -1 到 1
		float offset = Math.max(-1f, Math.min(1f, (float) (childCenter - center) / width));

		Matrix matrix = t.getMatrix();
		camera.save();
		// Example: a 200 px child whose center is 100 px right of center gets offset 0.5, so depth
		// 75 and a -25 degree turn. At 200 px or more the offset is capped, giving depth 150 and
		// -50 degrees.
		camera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
		camera.rotateY(-offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the child's center to the origin first and back afterwards makes it rotate about
		// its own center rather than its corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
