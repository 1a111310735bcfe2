/*
 * Drives a PullToRefreshViewPager with synthetic horizontal drags under Robolectric and records
 * which refresh callback each drag fires. A one-page adapter and an exact 480x800 measure and
 * layout give the view real bounds for the drags. The test checks three things. A second pull
 * while the first refresh is still running adds no call. After onRefreshComplete a pull from the
 * end adds nothing until the mode is set to BOTH. With Mode.BOTH the same pull reaches
 * onPullEndToRefresh.
 */
package com.pelsano.jyt.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.pelsano.framework.widget.horizontalpulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewPagerTest {

	/**
	 * Each callback appends its tag here, so one string comparison checks both which callbacks
	 * fired and their order.
	 */
	private final StringBuilder calls = new StringBuilder();

	/**
	 * Sends DOWN, a MOVE halfway, a MOVE at the end, then UP, all at y 400 and one timestamp;
	 * drag(view, 100, 400) dispatches x values 100, 250, 400, 400.
	 */
	private void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 400, 0);
			view.dispatchTouchEvent(event);
			// MotionEvent.obtain takes events from a shared pool, so each one is handed back once
			// it has been dispatched.
			event.recycle();
		}
	}

	@Test
	public void pullFromStartAndFromEndCallTheListenerUntilComplete() {
		PullToRefreshViewPager refreshView = new PullToRefreshViewPager(
				RuntimeEnvironment.getApplication(), null);
		ViewPager pager = (ViewPager) refreshView.getRefreshableView();
		// With one page the pager sits at its first and its last page at once.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {
			@Override
			public void onPullStartToRefresh(PullToRefreshBase<ViewPager> v) {
				calls.append("start;");
			}

			@Override
			public void onPullEndToRefresh(PullToRefreshBase<ViewPager> v) {
				calls.append("end;");
			}
		});
		// Without a measure and layout pass the view has zero size for the drags to move across.
		refreshView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		refreshView.layout(0, 0, 480, 800);

		drag(refreshView, 100, 400);
		// The refresh from the first drag is still running, so this identical drag must leave
		// calls at "start;".
		drag(refreshView, 100, 400);
		assertEquals("start;", calls.toString());

		// Ends the running refresh, so the next pull is judged only by the mode.
		refreshView.onRefreshComplete();
		// Right-to-left drag, 400 down to 100: a pull from the end.
		drag(refreshView, 400, 100);
		assertEquals("pull from the end needs mode BOTH", "start;", calls.toString());

		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		// Same drag as before; only the mode changed, and now the end callback fires.
		drag(refreshView, 400, 100);
		assertEquals("start;end;", calls.toString());
	}
}
