package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.AutoScrollViewPager;

import java.util.concurrent.TimeUnit;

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
		System.err.println("DBG setup " + System.currentTimeMillis());
		server = AppTestSupport.startServer();
		AppTestSupport.login();
	}

	@After
	public void tearDown() {
		System.err.println("DBG end " + System.currentTimeMillis());
		server.stop();
	}

	static MoreActivity openMoreTab(MainActivityGroup group) {
		((BottomTab) group.findViewById(R.id.bottom_tab)).selectTab(4);
		return (MoreActivity) AppTestSupport.currentTab(group);
	}

	/** Taps a row as a user does (rows are throttled for 1 s) and names the screen it started. */
	static String opened(Activity screen, int row) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screen.findViewById(row).performClick();
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void bannerShowsServerAdvertsScrollsAndOpensTheTappedOne() throws Exception {
		System.err.println("DBG start " + System.currentTimeMillis());
		MainActivityGroup g = AppTestSupport.startMain();
		System.err.println("DBG main " + System.currentTimeMillis());
		MoreActivity more = openMoreTab(g);
		System.err.println("DBG more " + System.currentTimeMillis());
		AutoScrollViewPager pager = more.findViewById(R.id.vp_pic_auto);
		View dots = more.findViewById(R.id.mIndicator);
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > 1);
		System.err.println("DBG ads " + System.currentTimeMillis());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(0, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "currentIndex"));

		for (int i = 0; i < pager.getChildCount(); i++) { pager.getChildAt(i).performClick(); System.err.println("DBG child " + i + " " + shadowOf(more).getNextStartedActivity()); }
		((ViewGroup) pager).getChildAt(0).performClick();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/files/play.html"));

		assertEquals(".activity.ScoreExchangeActivity", opened(more, R.id.rl_score_mall));
		assertEquals(".activity.VideoActivity", opened(more, R.id.rl_baby_paradise));
		assertEquals(".activity.MyActivity", opened(more, R.id.rl_my));
		assertEquals(".activity.AboutActivity", opened(more, R.id.rl_about_ikiss));
	}
}
