/*
 * Robolectric tests for the school tab, run against the server that ServerTestBase provides. Tests
 * reach the server's private "state" map through reflection to add, empty or restore its data, and
 * this has to happen before the screen that reads that data is set up. Each test taps grid cells,
 * list items, pager pages or cover-flow items, then polls with AppTestSupport.waitFor until
 * adapter counts, DbUtils rows, toasts or view visibility reach the values the test expects. The
 * helpers openSection and start turn a grid tap into the next started Intent and build that
 * screen. The helpers drag and tap build touch sequences, and savedPictures counts the files
 * written by a photo save.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.coverflow.CoverFlow;
import com.pelsano.framework.widget.photoview.PhotoView;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.AlbumModel;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.ClassNewsModel;
import com.pelsano.jyt.model.PhotoModel;
import com.pelsano.jyt.model.SchoolInfoModel;
import com.pelsano.jyt.model.SchoolNewsModel;
import com.pelsano.jyt.push.PushReceiver;
import com.pelsano.jyt.widget.PullToRefreshCoverFlow;
import com.pelsano.jyt.widget.PullToRefreshViewPager;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants;
import unnamed.DbUtils;
import unnamed.ImageGridAdapter;
import unnamed.NewsApi;
import unnamed.PhotoModelPagerAdapter;
import unnamed.PhotoPagerAdapter2;

/** The school tab, its news sections, the image viewer, albums and photos, against the replacement server. */
public class SchoolActivityTest extends ServerTestBase {

	/**
	 * Runs before every test, so each one starts with a logged-in user and the server calls carry
	 * that user's data.
	 */
	@Before
	public void logIn() {
		AppTestSupport.login();
	}

	/** Adds 20 older class news (ids 1-20) to the server's own state. */
	private void addOldClassNews() {
		// The server's data sits in its private field "state". The list is changed in place, so
		// the server serves the added rows on its next request.
		Map<String, Object> state = ReflectionHelpers.getField(server, "state");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> news = (List<Map<String, Object>>) state.get("list4cls");
		// With these 20 rows added, the class news no longer fits in one page of 20, so the tests
		// can pull up to load a shorter second page (23 rows in all).
		for (int id = 1; id <= 20; id++) {
			// Map.of builds a fixed map. Only the list that holds these maps has to be mutable.
			news.add(Map.of("newsId", id, "title", "旧闻" + id, "image", "", "content", "", "author", "王老师",
					"created", "2025-01-01 08:00:00"));
		}
	}

