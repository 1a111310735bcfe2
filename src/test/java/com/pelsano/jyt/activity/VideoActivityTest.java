/*
 * Robolectric tests for the video list screen: loading by category, the category popup, the random
 * switch, paging, the network checks and handing a video to the player. The screen reads the
 * network state when it is built, so the state is faked through the shadow ConnectivityManager
 * first. Some tests reach into the test server's state map by reflection to add videos or to make
 * the video data unreadable. Loads finish asynchronously, so checks wait on the adapter's
 * contents.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.VideoModel;
import com.pelsano.jyt.model.VideoViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PreferenceUtil;
import unnamed.VideoApi;

/** The video list by category and its hand-over to the player, against the replacement server. */
public class VideoActivityTest extends ServerTestBase {

	@Before
	public void logIn() {
		// Each test starts logged in, because the video requests need a session.
		AppTestSupport.login();
	}

	/** type -1: no network; else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, connected. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network. Any other type installs a connected
		// NetworkInfo of that type, with subtype 0 and marked available.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gv_video);
	}

	private static VideoModel video(Activity activity, int position) {
		// The grid's adapter items are VideoModel objects.
		return (VideoModel) grid(activity).getAdapter().getItem(position);
	}

	/** A user's tap: the screen takes one tap each 500 ms. */
	private static void click(Activity activity, int id) {
		// Idling 600 ms passes the 500 ms gate and runs pending main-thread work before the tap.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		activity.findViewById(id).performClick();
	}

	private static void waitForTitle(Activity activity, String title) {
		// On the seeded server each category used here holds one video, so a count of 1 plus the
		// expected title shows which category's list has loaded.
		AppTestSupport.waitFor(() -> grid(activity).getAdapter().getCount() == 1
				&& title.equals(video(activity, 0).getVideoTitle()));
	}

