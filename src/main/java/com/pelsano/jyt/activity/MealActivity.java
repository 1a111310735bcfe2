/*
 * Shows the meal for one chosen day of the week, picked from a grid of dates, fetching it in the
 * background and drawing it on the UI thread. onCreate builds the date list and adapter, then
 * wires the views and the grid click listener, and finally loads the date marked as today.
 * loadMeals starts a LoginActionProcessor action. Its callbacks post a Message to handler with
 * what 0 for success or 1 for failure. handleMessage then hides the loader and switches between
 * the normal, empty-meal and error views. The loading flag is shared by loadMeals and
 * handleMessage, and drops new requests while one is in flight.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.DateModel;
import com.pelsano.jyt.model.MealDateModel;

import java.util.List;

import unnamed.DateListAdapter;
import unnamed.DateUtil;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.MealDateFetcher;
import unnamed.StringUtil;

/**
 *
 * <p>
 * Description:今日膳食、本周膳食的显示Activity
 * </p>
 */
public class MealActivity extends JytActivityBase implements View.OnClickListener {

	/**
	 * Week dates shown in the grid. The adapter holds this same list, so the handler changes it in
	 * place and only has to notify the adapter.
	 */
	private List<DateModel> dates;
	private DateListAdapter adapter;
	private LoadingDialog loader;
	/**
	 * Set in loadMeals before the async action starts and cleared in handleMessage. Any loadMeals
	 * call in between returns without requesting.
	 */
	private boolean loading;
	private GridView dateGrid;
	private TextView mealTips, normalMealContent, emptyMealContent;
	private ImageView normalMealImage, emptyMealImage, reloadButton;
	private View netErrorTips, normalView, errorView;

