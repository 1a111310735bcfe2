/*
 * Robolectric tests for the attendance tab, tab index 1, run against the ServerTestBase server.
 * serverRecords reaches the server's "kaoqin" list through reflection so a test can add or clear
 * records before the user logs in and the tab loads. openSignTab selects the tab through
 * BottomTab, list unwraps the PullToRefreshListView, and row and shown build fresh rows from the
 * adapter and read their visibility. The tests cover the first page and how it groups days, paging
 * older, reloading on a push, falling back to stored rows when the server is down, and the empty
 * state with its learn-more pager.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.SignModel;
import com.pelsano.jyt.push.PushReceiver;
import com.pelsano.jyt.widget.CircleFlowIndicator;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DbUtils;

/** Attendance records (tab 1) and "learn more", against the replacement server. */
public class SignActivityTest extends ServerTestBase {

	/** The seeded child's attendance records on the server (its own state). */
	private List<Map<String, Object>> serverRecords() {
		// The list is returned as the live server list, so adding to it or clearing it changes
		// what the server sends back.
		Map<String, Object> state = ReflectionHelpers.getField(server, "state");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> records = (List<Map<String, Object>>) state.get("kaoqin");
		return records;
	}

	private static SignActivity openSignTab(MainActivityGroup group) {
		((BottomTab) group.findViewById(R.id.bottom_tab)).selectTab(1);
		// After the tab is selected, the group's current tab is the attendance screen.
		return (SignActivity) AppTestSupport.currentTab(group);
	}

	private static ListView list(SignActivity sign) {
		return (ListView) ((PullToRefreshListView) sign.findViewById(R.id.lv_sign)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row each time, so earlier calls cannot
		// affect what a row shows.
		return list.getAdapter().getView(position, null, list);
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/**
	 * Records load newest first and grouped by day, page older on pull-up, and reload on a type-1
	 * push.
	 */
	@Test
	public void recordsLoadGroupedByDayPageOlderAndReloadOnPush() {
		// A record stamped with the current time falls on today and becomes the newest on the
		// list, so row 0 gets the "today" tag.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		serverRecords().add(Map.of("kaoqinId", 100, "childrenId", "101", "kaoqinTip", "宝宝已入园", "time", now));
		AppTestSupport.login();
		MainActivityGroup group = AppTestSupport.startMain();
		View badge = ((BottomTab) group.findViewById(R.id.bottom_tab)).getChildAt(1).findViewById(R.id.view_bottom_msg_flag);
		// Tab 1's badge shows once the server has records the phone has not seen.
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		SignActivity sign = openSignTab(group);
		ListView list = list(sign);
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
		// newest first: today's record is tagged, the next day shows its date once for its two records
		View today = row(list, 0), firstOfDay = row(list, 1), secondOfDay = row(list, 2);
		assertEquals(View.VISIBLE, shown(today, R.id.tv_is_today));
		assertEquals(View.GONE, shown(firstOfDay, R.id.tv_is_today));
		// The first row of a day shows that day's date.
		assertEquals("3月18日", ((TextView) firstOfDay.findViewById(R.id.tv_sign_date)).getText().toString());
		// The later rows of the same day leave the date INVISIBLE, not GONE, so the row keeps its
		// layout.
		assertEquals(View.INVISIBLE, shown(secondOfDay, R.id.tv_sign_date));
		assertEquals("宝宝已入园", ((TextView) secondOfDay.findViewById(R.id.tv_sign_content)).getText().toString());
		// Viewing the list clears the badge on tab 1.
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.GONE);

		// pull up: the records older than the last one shown, then "no more"
		((PullToRefreshListView) sign.findViewById(R.id.lv_sign)).loadMore();
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 25);
		// After the page of 20 the server has 5 older records, 25 in all. The last of them is the
		// oldest.
		assertEquals("2025-03-03 08:11:00", ((SignModel) list.getAdapter().getItem(24)).getSignTime());

		// a push of type 1 reloads the first page
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "宝宝已离园");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"MsgType\":1}");
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "1001");
		new PushReceiver().onReceive(QJApplicationBase.instance, push);
		// A type-1 push sends out the reload, and the list goes back to its first page of 20.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
	}

	/**
	 * Once the server is stopped, a new attendance screen shows the stored records and a
	 * network-not-available toast.
	 */
	@Test
	public void cachedRecordsShownWhenServerCannotBeReached() {
		AppTestSupport.login();
		ListView online = list(openSignTab(AppTestSupport.startMain()));
		AppTestSupport.waitFor(() -> online.getAdapter().getCount() == 20
				&& DbUtils.findLatest(SignModel.class, "KAOQIN_ID").size() == 20);
		server.stop();

		ListView offline = list(Robolectric.buildActivity(SignActivity.class).setup().get());
		AppTestSupport.waitFor(() -> offline.getAdapter().getCount() == 20);
		// The stored rows come back newest first, with id 24 at the top.
		assertEquals(24, ((SignModel) offline.getAdapter().getItem(0)).getKaoqinId());
		assertEquals(QJApplicationBase.instance.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noRecordsShowsLearnMoreWithItsThreePages() {
		// The server gets no records for the child before the login, so the first load is empty.
		serverRecords().clear();
		AppTestSupport.login();
		SignActivity sign = openSignTab(AppTestSupport.startMain());
		View empty = sign.findViewById(R.id.rl_empty_view);
		AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);

		sign.findViewById(R.id.btn_learn_more).performClick();
		Intent next = shadowOf(sign).getNextStartedActivity();
		assertEquals(SignLearnMoreActivity.class.getName(), next.getComponent().getClassName());
		SignLearnMoreActivity more = Robolectric.buildActivity(SignLearnMoreActivity.class, next).setup().get();
		ViewPager pager = more.findViewById(R.id.vp_learn_more);
		CircleFlowIndicator dots = more.findViewById(R.id.cfi_learn_more);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// The indicator's private currentIndex follows the pager. Index 2 is the last of the 3
		// pages.
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "currentIndex"));
	}
}
