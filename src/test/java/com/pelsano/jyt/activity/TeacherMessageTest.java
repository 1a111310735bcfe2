/*
 * Robolectric tests that drive the main screen's teacher-message tab and the send screen against
 * the server that ServerTestBase provides, logging in before each test. Rows are read by building
 * them straight from the list's adapter. A text helper returns null for hidden views, so each
 * check lands on either the received or the sent half of a row. Loads finish off the test thread,
 * so the tests poll conditions with AppTestSupport.waitFor instead of sleeping. Clicks first
 * advance the main looper's clock, so throttled buttons accept taps that follow each other.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.push.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.HttpHelper;
import unnamed.TeacherDao;
import unnamed.TeacherMessageApi;

/** Tab 0 and the send screen against the replacement server; the seeded child has messages 55, 53, 52, 51. */
public class TeacherMessageTest extends ServerTestBase {

	@Before
	public void logIn() {
		// Runs before each test so that the tab's requests carry a session; the tests that clear
		// the cookie store depend on this login having happened first.
		AppTestSupport.login();
	}

	private static ListView list(Activity tab) {
		// The pull-to-refresh wrapper holds the real ListView; the rows and the adapter come from
		// that inner list.
		return ((PullToRefreshListView) tab.findViewById(R.id.lv_teacher_message)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView makes the adapter inflate a fresh row, so the result depends
		// on neither the screen size nor recycled views.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		TextView view = row.findViewById(id);
		// A row holds both an "in" and an "out" set of views, and only one set is visible, so a
		// check against the wrong set gets null instead of leftover text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** A tap, past the 1 s click throttle. */
	private static void click(Activity activity, int id) {
		// Idling 1100 ms moves the looper's clock past the 1000 ms throttle and runs any pending
		// main-thread work, so back-to-back taps in one test are not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		activity.findViewById(id).performClick();
	}

	@Test
	public void tabLoadsAtStartFiltersByTeacherAndRepliesToAReceivedMessage() {
		MainActivityGroup group = AppTestSupport.startMain();
		Activity tab = AppTestSupport.currentTab(group);
		ListView list = list(tab);
		// Four rows, one per seeded message, mark the end of the first load.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);

		// received: the teacher's name; sent: "to" the teacher; the seeded times are not of the server's day
		assertEquals("李老师：", text(row(list, 0), R.id.tv_teacher_message_teacher_name_in));
		// Only the end of the formatted time is fixed, which leaves any leading date part free.
		assertTrue(text(row(list, 0), R.id.tv_teacher_message_time_in).endsWith("03-18 09:00"));
		assertEquals("发给王老师：", text(row(list, 1), R.id.tv_teacher_message_teacher_name_out));

		RadioGroup teachers = tab.findViewById(R.id.rg_teachers);
		// The first of the three buttons is checked at start and shows all four rows.
		assertEquals(3, teachers.getChildCount());
		assertTrue(((RadioButton) teachers.getChildAt(0)).isChecked());
		((RadioButton) teachers.getChildAt(1)).performClick(); // 王老师
		// The count is asserted at once, with no wait, so the teacher filter has to apply
		// synchronously to the rows already loaded.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小明今天午睡很好。", text(row(list, 1), R.id.tv_teacher_message_content_in));

		// pull up: nothing older in the store or on the server
		PullToRefreshListView pull = tab.findViewById(R.id.lv_teacher_message);
		pull.loadMore();
		AppTestSupport.waitFor(() -> !pull.isRefreshing());
		// A finished load-more that finds nothing older leaves the filtered count at 2.
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is the received message from 王老师; tapping it opens the send screen for a
		// result, with request code 99 and that teacher preset.
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult reply = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(99, reply.requestCode);
		// Robolectric records started activities without launching them, so the recorded intent is
		// built into a real SendMessageActivity here.
		Activity send = Robolectric.buildActivity(SendMessageActivity.class, reply.intent).setup().get();
		assertEquals("王老师", ((TextView) send.findViewById(R.id.tv_choose_teacher)).getText().toString());

		// a push reloads the newest page, after which older pages may be asked for again
		assertEquals("1000", TeacherMessageApi.sendMessageToTeacher("12", "收到").ResultCode);
		tab.sendBroadcast(new Intent("KEY_PUSH_MSG_ACTION"));
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		pull.loadMore();
		// Asserting isRefreshing right after loadMore checks that the reload turned paging back on
		// after the earlier empty result.
		assertTrue(pull.isRefreshing());
		AppTestSupport.waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void pushOfTeacherMessageReloadsTheTabAndClearsItsBadge() {
		// A controller is used instead of startMain so the test can pause and resume the screen.
		ActivityController<MainActivityGroup> main = Robolectric.buildActivity(MainActivityGroup.class).setup();
		ListView list = list(AppTestSupport.currentTab(main.get()));
		// The badge is the flag view inside the first bottom tab.
		View badge = ((ViewGroup) main.get().findViewById(R.id.bottom_tab)).getChildAt(0).findViewById(R.id.view_bottom_msg_flag);
		// the start's own max-id check has ended, so the one on resume runs
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && TeacherDao.getMaxMsgId() == 55
				&& !(boolean) ReflectionHelpers.getField(main.get(), "maxIdLoading"));
		// a message reaches the server meanwhile; back on the main screen, its max-id check shows the badge
		assertEquals("1000", TeacherMessageApi.sendMessageToTeacher("13", "收到").ResultCode);
		// Pausing and resuming runs the resume-time max-id check. The stored maximum is 55 and the
		// server now holds a newer message, so the badge appears.
		main.pause().resume();
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		// This builds a custom-message intent the way JPush delivers it, with MsgType 0 in the
		// extra JSON.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"MsgType\":0}");
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "7001");
		// The receiver is called directly with the application context, with no push service in
		// between.
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		// The reload to five rows and the clearing of the badge both happen asynchronously, so one
		// wait covers both.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && badge.getVisibility() == View.GONE);
		// Rows are newest first, so row 0 is the message just sent, shown in the "out" views.
		assertEquals("收到", text(row(list, 0), R.id.tv_teacher_message_content_out));
	}

	@Test
	public void withTheServerFailingTheTabShowsTheStoredRowsAndTheServersMessage() {
		ListView first = list(AppTestSupport.currentTab(AppTestSupport.startMain()));
		// The first start fills the local store up to message 55.
		AppTestSupport.waitFor(() -> first.getAdapter().getCount() == 4 && TeacherDao.getMaxMsgId() == 55);
		HttpHelper.setCookieStore(null); // the server no longer knows the session

		ListView list = list(AppTestSupport.currentTab(AppTestSupport.startMain()));
		// The second start asks the server without a session and shows its error text as a toast.
		AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());
		// The stored rows keep their direction and their teacher, so row 1 still reads as sent to
		// 王老师.
		assertEquals("发给王老师：", text(row(list, 1), R.id.tv_teacher_message_teacher_name_out));
	}

