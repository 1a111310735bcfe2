package com.pelsano.jyt;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.jyt.activity.MainActivityGroup;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;
import unnamed.ApiUrls;
import unnamed.HttpHelper;
import unnamed.LoginApi;
import unnamed.LoginRouter;
import unnamed.PmrDatabase;
import unnamed.TeacherDao;

/**
 * What the job tests share: the replacement server on a free port with the app pointed at it, a child logged in
 * through the app's own LoginApi, and waiting for the app's own background threads.
 */
public final class AppTestSupport {
	public static final String CHILD_NAME = "小明";
	public static final String CHILD_MOBILE = "13800000001";

	private AppTestSupport() {
	}

	/** Starts the server on a free port and points the app at it; a test stops it with server.stop(). */
	public static ApiServer startServer() throws IOException {
		// the database connection outlives a test in this process: start from empty tables
		PmrDatabase.clearTables();
		ApiServer server = ApiServer.start(0);
		QJApplicationBase.instance.getSharedPreferences("com.pelsano.system.config", Context.MODE_PRIVATE).edit()
				.putString("SYSTEM_CONFIG_API_ROOT_URL", "http://127.0.0.1:" + server.getPort() + "/api").commit();
		// the version check has no preference of its own: its first URL is the setting, pointed at this server
		ApiUrls.versionCheckUrls[0] = "http://127.0.0.1:" + server.getPort() + "/api/version/check";
		HttpHelper.setCookieStore(null);
		allowActivityGroups();
		// the click throttle is static: clear what earlier tests left at the same fake clock
		ReflectionHelpers.<Map<?, ?>>getStaticField(QJActivityBase.class, "lastClickTimes").clear();
		return server;
	}

	/** Logs the seeded child in, as the login screen does, and waits until its teachers are stored. */
	public static void login() {
		if (!"1000".equals(LoginApi.login(CHILD_NAME, CHILD_MOBILE).ResultCode)) {
			throw new AssertionError("login failed");
		}
		LoginRouter.getInstance().setLoginStatus(true);
		waitFor(() -> TeacherDao.loadTeachersFromLocal().size() > 1);
	}

	/** Opens the main screen as the app does after login; its first tab starts with it. */
	public static MainActivityGroup startMain() {
		return Robolectric.buildActivity(MainActivityGroup.class).setup().get();
	}

	public static Activity currentTab(MainActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until the condition holds, for up to 10 s of the app's background work. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * The host's part (never the app's): under SDK 35 LocalActivityManager.startActivity fails in Robolectric on the
	 * SDK-sandbox check, which this turns off before an activity group starts its tabs.
	 */
	public static void allowActivityGroups() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * The host's part, registered for every test in robolectric.properties: Robolectric's getParent() forgets the
	 * parent that an ActivityGroup's tabs are started with.
	 */
	@Implements(ActivityGroup.class)
	public static class ShadowTabActivity extends ShadowActivityGroup {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
