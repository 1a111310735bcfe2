/*
 * Robolectric tests of PullToRefreshListView's listener calls. Pull-down refresh must fire once
 * and not again until onRefreshComplete, and short pulls must not count. Pull-up load-more must
 * work only in Mode.BOTH and stop after setHasMoreData(false) until a refresh restores it.
 * hasVisibleText is reused by XScrollViewTest.
 */
package com.pelsano.framework.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView listView;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		// In the default mode only pull-down is active, as the first load test shows.
		listView = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
		// the listener, as the news and sign screens register it
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh() {
				refreshes++;
			}

			@Override
			public void onPullUpToRefresh() {
				loads++;
			}
		});
		// Measuring and laying out at 480x800 gives the list a real size for the drags.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event is at x = 240, the horizontal middle of the list.
		MotionEvent event = MotionEvent.obtain(now, now, action, 240, y, 0);
		listView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void drag(float fromY, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromY);
		// One move at the midpoint, for example 250 for a drag from 100 to 400, then one at the
		// end.
		touch(MotionEvent.ACTION_MOVE, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toY);
		touch(MotionEvent.ACTION_UP, toY);
	}

	@Test
	public void pullDownCallsListenerOnceUntilRefreshCompletes() {
		// A 300-pixel pull down starts a refresh.
		drag(100, 400);
		assertEquals(1, refreshes);
		assertTrue(listView.isRefreshing());

		// a second pull while refreshing does nothing
		drag(100, 400);
		// Still 1: the second pull came while refreshing.
		assertEquals(1, refreshes);

		listView.onRefreshComplete();
		assertFalse(listView.isRefreshing());
		drag(100, 400);
		assertEquals(2, refreshes);

		// a short pull is not a refresh
		listView.onRefreshComplete();
		// A 30-pixel pull is below the distance that triggers a refresh.
		drag(100, 130);
		assertEquals(2, refreshes);
	}

	@Test
	public void pullUpLoadsMoreOnlyInBothModeAndUntilNoMoreData() {
		// An upward drag in the default mode.
		drag(400, 100);
		assertEquals("pull up needs Mode.BOTH", 0, loads);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		drag(400, 100);
		assertEquals(1, loads);

		// a short page: the screens call showNoMoreData() and setHasMoreData(false), then end the load
		listView.showNoMoreData();
		listView.setHasMoreData(false);
		listView.onRefreshComplete();
		// After the load ends, the footer shows the no-more-data text.
		assertTrue(hasVisibleText(listView, "没有更多数据了"));
		drag(400, 100);
		// Still 1: no load starts while hasMoreData is false.
		assertEquals(1, loads);
		assertTrue(hasVisibleText(listView, "没有更多数据了"));

		// a pull-down refresh starts over from page one
		listView.setRefreshing(true);
		listView.onRefreshComplete();
		// A completed pull-down refresh hides the text and allows loading again.
		assertFalse(hasVisibleText(listView, "没有更多数据了"));
		drag(400, 100);
		assertEquals(2, loads);
	}

	/**
	 * Returns true only if a TextView with exactly this text is reachable through VISIBLE views;
	 * the walk does not enter hidden groups.
	 */
	static boolean hasVisibleText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasVisibleText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
