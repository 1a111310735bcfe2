/*
 * Lets the user test the connection to the app's server and shows the outcome in one of three
 * panels. When onClick gets btn_check_net, it opens the system settings if the device has no
 * network. Otherwise checkNetwork runs SystemApi.checkNetwork on a worker thread. The worker posts
 * the result to handler, which runs on the main thread and switches initLayout, resetLayout and
 * networkOkLayout. The checking flag and the progress dialog are set before the thread starts and
 * cleared when the result is handled, so a second check cannot start meanwhile.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.jyt.R;

import unnamed.ApiUrls;
import unnamed.LoadingDialog;
import unnamed.LoginActionResult;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.StringUtil;
import unnamed.SystemApi;

/**
 * 网络检测界面
 */
public class CheckNetworkActivity extends JytActivityBase implements View.OnClickListener {
	
	private LinearLayout initLayout, resetLayout, networkOkLayout, backLayout;
	
	private LoadingDialog progress;

	/**
	 * True from the start of a check until its result is handled or a null result comes back;
	 * checkNetwork does nothing while it is set.
	 */
	private boolean checking;
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_with_back_title_btn_mid)).setText(R.string.check_network); 
		
		backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftView = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftView.setText(R.string.title_back_text);
		leftView.setBackgroundResource(R.drawable.btn_back_bg);
		
		initLayout = (LinearLayout) findViewById(R.id.ll_init);
		resetLayout = (LinearLayout) findViewById(R.id.ll_reset);
		networkOkLayout = (LinearLayout) findViewById(R.id.ll_network_ok);
		
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindListeners() { 
		backLayout.setOnClickListener(this);
	}
	
	/**
	 * 有网络，可是数据有问题，处理返回结果
	 */
	private void handleResult(LoginActionResult result) {
		// The toast is skipped once the screen is closing.
		if (!isFinishing()) {
			showNetworkError(result);
		}
	}
	
	private void initProgress() {
		progress = new LoadingDialog(this);
	}
	
	@Override
	protected void onBroadcastAction(String action, Object data) {
		if (!StringUtil.isEmpty(action)) {
			if ("FINISH_CHECK_NETWORK_ACTIVITY".equals(action)) {
				finish();
			}
		}
		// The action is always passed on to the base class, also after finish() has been called.
		super.onBroadcastAction(action, data);
	}
	/**
	 * 进行网络检测
	 */
	private void checkNetwork() {
		if (!checking) {
			showProgress(progress);
			checking = true;
			// The request runs off the main thread; results go back through handler, which was
			// created with this activity on the main thread, so its handleMessage can touch the
			// views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginActionResult result = SystemApi.checkNetwork();
					if (result != null) {
						Message message = handler.obtainMessage();
						// ResultCode "1000" means the check passed (what 0); every other code goes
						// out as what 1 with the result attached.
						if ("1000".equals(result.ResultCode)) {
							message.what = 0;
						} else {
							message.what = 1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} else {
						// A null result sends no message, so checking and the dialog are reset
						// here on the main thread; without this, every later check would be
						// blocked.
						runOnUiThread(new Runnable() {
 							@Override
							public void run() {
 								checking = false;
 								hideProgress(progress);
							}
						});
					}
					
				}
			}).start();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			LoginActionResult result = (LoginActionResult) msg.obj;
			switch (what) {
			case 0:
				initLayout.setVisibility(View.GONE);
				resetLayout.setVisibility(View.GONE);
				networkOkLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (result != null) {
					// Code "104" shows the reset panel and moves the stored API URL index on to
					// the next address; any other code only shows an error toast.
					if ("104".equals(result.ResultCode)) {
						initLayout.setVisibility(View.GONE);
						networkOkLayout.setVisibility(View.GONE);
						resetLayout.setVisibility(View.VISIBLE);
						 //host的地址被重置，然后在第二调用url的顺序
						 incrementApiUrlIndex();
					} else {
						handleResult(result);
					}
				}
		
				break;
			}
			// Reached for both message kinds, so the dialog closes and a new check is allowed
			// whatever the outcome.
			hideProgress(progress);
			checking = false;
			
		}

		
	};
	/**
	 * 打开网络设置界面
	 */
	private void openNetworkSettings() {
		Intent intent = new Intent();
		// API 15 and up opens the main Settings screen; older releases open the wireless settings
		// page by its class name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent.setClassName("com.android.settings",
				"com.android.settings.WirelessSettings");
		}
		startActivity(intent);
	}
	
	/**
	 * 如果网络有问题，当前url无法访问，则应该更换第二个访问地址了
	 */
	private void incrementApiUrlIndex() {
		int apiUrlIndexOldVal = PreferenceUtil.getInt(CheckNetworkActivity.this,
				"KEY_API_URL_FILE",
				"KEY_API_URL_INDEX");
		int apiUrlIndex = apiUrlIndexOldVal;
		// A stored -1 counts as 0, so both -1 and 0 become 1, then 1 becomes 2, and so on.
		if (-1 == apiUrlIndexOldVal) { 
			apiUrlIndex = 0;
		}
		apiUrlIndex = apiUrlIndex + 1;

		PreferenceUtil.putValue(CheckNetworkActivity.this, "KEY_API_URL_FILE",
				"KEY_API_URL_INDEX", apiUrlIndex);
		// Logs the root URL as ApiUrls reports it after the new index has been saved.
		LogUtil.debug("CheckNetworkActivity",
				ApiUrls.getApiRootUrl());
	
	}
	
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		// The throttle key is the view id as text, so each view is throttled on its own.
		throttleClick(viewId + "", new QJActivityBase.ClickAction() {
			@Override
			public void run() {
				switch (viewId) {
				case R.id.title_with_back_title_btn_left:
					finish();
					break;
				case R.id.btn_check_net:
						// Without a network the check is skipped and the settings screen opens
						// instead.
						if (NetworkUtil.isNetworkAvailable()) {
							checkNetwork();
						} else {
							openNetworkSettings();
						}
					break;
				case R.id.tv_can_not_login: {
					Intent intent = new Intent(CheckNetworkActivity.this, SolutionActivity.class);
					CheckNetworkActivity.this.startActivity(intent);
				}
					break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_network);
		initProgress();
		initViews();
		bindListeners();
		// Registers the one action that onBroadcastAction reacts to.
		registerActions(new String[] {
				"FINISH_CHECK_NETWORK_ACTIVITY",
		});
		super.onCreate(savedInstanceState); 
		
	}
	
}
