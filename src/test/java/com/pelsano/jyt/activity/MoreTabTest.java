/*
 * Exercises tab 4 and the screens it leads to against the replacement server, starting each test
 * with the seeded child logged in. Covered are the advert banner, the score mall's exchanges and
 * refusals, the password and feedback forms, logout, the settings screen, and the About screen's
 * hidden API switch. A screen opened by a tap is checked through the intent Robolectric records,
 * then built from that intent. Server-side results are read from the server's "state" map by
 * reflection, and some tests edit that map to change what the server replies. Background work is
 * awaited with AppTestSupport.waitFor.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.UserInfoModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiUrls;
import unnamed.CommonDialog;
import unnamed.PreferenceUtil;
import unnamed.ScoreApi;
import unnamed.UserSession;

/** Tab 4 and its screens against the replacement server, as the logged-in child's parent. */
public class MoreTabTest extends ServerTestBase {
	/**
	 * The same preference file in which AppTestSupport.startServer stores the API root.
	 */
	private static final String CONFIG = "com.pelsano.system.config";

	@Before
	public void logIn() {
		AppTestSupport.login();
	}

	/**
	 * T is chosen by the caller's declared type. A mismatched type fails with ClassCastException
	 * at the caller's assignment, and a missing key gives null.
	 */
	@SuppressWarnings("unchecked")
	private <T> T serverState(String name) {
		return (T) ((Map<String, Object>) ReflectionHelpers.getField(server, "state")).get(name);
	}