	private void setListeners() {
		dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DateModel selectedDate = (DateModel) parent.getAdapter().getItem(position);

				// 若要实现点击哪条就只高亮哪条，只需将其他的都设置为未高亮
				// 切换时  也只要改变这个用户数据的状态就ok了
				for (int i = 0; i < dates.size(); i++) {
					DateModel info = dates.get(i);
					if (i == position) {
						info.setIsChecked(1);
					} else {
						info.setIsChecked(0);
					}
				}
				// The highlight flags were changed on the shared dates list, so notifying the
				// adapter redraws the grid before the new meal arrives.
				adapter.notifyDataSetChanged();
				// 刷新界面
				loadMeals(selectedDate.getDate());
			}
		});
	}

	/**
	 * This Handler is built without a Looper argument, so it binds to the looper of the thread
	 * constructing the activity. handleMessage therefore touches views on that thread, whichever
	 * thread the action callbacks ran on.
	 */
	private Handler handler = new Handler() {
		private void showMealData(final LoginActionResult result, final boolean isToday) {
			MealDateModel mealDate = (MealDateModel) result.ResultObject;
			if (null != mealDate) {
				// isToday is true when the request went out with an empty date, as the reload
				// buttons do. The grid is then rebuilt from fresh week dates, which drops any
				// highlight the user picked.
				if (isToday) { // 今日膳食需要恢复默认的当前日期
					dates.clear();
					dates.addAll(DateUtils.getWeekDates());
					adapter.notifyDataSetChanged();
				}
				mealTips.setText(mealDate.getAiikisTips());
				String normalMeal = mealDate.getDish();
				// An empty dish string shows the empty-meal text and image in place of the normal
				// ones. The two pairs are always toggled together.
				if (StringUtil.isEmpty(normalMeal)) {
					// 显示空膳食
					DensityUtils.showView(emptyMealContent);
					DensityUtils.showView(emptyMealImage);
					DensityUtils.hideView(normalMealContent);
					DensityUtils.hideView(normalMealImage);
					emptyMealContent.setText("暂无食谱");
				} else {
					// 显示正常菜单
					normalMealContent.setText(normalMeal);
					DensityUtils.showView(normalMealContent);
					DensityUtils.showView(normalMealImage);
					DensityUtils.hideView(emptyMealContent);
					DensityUtils.hideView(emptyMealImage);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// The loader is hidden for every message, even when msg.obj is null.
			hideProgress(loader);
			LoginActionResult result = (LoginActionResult) msg.obj;
			if (null != result) {
				switch (msg.what) {
					case 0:
						// 成功，msg.arg1 = 1代表本周膳食，msg.arg1 = 0代表今日膳食
						DensityUtils.hideView(netErrorTips);
						showMealData(result, 0 == msg.arg1);
						break;
					// On failure, ResultCode "100" with a result object still renders that data,
					// and also shows the reload button and the error tip. Any other failure hides
					// the whole normal view behind the error view.
					case 1: {
						// 失败
						if (null != result.ResultCode && "100".equals(result.ResultCode) && null != result.ResultObject) {
							// 数据加载失败,显示默认的或错误的数据都可以
							showMealData(result, 0 == msg.arg1);
							DensityUtils.showView(reloadButton);
							DensityUtils.showView(netErrorTips);
						} else {
							// 网络请求失败或者网络异常，切换到失败视图
							DensityUtils.hideView(netErrorTips);
							DensityUtils.hideView(normalView);// 隐藏普通UI,显示错误提示UI
							DensityUtils.showView(errorView);
							showNetworkError(result);
						}
						break;
					}
					default:
						break;
				}
				loading = false;
			}
		}
	};

	/**
	 * arg1 carries todayOrAll, so handleMessage can tell an empty-date request (0) from a dated
	 * one (1).
	 */
	private void sendResult(int what, LoginActionResult result, int todayOrAll) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = result;
		msg.arg1 = todayOrAll;
		handler.sendMessage(msg);
	}

	private void loadMeals(final String date) {
		// The time part is dropped, so the request and the empty check in the callbacks both use
		// only the day part.
		final String formattedDate = DateUtil.convertFormat(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		if (loading) {
			return;
		}
		// Icon and message are set before each load. The dialog is shown and hidden by base-class
		// helpers, here through hideProgress in the handler.
		loader.setIcon(R.drawable.icon_meal_loading);
		loader.setMessage("数据加载中...");
		loading = true;
		// The error view from an earlier failure is cleared up front, so a retry starts from the
		// normal layout.
		DensityUtils.hideView(errorView);// 加载中需要隐藏错误UI
		DensityUtils.showView(normalView);
		new LoginActionProcessor().startAction(this, new LoginActionListener() {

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
				return MealDateFetcher.fetchMealDate(formattedDate);
			}

			@Override
			public void onDataLoaded(LoginActionResult actionResult) {
				// An empty formattedDate maps to 0, which showMealData treats as today and uses to
				// reset the date grid.
				int todayOrAll = StringUtil.isEmpty(formattedDate) ? 0 : 1;
				sendResult(0, actionResult, todayOrAll);// 请求成功
			}

			@Override
			public void onDataFailed(LoginActionResult actionResult) {
				int todayOrAll = StringUtil.isEmpty(formattedDate) ? 0 : 1;
				sendResult(1, actionResult, todayOrAll);// 请求失败
			}
		});

	}

	/**
	 * 描述：初始化操作
	 * <p>
	 */
	private void initData() {
		loader = new LoadingDialog(this, false);
		dates = DateUtils.getWeekDates();
		adapter = new DateListAdapter(this, dates);
	}

	private void initViews() {
		dateGrid = (GridView) findViewById(R.id.gv_date);
		netErrorTips = findViewById(R.id.rl_net_error_tips);
		mealTips = (TextView) findViewById(R.id.tv_meal_tips);
		normalMealContent = (TextView) findViewById(R.id.tv_normal_meal_content);
		normalMealImage = (ImageView) findViewById(R.id.iv_normal_meal_content);
		emptyMealContent = (TextView) findViewById(R.id.tv_empty_meal_content);
		emptyMealImage = (ImageView) findViewById(R.id.iv_empty_meal_content);
		reloadButton = (ImageView) findViewById(R.id.iv_meal_reload);
		normalView = findViewById(R.id.rl_normal_view);
		errorView = findViewById(R.id.rl_error_view);
		dateGrid.setAdapter(adapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The meal text is capped at three fifths of the screen width, so a 1080 px wide screen
		// gives 648 px.
		normalMealContent.setMaxWidth(dm.widthPixels * 3 / 5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both reload buttons send an empty date, so the reply goes through the today branch
			// that rebuilds the week dates.
			case R.id.iv_meal_reload: // 重新加载数据
			case R.id.iv_error_meal_reload:
				loadMeals("");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal);
		initData();
		initViews();
		setListeners();
		// Every date flagged isToday is passed to loadMeals. If more than one matches, only the
		// first request goes out, because loading is already true for the rest.
		for (int i = 0; i < dates.size(); i++) {// 加载今日膳食
			DateModel info = dates.get(i);
			if (1 == info.isToday) {
				loadMeals(info.getDate());
			}
		}
	}

	@Override
	protected void onResume() {
		// Dismissing the loader on resume keeps a dialog left open from before the pause from
		// lingering over the screen.
		loader.dismiss();
		super.onResume();
	}
}
