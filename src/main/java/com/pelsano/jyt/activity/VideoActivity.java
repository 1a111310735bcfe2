/*
 * Shows a grid of videos for one category, with a banner pager of recommended videos above it,
 * inside a pull-to-refresh scroll view. Refresh, reload, category changes and returning from the
 * player set pageIndex to 1 and request again, while load-more advances pageIndex first. Each
 * request goes through LoginActionProcessor, and its result is posted to the handler as message 0
 * or 1, which binds the data or shows the error layout. updateNetworkState gates pull-refresh:
 * with no network the error layout shows, and on a non-Wi-Fi link the clock view shows unless a
 * stored preference allows loading.
 */
package com.pelsano.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.pulltorefresh.XScrollView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.CategoryModel;
import com.pelsano.jyt.model.RecommandVideoModel;
import com.pelsano.jyt.model.VideoModel;
import com.pelsano.jyt.model.VideoViewModel;
import com.pelsano.jyt.widget.AutoScrollViewPager;
import com.pelsano.jyt.widget.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.NetworkUtil;
import unnamed.StringUtil;
import unnamed.DensityUtils;
import unnamed.VideoBannerAdapter;
import unnamed.CategoryAdapter;
import unnamed.VideoAdapter;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.LoginActionListener;
import unnamed.DismissCallback;
import unnamed.VideoApi;
import unnamed.PopupHelper;
import unnamed.PreferenceUtil;

/**
 * 萌宝乐园
 */