	@Test
	public void sendChecksTeacherAndTextThenTheTabShowsTheSentMessage() {
		MainActivityGroup group = AppTestSupport.startMain();
		ListView list = list(AppTestSupport.currentTab(group));
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);

		// The right title button of the main screen opens the send screen for a result.
		click(group, R.id.title_with_back_title_btn_right);
		ShadowActivity.IntentForResult open = shadowOf(group).getNextStartedActivityForResult();
		Activity send = Robolectric.buildActivity(SendMessageActivity.class, open.intent).setup().get();
		click(send, R.id.title_with_back_title_btn_right);
		// Sending with no teacher chosen stops at a toast, before the text is checked.
		assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());

		click(send, R.id.tv_choose_teacher);
		ListView teachers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pop_teacher);
		// The chooser popup lists two teachers, against three buttons on the tab.
		assertEquals(2, teachers.getAdapter().getCount());
		teachers.performItemClick(null, 1, 1); // 李老师
		// Picking a teacher closes the popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		click(send, R.id.title_with_back_title_btn_right);
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

		((TextView) send.findViewById(R.id.edt_message_content)).setText("明天请假一天");
		// With a teacher and some text, the send goes to the server and the screen finishes on
		// success.
		click(send, R.id.title_with_back_title_btn_right);
		AppTestSupport.waitFor(send::isFinishing);
		assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());

		// The send screen's result code is handed back to the group by hand, standing in for the
		// framework's return, and the group then reloads the tab.
		shadowOf(group).receiveResult(open.intent, shadowOf(send).getResultCode(), null);
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		View sent = row(list, 0);
		assertEquals("发给李老师：", text(sent, R.id.tv_teacher_message_teacher_name_out));
		assertEquals("明天请假一天", text(sent, R.id.tv_teacher_message_content_out));
		// A message of today shows its time as HH:mm only.
		assertTrue(text(sent, R.id.tv_teacher_message_time_out).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void sendShowsTheServersErrorMessage() {
		Intent reply = new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class);
		// The teacher id extra presets the recipient, as a reply does, so only the text has to be
		// filled in.
		reply.putExtra("KEY_INTENT_TEACHER_ID", "12");
		Activity send = Robolectric.buildActivity(SendMessageActivity.class, reply).setup().get();
		((TextView) send.findViewById(R.id.edt_message_content)).setText("你好");
		HttpHelper.setCookieStore(null); // the server no longer knows the session
		click(send, R.id.title_with_back_title_btn_right);
		AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// On a server error the screen shows the server's message and stays open.
		assertFalse(send.isFinishing());
	}
}
