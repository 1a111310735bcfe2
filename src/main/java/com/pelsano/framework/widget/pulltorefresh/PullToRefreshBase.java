/*
 * Stacks a hidden header, the subclass's view inside a frame, and a hidden footer. A vertical drag
 * past the slop at the top starts a pull-down; at the bottom in Mode.BOTH it starts a pull-up. On
 * lift past the threshold it calls setRefreshing or loadMore, which notify the listener. Those two
 * share one busy state, so only one runs until onRefreshComplete. hasMoreData and noMoreDataShown
 * decide whether a pull-up loads or shows the no-more-data footer, and a refresh turns loading
 * back on.
 */
package com.pelsano.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsano.jyt.R;

/**
 * 上下拉刷新的基类: 头部(下拉刷新) + 可刷新的视图 + 底部(上拉加载更多 / 没有更多数据)。
 * 下拉到顶时调用监听的刷新方法, 上拉到底时调用加载更多方法; 一次只进行一个, 直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新模式 */
	public enum Mode {
		/** 只能下拉刷新 */
		PULL_DOWN_TO_REFRESH,
		/** 下拉刷新和上拉加载更多 */
		BOTH
	}

	/** 刷新监听 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onPullDownToRefresh();

		/** 上拉加载更多 */
		void onPullUpToRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_PULL_UP = 2;
	private static final int STATE_REFRESHING = 3;
	/**
	 * REFRESHING and LOADING_MORE both count as busy in isRefreshing. The two PULL states last
	 * only while a finger is down.
	 */
	private static final int STATE_LOADING_MORE = 4;

	private T refreshableView;
	private FrameLayout refreshableWrapper;
	private LinearLayout headerLayout;
	private ProgressBar headerProgress;
	private TextView headerText;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener refreshListener;
	private boolean pullToRefreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean hasMoreData = true;
	/**
	 * True while the footer should show the no-more-data message. onRefreshComplete restores that
	 * message after a pull-up has borrowed the footer.
	 */
	private boolean noMoreDataShown;
	private boolean showIndicator = true;

	private int state = STATE_IDLE;
	private float initialY;
	private final int touchSlop;
	// 拉过这个距离松手才刷新
	private final int pullThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		headerLayout = createIndicatorLayout(context);
		headerProgress = (ProgressBar) headerLayout.getChildAt(0);
		// createIndicatorLayout adds the spinner first and the text second, and these index casts
		// depend on that order.
		headerText = (TextView) headerLayout.getChildAt(1);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// createRefreshableView below runs inside this constructor, before a subclass's fields are
		// set, so it must not rely on them.
		refreshableWrapper = new FrameLayout(context);
		// 布局里的属性也给了内部视图, 内边距只留在内部视图上, 不重复
		refreshableView = createRefreshableView(context, attrs);
		setPadding(0, 0, 0, 0);
		refreshableWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the wrapped view all the space the header and footer leave
		// over.
		addView(refreshableWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		footerLayout = createIndicatorLayout(context);
		footerProgress = (ProgressBar) footerLayout.getChildAt(0);
		footerText = (TextView) footerLayout.getChildAt(1);
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private LinearLayout createIndicatorLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		layout.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		text.setTextColor(0xFF666666);
		layout.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Both indicators start hidden and appear only during a pull, a refresh or a load.
		layout.setVisibility(GONE);
		return layout;
	}

	/** 子类创建被包裹的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已到顶, 可以下拉刷新 */
	protected boolean isReadyForPullDown() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			// An empty list, or one not yet laid out, counts as being both at the top and at the
			// bottom.
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			// At the top means item 0 is visible and its top has not scrolled above the top
			// padding.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return refreshableView.getScrollY() == 0;
	}

	/** 是否已到底, 可以上拉加载更多 */
	protected boolean isReadyForPullUp() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			// Example: 10 items, last visible position 9, height 820 and bottom padding 20. A last
			// child ending at 800 is at the bottom; one ending at 810 is not.
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// A view that is not a list always counts as at the bottom, so in Mode.BOTH any upward
		// drag can start a pull-up.
		return true;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		this.pullToRefreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;
	}

	/** 是否显示刷新中的进度圈 */
	public void setShowIndicator(boolean showIndicator) {
		this.showIndicator = showIndicator;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING || state == STATE_LOADING_MORE;
	}

	/**
	 * 设置是否还有更多数据; 没有时上拉不再加载, 下一次下拉刷新重新打开。
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (hasMoreData && noMoreDataShown) {
			noMoreDataShown = false;
			// While loading more, the footer is showing the loading spinner, so it stays visible.
			if (state != STATE_LOADING_MORE) {
				footerLayout.setVisibility(GONE);
			}
		}
	}

	/** 底部显示"没有更多数据" */
	public void showNoMoreData() {
		noMoreDataShown = true;
		footerProgress.setVisibility(GONE);
		footerText.setText(R.string.no_more_data);
		footerLayout.setVisibility(VISIBLE);
	}

	/**
	 * 列表为空时显示的视图。还没有父视图的会放到列表上层。
	 */
	public void setEmptyView(View emptyView) {
		// An empty view that already has a parent is only handed to the AdapterView, not moved
		// into the frame.
		if (emptyView.getParent() == null) {
			refreshableWrapper.addView(emptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (refreshableView instanceof AdapterView) {
			((AdapterView<?>) refreshableView).setEmptyView(emptyView);
		}
	}

	/**
	 * 开始下拉刷新并通知监听(只在空闲时)。
	 * 
	 * @param showHeader 是否显示头部
	 */
	public void setRefreshing(boolean showHeader) {
		if (isRefreshing()) {
			return;
		}
		state = STATE_REFRESHING;
		// 重新加载第一页, 又可以加载更多了
		setHasMoreData(true);
		headerProgress.setVisibility(showIndicator ? VISIBLE : GONE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		// With showHeader false the refresh still runs and the listener is still told; only the
		// header stays hidden.
		headerLayout.setVisibility(showHeader ? VISIBLE : GONE);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh();
		}
	}

	/**
	 * 开始加载更多并通知监听(只在空闲、模式为 BOTH 且还有数据时); 没有更多数据时只显示提示。
	 */
	public void loadMore() {
		if (isRefreshing() || mode != Mode.BOTH || !loadMoreEnabled) {
			return;
		}
		// With no more data the listener is not called and the state stays idle.
		if (!hasMoreData) {
			showNoMoreData();
			return;
		}
		state = STATE_LOADING_MORE;
		footerProgress.setVisibility(showIndicator ? VISIBLE : GONE);
		footerText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
		footerLayout.setVisibility(VISIBLE);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh();
		}
	}

	/** 刷新或加载结束, 收起头部和底部("没有更多数据"保留) */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		headerLayout.setVisibility(GONE);
		if (noMoreDataShown) {
			// Re-showing the message restores its text and hides the spinner, both of which a
			// pull-up may have changed.
			showNoMoreData();
		} else {
			footerLayout.setVisibility(GONE);
		}
	}

	private boolean canPullDown() {
		return pullToRefreshEnabled && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mode == Mode.BOTH && loadMoreEnabled && isReadyForPullUp();
	}

	/** 按移动的距离判断是否开始拉动 */
	private boolean startPullIfNeeded(float dy) {
		if (state != STATE_IDLE) {
			return false;
		}
		// Horizontal motion is not compared here, so any downward move past the slop at the top
		// starts a pull.
		if (dy > touchSlop && canPullDown()) {
			state = STATE_PULL_DOWN;
			// The spinner stays hidden while pulling and appears only once refreshing begins.
			headerProgress.setVisibility(GONE);
			headerLayout.setVisibility(VISIBLE);
			return true;
		}
		// canPullUp does not check hasMoreData. A release then reaches loadMore, which shows the
		// no-more-data message instead of loading.
		if (dy < -touchSlop && canPullUp()) {
			state = STATE_PULL_UP;
			footerProgress.setVisibility(GONE);
			footerLayout.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull starts, returning true takes the gesture from the list. While busy the
			// state is not idle, so no pull starts and the list scrolls normally.
			return startPullIfNeeded(ev.getY() - initialY);
		default:
			break;
		}
		return state == STATE_PULL_DOWN || state == STATE_PULL_UP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_PULL_DOWN) {
				// The label switches to the release text once the drag reaches the threshold, for
				// example 180 px at density 3.
				headerText.setText(dy >= pullThreshold ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (state == STATE_PULL_UP) {
				footerText.setText(-dy >= pullThreshold ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.footer_hint_load_normal);
			} else {
				startPullIfNeeded(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = state;
			if (pulled == STATE_PULL_DOWN || pulled == STATE_PULL_UP) {
				// Going back to idle first hides the indicators and clears the busy check, so
				// setRefreshing or loadMore below can start. A short or cancelled drag ends here
				// with nothing started.
				onRefreshComplete();
				boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (released && pulled == STATE_PULL_DOWN && dy >= pullThreshold) {
					// setRefreshing shows the header again with the refreshing label.
					setRefreshing(true);
				} else if (released && pulled == STATE_PULL_UP && -dy >= pullThreshold) {
					loadMore();
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
