/*
 * Extends ViewPager to turn pages on a timer. startAutoScroll sets running and queues a delayed
 * message; ScrollHandler answers each message by moving one page and queuing the next, and this
 * repeats until stopAutoScroll removes the pending message. When stopOnTouch is set, a touch
 * pauses the cycle on finger down and restarts it on finger up. Touch handling also decides
 * whether the parent may take over the gesture at the first and last pages. At construction,
 * ViewPager's internal scroller is swapped through reflection for a FactorScroller.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.FactorScroller;

public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between automatic page changes.
	 */
	private long interval = 3000;
	// 0 scrolls backwards, any other value forwards
	private int direction = 1;
	private boolean cycle = true;
	private boolean stopOnTouch = true;
	/**
	 * 0 keeps the parent from intercepting, 2 lets the parent take an edge drag, and 1 jumps to
	 * the mirrored page at an edge.
	 */
	private int interceptMode = 0;
	private boolean smoothScroll = true;

	private float touchX = 0f;
	private float downX = 0f;

	private Handler scrollHandler;
	private boolean running;
	private boolean pausedByTouch;

	private FactorScroller scroller;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * schedule auto scroll interactive.
	 * 
	 * @param delayTimeInMills delay before the next scroll
	 */
	private void scheduleScroll(long delayTimeInMills) {
		// Removing first keeps at most one scroll message queued, so repeated start calls do not
		// speed up the cycle.
		scrollHandler.removeMessages(ScrollHandler.SCROLL_WHAT);
		scrollHandler.sendEmptyMessageDelayed(
				ScrollHandler.SCROLL_WHAT, delayTimeInMills);
	}

	private void init() {
		scrollHandler = new ScrollHandler();
		replaceScroller();
	}

	// Replaces ViewPager's private scroller via reflection
	private void replaceScroller() {
		try {
			// If either private field cannot be found or set, the exception is printed, the stock
			// scroller stays in use and scroller remains null.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			this.scroller = new FactorScroller(getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, this.scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start auto scroll
	 */
	public void startAutoScroll() {
		running = true;
		scheduleScroll(interval);
	}

	/**
	 * Stop auto scroll
	 */
	public void stopAutoScroll() {
		running = false;
		scrollHandler.removeMessages(ScrollHandler.SCROLL_WHAT);
	}

	/**
	 * select next item
	 */
	public void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		if (adapter != null && adapter.getCount() > 1) {
			int count = adapter.getCount();
			// Example: count 5, current 4, moving forward gives 5 == count, so with cycle set it
			// wraps to 0; without cycle the page stays put.
			int nextIndex = direction == 0 ? currentItem - 1 : currentItem + 1;
			if (nextIndex < 0) {
				if (cycle) {
					setCurrentItem(count - 1, smoothScroll);
				}
			} else if (nextIndex == count) {
				if (cycle) {
					setCurrentItem(0, smoothScroll);
				}
			} else {
				// Steps between neighbouring pages always animate; only the wrap-around jumps
				// follow smoothScroll.
				setCurrentItem(nextIndex, true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (stopOnTouch) {
			int action = ev.getAction();
			// Pauses only when auto scroll is running, so lifting the finger cannot restart a
			// pager that was stopped in code.
			if (action == MotionEvent.ACTION_DOWN && running) {
				pausedByTouch = true;
				stopAutoScroll();
			} else if (action == MotionEvent.ACTION_UP && pausedByTouch) {
				pausedByTouch = false;
				startAutoScroll();
			}
		}

		if (interceptMode == 2 || interceptMode == 1) {
			touchX = ev.getX();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = touchX;
			}
			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();
			// True when dragging right on the first page or left on the last page, measured from
			// the down position.
			if ((currentItem == 0 && downX <= touchX)
					|| (currentItem == pageCount - 1 && downX >= touchX)) {
				if (interceptMode == 2) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					if (pageCount > 1) {
						// Jumps to the opposite end: with 5 pages, page 0 goes to 4 and page 4
						// goes to 0.
						setCurrentItem(pageCount - currentItem - 1,
								smoothScroll);
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return super.onTouchEvent(ev);
			}
		}
		// Outside an edge case, the parent is kept from stealing the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that built the view, normally
	 * the UI thread.
	 */
	class ScrollHandler extends Handler {
		public static final int SCROLL_WHAT = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_WHAT:
				scrollToNext();
				// Rescheduling after each page change keeps the cycle going until stopAutoScroll
				// removes the message.
				scheduleScroll(interval);
				break;
			default:
				break;
			}
		}
	}

}
