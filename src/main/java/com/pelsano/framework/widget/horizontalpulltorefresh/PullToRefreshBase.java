/*
 * Wraps a subclass's view between two hidden progress spinners and turns a horizontal drag at
 * either edge into a refresh. onInterceptTouchEvent watches moves and takes over the gesture once
 * startPullIfNeeded enters a pull state. onTouchEvent then waits for the lift and calls
 * startRefresh if the drag passed the threshold. The state stays refreshing, which blocks new
 * pulls, until onRefreshComplete is called.
 */
package com.pelsano.framework.widget.horizontalpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 左右拉刷新的基类: 在第一项向右拉(从开始处拉)或在最后一项向左拉(从结尾处拉), 松手后通知监听,
 * 两侧显示进度圈直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动模式 */
	public enum Mode {
		/** 只能从开始处拉 */
		PULL_FROM_START,
		/** 开始和结尾都能拉 */
		BOTH
	}

	/** 刷新监听 */
	public interface OnRefreshListener<V extends View> {
		/** 从开始处拉 */
		void onPullStartToRefresh(PullToRefreshBase<V> refreshView);

		/** 从结尾处拉 */
		void onPullEndToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_START = 1;
	private static final int STATE_PULL_END = 2;
	/**
	 * During a drag the state moves from IDLE to PULL_START or PULL_END. It returns to IDLE on
	 * lift, and becomes REFRESHING only when a refresh starts.
	 */
	private static final int STATE_REFRESHING = 3;

	private T refreshableView;
	private ProgressBar startIndicator;
	private ProgressBar endIndicator;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private int state = STATE_IDLE;
	private float initialX;
	private float initialY;
	private final int touchSlop;
	// 拉过这个距离松手才刷新
	private final int pullThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp, so at density 2 a drag must reach 120 px.
		pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		startIndicator = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		startIndicator.setVisibility(GONE);
		addView(startIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// This is called from the constructor, before a subclass's fields are set, so it must not
		// rely on them. The child order of start spinner, view, end spinner puts the spinners on
		// the left and right.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

		endIndicator = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		endIndicator.setVisibility(GONE);
		addView(endIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 子类创建被包裹的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否在第一项, 可以从开始处拉 */
	protected abstract boolean isReadyForPullStart();

	/** 是否在最后一项, 可以从结尾处拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** 刷新结束, 收起两侧的进度圈 */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		startIndicator.setVisibility(GONE);
		endIndicator.setVisibility(GONE);
	}

	/**
	 * 开始刷新并通知监听(只在空闲时)。
	 * 
	 * @param fromStart true 从开始处, false 从结尾处
	 */
	protected void startRefresh(boolean fromStart) {
		if (isRefreshing()) {
			return;
		}
		state = STATE_REFRESHING;
		(fromStart ? startIndicator : endIndicator).setVisibility(VISIBLE);
		if (refreshListener != null) {
			if (fromStart) {
				refreshListener.onPullStartToRefresh(this);
			} else {
				refreshListener.onPullEndToRefresh(this);
			}
		}
	}

	/** 按移动的距离判断是否开始拉动 */
	private boolean startPullIfNeeded(float dx, float dy) {
		// A pull starts only from idle, only after moving past the touch slop, and only if the
		// move is at least as horizontal as it is vertical. That leaves vertical scrolling inside
		// the view alone.
		if (state != STATE_IDLE || Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		// A rightward drag (dx > 0) pulls from the start. A leftward drag pulls from the end, and
		// only in Mode.BOTH.
		if (dx > 0 && isReadyForPullStart()) {
			state = STATE_PULL_START;
			return true;
		}
		if (dx < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
			state = STATE_PULL_END;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true here takes the rest of the gesture away from the child, which
			// receives a cancel.
			return startPullIfNeeded(ev.getX() - initialX, ev.getY() - initialY);
		default:
			break;
		}
		// Keeps intercepting the remaining events of a drag that has already become a pull.
		return state == STATE_PULL_START || state == STATE_PULL_END;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - initialX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			// Returning true on down keeps later events coming here when no child takes the
			// gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_IDLE) {
				startPullIfNeeded(dx, ev.getY() - initialY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = state;
			if (pulled == STATE_PULL_START || pulled == STATE_PULL_END) {
				// The state goes back to idle first, so a short or cancelled drag leaves nothing
				// pending. Only a lift at or past the threshold starts a refresh: at a 120 px
				// threshold, a 100 px drag does nothing.
				state = STATE_IDLE;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) >= pullThreshold) {
					startRefresh(pulled == STATE_PULL_START);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
