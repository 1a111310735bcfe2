package com.pelsano.jyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.activity.LoadingActivity;
import com.pelsano.jyt.activity.LoginActivity;
import com.pelsano.jyt.activity.MainActivityGroup;
import com.pelsano.jyt.activity.NewerGuidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * The start (not a test: surefire's default pattern leaves it out; the README runs it with -Dtest=AppStart).
 * Starts the replacement server where the settings point (port 18080), boots the app under Robolectric from its
 * manifest, starts the launcher activity, lets its timer run and follows the screens that open as a new user
 * would: the guide, the login (the child's name and mobile from -Dname / -Dmobile, the seeded child by default),
 * the main screen and its five tabs, printing each screen's class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		AppTestSupport.allowActivityGroups();
		try {
			Activity screen = show(Robolectric.buildActivity(LoadingActivity.class).setup().get());
			screen = follow(screen);
			if (screen instanceof NewerGuidingActivity) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_newer_guide);
				for (int page = 1; page < pages.getAdapter().getCount(); page++) {
					pages.setCurrentItem(page, false);
					show(screen);
				}
				screen.findViewById(R.id.btn_newer_guide_start).performClick();
				screen = follow(screen);
			}
			if (screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.edt_child_name)).setText(System.getProperty("name", AppTestSupport.CHILD_NAME));
				((EditText) screen.findViewById(R.id.edt_tel)).setText(System.getProperty("mobile", AppTestSupport.CHILD_MOBILE));
				System.out.println("  (log in as " + System.getProperty("name", AppTestSupport.CHILD_NAME) + ")");
				screen.findViewById(R.id.btn_login).performClick();
				screen = follow(screen);
			}
			if (screen instanceof MainActivityGroup) {
				BottomTab tabs = (BottomTab) screen.findViewById(R.id.bottom_tab);
				for (int tab = 1; tab < 5; tab++) {
					tabs.selectTab(tab);
					settle(1500);
					show(screen);
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Waits for the next screen the current one starts, then opens and shows it. */
	private static Activity follow(Activity from) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(from.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
				settle(1500);
				return show(screen);
			}
			Thread.sleep(50);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("  (no new screen" + (toast == null ? "" : "; last message: " + toast) + ")");
		return from;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app's own threads and the main looper run for a while. */
	private static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	private static Activity show(Activity screen) {
		Activity shown = screen instanceof ActivityGroup && ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity() != null
				? ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity() : null;
		System.out.println("== " + screen.getClass().getSimpleName() + (shown == null ? "" : " / " + shown.getClass().getSimpleName()));
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(texts);
		return screen;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