	private static SharedPreferences config() {
		// Mode 0 is Context.MODE_PRIVATE.
		return QJApplicationBase.instance.getSharedPreferences(CONFIG, 0);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// This is the most recent toast of the test, which can still be an earlier one. Checks
		// that follow background work therefore wait for the expected text instead of reading it
		// once.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a view as a user does (taps are throttled for up to 1 s) and gives the screen it started. */
	private static Intent tap(Activity screen, View view) {
		// The looper clock must advance before the click; without that, a second tap within 1 s
		// would be throttled and dropped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view.performClick();
		// Each call consumes one recorded intent and returns null if the tap started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent tap(Activity screen, int id) {
		return tap(screen, screen.findViewById(id));
	}

	private static <T extends Activity> T open(Activity screen, View view, Class<T> cls) {
		Intent next = tap(screen, view);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built from the recorded intent so that its extras reach it. It runs
		// standalone, not as a child of the group.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static <T extends Activity> T open(Activity screen, int id, Class<T> cls) {
		return open(screen, screen.findViewById(id), cls);
	}

	private static MoreActivity openMoreTab(MainActivityGroup group) {
		((BottomTab) group.findViewById(R.id.bottom_tab)).selectTab(4);
		return (MoreActivity) AppTestSupport.currentTab(group);
	}

	@Test
	public void bannerShowsTheServersAdvertsScrollsAndOpensOne() {
		// The tab is opened inside the main group, as the app does, so it has a parent activity.
		MoreActivity more = openMoreTab(AppTestSupport.startMain());
		ViewPager pager = more.findViewById(R.id.vp_pic_auto);
		View dots = more.findViewById(R.id.mIndicator);
		// A count above 1 means the server's adverts have replaced what was shown at first.
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > 1);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// Three seconds of fake time let the auto-scroll move to page 1, and the dot indicator's
		// currentIndex must follow it.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "currentIndex"));
		// the page first shown (the cached placeholder before the server replied) now opens its advert
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent advert = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, advert.getAction());
			assertEquals("http://127.0.0.1:" + server.getPort() + "/files/play.html", advert.getDataString());
		}
		String[] screens = { "ScoreExchangeActivity", "VideoActivity", "MyActivity", "AboutActivity" };
		int[] rows = { R.id.rl_score_mall, R.id.rl_baby_paradise, R.id.rl_my, R.id.rl_about_ikiss };
		for (int i = 0; i < rows.length; i++) {
			// getShortClassName is relative to the app package, which is why the ".activity."
			// prefix appears. Row i must open screen i.
			assertEquals(".activity." + screens[i], tap(more, rows[i]).getComponent().getShortClassName());
		}
		// the adverts were stored: with the server gone they are shown at once
		server.stop();
		// This new instance runs with the server stopped, so its adverts can only come from
		// storage.
		MoreActivity offline = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(((ViewPager) offline.findViewById(R.id.vp_pic_auto)).getAdapter().getCount() > 1);
	}

	private static View cell(GridView grid, int position) {
		// A null convertView builds a fresh cell from the adapter's data, so the checks read the
		// current data rather than a stale on-screen view.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String left(GridView grid, int position) {
		return ((TextView) cell(grid, position).findViewById(R.id.tv_gift_left_count)).getText().toString();
	}

	/** Taps a gift's exchange button, types the phone (if the dialog asks for one) and confirms. */
	private static void exchange(GridView grid, int position, String phone) {
		// Advance past the click throttle, as tap does, so that repeated exchanges are not
		// dropped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		cell(grid, position).findViewById(R.id.btn_gift_exchange).performClick();
		// The dialog opened by the tap above, read before any other dialog can appear.
		Dialog confirm = ShadowDialog.getLatestDialog();
		if (phone != null) {
			((EditText) ((ViewGroup) confirm.findViewById(R.id.ll_dialog_view)).getChildAt(0)).setText(phone);
		}
		confirm.findViewById(R.id.btn_dialog_layout_cancel).performClick();
	}

	@Test
	public void mallListsGiftsExchangesOneAndShowsRefusals() {
		// Built directly rather than through the More tab, since only the mall itself is under
		// test.
		ScoreExchangeActivity mall = Robolectric.buildActivity(ScoreExchangeActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) mall.findViewById(R.id.gv_score_gift)).getRefreshableView();
		// The server offers four gifts, and the test waits until all four are listed.
		AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("260", text(mall, R.id.tv_my_score));
		assertEquals(serverState("activeRule"), text(mall, R.id.tv_active_rule));
		// Gift 1 has no remaining count to show, and gift 3's exchange button starts disabled.
		assertEquals("剩余：--", left(grid, 1));
		assertFalse(cell(grid, 3).findViewById(R.id.btn_gift_exchange).isEnabled());

		exchange(grid, 0, null);
		// The score drops from 260 to 160, so gift 0 costs 100 points.
		AppTestSupport.waitFor(() -> "160".equals(text(mall, R.id.tv_my_score)));
		assertEquals(mall.getString(R.string.score_exchange_success), toast());
		AppTestSupport.waitFor(() -> "剩余：7".equals(left(grid, 0)));

		// A blank phone is refused without waiting, so the toast is read directly.
		exchange(grid, 1, " ");
		assertEquals(mall.getString(R.string.phone_no_is_null), toast());
		exchange(grid, 2, "13900000000");
		// The score drops from 160 to 100, so gift 2 costs 60 points.
		AppTestSupport.waitFor(() -> "100".equals(text(mall, R.id.tv_my_score)));
		List<Map<String, Object>> exchanges = serverState("exchanges");
		// The refused blank left no record, so index 1 holds gift 2's exchange together with the
		// typed phone number.
		assertEquals("7 13900000000", exchanges.get(1).get("goodsId") + " " + exchanges.get(1).get("mobile"));
		List<Map<String, Object>> children = serverState("children");
		// Lowering the child's points on the server to 10 makes the next 60-point exchange fail.
		// The toast awaited next is the server's refusal.
		children.get(0).put("point", 10);
		exchange(grid, 2, "13900000000");
		AppTestSupport.waitFor(() -> "积分不足".equals(toast()));

		// Tapping a gift's picture opens its detail screen, where the pager must hold two
		// pictures.
		GiftImageDetailActivity detail = open(mall, cell(grid, 0).findViewById(R.id.iv_gift_item),
				GiftImageDetailActivity.class);
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_photo_view)).getAdapter().getCount());
		assertEquals("精装儿童绘本一本", text(detail, R.id.tv_gift_desc));
		ScoreRuleActivity rule = open(mall, R.id.rl_score_bar, ScoreRuleActivity.class);
		assertEquals(serverState("pointRule"), text(rule, R.id.tv_score_rule_content));
	}

	@Test
	public void mallShowsTheErrorLayoutReloadsAndFallsBackToStoredGifts() throws Exception {
		// Stopping the server before the mall is built makes its first load fail, which shows the
		// error layout.
		server.stop();
		ScoreExchangeActivity mall = Robolectric.buildActivity(ScoreExchangeActivity.class).setup().get();
		View error = mall.findViewById(R.id.error_layout);
		AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

		// startServer clears the tables and the cookie store, so the child must log in again
		// before the reload can succeed.
		server = AppTestSupport.startServer();
		AppTestSupport.login();
		PullToRefreshGridView pull = mall.findViewById(R.id.gv_score_gift);
		tap(mall, R.id.btn_reload);
		AppTestSupport.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 4);
		assertEquals(View.GONE, error.getVisibility());

		server.stop();
		// Pulling to refresh with the server gone must keep the four gifts already listed and show
		// the network toast.
		pull.setRefreshing(true);
		AppTestSupport.waitFor(() -> mall.getString(R.string.network_is_not_available).equals(toast()));
		assertEquals(4, pull.getRefreshableView().getAdapter().getCount());
		// A new instance with no server must fill its list from stored gifts. Its score shows
		// "--", and each remaining count is "--" or 0.
		ScoreExchangeActivity offline = Robolectric.buildActivity(ScoreExchangeActivity.class).setup().get();
		GridView stored = ((PullToRefreshGridView) offline.findViewById(R.id.gv_score_gift)).getRefreshableView();
		AppTestSupport.waitFor(() -> stored.getAdapter().getCount() == 4);
		assertEquals("--", text(offline, R.id.tv_my_score));
		for (int i = 0; i < 4; i++) {
			assertTrue(left(stored, i).matches("剩余：(--|0)"));
		}
	}

	@Test
	public void myPageChangesThePasswordAndSendsFeedback() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// CHILD_MOBILE 13800000001 is shown split 3-4-4 as "138 0000 0001".
		assertEquals("小明 大一班 138 0000 0001",
				text(my, R.id.tv_name) + " " + text(my, R.id.tv_class) + " " + text(my, R.id.tv_phone));

		ChangePwdActivity pwd = open(my, R.id.rl_change_password, ChangePwdActivity.class);
		int[] fields = { R.id.edt_origin_pwd, R.id.edt_new_pwd, R.id.edt_new_pwd_again };
		String[] typed = { "111111", "654321", "654320" };
		String[] refusals = { "请输入原始密码", "请输入新密码", "请再次确认新密码", "请确保新密码一致" };
		// There are four refusals but only three fields. Each tap gives refusal i and then fills
		// field i. On the fourth tap all fields are filled, but 654321 and 654320 differ, which
		// gives the last refusal.
		for (int i = 0; i < refusals.length; i++) {
			tap(pwd, R.id.title_with_back_title_btn_right);
			assertEquals(refusals[i], toast());
			if (i < fields.length) {
				((EditText) pwd.findViewById(fields[i])).setText(typed[i]);
			}
		}
		((EditText) pwd.findViewById(fields[2])).setText("654321");
		tap(pwd, R.id.title_with_back_title_btn_right);
		// 111111 passes the local checks but is wrong on the server, so this refusal comes back
		// from the reply.
		AppTestSupport.waitFor(() -> "原始密码错误".equals(toast()));
		((EditText) pwd.findViewById(fields[0])).setText(AppTestSupport.CHILD_MOBILE);
		tap(pwd, R.id.title_with_back_title_btn_right);
		// The screen finishes only on success, after the seeded mobile number has been accepted as
		// the original password.
		AppTestSupport.waitFor(pwd::isFinishing);
		assertEquals("恭喜，密码修改成功", toast());
		// The stored session takes the new password.
		assertEquals("654321", UserSession.getUserInfo().getPassword());

		FeedBackActivity feedback = open(my, R.id.rl_send_back, FeedBackActivity.class);
		tap(feedback, R.id.title_with_back_title_btn_right);
		// An empty message is refused locally, so the toast is read without waiting.
		assertEquals(feedback.getString(R.string.feedback_empty), toast());
		((EditText) feedback.findViewById(R.id.edt_feedback_content)).setText("希望多发些照片");
		tap(feedback, R.id.title_with_back_title_btn_right);
		AppTestSupport.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", toast());
		List<Map<String, Object>> sent = serverState("feedbacks");
		// The server's record of the feedback holds the typed content.
		assertEquals("希望多发些照片", sent.get(0).get("content"));
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		// with no stored user the more tab still opens, its "my" row without a name
		UserInfoModel user = UserSession.getUserInfo();
		// The stored user is removed, then restored after this one check.
		UserSession.removeUserInfo();
		assertFalse(Robolectric.buildActivity(MoreActivity.class).setup().get().isFinishing());
		UserSession.saveUserInfo(user);
		MainActivityGroup group = AppTestSupport.startMain();
		MyActivity my = open(openMoreTab(group), R.id.rl_my, MyActivity.class);
		Intent login = tap(my, R.id.btn_logout);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout must finish both the My screen and the main group, so that only the login screen
		// remains.
		assertTrue(my.isFinishing() && group.isFinishing());
		assertNull(UserSession.getUserInfo());
		// The whole config file is cleared, including the API root. That is why the root is
		// written again before the call below.
		assertTrue(config().getAll().isEmpty());
		// the session cookie is gone: pointed at the server again, a call is asked to log in
		config().edit().putString("SYSTEM_CONFIG_API_ROOT_URL", "http://127.0.0.1:" + server.getPort() + "/api").commit();
		assertEquals("1002", ScoreApi.getExchangeList().ResultCode);
	}

	@Test
	public void settingsClearTheCacheKeepTheSwitchAndCheckTheVersion() throws Exception {
		// A 2048-byte file in the cache directory gives the cache a size above zero.
		File cached = new File(QJApplicationBase.instance.getCacheDir(), "cached.bin");
		Files.write(cached.toPath(), new byte[2048]);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		SettingActivity setting = open(my, R.id.rl_user_setting, SettingActivity.class);
		// Zero bytes formatted the same way the screen formats sizes, so the texts can be compared
		// directly.
		String none = Formatter.formatFileSize(setting, 0);
		AppTestSupport.waitFor(() -> !text(setting, R.id.tv_right_tip).isEmpty());
		assertFalse(none.equals(text(setting, R.id.tv_right_tip)));
		tap(setting, R.id.rl_clear_cache);
		AppTestSupport.waitFor(() -> none.equals(text(setting, R.id.tv_right_tip)));
		assertEquals(setting.getString(R.string.more_system_setting_clear_cache_success), toast());
		assertFalse(cached.exists());

		setting.findViewById(R.id.sb_3g_on).performClick();
		// A single tap on the switch turns KEY_IS_WIFI_MODE on in the config file.
		assertTrue(PreferenceUtil.getBoolean(setting, CONFIG, "KEY_IS_WIFI_MODE"));

		tap(setting, R.id.rl_check_version);
		// With the server reporting the app's own version, the check shows the "no new version"
		// toast, formatted here with an empty argument.
		AppTestSupport.waitFor(() -> setting.getString(R.string.more_check_newversion_title, "").equals(toast()));
		Map<String, Object> version = serverState("version");
		// Raising the server's version to 2 / "2.0" makes the next check open the update dialog.
		version.put("versionCode", 2);
		version.put("appVersionNo", "2.0");
		tap(setting, R.id.rl_check_version);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals("发现新版本V2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_title))
				.getText().toString());
	}

	@Test
	public void aboutDialsAndQuickTapsOpenTheApiSwitchWhichAppliesARoot() {
		MainActivityGroup group = AppTestSupport.startMain();
		MoreActivity more = openMoreTab(group);
		// The banner is awaited before the tab is left.
		AppTestSupport.waitFor(() -> ((ViewPager) more.findViewById(R.id.vp_pic_auto)).getAdapter().getCount() > 1);
		AboutActivity about = open(more, R.id.rl_about_ikiss, AboutActivity.class);
		assertEquals("版本：V1.0", text(about, R.id.tv_version_code));
		// six taps, each within 2 s of the last (the first one after a pause only starts the count)
		for (int i = 0; i < 6; i++) {
			about.findViewById(R.id.iv_icon).performClick();
		}
		// Six quick taps must start exactly one screen: this intent is taken, and the next check
		// proves there is no second.
		Intent next = shadowOf(about).getNextStartedActivity();
		assertNull(shadowOf(about).getNextStartedActivity());
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(about.getString(R.string.text_400_no))));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		// Robolectric's package manager knows no dialer unless one is registered, so one is added
		// for exactly this dial intent.
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		// The tap must carry the hotline number, URI-encoded as "tel:" plus the number.
		assertEquals(dial.getData(), tap(about, R.id.tv_400_tel).getData());

		// The screen started by the six taps, built from its recorded intent.
		SystemChangeActivity change = Robolectric.buildActivity(SystemChangeActivity.class, next).setup().get();
		EditText root = change.findViewById(R.id.edt_api_url_input);
		String serverRoot = ApiUrls.getApiRootUrl();
		// The input starts out holding the root currently in use.
		assertEquals(serverRoot, root.getText().toString());
		root.setText("http://127.0.0.1:1/api");
		change.findViewById(R.id.btn_reset_api_input).performClick();
		// Reset throws away the edit and restores the current root.
		assertEquals(serverRoot, root.getText().toString());
		change.findViewById(R.id.ckb_open_log).performClick();
		// The log checkbox writes its flag to the shared config file.
		assertTrue(config().getBoolean("system_config_debug_log_enable", false));

		// a root confirmed here applies even after the network check has switched roots
		PreferenceUtil.putValue(change, "KEY_API_URL_FILE", "KEY_API_URL_INDEX", 1);
		change.findViewById(R.id.btn_ensure_api_input).performClick();
		// With index 1 stored, confirming still keeps the root that was typed in the field.
		assertEquals(serverRoot, ApiUrls.getApiRootUrl());
		assertNull(UserSession.getUserInfo());
		assertTrue(group.isFinishing() && change.isFinishing());
		// Confirming clears the user, finishes both screens, restarts at the loading screen and
		// kills the process.
		assertEquals(LoadingActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
