/*
 * Builds a menu screen of four rows that open other activities, topped by an auto-scrolling advert
 * banner. onCreate runs three steps in order. initTabs defines the rows, creates the empty ads
 * list, records the screen width and builds the pager adapter over that list. initViews binds the
 * rows and pager and sizes the banner. loadAds shows cached adverts at once, then replaces them
 * with the server result. showAds is the only place ads is refilled: it mutates the shared list in
 * place, toggles the indicator and auto-scroll by count, and notifies the adapter. onResume and
 * onStop restart and stop scrolling around visibility.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AdverModel;
import com.pelsano.jyt.widget.AutoScrollViewPager;
import com.pelsano.jyt.widget.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdverPagerAdapter;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.MealIdProvider;
import unnamed.StringUtil;
import unnamed.SystemApi;
import unnamed.UserSession;

/**
 *
 * <p>
 * Description:更多：积分商城,母婴育乐,我的,关于
 * </p>
 */
public class MoreActivity extends JytActivityBase implements View.OnClickListener {

	private RelativeLayout galleryLayout;// 图片父布局
	private AutoScrollViewPager adsPager;// 广告栏
	private CircleFlowIndicator indicator;
	private AdverPagerAdapter adsAdapter;
	/**
	 * Shared by adsAdapter, showAds and onPageSelected. After any showAds call it holds at least
	 * one entry.
	 */
	private List<AdverModel> ads;
	/**
	 * Static, so every instance shares the width last measured in initTabs.
	 */
	private static int screenWidth;

	/**
	 * 描述：动作定义列表项
	 */
	class TabItem {
		int viewId;// 控件id
		int iconRes, titleRes;// 标题和图标
		int backgroundRes;// 背景
		/**
		 * Set only on the "my" row. initViews uses it to find the row that also shows the child
		 * nickname.
		 */
		String tag;

