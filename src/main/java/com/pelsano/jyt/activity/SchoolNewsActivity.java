/*
 * Lists school news in a pull-to-refresh list, showing database rows first and then the server's
 * data. loadNews posts the cached rows as what 2 and starts a background request whose result
 * comes back as what 0, or as what 1 on failure. The handler merges each result into newsList,
 * which the adapter shows. A pull down reloads the first page and a pull up fetches entries after
 * the last shown id, with the loading flag keeping loads one at a time. Every handled result
 * clears the badge of tab 5, based on the newest news id.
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
import com.pelsano.jyt.model.SchoolNewsModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbUtils;
import unnamed.LogUtil;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.NewsApi;
import unnamed.NewsIdProvider;
import unnamed.SchoolNewsAdapter;

public class SchoolNewsActivity extends JytActivityBase implements View.OnClickListener
{
	private LinearLayout backButton;
	private PullToRefreshListView listView;

	private List<SchoolNewsModel> newsList;
	private SchoolNewsAdapter adapter;

	/**
	 * Raised by loadNews and lowered only when handler sees what 0 or 1; the cached what 2 leaves
	 * it set.
	 */
	private boolean loading;
	/**
	 * Handles results on the main thread; arg1 holds the loadNews action, where 0 replaces
	 * newsList and 1 appends to it.
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
			Object obj = msg.obj;
			switch (what)
			{
				// 缓存: shown while the request still runs; only its result ends the load
				case 2:
				case 0:
					if (obj != null)
					{
						LoginActionResult result = (LoginActionResult) msg.obj;
						List<SchoolNewsModel> models = (List<SchoolNewsModel>) result.ResultObject;
						if (models != null)
						{
							// On refresh the list is emptied first, so cached rows are replaced by
							// the first page from the server.
							if (msg.arg1 == 0) // 刷新
							{
								newsList.clear();
								newsList.addAll(0, models);
								adapter.notifyDataSetChanged();
							}
							else
							{
								newsList.addAll(models);
								adapter.notifyDataSetChanged();
								// Fewer than 20 items means the end was reached: 7 items show the
								// footer and stop further loads, while a full 20 keeps loading
								// possible.
								if (models.size() < 20)
								{
									listView.showNoMoreData();// 已无更多数据
									listView.setHasMoreData(false);
								}
								else
								{
									listView.setHasMoreData(true);
								}
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
					}
					// Called whether the data came from the cache, from the server, or was empty.
					clearBadge(5);
					if (what == 0)
					{
						listView.onRefreshComplete();
						loading = false;// 标记刷新完毕
					}
					break;

				case 1: // 加载失败，提示错误
					// Even without a result object the indicator stops and loading is cleared, so
					// the next pull can load.
					if (obj != null)
					{
						final LoginActionResult result = (LoginActionResult) msg.obj;
						showNetworkError(result);
					}
					listView.onRefreshComplete();
					loading = false;
					break;
			}
		}

	};

	/**
	 * 清除底部标签上的角标
	 * 
	 * @param tabIndex 切换TAB索引
	 */
	private void clearBadge(int tabIndex)
	{
		// Only slot 1 is set and slots 0 and 2 remain 0; the id is the first entry's, or
		// NewsIdProvider's value when nothing is listed.
		int[] newsIds = new int[3];
		if (newsList != null && newsList.size() > 0)
		{
			newsIds[1] = newsList.get(0).getNewsId();
		}
		else
		{
			newsIds[1] = NewsIdProvider.getMaxSchoolNewsId();
		}
		// MainActivityGroup.instance is used without a check, so it must exist when results
		// arrive.
		MainActivityGroup.instance.updateBadge(BottomTab.TabFlag.FLAG_CLEAR, tabIndex, newsIds);
	}
	/**
	 * Routes results through handler so list and view changes happen on the main thread.
	 */
	private void sendResult(int what, int action, LoginActionResult result)
	{
		Message msg = handler.obtainMessage(what);
		msg.arg1 = action;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		initData();
		initView();
		bindListener();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener()
	{
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_with_back_title_btn_left:
				finish();
				break;
		}
	}

	private void loadNews(final int action)
	{
		if (!loading)
		{
			loading = true;
			// With an empty list, cached rows from the database are posted first, with the same
			// action, and shown like a success result; then the server is asked.
			if (newsList != null && newsList.isEmpty()) //首次去缓存加载
			{
				// The cache is read synchronously here, before the network request is started.
				LoginActionResult cacheResult = new LoginActionResult();
				cacheResult.ResultObject = DbUtils
						.findLatest(SchoolNewsModel.class, "NEWS_ID");
				// Uses the caller's action, so the cached rows of a pull-up on an empty list are
				// appended and checked against 20.
				sendResult(2, action, cacheResult);
			}
			LogUtil.debug("SchoolNewsActivity", "获取班级新闻");
			new LoginActionProcessor().startAction(this, new LoginActionListener()
			{
				// 子线程加载
				@Override
				public BaseActionResult onAsyncRun()
				{
					return fetchNews();
				}

				@Override
				public void onError(BaseActionResult result)
				{
					onFailed((LoginActionResult) result);
				}

				@Override
				public void onSuccess(BaseActionResult result)
				{
					onFetched((LoginActionResult) result);
				}

				public LoginActionResult fetchNews()
				{
					LoginActionResult result;
					// A refresh fetches the first page, which needs no anchor id.
					if (0 == action)
					{// 刷新－拉动
						result = NewsApi.getSchoolNews();// 获取第一页数据
					}
					else
					{// 加载更多
						// Paging starts after the newsId of the last listed item; an empty list or
						// a null last item sends 0.
						int maxId = 0;
						if (newsList != null && !newsList.isEmpty())
						{
							SchoolNewsModel model = newsList.get(newsList.size() - 1);
							if (model != null)
								maxId = model.getNewsId();
						}
						result = NewsApi.getSchoolNewsByPage(maxId);
					}
					return result;
				}

				public void onFetched(LoginActionResult result)
				{
					sendResult(0, action, result);
				}

				public void onFailed(LoginActionResult result)
				{
					sendResult(1, action, result);
				}
			});
		}
	}
	/**
	 * 初始化视图
	 */
	private void initView()
	{
		TextView titleTxt = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		titleTxt.setText(R.string.school_news);
		backButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView backTxt = (TextView) findViewById(R.id.tv_title_with_back_left);
		backTxt.setText(R.string.title_back_text);
		backTxt.setBackgroundResource(R.drawable.btn_back_bg);
		listView = (PullToRefreshListView) findViewById(R.id.lv_school_news);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onPullDownToRefresh()// 刷新－拉动
			{
				LogUtil.debug("SchoolNewsActivity", "进入下拉刷新");
				loadNews(0);
			}

			@Override
			public void onPullUpToRefresh()// 加载更多
			{
				loadNews(1);
			}

		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView()
				.setAdapter(adapter);
		// Only sets the refreshing state; loadNews is reached through the listener above.
		listView.setRefreshing(true);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		newsList = new ArrayList<SchoolNewsModel>();
		adapter = new SchoolNewsAdapter(SchoolNewsActivity.this, newsList, requestManager);
	}

	@Override
	protected void onStop()
	{
		// Stopping the screen cancels every request queued on requestManager, which the adapter
		// shares.
		requestManager.cancelAll();
		super.onStop();
	}
}
