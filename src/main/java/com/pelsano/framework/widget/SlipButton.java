/*
 * Draws an on/off switch by hand and flips it each time a finger lifts. The toggle lives in
 * performClick, so touch and accessibility clicks both change the state and notify the listener,
 * while setChecked only redraws.
 */
package com.pelsano.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: 点一下在开和关之间切换, 并通知监听。开是绿色、滑块在右; 关是灰色、滑块在左。
 */
public class SlipButton extends View {

	/** 开关状态变化的监听 */
	public interface OnChangedListener {
		void onChanged(boolean checkState);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private boolean checked;
	private OnChangedListener onChangedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.onChangedListener = listener;
	}

	/** 设置开关状态, 不通知监听 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// The state flips and the listener is told before super.performClick, so a click listener
		// sees the new state.
		checked = !checked;
		invalidate();
		if (onChangedListener != null) {
			onChangedListener.onChanged(checked);
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the gesture coming to this view. Any lift counts as
		// a click, even after dragging off the switch.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 x 30 dp, which is 104 x 60 px at density 2. resolveSize yields to an exact
		// or smaller size set by the parent.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float width = getWidth();
		float radius = height / 2;
		track.set(0, 0, width, height);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(COLOR_THUMB);
		// With height 60 the radius is 30 and the thumb radius is 28, leaving a 2 px rim. On a 104
		// px track the thumb center sits at 74 when on and at 30 when off.
		float thumbX = checked ? width - radius : radius;
		canvas.drawCircle(thumbX, radius, radius - 2, paint);
	}
}
