/*
 * Shows the class news list with pull-down refresh and pull-up paging. loadNews starts a request
 * through LoginActionProcessor, and its callbacks call postResult. postResult sends handler a
 * message whose what is 0 (success), 1 (error) or 2 (locally cached rows), with arg1 holding the
 * mode: 0 for a fresh load, 1 for the next page. handler fills the shared newsList, redraws the
 * adapter, clears the news badge on the main tab group and ends the refresh. The loading flag
 * allows one request at a time: loadNews sets it, and only what 0 or what 1 clears it.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshBase;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.ClassNewsModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbUtils;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.LogUtil;
import unnamed.NewsApi;
import unnamed.NewsIdProvider;
import unnamed.NewsListAdapter;

/**
 * 班级新闻列表
 *
 */
public class ClassNewsActivity extends JytActivityBase implements View.OnClickListener {
	
	private PullToRefreshListView listView;
	
	private LinearLayout backLayout;
	
	/**
	 * Set by loadNews and cleared only by the what-0 and what-1 messages; while it is true,
	 * further load requests are dropped.
	 */
	private boolean loading;
	
	/**
	 * The same list object is handed to the adapter, so it is changed in place and never replaced.
	 */
	private List<ClassNewsModel> newsList;
	
	private NewsListAdapter adapter;
	
	/**
	 * Only index 0 of the three-slot array is filled: the id of the first row, or
	 * NewsIdProvider.getMaxClassNewsId() when the list is empty; type is passed on to updateBadge
	 * as is.
	 */
	private void clearBadge(int type) {
		int[] newsId = new int[3];
		if (newsList != null && newsList.size() > 0) {
			newsId[0] = newsList.get(0).getNewsId();
		} else {
			newsId[0] = NewsIdProvider.getMaxClassNewsId();
		}
		MainActivityGroup.instance.updateBadge(BottomTab.TabFlag.FLAG_CLEAR, type, newsId);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// 缓存: shown while the request still runs; only its result ends the load
			case 2:
			case 0:
				if (object != null) {
					LoginActionResult newResult = (LoginActionResult) msg.obj;
					List<ClassNewsModel> models = (List<ClassNewsModel>) newResult.ResultObject;
					if (models != null) {
						// Mode 0 replaces the whole list, so cached rows shown earlier are swapped
						// for the server rows when they arrive.
						if (msg.arg1 == 0) {
							newsList.clear();
							newsList.addAll(0, models);
							adapter.notifyDataSetChanged();
						} else {  
							newsList.addAll(models);
							adapter.notifyDataSetChanged();
							// A page holds 20 rows, and a shorter page ends paging: 12 appended
							// rows show the no-more-data footer and turn off further loading,
							// while 20 rows keep it on.
							if (models.size() < 20) {
								listView.showNoMoreData();
								listView.setHasMoreData(false);
							} else {
								listView.setHasMoreData(true);
							}
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} 
				// The badge for tab type 4 is cleared on every what-0 message and on the cached-rows
				// post (what 2), even when models is null.
				clearBadge(4);
				if (what == 0) {
					listView.onRefreshComplete();
					loading = false;
				}
				break;
				
			// Error: shows a toast built from the result, then ends the refresh the same way as a
			// success.
			case 1:
				if (object != null) {
					LoginActionResult result = (LoginActionResult) msg.obj;
					showNetworkError(result);
				}
				listView.onRefreshComplete();
				loading = false;
				break;
			}
		};
	};
	
	/**
	 * obtainMessage(what) sets the message code; arg1 tells handler whether to replace the list or
	 * append to it.
	 */
	private void postResult(int what, int mode, LoginActionResult result) {
		Message message = handler.obtainMessage(what);
		message.arg1 = mode;
		message.obj = result;
		handler.sendMessage(message);
	}
	
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		
	}
	/**
	 * 
	 * @param mode  首次加载为0， 上拉加载 为1
	 */
	private void loadNews(final int mode){
		if (!loading) {
			loading = true;
			// Cached rows are only shown while the list is empty, as on first load; they go out as
			// what 2, so loading stays set until the server request ends.
			if (newsList != null && newsList.isEmpty()) {
				LoginActionResult cacheResult = new LoginActionResult();
				cacheResult.ResultObject = DbUtils.findLatest(ClassNewsModel.class, "NEWS_ID");
				postResult(2, mode, cacheResult);
			}
		
			LogUtil.debug("ClassNewsActivity", "获取班级新闻");
			LoginActionProcessor loginProcessor = new LoginActionProcessor();
			loginProcessor.startAction(this, new LoginActionListener() {
				
				@Override
				public void onSuccess(BaseActionResult result) {
					
					LoginActionResult loginResult = (LoginActionResult) result;
					postResult(0, mode, loginResult);
				}
				
				@Override
				public void onError(BaseActionResult result) {
				
					LoginActionResult loginResult = (LoginActionResult) result;
					postResult(1, mode, loginResult);
				}
				
				@Override
				public BaseActionResult onAsyncRun() {
					if (mode == 0) {
						return NewsApi.getClassNews();
					} else {
						// mode == 1
						int newsId = 0;
						// The last row's id is the paging cursor: a list ending with id 57 asks
						// for getClassNewsByPage(57), while an empty list or a null last row sends
						// 0.
						if (newsList != null && !newsList.isEmpty()) {
							ClassNewsModel model = newsList.get(newsList.size() - 1);
							if (model != null) {
								newsId = model.getNewsId();
							}
						}
						return NewsApi.getClassNewsByPage(newsId);
					}
				}
				
			});
		}
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_with_back_title_btn_mid)).setText(R.string.class_news); 
		
		backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftView = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftView.setText(R.string.title_back_text);
		leftView.setBackgroundResource(R.drawable.btn_back_bg);
		
		listView = (PullToRefreshListView) findViewById(R.id.lv_class_news);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onPullDownToRefresh() {
					LogUtil.debug("ClassNewsActivity", "进入下拉刷新");
					loadNews(0);
			}
			
			@Override
			public void onPullUpToRefresh() {
				loadNews(1);
			}
		});
		// BOTH enables pull-down refresh and pull-up paging; handler sets it again after each
		// appended page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setRefreshing(true);
		
	}
	
	/**
	 * Must run before initViews, which hands adapter to the list view; with the order swapped, the
	 * list view would get a null adapter.
	 */
	private void initData() {
		newsList = new ArrayList<ClassNewsModel>();
		
		adapter = new NewsListAdapter(ClassNewsActivity.this, newsList, requestManager);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onStop() {
		// Cancels the requests made through requestManager, which the adapter was given, once the
		// screen is no longer visible.
		requestManager.cancelAll();
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_news);
		initData();
		initViews();
		bindListeners();
		
	}
}
