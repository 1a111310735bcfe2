/*
 * Robolectric test of XScrollView's refresh and footer load-more. Each call must run once, and
 * none may start while another is in progress. After setHasMoreData(false) the footer must stop
 * loading and show the no-more-data text.
 */
package com.pelsano.framework.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XScrollViewTest {

	@Test
	public void refreshAndLoadMoreRunOneAtATimeUntilNoMoreData() {
		XScrollView scrollView = new XScrollView(RuntimeEnvironment.getApplication(), null);
		final StringBuilder calls = new StringBuilder();
		scrollView.setScrollViewListener(new XScrollView.ScrollViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh;");
			}

			@Override
			public void onLoadMore() {
				calls.append("more;");
			}
		});
		// Load-more is enabled so a footer click can trigger onLoadMore.
		scrollView.setPullLoadEnable(true);
		scrollView.setView(new View(RuntimeEnvironment.getApplication()));
		// After setView, the scroll view's first child holds the content, and its last child is
		// taken as the footer.
		ViewGroup container = (ViewGroup) scrollView.getChildAt(0);
		View footer = container.getChildAt(container.getChildCount() - 1);

		scrollView.autoRefresh();
		// The second autoRefresh and the footer click come during the refresh, so both are
		// ignored.
		scrollView.autoRefresh();
		footer.performClick();
		assertEquals("refresh;", calls.toString());

		scrollView.stopRefresh();
		footer.performClick();
		// The second click comes while loading more, so only one "more;" is added.
		footer.performClick();
		assertEquals("refresh;more;", calls.toString());

		// a short page ends load-more
		scrollView.setHasMoreData(false);
		scrollView.stopLoadMore();
		footer.performClick();
		// With no more data, the footer click does nothing.
		assertEquals("refresh;more;", calls.toString());
		assertTrue(PullToRefreshListViewTest.hasVisibleText(footer, "没有更多数据了"));
	}
}
