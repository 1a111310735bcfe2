package com.pelsano.framework.widget.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import unnamed.PhotoAttacher;

/**
 * 可缩放的图片: 双指缩放(1 到 3 倍)、双击在 1 倍和 2 倍之间切换、放大后拖动查看, 单击回调点击监听。
 * 放大时不让外层(如 ViewPager)抢走拖动。
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private PhotoAttacher.OnViewTapListener viewTapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private float scale = MIN_SCALE;
	private float lastRawX;
	private float lastRawY;

	public PhotoView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale < MID_SCALE ? MID_SCALE : MIN_SCALE);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor());
				return true;
			}
		});
	}

	/** 设置单击监听 */
	public void setOnViewTapListener(PhotoAttacher.OnViewTapListener listener) {
		this.viewTapListener = listener;
	}

	/** = setOnViewTapListener */
	public void a(PhotoAttacher.OnViewTapListener listener) {
		setOnViewTapListener(listener);
	}

	private void zoomTo(float newScale) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
		setScaleX(scale);
		setScaleY(scale);
		moveBy(0, 0);
	}

	/** 平移, 不让图片边缘离开视图 */
	private void moveBy(float dx, float dy) {
		float maxX = (scale - 1) * getWidth() / 2;
		float maxY = (scale - 1) * getHeight() / 2;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 用屏幕坐标: 视图自身在移动, 视图内坐标会跟着变
			if (scale > MIN_SCALE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				moveBy(event.getRawX() - lastRawX, event.getRawY() - lastRawY);
			}
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			break;
		default:
			break;
		}
		ViewParent parent = getParent();
		if (parent != null && (scale > MIN_SCALE || event.getPointerCount() > 1)) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