public class VideoActivity extends JytActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so every instance shares these; initData overwrites them from the display metrics.
	 * They size the gallery, the switch layout and the empty view.
	 */
	private static int screenWidth;
	private static int screenHeight;
	// View define
	private LinearLayout leftTitleButton;
	private TextView rightTitleText;
	private LinearLayout rightTitleButton;
	private GridView videoGrid;
	private AutoScrollViewPager recommendPager;
	private CircleFlowIndicator recommendIndicator;
	private RelativeLayout galleryLayout;
	private ImageView emptyView;
	private View contentView;
	private XScrollView scrollView;
	private LinearLayout clockView;
	private Button reloadButton;
	private PopupHelper categoryPopup;
	private RelativeLayout errorLayout;
	private ImageButton switchModelButton;
	// Data Model
	private ArrayList<VideoModel> videoList;
	private ArrayList<RecommandVideoModel> recommendList;
	private List<CategoryModel> categories;
	private CategoryModel currentCategory;
	// Data Adapter
	private VideoBannerAdapter recommendPagerAdapter;
	private VideoAdapter videoAdapter;
	private CategoryAdapter categoryPopupAdapter;
	// Int value
	private int pageIndex = 1;
	/**
	 * Taken from the length of the id array and used as the bound for the random pick, so the name
	 * array must be at least this long.
	 */
	private int categoryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio);
		// initData must run first: initContentView hands its adapters to the views, and
		// updateCategoryButton reads currentCategory.
		initData();
		initViews();
		// Listeners are bound after initViews because they need the views, including reloadButton,
		// which is found last.
		bindListeners();
		scrollView.autoRefresh();
	}

	/**
	 * A no-argument Handler is tied to the Looper of the thread that builds the activity, so the
	 * view changes below run there, whatever thread the request callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases carry the result, but only case 0 reads its ResultObject.
			LoginActionResult result = (LoginActionResult) msg.obj;
			switch (msg.what) {
			case 0: {
				VideoViewModel model = (VideoViewModel) result.ResultObject;
				errorLayout.setVisibility(View.GONE);
				clockView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				bindVideoData(model);
				finishLoading();
				String toastInfo = model.getmToastInfo();
				if(!StringUtil.isEmpty(toastInfo)){
					showToast(toastInfo);
				}
				break;
			}
			case 1:
				// The error layout replaces the content only when both adapters are empty; with
				// data already shown, a failure just stops the indicators and keeps it.
				if ((0 == recommendPagerAdapter.getCount()) && (0 == videoAdapter.getCount())) {
					errorLayout.setVisibility(View.VISIBLE);
					clockView.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
				}
				// A failed load-more goes back to the last page shown, so the next one asks again.
				if (1 < pageIndex) {
					pageIndex--;
				}
				finishLoading();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
	 * size here; without them the arrow would have no size.
	 */
	private Drawable loadDrawable(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * what 0 marks success and 1 failure, matching the handler's cases.
	 */
	private void postMessage(int what, LoginActionResult result) {
		Message msg = handler.obtainMessage(what);
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * Page 1 replaces the grid list and later pages append to it. For example, page 3 returning 5
	 * videos after 24 shown gives 29 items and turns load-more off.
	 */
	private void bindVideoData(VideoViewModel viewModel) {
		if (null != viewModel) {
			List<VideoModel> videos = viewModel.getmVedioModels();
			List<RecommandVideoModel> recommandVideos = viewModel.getmRecommangVedioModels();
			if (1 == pageIndex) {
				videoList.clear();
			}
			//是否够加载一页
			if(null == videos || videos.size()<12)
			{
				//不够12条 表示没有 更多数据了 
				scrollView.setHasMoreData(false);
			}
			else
			{
				scrollView.setHasMoreData(true);
			}
			if (null != videos && !videos.isEmpty()) {
				videoList.addAll(videos);
			}
			// The banner list is replaced on every response, including load-more pages.
			bindRecommendList(recommandVideos);
			videoAdapter.notifyDataSetChanged();
			// Setting the adapter again makes the pager rebuild its pages from the new
			// recommendList.
			recommendPager.setAdapter(recommendPagerAdapter);
		}
	}

	/**
	 * The gallery is made visible in both branches, so it stays shown even when the list is empty.
	 */
	private void bindRecommendList(List<RecommandVideoModel> list) {
		recommendList.clear();
		if (null != list && !list.isEmpty()) {
			galleryLayout.setVisibility(View.VISIBLE);
			recommendList.addAll(list);
		} else {
			galleryLayout.setVisibility(View.VISIBLE);
		}
		int count = recommendList.size();
		// With 0 or 1 banner there is nothing to cycle, so the indicator hides and auto-scroll
		// stops; with 3 banners the indicator gets 3 dots and scrolling starts.
		if (1 >= count) {
			recommendIndicator.setVisibility(View.GONE);
			recommendPager.stopAutoScroll();
		} else {
			recommendIndicator.setVisibility(View.VISIBLE);
			recommendIndicator.setPageCount(count);
			recommendPager.startAutoScroll();
		}
	}

	/**
	 * Needs at least one category entry, since get(0) picks the starting category.
	 */
	private void initData() {
		recommendList = new ArrayList<RecommandVideoModel>();
		videoList = new ArrayList<VideoModel>();
		recommendPagerAdapter = new VideoBannerAdapter(this, recommendList, requestManager);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		videoAdapter = new VideoAdapter(this, videoList, requestManager);
		// Names and ids are paired by index: entry i gets categoryNames[i] and categoryIds[i].
		String[] categoryNames = getResources().getStringArray(R.array.category_name);
		int[] categoryIds = getResources().getIntArray(R.array.category_id);
		categoryCount = categoryIds.length;
		categories = new ArrayList<CategoryModel>();
		for (int i = 0; i < categoryCount; i++) {
			CategoryModel model = new CategoryModel();
			model.setCategoryName(categoryNames[i]);
			model.setCategoryId(categoryIds[i]);
			categories.add(model);
		}
		currentCategory = categories.get(0);
	}

	private void bindListeners() {
		leftTitleButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		rightTitleButton.setOnClickListener(this);
		videoGrid.setOnItemClickListener(this);
		switchModelButton.setOnClickListener(this);
		scrollView.setScrollViewListener(new XScrollView.ScrollViewListener() {
			@Override
			public void onRefresh() {
				// Only a passing network check resets the page and requests; otherwise
				// updateNetworkState has already stopped the refresh indicator and shown the error
				// or clock view.
				if (updateNetworkState()) {
					pageIndex = 1;
					requestVideos();
				}
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request because onAsyncRun reads pageIndex. The
				// handler steps it back if the request fails.
				pageIndex++;
				// Load-more makes no network check; a failed request comes back as message 1.
				requestVideos();
			}
		});
	}

	private void initViews() {
		// The title bar comes first because the popup anchors on rightTitleButton and its dismiss
		// callback writes rightTitleText. initContentView must precede initScrollView, which
		// attaches contentView, and updateCategoryButton, which uses switchModelButton.
		initTitleBar();
		initContentView();
		initScrollView();
		initCategoryPopup();
		updateCategoryButton();
		clockView = (LinearLayout) findViewById(R.id.ll_clock_view);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		reloadButton = (Button) findViewById(R.id.btn_reload);
	}

	private void initContentView() {
		// The scroll content is inflated on its own and handed to the scroll view in
		// initScrollView.
		contentView = View.inflate(this, R.layout.vw_scroll_view_content, null);
		videoGrid = (GridView) contentView.findViewById(R.id.gv_video);
		emptyView = (ImageView) contentView.findViewById(R.id.iv_empty_view);
		recommendIndicator = (CircleFlowIndicator) contentView.findViewById(R.id.cfi_indicator);
		galleryLayout = (RelativeLayout) contentView.findViewById(R.id.rl_gallery_layout);
		recommendPager = (AutoScrollViewPager) contentView.findViewById(R.id.vp_recommand_vedio);
		recommendPager.setAdapter(recommendPagerAdapter);
		videoGrid.setAdapter(videoAdapter);
		switchModelButton = (ImageButton) contentView.findViewById(R.id.btn_switch_model);
		View switchLayout = contentView.findViewById(R.id.rl_switch_layout);
		recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager position can exceed the banner count, so it is wrapped onto a dot:
				// position 7 with 3 banners selects dot 1.
				recommendIndicator.setCurrentIndex(position % recommendList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Multiplying before dividing keeps one integer truncation. On a 1080 px wide screen the
		// gallery is 438 px high and 540 px wide, and the switch layout is 324 px wide.
		DensityUtils.setHeight(galleryLayout,screenWidth * 26 /64);
		DensityUtils.setWidth(galleryLayout, screenWidth * 1 / 2);
		DensityUtils.setWidth(switchLayout, screenWidth * 3 / 10);
	}

	private void initScrollView() {
		scrollView = (XScrollView) findViewById(R.id.sl_normal_view);
		scrollView.setDividerColor(getResources().getColor(R.color.header_divider));
		scrollView.setPullRefreshEnable(true);
		scrollView.setPullLoadEnable(true);
		scrollView.setAutoLoadEnable(true);
		scrollView.setView(contentView);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(R.string.text_baby_paradise);
		leftTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftTitle = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftTitle.setText(R.string.title_back_text);
		leftTitle.setBackgroundResource(R.drawable.btn_back_bg);
		rightTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		rightTitleText = (TextView) findViewById(R.id.tv_title_with_right);
		rightTitleText.setBackgroundResource(R.drawable.tongyong_button_bg);
		rightTitleText.setText(R.string.recommand);
		// The down arrow marks the popup as closed; onClick swaps in pack_up when it opens, and
		// the dismiss callback restores this one.
		rightTitleText.setCompoundDrawables(null, null, loadDrawable(R.drawable.pull_down), null);
	}

	private void initCategoryPopup() {
		View popupView = View.inflate(VideoActivity.this, R.layout.view_pop_recommand, null);
		// A tap on the popup's outer layout closes it, which runs the dismiss callback.
		popupView.findViewById(R.id.ll_pop_recommand).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryPopup.dismiss();
			}
		});
		categoryPopup = new PopupHelper(popupView, rightTitleButton, new DismissCallback() {
			@Override
			public void onDismiss() {
				rightTitleText.setCompoundDrawables(null, null, loadDrawable(R.drawable.pull_down), null);
				// On each dismiss the title shows the current category's name and the switch
				// button matches its id.
				rightTitleText.setText(currentCategory.getCategoryName());
				updateCategoryButton();
			}
		});
		GridView popupGrid = (GridView) popupView.findViewById(R.id.gv_pop_recommand);
		categoryPopupAdapter = new CategoryAdapter(this, categories);
		popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryModel model = (CategoryModel) parent.getAdapter().getItem(position);
				// Only a different id triggers a refresh; choosing the current category just
				// closes the popup.
				if (model.getCategoryId() != currentCategory.getCategoryId()) {
					currentCategory = model;
					errorLayout.setVisibility(View.GONE);
					clockView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					scrollView.autoRefresh();
				}
				currentCategory = model;
				categoryPopup.dismiss();
			}
		});
		popupGrid.setAdapter(categoryPopupAdapter);
	}

	private boolean updateNetworkState() {
		// Returns true on Wi-Fi, or on another connection when the stored boolean is true, with a
		// toast. Otherwise it returns false with the error layout shown for no network or the
		// clock view for a non-Wi-Fi link, and the refresh indicator stopped in both cases.
		boolean isValide = false;
		if (!NetworkUtil.isNetworkAvailable()) {
			errorLayout.setVisibility(View.VISIBLE);
			clockView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			scrollView.stopRefresh();
		} else {
			if (NetworkUtil.isWifiConnected(this)) {
				clockView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				isValide = true;
			} else {
				boolean isWifiMode = PreferenceUtil.getBoolean(this, "com.pelsano.system.config", "KEY_IS_WIFI_MODE");
				if (isWifiMode) {
					clockView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					showToast(getString(R.string.video_play_on_2g));
					isValide = true;
				} else {
					clockView.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					scrollView.stopRefresh();
				}
			}
		}
		return isValide;
	}

	private void requestVideos() {
		// A new processor is made for each request. onAsyncRun reads pageIndex and currentCategory
		// when it runs, not when requestVideos is called.
		LoginActionProcessor processor = new LoginActionProcessor();
		processor.startAction(this, true, false, new LoginActionListener() {
			@Override
			public BaseActionResult onAsyncRun() {
				// The numeric id becomes a string by concatenation, so 11 is sent as "11".
				String categoryId = currentCategory.getCategoryId() + "";
				return VideoApi.getVideoList(pageIndex,categoryId);
			}

			@Override
			public void onSuccess(BaseActionResult result) {
				onLoadSuccess((LoginActionResult) result);
			}

			@Override
			public void onError(BaseActionResult result) {
				onLoadError((LoginActionResult) result);
			}

			public void onLoadSuccess(LoginActionResult actionResult) {
				postMessage(0, actionResult);
			}

			public void onLoadError(LoginActionResult actionResult) {
				postMessage(1, actionResult);
			}
		});
	}

	private void finishLoading() {
		// Both indicators are stopped, since this runs after a refresh and after a load-more
		// alike.
		scrollView.stopRefresh();
		scrollView.stopLoadMore();
		// UNSPECIFIED lets the grid report its full content height. The empty view fills the rest
		// of the screen: a 1920 px screen and a 1500 px grid give 420 px.
		videoGrid.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		DensityUtils.setHeight(emptyView, screenHeight - videoGrid.getMeasuredHeight());
		// Fires once after 200 ms and scrolls to the top, also after a load-more.
		new CountDownTimer(200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				scrollView.scrollTo(0, 0);
			}
		}.start();
	}

	private void updateCategoryButton() {
		// Ids 1 and 11 to 16 select a button image; any other id leaves the current background.
		switch (currentCategory.getCategoryId()) {
		case 1:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_0);
			break;
		case 11:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_1);
			break;
		case 12:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_2);
			break;
		case 13:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_3);
			break;
		case 14:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_4);
			break;
		case 15:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_5);
			break;
		case 16:
			switchModelButton.setBackgroundResource(R.drawable.btn_category_6);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one used when opening the player in onItemClick. RESULT_OK
		// reloads page 1 with no network check.
		if ((Activity.RESULT_OK == resultCode) && (1 == requestCode)) {
			pageIndex = 1;
			requestVideos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View view) {
		// Limit click
		throttleClick("VideoActivity", 500, new QJActivityBase.ClickAction() {
			@Override
			public void run() {
				switch (view.getId()) {
				case R.id.title_with_back_title_btn_left:
					finish();
					break;
				case R.id.btn_reload:
					errorLayout.setVisibility(View.GONE);
					clockView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					scrollView.autoRefresh();
					break;
				case R.id.title_with_back_title_btn_right:
					// The arrow flips to pack_up once the popup is shown.
					categoryPopup.showDropDown();
					rightTitleText.setCompoundDrawables(null, null, loadDrawable(R.drawable.pack_up), null);
					break;
				case R.id.btn_switch_model:
					CategoryModel candidate;
					CategoryModel finalModel;
					Random rand = new Random();
					// The pick is redrawn until its id differs from the current one, so categories
					// must hold at least two distinct ids. With 7 distinct ids this takes 7/6
					// draws on average.
					int randId = rand.nextInt(categoryCount);
					candidate = categories.get(randId);
					while (candidate.getCategoryId() == currentCategory.getCategoryId()) {
						randId = rand.nextInt(categoryCount);
						candidate = categories.get(randId);
					}
					finalModel = candidate;
					currentCategory = finalModel;
					errorLayout.setVisibility(View.GONE);
					clockView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					scrollView.autoRefresh();
					// The title and button are updated right
					// after the refresh is started.
					currentCategory = finalModel;
					// This path bypasses the popup, so the title and button are set here instead
					// of in the dismiss callback.
					rightTitleText.setText(currentCategory.getCategoryName());
					updateCategoryButton();
					break;
				default:
					break;
				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The network is checked before opening the player, and only a non-null item opens it.
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
		} else {
			VideoModel model = (VideoModel) parent.getAdapter().getItem(position);
			if (null != model) {
				Intent intent = new Intent(this, VideoPlayActivity.class);
				intent.putExtra("KEY_INTENT_IS_RECOMMANDVIDEO", 0);
				intent.putExtra("KEY_INTENT_VIDEO_MODEL", model);
				// Request code 1 is the one onActivityResult checks to reload the list.
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		// bindRecommendList stops the scrolling for zero or one banner
		if (recommendList.size() > 1) {
			recommendPager.startAutoScroll();
		}
		// A hidden scroll view means the error or clock view is showing, so the content is brought
		// back and refreshed again.
		if(View.GONE == scrollView.getVisibility()){
			errorLayout.setVisibility(View.GONE);
			clockView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			scrollView.autoRefresh();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Auto-scroll stops while the activity is not visible; onResume restarts it when more than
		// one banner is loaded.
		recommendPager.stopAutoScroll();
	}
}
