/*
 * Robolectric tests for the app's start: the splash, the first-run guide, login, the main screen
 * with its tabs and update offer, the back-to-exit dialog, push handling and the login help
 * screens, all run against the ServerTestBase server. next polls the application's queue of
 * started intents, because some screens start the next one from a timer or after a server reply.
 * open checks where an intent goes and builds that screen. tap moves the clock on 2 seconds before
 * each click so the app's throttle for repeated taps lets it through. The server's private state
 * is reached through reflection to change the offered version or to read the stored feedback.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.push.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CommonDialog;
import unnamed.LoginActionProcessor;
import unnamed.PreferenceUtil;
import unnamed.UserSession;

/** The start of the app: splash, first-run guide, login, the main screen, its update check, push and exit. */
public class StartTest extends ServerTestBase {

	/** The screen the given one starts next (the splash starts it from its timer). */
	private static Intent next(Activity from) {
		// The one-element array lets the lambda store the intent it found, because a captured
		// local variable must be effectively final.
		Intent[] next = new Intent[1];
		// The application's shadow is read so that starts made from a timer or background work are
		// also seen. Each read takes an intent off the queue.
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Comparing the class name first makes a wrong target fail here, not later inside the
		// screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A user's tap, a while after the one before (the app throttles repeated taps). */
	private static void tap(View view) {
		// Moving the clock on 2 seconds puts each tap past the app's throttle window for repeated
		// taps.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		view.performClick();
		// Idling runs whatever the click posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * On a first run the splash leads to the guide. Its start button, shown on the last page,
	 * leads to the login, and later starts skip the guide.
	 */
	@Test
	public void firstRunGuideLeadsToLoginAndIsNotShownAgain() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		NewerGuidingActivity guide = open(NewerGuidingActivity.class, next(splash));
		View start = guide.findViewById(R.id.btn_newer_guide_start);
		// The start button stays hidden until the last page.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.vp_newer_guide)).setCurrentItem(2);
		tap(start);
		Intent login = next(guide);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login opened from the guide gets the Exit_To_Cancel_Apk login type as a Serializable
		// extra.
		assertEquals(BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk, login.getSerializableExtra("LOGIN_TYPE"));
		assertTrue(guide.isFinishing());

		// the guide was recorded as seen: the next start goes straight to the login
		Intent again = next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
	}

	/**
	 * Login refuses empty fields, refuses a wrong phone number with the server's error, and opens
	 * the main screen for the right pair.
	 */
	@Test
	public void loginRefusesEmptyAndWrongThenOpensMain() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare activity hosts the jump. The MainActivityGroup intent is where a successful login
		// leads.
		new LoginActionProcessor(true).jumpToLoginActivity(host, new Intent(host, MainActivityGroup.class),
				BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk);
		LoginActivity login = open(LoginActivity.class, next(host));
		EditText name = login.findViewById(R.id.edt_child_name);
		EditText tel = login.findViewById(R.id.edt_tel);
		View button = login.findViewById(R.id.btn_login);

		// With both fields empty, the check fails on the phone with a toast and no server request.
		tap(button);
		assertEquals(login.getString(R.string.toast_login_error), ShadowToast.getTextOfLatestToast());

		name.setText(AppTestSupport.CHILD_NAME);
		tel.setText("13900000000");
		tap(button);
		// The wrong number reaches the server, and the server's message is shown as the toast. No
		// user is stored, and the login screen stays open.
		AppTestSupport.waitFor(() -> "姓名或手机号错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserSession.getUserInfo());
		assertFalse(login.isFinishing());

		tel.setText(AppTestSupport.CHILD_MOBILE);
		tap(button);
		open(MainActivityGroup.class, next(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// After a good login the session holds the child's id from the server's reply.
		assertEquals("101", UserSession.getUserInfo().getChildrenId());
		assertTrue(login.isFinishing());
	}

	/** The app's own dialog now showing (CommonDialog), or null. */
	private static Dialog commonDialog() {
		// Only a CommonDialog that is still showing counts, so a dismissed one, or any other
		// dialog, gives null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CommonDialog && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * The main screen shows the school name, switches among all five tabs, shows the school badge
	 * and opens the send-message screen.
	 */
	@Test
	public void mainShowsSchoolSwitchesTabsBadgesAndOpensSendMessage() {
		AppTestSupport.login();
		MainActivityGroup group = AppTestSupport.startMain();
		assertEquals("阳光幼儿园", text(group.findViewById(R.id.title_with_back_title_btn_mid)));
		BottomTab tabs = group.findViewById(R.id.bottom_tab);
		Class<?>[] screens = { TeacherMessageActivity.class, SignActivity.class, MealActivity.class,
				SchoolActivity.class, MoreActivity.class };
		// The tabs are tapped from the last to the first, and each index is checked against its
		// screen class.
		for (int tab = 4; tab >= 0; tab--) {
			tap(tabs.getChildAt(tab));
			assertEquals(screens[tab], AppTestSupport.currentTab(group).getClass());
		}
		// the server has school news the phone has not stored: the school tab shows its badge
		View schoolBadge = tabs.getChildAt(3).findViewById(R.id.view_bottom_msg_flag);
		AppTestSupport.waitFor(() -> schoolBadge.getVisibility() == View.VISIBLE);

		tap(group.findViewById(R.id.title_with_back_title_btn_right));
		// The right title button starts SendMessageActivity for a result, with request code 99.
		ShadowActivity.IntentForResult send = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(SendMessageActivity.class.getName(), send.intent.getComponent().getClassName());
		assertEquals(99, send.requestCode);
	}

	@Test
	public void backOnMainAsksAndOnlyYesExits() {
		AppTestSupport.login();
		MainActivityGroup group = AppTestSupport.startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		group.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog dialog = commonDialog();
		assertEquals(group.getString(R.string.exit_dialog_title), text(dialog.findViewById(R.id.tv_dialog_layout_msg)));
		// In this dialog the button with id btn_dialog_layout_sure is the one labelled "no".
		Button no = dialog.findViewById(R.id.btn_dialog_layout_sure);
		assertEquals(group.getString(R.string.button_text_no), text(no));
		tap(no);
		assertFalse(dialog.isShowing());
		assertFalse(group.isFinishing());

		group.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The button with id btn_dialog_layout_cancel is the one labelled "yes".
		Button yes = commonDialog().findViewById(R.id.btn_dialog_layout_cancel);
		assertEquals(group.getString(R.string.button_text_yes), text(yes));
		tap(yes);
		assertTrue(group.isFinishing());
	}

	@Test
	public void updateOfferedByServerCanBeDeclinedForGoodOrForcedToDownloadAndExit() {
		@SuppressWarnings("unchecked")
		Map<String, Object> version = (Map<String, Object>) ((Map<String, Object>) ReflectionHelpers.getField(server, "state")).get("version");
		// The server now reports version code 2, named "1.1". These are the values the app's
		// update check reads.
		version.put("versionCode", 2);
		version.put("appVersionNo", "1.1");
		AppTestSupport.login();
		MainActivityGroup group = AppTestSupport.startMain();
		AppTestSupport.waitFor(() -> commonDialog() != null);
		Dialog offer = commonDialog();
		assertEquals("发现新版本V1.1", text(offer.findViewById(R.id.tv_dialog_layout_title)));
		((CheckBox) offer.findViewById(R.id.cb_no_notice)).setChecked(true);
		tap(offer.findViewById(R.id.btn_dialog_layout_sure));
		assertFalse(offer.isShowing());
		assertEquals("1.1", PreferenceUtil.getString(group, "com.pelsano.system.config", "KEY_NOTICE_UPGRADE_VERSION"));

		// declined for good: the next start checks again and asks nothing
		ShadowDialog.reset();
		ActivityController<MainActivityGroup> quiet = Robolectric.buildActivity(MainActivityGroup.class);
		// The screen's update handler is wrapped before setup, so the check that runs on create
		// posts to the wrapper.
		Handler offers = ReflectionHelpers.getField(quiet.get(), "updateHandler");
		boolean[] handled = new boolean[1];
		ReflectionHelpers.setField(quiet.get(), "updateHandler", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The original handler still runs first. The flag only marks that its result has
				// been handled, which is the point where the absence of a dialog can be checked.
				offers.handleMessage(msg);
				handled[0] = true;
			}
		});
		quiet.setup();
		AppTestSupport.waitFor(() -> handled[0]);
		assertNull(commonDialog());

		// a forced update cannot be put off: "update" downloads the APK, hands it to the installer and exits
		version.put("forceUpdate", 1);
		MainActivityGroup forced = AppTestSupport.startMain();
		AppTestSupport.waitFor(() -> commonDialog() != null);
		Dialog force = commonDialog();
		assertFalse(shadowOf(force).isCancelable());
		assertEquals(forced.getString(R.string.more_check_newversion_exit), text(force.findViewById(R.id.btn_dialog_layout_sure)));
		// The cancel-id button is the update choice here. It downloads the APK, finishes the
		// screen, then starts the install intent.
		tap(force.findViewById(R.id.btn_dialog_layout_cancel));
		AppTestSupport.waitFor(forced::isFinishing);
		Intent install = next(forced);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent is ACTION_VIEW on the downloaded file, whose path ends in "jyt.apk".
		assertTrue(install.getData().getPath().endsWith("jyt.apk"));
	}

	/**
	 * A push sends out its reload broadcast, and its notification opens the matching tab. For type
	 * 3, it also opens the named school section.
	 */
	@Test
	public void pushBroadcastsItsReloadAndItsNotificationOpensItsTab() {
		AppTestSupport.login();
		// the login registered the child with the push service under the alias and tags the server gave
		assertEquals("c101", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
		assertEquals(Set.of("school1", "class1"), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
		Context app = QJApplicationBase.instance;
		push(app, "{\"MsgType\":1}", "1001");
		// A type-1 push broadcasts KEY_PUSH_SIGN_ACTION, the reload the attendance list listens
		// for.
		assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> "KEY_PUSH_SIGN_ACTION".equals(i.getAction())));
		// The notification text is "信息:" followed by the push message.
		MainActivityGroup group = open(MainActivityGroup.class, notificationIntent(app, "信息:宝宝已入园"));
		assertEquals(SignActivity.class, AppTestSupport.currentTab(group).getClass());

		// type 3 opens the school tab and the school section the push names (1: school news)
		push(app, "{\"MsgType\":3,\"MsgId\":1}", "1002");
		// A second push with a new MsgId still leaves exactly one notification, as
		// notificationIntent asserts.
		MainActivityGroup school = open(MainActivityGroup.class, notificationIntent(app, "信息:宝宝已入园"));
		assertEquals(SchoolActivity.class, AppTestSupport.currentTab(school).getClass());
		// The school tab starts SchoolNewsActivity, the section named by MsgId 1.
		assertEquals(SchoolNewsActivity.class.getName(), next(school).getComponent().getClassName());
	}

	/**
	 * Sends a push with the fixed message "宝宝已入园" and the given JSON extras and message id
	 * straight to the receiver.
	 */
	private static void push(Context app, String extras, String msgId) {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "宝宝已入园");
		push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		push.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
		new PushReceiver().onReceive(app, push);
	}

	/** Opens (as a user's tap would) the one notification the app shows. */
	private static Intent notificationIntent(Context app, String text) {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification has to be showing, or the test fails here.
		assertEquals(1, shown.size());
		assertEquals(text, shadowOf(shown.get(0)).getContentText());
		// The returned intent is the one the notification's PendingIntent would send when tapped.
		return shadowOf(shown.get(0).contentIntent).getSavedIntent();
	}

	/**
	 * The network check finds the server. The can't-login form requires a class name and sends the
	 * feedback to the server. With the server down, the check switches to the other API root.
	 */
	@Test
	public void loginHelpChecksServerReportsCannotLoginAndSwitchesRootWhenUnreachable() {
		CheckNetworkActivity check = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
		tap(check.findViewById(R.id.btn_check_net));
		// ll_network_ok shows once the check reaches the server.
		AppTestSupport.waitFor(() -> check.findViewById(R.id.ll_network_ok).getVisibility() == View.VISIBLE);

		tap(check.findViewById(R.id.tv_can_not_login));
		SolutionActivity solution = open(SolutionActivity.class, next(check));
		((EditText) solution.findViewById(R.id.edt_child_name)).setText("小明");
		((EditText) solution.findViewById(R.id.edt_child_phone)).setText("13800000001");
		tap(solution.findViewById(R.id.btn_submit_feedback));
		// Name and phone alone are refused: the class name is required.
		assertEquals(solution.getString(R.string.class_name_can_not_be_null), ShadowToast.getTextOfLatestToast());
		((EditText) solution.findViewById(R.id.edt_child_class)).setText("大一班");
		// Tapping ll_more_feedback shows the content field for the longer feedback.
		tap(solution.findViewById(R.id.ll_more_feedback));
		((EditText) solution.findViewById(R.id.edt_feedback_content)).setText("登录不了");
		tap(solution.findViewById(R.id.btn_submit_feedback));
		// A successful submit shows the thanks toast and finishes both the form and the check
		// screen.
		AppTestSupport.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()) && check.isFinishing());
		assertTrue(solution.isFinishing());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> feedbacks = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers.getField(server, "state")).get("feedbacks");
		// The server's "feedbacks" list holds what was sent. The first entry has the class name
		// and content typed above.
		assertEquals("大一班", feedbacks.get(0).get("className"));
		assertEquals("登录不了", feedbacks.get(0).get("content"));

		// the server cannot be reached ("104"): the other API root is chosen (and no call is made to it here)
		server.stop();
		CheckNetworkActivity again = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
		tap(again.findViewById(R.id.btn_check_net));
		AppTestSupport.waitFor(() -> again.findViewById(R.id.ll_reset).getVisibility() == View.VISIBLE);
		// The check saves API root index 1 in the KEY_API_URL_FILE preferences, so later calls use
		// the other root.
		assertEquals(1, PreferenceUtil.getInt(again, "KEY_API_URL_FILE", "KEY_API_URL_INDEX"));
	}
}
