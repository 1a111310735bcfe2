/*
 * Tests LoginActionProcessor against LoginRouter's login status. With a session, onAsyncRun runs
 * off the main thread. Its result code then picks the callback, which runs on the main thread:
 * "1000" goes to onSuccess and "1001" to onError. Without a session, the action does not run and
 * onError gets a result with a null code. A LoginActivity intent then starts, carrying LOGIN_TYPE
 * and an Identify value. Passing that value to onLoginSuccess reruns the action, delivers
 * onSuccess and finishes the login screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.authentication.BaseLoginProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	/** Records which callback got which code, and on which thread onAsyncRun ran. */
	static class Recorder implements LoginActionListener {
		/**
		 * Entries read like "success 1000 main"; " main" is added only when the callback runs on
		 * the main looper.
		 */
		final List<String> calls = new ArrayList<String>();
		final String code;
		/**
		 * Written on the worker thread and read by the test thread; stays null if the action never
		 * runs.
		 */
		volatile Thread asyncThread;

		Recorder(String code) {
			this.code = code;
		}

		@Override
		public BaseActionResult onAsyncRun() {
			asyncThread = Thread.currentThread();
			LoginActionResult result = new LoginActionResult();
			result.ResultCode = code;
			return result;
		}

		@Override
		public void onSuccess(BaseActionResult result) {
			calls.add("success " + result.ResultCode + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
		}

		@Override
		public void onError(BaseActionResult result) {
			calls.add("error " + result.ResultCode + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
		}
	}

	private static void awaitCalls(Recorder recorder, int count) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, idling the main looper so posted callbacks run; it
		// ends without failing.
		for (int i = 0; i < 500 && recorder.calls.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void actionRunsOffTheMainThreadAndOnly1000IsSuccess() throws Exception {
		LoginRouter.getInstance().setLoginStatus(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder ok = new Recorder("1000");
		Recorder failed = new Recorder("1001");

		new LoginActionProcessor().startAction(activity, ok);
		new LoginActionProcessor().startAction(activity, true, false, failed);
		awaitCalls(ok, 1);
		awaitCalls(failed, 1);

		assertEquals(List.of("success 1000 main"), ok.calls);
		assertEquals(List.of("error 1001 main"), failed.calls);
		// onAsyncRun ran on a thread other than the main one.
		assertNotEquals(Looper.getMainLooper().getThread(), ok.asyncThread);
		// With a session no login screen is opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutSessionLoginOpensAndTheActionRerunsAfterSuccess() throws Exception {
		LoginRouter.getInstance().setLoginStatus(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder recorder = new Recorder("1000");

		new LoginActionProcessor().startAction(activity, recorder);
		awaitCalls(recorder, 1);

		// No stored user: the action is not run, the screen hears an error and login opens.
		assertNull(recorder.asyncThread);
		assertEquals(List.of("error null main"), recorder.calls);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.pelsano.jyt.activity.LoginActivity", login.getComponent().getClassName());
		// The login intent marks this login as coming from a data request.
		assertEquals(BaseLoginProcessor.LOGIN_TYPE.From_GetData_Type, login.getExtras().get("LOGIN_TYPE"));
		String identify = login.getStringExtra("Identify");
		// The Identify value is what links the login result back to the waiting action.
		assertNotNull(identify);

		Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
		// The same Identify lets the router find and rerun the action that was held back.
		LoginRouter.getInstance().onLoginSuccess(loginScreen, identify);
		awaitCalls(recorder, 2);

		assertEquals(List.of("error null main", "success 1000 main"), recorder.calls);
		// On success the router finishes the screen passed to it.
		assertEquals(true, loginScreen.isFinishing());
	}
}