		public TabItem(int viewId, int iconRes, int titleRes, int backgroundRes) {
			this.viewId = viewId;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.backgroundRes = backgroundRes;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	private List<TabItem> tabs;

	private void initTabs() {
		tabs = new ArrayList<TabItem>();
		TabItem scoreMall = new TabItem(R.id.rl_score_mall, R.drawable.icon_score_mall, R.string.text_score_mall, R.drawable.list_mid_bg);
		TabItem babyParadise = new TabItem(R.id.rl_baby_paradise, R.drawable.icon_baby_paradise, R.string.text_baby_paradise, R.drawable.list_mid_bg);
		TabItem myTab = new TabItem(R.id.rl_my, R.drawable.icon_my, R.string.text_my, R.drawable.list_mid_bg);
		TabItem aboutTab = new TabItem(R.id.rl_about_ikiss, R.drawable.icon_about, R.string.text_about_ikiss, R.drawable.list_mid_bg);
		tabs.add(scoreMall);
		tabs.add(babyParadise);
		tabs.add(myTab);
		// The list order here sets the order in which initViews binds the rows.
		tabs.add(aboutTab);
		// 设置广告栏
		ads = new ArrayList<AdverModel>();
		//标识用来查找宝宝昵称那一列
		myTab.setTag("MY_TAG");
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		// The adapter is handed the ads list itself. showAds fills that same object and never
		// replaces it, so notifyDataSetChanged is enough to refresh.
		adsAdapter = new AdverPagerAdapter(this, ads, requestManager);
	}

	private void initViews() {
		for (TabItem item : tabs) {
			// Each viewId must exist in activity_more, or the cast and setBackgroundResource fail
			// here.
			RelativeLayout layout = (RelativeLayout) findViewById(item.viewId);
			layout.setBackgroundResource(item.backgroundRes);
			layout.setOnClickListener(this);

			TextView content = (TextView) layout.findViewById(R.id.tv_more_content_description);
			content.setText(item.titleRes);
			// Only the tagged row also gets the child nickname next to its title, when a user is stored.
			if(!StringUtil.isEmpty(item.getTag())&&item.getTag().equals("MY_TAG")&&UserSession.getUserInfo()!=null){
				content = (TextView) layout.findViewById(R.id.tv_child_name);
				content.setText(UserSession.getUserInfo().getName());//昵称
			}
			ImageView icon = (ImageView) layout.findViewById(R.id.iv_more_content_icon);
			icon.setImageResource(item.iconRes);
		}

		// 设置图片播放
		indicator = (CircleFlowIndicator) findViewById(R.id.mIndicator);
		galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
		adsPager = (AutoScrollViewPager) findViewById(R.id.vp_pic_auto);
		adsPager.setAdapter(adsAdapter);
		adsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position onto an advert index. For example, with 3 ads, position
				// 7 lights dot 1. A divisor of zero is avoided because loadAds fills ads before
				// the pager can change page.
				indicator.setCurrentIndex(position % ads.size());
			}

		});
		ViewGroup.LayoutParams lp = galleryLayout.getLayoutParams();
		lp.width = screenWidth;
		// The banner keeps a 640:352 ratio of the screen width, so a 720 px wide screen gives 396
		// px.
		lp.height = screenWidth * 352 / 640;
		galleryLayout.setLayoutParams(lp);
	}

	private void showAds(List<AdverModel> advers) {
		ads.clear();
		// A null or empty list becomes one placeholder advert with empty src and url. The pager
		// therefore never has zero pages.
		if (null == advers || advers.isEmpty()) {
			AdverModel adver = new AdverModel();
			adver.setSrc("");
			adver.setUrl("");
			adver.setIsJump(2);
			ads.add(adver);
		} else {
			ads.addAll(advers);
		}
		int count = ads.size();
		// With a single page the indicator is hidden and scrolling stops. onResume follows the
		// same rule and only restarts scrolling when there is more than one ad.
		if (count <= 1) {
			indicator.setVisibility(View.GONE);
			adsPager.stopAutoScroll();
		} else {
			indicator.setVisibility(View.VISIBLE);
			indicator.setPageCount(count);
			adsPager.startAutoScroll();
		}
		adsAdapter.notifyDataSetChanged();
	}

	/**
	 * 描述：加载广告栏
	 */
	private void loadAds() {
		// Cached adverts are shown before the request, so the banner is not blank while the fetch
		// runs. showAds runs again when the reply arrives.
		List<AdverModel> advers = MealIdProvider.queryRecentList(AdverModel.class);
		showAds(advers);

		LoginActionProcessor processor = new LoginActionProcessor();
		processor.doAction(this, true, false, new LoginActionListener() {

			@Override
			public BaseActionResult onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(BaseActionResult actionResult) {
				onDataFailed((LoginActionResult) actionResult);

			}

			@Override
			public void onSuccess(BaseActionResult actionResult) {
				onDataLoaded((LoginActionResult) actionResult);
			}

			@Override
			public LoginActionResult fetchData() {
				return SystemApi.getAdverts();
			}

			@Override
			public void onDataLoaded(LoginActionResult actionResult) {
				// A null result keeps the cached ads. A result whose object is null falls back to
				// the placeholder through showAds.
				if (null != actionResult) {
					@SuppressWarnings("unchecked")
					List<AdverModel> advers = (List<AdverModel>) actionResult.ResultObject;
					showAds(advers);
				}
			}

			@Override
			public void onDataFailed(LoginActionResult actionResult) {
				// The error UI is skipped once the activity is finishing, so it does not appear
				// over a closing screen.
				if (!isFinishing()) {
					showNetworkError(actionResult);
				}
			}
		});

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// Navigation runs inside the base class's throttleClick action, keyed "MoreActivity" with
		// 1000 as its interval argument.
		throttleClick("MoreActivity", 1000, new QJActivityBase.ClickAction() {

			@Override
			public void run() {
				switch (v.getId()) {
					case R.id.rl_score_mall:// 积分商城
						Intent exchange = new Intent(MoreActivity.this, ScoreExchangeActivity.class);
						startActivity(exchange);
						break;
					case R.id.rl_baby_paradise:
						Intent growIntent = new Intent(MoreActivity.this,VideoActivity.class);
						startActivity(growIntent);
						break;
					case R.id.rl_my:
						Intent my = new Intent(MoreActivity.this, MyActivity.class);
						startActivity(my);
						break;
					case R.id.rl_about_ikiss:
						Intent about = new Intent(MoreActivity.this, AboutActivity.class);
						startActivity(about);
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTabs();
		initViews();
		loadAds();
	}

	@Override
	protected void onResume() {
		// showAds stops the scrolling for a single page
		if (ads.size() > 1) {
			adsPager.startAutoScroll();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Scrolling stops whenever the screen is no longer visible. onResume starts it again only
		// for more than one advert.
		adsPager.stopAutoScroll();
		super.onStop();
	}
}