	@Test
	public void listsByCategoryAndPlaysAVideo() {
		network(ConnectivityManager.TYPE_WIFI);
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		waitForTitle(activity, "小星星");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cfi_indicator).getVisibility()); // two banners

		// the title popup: 儿歌 (id 11)
		click(activity, R.id.title_with_back_title_btn_right);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView categories = (GridView) popup.findViewById(R.id.gv_pop_recommand);
		// The popup offers seven categories, and position 1 is 儿歌.
		assertEquals(7, categories.getAdapter().getCount());
		categories.performItemClick(null, 1, 1);
		TextView title = (TextView) activity.findViewById(R.id.tv_title_with_right);
		assertEquals("儿歌", title.getText().toString());
		waitForTitle(activity, "两只老虎");

		// a tap opens the player, which counts the play; its RESULT_OK asks for the list again
		VideoModel played = video(activity, 0);
		grid(activity).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started.intent).setup().get();
		// The player loads the video's own URL into its WebView.
		assertEquals(played.getVideoUrl(), shadowOf((WebView) player.findViewById(R.id.wv_video_play)).getLastLoadedUrl());
		// The expected count is the old one plus one; for example "5" becomes "6". A count that is
		// not numeric would throw here.
		String counted = String.valueOf(Integer.parseInt(played.getVideoPlayCount()) + 1);
		// Polling the server through VideoApi confirms that the player's count request arrived,
		// separately from what the list shows.
		AppTestSupport.waitFor(() -> counted.equals(VideoApi.getVideoList(1, "11").ResultObject instanceof
				VideoViewModel vm ? vm.getmVedioModels().get(0).getVideoPlayCount() : null));
		player.onBackPressed();
		// Pressing back sets RESULT_OK on the player.
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The result is delivered by hand, because Robolectric does not return from started
		// activities on its own.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		AppTestSupport.waitFor(() -> counted.equals(video(activity, 0).getVideoPlayCount()));

		// the random switch: another category, and its list
		click(activity, R.id.btn_switch_model);
		String name = title.getText().toString();
		assertTrue(!"儿歌".equals(name));
		// category_name and category_id run in parallel, so the index of the shown name picks out
		// its id.
		int index = Arrays.asList(activity.getResources().getStringArray(R.array.category_name)).indexOf(name);
		String id = String.valueOf(activity.getResources().getIntArray(R.array.category_id)[index]);
		AppTestSupport.waitFor(() -> grid(activity).getAdapter().getCount() == 1
				&& id.equals(video(activity, 0).getVideoCategory()));

		// a recommended banner opens the player too
		((ViewGroup) activity.findViewById(R.id.vp_recommand_vedio)).getChildAt(0).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		// A banner opens the player with request code 1.
		assertEquals(1, started.requestCode);
		player = Robolectric.buildActivity(VideoPlayActivity.class, started.intent).setup().get();
		// A recommended video is played through the play.html page, not through its own URL.
		assertTrue(shadowOf((WebView) player.findViewById(R.id.wv_video_play)).getLastLoadedUrl()
				.endsWith("/files/play.html"));
	}

	@Test
	public void networkGate() {
		network(-1);
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// With no network the error layout shows instead of a list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
		network(ConnectivityManager.TYPE_WIFI);
		// Reload checks the network again, now Wi-Fi, and loads the list.
		click(activity, R.id.btn_reload);
		waitForTitle(activity, "小星星");
		assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());

		// mobile data: the clock view, until the 3G switch of the settings allows it
		network(ConnectivityManager.TYPE_MOBILE);
		VideoActivity onMobile = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// On mobile data the clock view replaces the normal view.
		assertEquals(View.VISIBLE, onMobile.findViewById(R.id.ll_clock_view).getVisibility());
		assertEquals(View.GONE, onMobile.findViewById(R.id.sl_normal_view).getVisibility());
		// The flag is written to the "com.pelsano.system.config" preferences, and a newly built
		// screen reads it.
		PreferenceUtil.putValue(onMobile, "com.pelsano.system.config", "KEY_IS_WIFI_MODE", Boolean.TRUE);
		VideoActivity allowed = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// When mobile playback is allowed, the screen still warns with a toast and then loads the
		// list.
		assertEquals(allowed.getString(R.string.video_play_on_2g), ShadowToast.getTextOfLatestToast());
		waitForTitle(allowed, "小星星");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void twelveAPageWithLoadMore() {
		// 12 more videos of the first category on the server: 13 in all
		List<Map<String, Object>> videos = (List<Map<String, Object>>) ReflectionHelpers
				.<Map<String, Object>>getField(server, "state").get("videos");
		for (int i = 0; i < 12; i++) {
			// Each copy keeps the first video's category under a new id, "400" to "4011", so that
			// category grows to 13 videos.
			Map<String, Object> copy = new LinkedHashMap<>(videos.get(0));
			copy.put("videoId", "40" + i);
			copy.remove("recommended");
			videos.add(copy);
		}
		network(ConnectivityManager.TYPE_WIFI);
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// The first page holds twelve videos.
		AppTestSupport.waitFor(() -> grid(activity).getAdapter().getCount() == 12);
		// The footer is the last child of the scroll view's content; its first child is the
		// progress view and its second the text.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sl_normal_view)).getChildAt(0);
		View footer = content.getChildAt(content.getChildCount() - 1);
		View footerProgress = ((ViewGroup) footer).getChildAt(0);
		// a load-more that fails (the server answers 500) adds nothing; the next one asks for page 2 again
		Map<String, Object> state = ReflectionHelpers.getField(server, "state");
		// A string where the list should be makes the server fail this request.
		state.put("videos", "unreadable");
		footer.performClick();
		// The progress view going away marks the end of the request, successful or not.
		AppTestSupport.waitFor(() -> footerProgress.getVisibility() == View.GONE);
		state.put("videos", videos);
		footer.performClick();
		AppTestSupport.waitFor(() -> footerProgress.getVisibility() == View.GONE);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) {
			shown.add(video(activity, i).getVideoId());
		}
		// Expected are all ids of the first category in server order, so page 2 was added once
		// even though the failed attempt came before it.
		assertEquals(videos.stream().filter(v -> v.get("videoCategory").equals(videos.get(0).get("videoCategory")))
				.map(v -> (String) v.get("videoId")).collect(Collectors.toList()), shown);
		// the last page was short: no more pages
		assertEquals(activity.getString(R.string.no_more_data),
				((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString());
		// back from the player the list starts again at page 1, not with page 2 twice
		grid(activity).performItemClick(null, 12, 12);
		// getNextStartedActivity returns the player intent, which is handed back with RESULT_OK.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// After the player returns, the list reloads from page 1 and shows twelve items, not page
		// 2 added again.
		AppTestSupport.waitFor(() -> grid(activity).getAdapter().getCount() == 12);
	}
}