	/** Taps a section of the school grid and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openSection(SchoolActivity school, int section, Class<T> screen) {
		// Section indexes follow the grid order: 0 is class news, 1 school news, 2 the
		// introduction, 3 the album.
		GridView grid = school.findViewById(R.id.gv_school);
		// A null view is enough here. The position and the id are both the section index, the
		// values the grid's click listener receives.
		grid.performItemClick(null, section, section);
		return (T) start(school, screen);
	}

	private static Activity start(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
		// the next start, or null if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() runs the create, start and resume steps with the intent that was sent, so the
		// screen reads the same extras a real start would give it.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static ListView list(Activity screen, int id) {
		// The pull-to-refresh widget wraps a ListView. Adapters and items are read from that inner
		// list.
		return (ListView) ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A pull across the widget, as it sees the touches once it has taken them from the cover flow or pager. */
	private static void drag(View pull, float fromX, float toX) {
		// Event times start at the current uptime and go up by 20 ms for each event, so the widget
		// sees an ordered gesture.
		long now = SystemClock.uptimeMillis();
		// Four points: down at fromX, a move to the midpoint, a move to toX, and up at toX.
		// drag(pull, 300, 20) gives 300, 160, 20, 20, a leftward swipe, which the tests use to
		// pull from the end.
		float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], xs[i], 100, 0);
			// onTouchEvent is called directly on the pull widget. This skips the intercept step a
			// parent would normally go through.
			pull.onTouchEvent(event);
			// Each obtained event goes back to the pool once the widget has handled it.
			event.recycle();
		}
	}

	/**
	 * A down and an up at (50, 50), 50 ms apart, sent through dispatchTouchEvent so the view's own
	 * touch handling sees them.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Idling 100 ms runs the work the view posted with a delay. Two calls in a row count as a
		// double tap in the viewer test.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static int savedPictures() {
		// Saves are counted in the "jyt" folder under the public Pictures directory.
		String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jyt").list();
		// list() returns null when the folder does not exist yet. That counts as 0 saved files.
		return saved == null ? 0 : saved.length;
	}

	/**
	 * A type-3 push whose MsgId is 1 leads, through its notification, to the school tab and its
	 * news section. Afterwards the grid shows the names and dots and opens the matching screens.
	 */
	@Test
	public void pushOfTypeThreeOpensItsSectionAndTheGridShowsDotsToastAndScreens() {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "学校有新动态");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"MsgType\":3,\"MsgId\":1}");
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "2001");
		new PushReceiver().onReceive(QJApplicationBase.instance, push);
		NotificationManager notices = (NotificationManager) QJApplicationBase.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent holds the intent a user's tap would send. Building the
		// main screen with it stands in for opening the notification.
		Intent opened = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();

		ActivityController<MainActivityGroup> main = Robolectric.buildActivity(MainActivityGroup.class, opened).setup();
		SchoolActivity school = (SchoolActivity) AppTestSupport.currentTab(main.get());
		// The section is started from work the tab posts to the main looper, so the looper is
		// idled before the started intent is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(SchoolNewsActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());

		// back on the tab once the server's newest ids are synced: above the local ones (none yet), dots on the news
		AppTestSupport.waitFor(() -> DbUtils.findFirst(AllMaxIdModel.class) != null);
		// Pausing and resuming runs onResume again, where the grid recomputes its dots from the
		// synced ids.
		main.pause().resume();
		GridView grid = school.findViewById(R.id.gv_school);
		String[] names = { "班级动态", "学校动态", "学校简介", "相册", "添加" };
		for (int i = 0; i < names.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], text(cell, R.id.tv_item_name));
			// Only the first three cells (class news, school news, introduction) can show a dot.
			// Album and "add" never do.
			assertEquals(names[i], i < 3 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.view_bottom_msg_flag).getVisibility());
		}
		// Position 4 ("添加") only shows a toast and starts no screen.
		grid.performItemClick(null, 4, 4);
		assertEquals("正在开发中...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(school).getNextStartedActivity());
		Class<?>[] screens = { ClassNewsActivity.class, SchoolNewsActivity.class, SchoolInfoActivity.class, AlbumActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The news sections load and save their newest rows, page older on pull-up, and clear the
	 * school tab's badge once all three have been read.
	 */
	@Test
	public void newsSectionsShowTheNewestSaveThemPageOlderAndClearTheSchoolBadge() {
		addOldClassNews();
		ActivityController<MainActivityGroup> main = Robolectric.buildActivity(MainActivityGroup.class).setup();
		BottomTab tabs = main.get().findViewById(R.id.bottom_tab);
		// Tab 3 is the school tab. Its badge appears once the server reports news the phone has
		// not stored.
		View badge = tabs.getChildAt(3).findViewById(R.id.view_bottom_msg_flag);
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		tabs.selectTab(3);
		SchoolActivity school = (SchoolActivity) AppTestSupport.currentTab(main.get());

		ClassNewsActivity classNews = openSection(school, 0, ClassNewsActivity.class);
		ListView news = list(classNews, R.id.lv_class_news);
		// The adapter and the database are both checked, because the screen shows its rows before,
		// or apart from, saving them.
		AppTestSupport.waitFor(() -> news.getAdapter().getCount() == 20
				&& DbUtils.findLatest(ClassNewsModel.class, "NEWS_ID").size() == 20);
		View newest = news.getAdapter().getView(0, null, news);
		assertEquals("本周小明星", text(newest, R.id.tv_news_title));
		assertEquals("2025-03-18 10:00", text(newest, R.id.tv_news_time));
		// The first row has no images, so its single-image view is hidden.
		assertEquals(View.GONE, newest.findViewById(R.id.iv_news_img).getVisibility());
		GridView images = news.getAdapter().getView(1, null, news).findViewById(R.id.gv_news_img);
		assertEquals(View.VISIBLE, images.getVisibility());
		// The second row has two image paths and shows them in a grid of two cells.
		assertEquals(2, images.getAdapter().getCount());
		// a cell hidden for an empty path shows again when it is reused for an image
		ImageGridAdapter cells = new ImageGridAdapter(classNews, List.of("", "img/news1.png"), AppConstants.getInstance());
		// Position 0 has the empty path, so its cell hides the thumbnail.
		View cell = cells.getView(0, null, images);
		assertEquals(View.GONE, cell.findViewById(R.id.iv_thumb_item).getVisibility());
		// The same cell is passed back in as the convertView for position 1, to check that reuse
		// sets the visibility again.
		assertEquals(View.VISIBLE, cells.getView(1, cell, images).findViewById(R.id.iv_thumb_item).getVisibility());
		// Clicking image 1 starts the viewer with the row's full list of images and the index that
		// was clicked.
		images.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(classNews).getNextStartedActivity();
		assertEquals(List.of("img/news1.png", "img/news2.png"), viewer.getStringArrayListExtra("KEY_INTENT_IMGS_LIST"));
		assertEquals(1, viewer.getIntExtra("KEY_INTENT_IMG_POSITION", -1));

		// pull up: nothing older is stored, so the server's next page; fewer than 20 is the end
		((PullToRefreshListView) classNews.findViewById(R.id.lv_class_news)).loadMore();
		// 23 rows is 20 plus the 3 the server still holds. Those 3 are saved as the page before id
		// 4, while the newest 20 stay as they were.
		AppTestSupport.waitFor(() -> news.getAdapter().getCount() == 23
				&& DbUtils.findLatest(ClassNewsModel.class, "NEWS_ID").size() == 20
				&& DbUtils.findPageBefore(ClassNewsModel.class, 4, "NEWS_ID").size() == 3);
		assertEquals("school news and introduction are still unread", View.VISIBLE, badge.getVisibility());

		// Opening school news, then the introduction, marks the remaining two sections as read, so
		// the badge on tab 3 can go.
		ListView schoolNews = list(openSection(school, 1, SchoolNewsActivity.class), R.id.lv_school_news);
		AppTestSupport.waitFor(() -> schoolNews.getAdapter().getCount() == 2 && DbUtils.findAll(SchoolNewsModel.class).size() == 2);
		ListView info = list(openSection(school, 2, SchoolInfoActivity.class), R.id.lv_school_info);
		AppTestSupport.waitFor(() -> info.getAdapter().getCount() == 2 && DbUtils.findAll(SchoolInfoModel.class).size() == 2);
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.GONE);

		// back on the school tab: every section has been read, no dots
		main.pause().resume();
		GridView grid = school.findViewById(R.id.gv_school);
		// Only the first three cells can have a dot, so only they are checked.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.view_bottom_msg_flag).getVisibility());
		}
	}

	/**
	 * Once the server is stopped, a new class-news screen falls back to the stored rows and pages
	 * older from the database instead of the server.
	 */
	@Test
	public void offlineClassNewsShowsTheSavedRowsAndPagesOlderFromThem() {
		addOldClassNews();
		// Starting the main screen first sets up what ClassNewsActivity needs when it is built on
		// its own.
		AppTestSupport.startMain();
		ClassNewsActivity online = Robolectric.buildActivity(ClassNewsActivity.class).setup().get();
		AppTestSupport.waitFor(() -> list(online, R.id.lv_class_news).getAdapter().getCount() == 20
				&& DbUtils.findLatest(ClassNewsModel.class, "NEWS_ID").size() == 20);
		((PullToRefreshListView) online.findViewById(R.id.lv_class_news)).loadMore();
		AppTestSupport.waitFor(() -> DbUtils.findPageBefore(ClassNewsModel.class, 4, "NEWS_ID").size() == 3);
		// From here on, every server request fails.
		server.stop();

		ClassNewsActivity offline = Robolectric.buildActivity(ClassNewsActivity.class).setup().get();
		ListView saved = list(offline, R.id.lv_class_news);
		// The saved first page of 20 is shown, and the network-not-available toast reports the
		// failed request.
		AppTestSupport.waitFor(() -> saved.getAdapter().getCount() == 20
				&& QJApplicationBase.instance.getString(R.string.network_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
		((PullToRefreshListView) offline.findViewById(R.id.lv_class_news)).loadMore();
		AppTestSupport.waitFor(() -> saved.getAdapter().getCount() == 23);
		// The 23rd row is id 1, the oldest class news added above, so the offline page ran down to
		// the end of the stored rows.
		assertEquals(Integer.valueOf(1), ((ClassNewsModel) saved.getAdapter().getItem(22)).getNewsId());
	}

	/**
	 * The image viewer survives being recreated, counts its position, zooms on a double tap,
	 * closes on a single tap, and finishes a save even after it is destroyed.
	 */
	@Test
	public void newsImageOpensFullScreenCountsZoomsSavesAndClosesOnTap() {
		Intent intent = new Intent(QJApplicationBase.instance, ImageFragmentActivity.class);
		intent.putStringArrayListExtra("KEY_INTENT_IMGS_LIST", new ArrayList<>(List.of("img/news1.png", "img/news2.png")));
		// The viewer opens on index 1 of 2, the second image.
		intent.putExtra("KEY_INTENT_IMG_POSITION", 1);
		// turned, the viewer is made again from its saved state, with one pager on the same image
		ActivityController<ImageFragmentActivity> controller = Robolectric.buildActivity(ImageFragmentActivity.class, intent)
				.setup().recreate();
		ImageFragmentActivity viewer = controller.get();
		// After recreate there must be exactly one child in the container, that is, one pager.
		assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.fragment_container)).getChildCount());
		TextView counter = viewer.findViewById(R.id.tv_current_total_num);
		ViewPager pager = viewer.findViewById(R.id.vp_photo_view);
		// The counter is the index plus one over the list size: index 1 of 2 reads "2/2".
		assertEquals("2/2", counter.getText().toString());

		PhotoPagerAdapter2 pages = (PhotoPagerAdapter2) pager.getAdapter();
		// The test waits until the adapter's current page view exists and is tagged Boolean.TRUE
		// before it touches or saves it.
		AppTestSupport.waitFor(() -> pages.getPrimaryView() != null && Boolean.TRUE.equals(pages.getPrimaryView().getTag()));

		PhotoView photo = (PhotoView) pages.getPrimaryView();
		tap(photo);
		tap(photo);
		// The second tap lands within the double-tap window of the first, and the photo ends up
		// scaled to 2.
		assertEquals(2f, photo.getScaleX(), 0.01f);
		// Moving to page 0 updates the counter at once, without waiting for a load.
		pager.setCurrentItem(0);
		assertEquals("1/2", counter.getText().toString());
		AppTestSupport.waitFor(() -> Boolean.TRUE.equals(pages.getPrimaryView().getTag()));
		tap((PhotoView) pages.getPrimaryView());
		// A single tap closes the viewer after a delay. 500 ms of idle lets that delayed close
		// run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(viewer.isFinishing());

		// a save still reports when the viewer is gone before it ends
		int before = savedPictures();
		// Storage is reported as mounted so the download button writes a file instead of showing
		// the no-SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.btn_img_download).performClick();
		// The viewer is destroyed straight after the click. The success toast and the extra file
		// show that the save still runs to the end.
		controller.pause().stop().destroy();
		AppTestSupport.waitFor(() -> viewer.getString(R.string.save_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, savedPictures());
	}

	/**
	 * Albums show in the cover flow with the selected album's date. An album without photos does
	 * not open, a pull from the end finds no more, and the stored albums are shown offline.
	 */
	@Test
	public void albumsShowInTheCoverFlowPageFromTheEndOpenOnlyWhenNotEmptyAndStayOffline() {
		// none at first: the empty view, which reloads from the first page once there are some
		Map<String, Object> state = ReflectionHelpers.getField(server, "state");
		// The seeded album list is kept so it can be put back. While the empty list is in place,
		// the first load finds no albums.
		Object seeded = state.put("albums", new ArrayList<>());
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		View empty = albums.findViewById(R.id.iv_album_empty);
		AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		state.put("albums", seeded);
		// Clicking the empty view reloads from page 1, which now gets the restored albums.
		empty.performClick();
		View pull = albums.findViewById(R.id.cf_album);
		CoverFlow flow = (CoverFlow) ((PullToRefreshCoverFlow) pull).getRefreshableView();
		TextView date = albums.findViewById(R.id.tv_album_date);
		AppTestSupport.waitFor(() -> flow.getAdapter().getCount() == 3 && DbUtils.findAll(AlbumModel.class).size() == 3);
		// The date label follows the selection through posted work, so the looper is idled before
		// the label is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2025-03-14", date.getText().toString());
		flow.setSelection(2);
		ShadowLooper.idleMainLooper();
		// Selecting index 2, the last album, shows that album's date.
		assertEquals("2025-01-01", date.getText().toString());

		// the last album has no photos and does not open; pulling from the end finds no more
		flow.performItemClick(null, 2, 2);
		assertNull(shadowOf(albums).getNextStartedActivity());
		// The swipe runs from x 300 to x 20, which pulls the cover flow from its end.
		drag(pull, 300, 20);
		AppTestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		flow.performItemClick(null, 0, 0);
		Intent photos = shadowOf(albums).getNextStartedActivity();
		// Item 0 starts PhotoActivity with the whole AlbumModel as a Serializable extra. Its id is
		// "7".
		assertEquals("7", ((AlbumModel) photos.getSerializableExtra("EXTRA_ALBUM_MODEL")).getAlbumId());

		server.stop();
		CoverFlow offline = (CoverFlow) ((PullToRefreshCoverFlow) Robolectric
				.buildActivity(AlbumActivity.class).setup().get().findViewById(R.id.cf_album)).getRefreshableView();
		// With the server stopped, a new album screen shows the 3 stored albums.
		AppTestSupport.waitFor(() -> offline.getAdapter().getCount() == 3);
	}

	/**
	 * The photo screen closes when it gets no album. With one, it pages its photos with a counter
	 * and caption, and it saves a photo only when storage is mounted.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void albumPhotosPageWithCounterAndDescriptionAndOneIsSaved() {
		// without an album the screen closes and asks for nothing
		assertTrue(Robolectric.buildActivity(PhotoActivity.class).setup().get().isFinishing());
		// The screen neither shows a dialog nor makes a request before it closes.
		assertNull(ShadowDialog.getLatestDialog());

		// The album list is fetched straight from the server API (page 1), and its first album is
		// used.
		AlbumModel album = ((List<AlbumModel>) NewsApi.getAlbums(1).ResultObject).get(0);
		Intent intent = new Intent(QJApplicationBase.instance, PhotoActivity.class).putExtra("EXTRA_ALBUM_MODEL", album);
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		TextView counter = photos.findViewById(R.id.tv_current_total_num);
		TextView desc = photos.findViewById(R.id.tv_desc);
		View pull = photos.findViewById(R.id.pull_refresh_viewpager);
		ViewPager pager = (ViewPager) ((PullToRefreshViewPager) pull).getRefreshableView();
		// The counter reads "1/3" only once the first page has arrived: the first of 3 photos.
		AppTestSupport.waitFor(() -> "1/3".equals(counter.getText().toString()));
		assertEquals("在植物园门口合影", desc.getText().toString());
		assertEquals(3, DbUtils.findAll(PhotoModel.class).size());
		pager.setCurrentItem(2);
		// Moving to index 2 shows the third photo's number and its caption.
		assertEquals("3/3", counter.getText().toString());
		assertEquals("野餐", desc.getText().toString());

		// A pull from the end while the last photo is shown finds no further photos.
		drag(pull, 300, 20);
		AppTestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// the counter and caption still name the photo the pager shows
		assertEquals("3/3", counter.getText().toString());
		assertEquals("野餐", desc.getText().toString());

		PhotoModelPagerAdapter pages = (PhotoModelPagerAdapter) pager.getAdapter();
		AppTestSupport.waitFor(() -> Boolean.TRUE.equals(pages.getPrimaryView().getTag()));
		int before = savedPictures();
		View download = photos.findViewById(R.id.btn_img_download);
		// With storage removed, the click shows the no-SD-card toast at once and writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download.performClick();
		assertEquals(photos.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download.performClick();
		AppTestSupport.waitFor(() -> photos.getString(R.string.save_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, savedPictures());
	}

	/**
	 * A pull from the start that arrives while an older page is loading is ignored, so paging
	 * continues with page 3 and the photo count reaches its full total.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void albumPhotosPullDownDuringALoadMoreLeavesItsPage() {
		List<Map<String, Object>> stored = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers
				.getField(server, "state")).get("photos");
		for (int id = 101; id <= 130; id++) {
			// Each photo is added to album "8" with its own id from 101 to 130, so no id repeats.
			stored.add(Map.of("albumId", "8", "photoId", "" + id, "photoUrl", "img/photo1.png", "photoDesc", "运动会" + id,
					"created", "2024-06-01 11:00:00"));
		}
		// The test uses the second album of page 1 and expects it to have 31 photos.
		AlbumModel album = ((List<AlbumModel>) NewsApi.getAlbums(1).ResultObject).get(1);
		Intent intent = new Intent(QJApplicationBase.instance, PhotoActivity.class).putExtra("EXTRA_ALBUM_MODEL", album);
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		PullToRefreshViewPager pull = photos.findViewById(R.id.pull_refresh_viewpager);
		ViewPager pager = (ViewPager) pull.getRefreshableView();
		TextView counter = photos.findViewById(R.id.tv_current_total_num);
		// The first load shows page 1: the first of 15 photos.
		AppTestSupport.waitFor(() -> "1/15".equals(counter.getText().toString()));

		// 31 photos in pages of 15: a pull from the start while page 2 loads is dropped, and the next page is 3
		photos.onPullEndToRefresh(pull);
		photos.onPullStartToRefresh(pull);
		// "1/30" shows that page 2 was appended to page 1 and not replaced by a reload of page 1,
		// and the pager stays on the first photo.
		AppTestSupport.waitFor(() -> "1/30".equals(counter.getText().toString()));
		photos.onPullEndToRefresh(pull);
		AppTestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// 15 + 15 + 1 = 31. Page 3 held only one photo, fewer than 15, hence the "no more" toast.
		assertEquals(31, pager.getAdapter().getCount());
	}
}
