package com.pelsano.jyt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.jyt.R;

import unnamed.AppConfig;
import unnamed.KeyboardUtil;
import unnamed.LoadingDialog;
import unnamed.LoginActionResult;
import unnamed.LoginApi;
import unnamed.LoginRouter;
import unnamed.NetworkUtil;
import unnamed.StringUtil;

/**
 * Login screen that sends the child name and phone number to LoginApi and reports success, failure
 * or cancel to LoginRouter under the identify value it was started with.
 */
public class LoginActivity extends JytActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final static int DIALOG_ID_EXIT_TO_CANCEL = 0;
	private EditText childNameEdit;
	private EditText telEdit;
	private CheckBox hidePwdCheckBox;
	private TextView versionText;
	private LoadingDialog loginProgress;
	/**
	 * Set just before a LoginTask starts and cleared in onLoginResult, so taps on the login button
	 * while a request is running are ignored.
	 */
	private boolean isLoggingIn;

	private String identify;
	private BaseLoginProcessor.LOGIN_TYPE loginType;

	private void setListeners() {
		hidePwdCheckBox.setOnCheckedChangeListener(this);
	}

	private void readIntentExtras() {
		identify = getIntent().getStringExtra("Identify");
		// Without a LOGIN_TYPE value loginType is null, and the back key then takes the plain
		// cancel path in onKeyDown.
		loginType = (BaseLoginProcessor.LOGIN_TYPE) getIntent().getExtras().get("LOGIN_TYPE");
	}

	private void initViews() {
		loginProgress = new LoadingDialog(this, true);
		loginProgress.setCancelable(false);
		childNameEdit = (EditText) findViewById(R.id.edt_child_name);
		hidePwdCheckBox = (CheckBox) findViewById(R.id.cb_hide_pwd);
		telEdit = (EditText) findViewById(R.id.edt_tel);
		versionText = (TextView) findViewById(R.id.tv_version);
		// The phone field starts masked, which matches the checkbox starting unchecked.
		telEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		try {
			String version = AppConfig.getVersionName();
			if (!StringUtil.isEmpty(version)) {
				versionText.setText("V" + version);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View view) {
		// Runs the click action, throttled to once per 500 ms
		throttleClick(LoginActivity.class.getSimpleName(), 500, new QJActivityBase.ClickAction() {
			@Override
			public void run() {
				switch (view.getId()) {
				case R.id.tv_solution:
					Intent intent = new Intent(LoginActivity.this, CheckNetworkActivity.class);
					startActivity(intent);
					break;
				case R.id.ll_hide_pwd:
					// Toggling the checkbox fires onCheckedChanged, which switches the masking.
					hidePwdCheckBox.setChecked(!hidePwdCheckBox.isChecked());
					break;
				case R.id.btn_login:
					attemptLogin();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * An empty name or phone, or no network, shows a toast and sends nothing; isLoggingIn stays
	 * false, so the user can try again.
	 */
	private void attemptLogin() {
		if (!isLoggingIn) {
			// Store values at the time of the login attempt.
			String childName = childNameEdit.getText().toString();
			String tel = telEdit.getText().toString();

			boolean cancel = false;
			if (StringUtil.isEmpty(childName) || StringUtil.isEmpty(tel)) {
				showToast(getString(R.string.toast_login_error));
				cancel = true;
			}

			if (!cancel) {
				KeyboardUtil.hideKeyboard(LoginActivity.this);
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					if (loginProgress != null && !loginProgress.isShowing()) {
						loginProgress.show();
					}
					// The flag is set before execute so that a second click before the result
					// arrives is dropped.
					isLoggingIn = true;
					new LoginTask().execute(childName, tel);
				}
			}
		}
	}

	private void cancelLogin() {
		notifyLoginCancelled();
	}

	private void notifyLoginCancelled() {
		LoginRouter.getInstance().onLoginCancel(LoginActivity.this, identify, MainActivityGroup.class);
	}

	class LoginTask extends AsyncTask<String, Void, LoginActionResult> {
		@Override
		protected LoginActionResult doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(final LoginActionResult result) {
			onLoginResult(result);
		}

		/**
		 * params[0] is the child name and params[1] the phone, in the order passed to execute;
		 * missing entries are sent as empty strings.
		 */
		protected LoginActionResult login(String... params) {
			String childName = "";
			String tel = "";

			if (params != null) {
				if (params.length > 0) {
					childName = params[0];
				}
				if (params.length > 1) {
					tel = params[1];
				}
			}

			return LoginApi.login(childName, tel);
		}

		protected void onLoginResult(final LoginActionResult result) {
			// Only code "1000" counts as success, and a null result counts as failure; on success
			// ResultObject is expected to be a String, which is shown as a toast.
			if (result != null && "1000".equals(result.ResultCode)) {
				String name = (String) result.ResultObject;
				showToast(name);
				LoginRouter.getInstance().onLoginSuccess(LoginActivity.this, identify);
			} else {
				LoginRouter.getInstance().onLoginError(LoginActivity.this, identify);
				showNetworkError(result);
			}

			// This runs after both branches, so the dialog always closes and a failed login can be
			// retried.
			if (loginProgress != null && loginProgress.isShowing()) {
				loginProgress.dismiss();
			}
			isLoggingIn = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		readIntentExtras();
		initViews();
		setListeners();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the phone in plain text; unchecked masks it again.
		if (isChecked) {
			telEdit.setTransformationMethod(null);
		} else {
			telEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Changing the transformation moves the cursor, so it is put back at the end. The trimmed
		// length never exceeds the real text length, so the selection stays in range.
		String tel = telEdit.getText().toString().trim();
		if (!StringUtil.isEmpty(tel)) {
			telEdit.setSelection(tel.length());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ID_EXIT_TO_CANCEL:
			return createDialog(this, getString(R.string.button_text_tips), getString(R.string.exit_dialog_title), getString(R.string.button_text_no),
					getString(R.string.button_text_yes)).build(id);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onNegativeClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case DIALOG_ID_EXIT_TO_CANCEL:
			// In the exit dialog, the negative choice closes only this screen.
			finish();
			break;
		default:
			break;
		}

		super.onNegativeClick(id, dialog, which);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// In Exit_To_Cancel_Apk mode, back asks for confirmation and returns false. Otherwise back
		// reports a cancel to LoginRouter before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && loginType != null && loginType.equals(BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk)) {// 退出应用
			showDialog(DIALOG_ID_EXIT_TO_CANCEL);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				cancelLogin();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
