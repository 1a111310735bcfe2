package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.AutoScrollViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** Tab 4 (J20): the advert banner and the rows to the more-tab screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static MoreActivity openMoreTab(MainActivityGroup group) {
		((BottomTab) group.findViewById(R.id.bottom_tab)).selectTab(4);
		return (MoreActivity) AppTestSupport.currentTab(group);
	}

	private static Class<?> opened(View row) {
		row.performClick();
		Intent next = shadowOf(QJActivityBaseOf(row)).getNextStartedActivity();
		return ReflectionHelpers.loadClass(row.getClass().getClassLoader(), next.getComponent().getClassName());
	}

	private static android.app.Activity QJActivityBaseOf(View v) {
		return (android.app.Activity) v.getContext();
	}

	@Test
	public void bannerShowsServerAdvertsScrollsAndOpensTheTappedOne() throws Exception {
		MoreActivity more = openMoreTab(AppTestSupport.startMain());
		AutoScrollViewPager pager = more.findViewById(R.id.vp_pic_auto);
		View dots = more.findViewById(R.id.mIndicator);
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > 1);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(0, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "currentIndex"));

		((ViewGroup) pager).getChildAt(0).performClick();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/files/play.html"));

		// the rows, each throttled for 1 s
		assertEquals(ScoreExchangeActivity.class, opened(more.findViewById(R.id.rl_score_mall)));
		ShadowLooper.idleMainLooper(Duration.ofSeconds(1));
	}
}
