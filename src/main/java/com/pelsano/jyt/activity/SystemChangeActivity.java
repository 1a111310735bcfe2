/*
 * Screen for switching the API root address. The field starts from the current root, and the
 * buttons either refill it or apply an address. Applying saves the address, clears the stored
 * address index, wipes local tables and the user session, closes this screen and the main group,
 * starts LoadingActivity and kills the process. A checkbox saves whether debug logging is enabled.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.jyt.R;

import unnamed.ApiUrls;
import unnamed.ClickTracker;
import unnamed.DebugLogConfig;
import unnamed.DensityUtils;
import unnamed.PmrDatabase;
import unnamed.PreferenceUtil;
import unnamed.UserSession;

/**
 * 切换API-环境
 */
public class SystemChangeActivity extends JytActivityBase implements
		View.OnClickListener {

	/** 输入AP输入框 */
	private EditText apiUrlInput;
	/** 默认的API-Url */
	private String defaultApiUrl;
	/** 返回布局 */
	private LinearLayout backLayout;
	/** 开启Log打印 */
	private CheckBox debugLogCheck;
	/** 测试环境API */
	private final String testApiUrl = "http://203.0.113.10/testapi/api";
	/** 正式环境API */
	private final String publishApiUrl = "http://api.production.example/api";

    private void setApiInput(String apiUrl) {
		// A null address is written as an empty field.
		if (apiUrlInput != null) {
			if (apiUrl == null) {
				apiUrl = "";
			}
			apiUrlInput.setText(apiUrl);
		}
	}

	private void loadDefaultUrl() {
		defaultApiUrl = ApiUrls.getApiRootUrl();
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		// These buttons are assigned in initApiInput, so bindListeners must run after initViews,
		// as onCreate does.
		testApiButton.setOnClickListener(this);
		publishApiButton.setOnClickListener(this);
		debugLogCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle is saved at once under system_config_debug_log_enable.
						PreferenceUtil.putValue(SystemChangeActivity.this,
								"com.pelsano.system.config",
								"system_config_debug_log_enable",
								Boolean.valueOf(isChecked));
					}
				});
	}

	private void initViews() {
		initTitleBar();
		initApiInput();
		debugLogCheck = (CheckBox) findViewById(R.id.ckb_open_log);
		// bindListeners runs later, so this initial state is not written back.
		debugLogCheck.setChecked(DebugLogConfig.isDebugLogEnabled(this));
	}

	private Button testApiButton;
	private Button publishApiButton;

	private void initApiInput() {
		testApiButton = (Button) findViewById(R.id.btn_test_api);
		publishApiButton = (Button) findViewById(R.id.btn_publish_api);
		apiUrlInput = (EditText) findViewById(R.id.edt_api_url_input);
		// Relies on loadDefaultUrl having run first, as onCreate does.
		setApiInput(defaultApiUrl);
		DensityUtils.moveCursorToEnd(apiUrlInput);
		Button resetApiButton = (Button) findViewById(R.id.btn_reset_api_input);
		Button ensureApiButton = (Button) findViewById(R.id.btn_ensure_api_input);
		resetApiButton.setOnClickListener(this);
		ensureApiButton.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_with_back_title_btn_mid))
				.setText(R.string.check_network);
		backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftBtn = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftBtn.setText(R.string.title_back_text);
		leftBtn.setBackgroundResource(R.drawable.btn_back_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset_api_input:
			setApiInput(defaultApiUrl);
			DensityUtils.moveCursorToEnd(apiUrlInput);
			break;
		case R.id.btn_ensure_api_input:
			// The field text is applied as typed, without trimming.
			applyApiUrl(apiUrlInput.getText().toString());
			break;
		case R.id.btn_test_api:
			applyApiUrl(testApiUrl);
			break;
		case R.id.btn_publish_api:
			applyApiUrl(publishApiUrl);
			break;
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		}
		// Recorded after every click, including back and ids that match no case.
		ClickTracker.record(this);
	}

	private void applyApiUrl(String apiUrl) {
		PreferenceUtil.putValue(this,
				"com.pelsano.system.config",
				"SYSTEM_CONFIG_API_ROOT_URL",
				apiUrl);
		// 去掉"检查网络"切换过的地址序号，否则 ApiUrls 不用这里保存的地址
		PreferenceUtil.putValue(this, "KEY_API_URL_FILE", "KEY_API_URL_INDEX", null);
		
		// Local tables and the stored user are cleared before restarting on the new address.
		PmrDatabase.clearTables();
		UserSession.removeUserInfo();
		finish();
		// Requires MainActivityGroup.instance to be set when this runs.
		MainActivityGroup.instance.finish();

		Intent toLoadIntent = new Intent(this, LoadingActivity.class);
		startActivity(toLoadIntent);
		// The process is killed after LoadingActivity is started, so the next start reads the
		// address saved above.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_change);
		loadDefaultUrl();
		initViews();
		bindListeners();
	}
}
