/*
 * Robolectric tests of QJActivityBase. The first test checks which broadcasts and saveCache values
 * reach onBroadcastAction in an activity that registered an action and in one that registered
 * none. It also checks that a destroyed activity receives nothing more. The second test checks
 * that throttleClick runs an action at most once per key within a time window.
 */
package com.pelsano.framework.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QJActivityBaseTest {

	/** Registers its action the way SignActivity does and overrides the hook. */
	public static class SignLikeActivity extends QJActivityBase {
		final List<String> received = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The action is added before super.onCreate runs, so it is already in actionFilter
			// when the base class uses it there.
			actionFilter.addAction("KEY_PUSH_SIGN_ACTION");
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onBroadcastAction(String action, Object value) {
			super.onBroadcastAction(action, value);
			received.add(action + "=" + value);
		}
	}

	/** Registers nothing and overrides the hook, like SchoolActivity. */
	public static class SchoolLikeActivity extends QJActivityBase {
		final List<String> received = new ArrayList<String>();

		@Override
		protected void onBroadcastAction(String flag, Object data) {
			received.add(flag + "=" + data);
			super.onBroadcastAction(flag, data);
		}
	}

	@Test
	public void registeredActionsAndSaveCacheValuesReachTheHookOnce() {
		// Kept as a controller so the test can destroy it later.
		ActivityController<SignLikeActivity> sign = Robolectric.buildActivity(SignLikeActivity.class).create();
		SchoolLikeActivity school = Robolectric.buildActivity(SchoolLikeActivity.class).create().get();

		sign.get().sendBroadcast(new Intent("KEY_PUSH_SIGN_ACTION"));
		// Neither activity registered this action, so it appears in neither list.
		sign.get().sendBroadcast(new Intent("KEY_PUSH_MSG_ACTION"));
		// Per the assertions below, a saved cache value reaches every live activity, including one
		// that registered no actions.
		sign.get().saveCache("KEY_PUSH_NEWS_MODEL", "3");
		// Runs the queued broadcast deliveries.
		shadowOf(Looper.getMainLooper()).idle();

		// The sign action's value is null because the intent carries no extra.
		assertEquals(List.of("KEY_PUSH_SIGN_ACTION=null", "KEY_PUSH_NEWS_MODEL=3"), sign.get().received);
		assertEquals(List.of("KEY_PUSH_NEWS_MODEL=3"), school.received);

		sign.destroy();
		school.sendBroadcast(new Intent("KEY_PUSH_SIGN_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		// Still two entries: after destroy, the broadcast no longer reaches the sign activity.
		assertEquals(2, sign.get().received.size());
	}

	@Test
	public void throttledClickRunsOncePerKeyAndWindow() {
		final List<String> runs = new ArrayList<String>();
		QJActivityBase.ClickAction first = new QJActivityBase.ClickAction() {
			@Override
			public void run() {
				runs.add("first");
			}
		};
		QJActivityBase.ClickAction second = new QJActivityBase.ClickAction() {
			@Override
			public void run() {
				runs.add("second");
			}
		};

		// Runs immediately and opens a 500 ms window for key "a".
		QJActivityBase.throttleClick("a", 500, first);
		// Same key inside the window, so it is dropped.
		QJActivityBase.throttleClick("a", 500, second);
		// Another key has its own window, so it runs.
		QJActivityBase.throttleClick("b", 500, second);
		// Advancing the clock 500 ms closes the window for "a".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		QJActivityBase.throttleClick("a", 500, second);

		assertEquals(List.of("first", "second", "second"), runs);
	}
}
