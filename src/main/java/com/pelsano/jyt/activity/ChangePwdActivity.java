/*
 * Lets the user change the password. The title bar's right button validates three fields and sends
 * the old and new password through LoginActionProcessor, and the left button closes the screen.
 * The submitting flag blocks a second submit while a request is open, and both callbacks hide the
 * progress dialog and clear that flag. The screen closes only when a success result carries code
 * 1000.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.jyt.R;

import unnamed.KeyboardUtil;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.StringUtil;

public class ChangePwdActivity extends JytActivityBase implements View.OnClickListener {

	private EditText originPwdEdit;
	private EditText newPwdEdit;
	private EditText newPwdAgainEdit;
	
	/**
	 * True from sending the request until either callback runs; attemptChangePassword does nothing
	 * in the meantime.
	 */
	private boolean submitting;
    
    private LoadingDialog progressDialog;
	
    /*******************************************************************************
     * 加载进度对话框
     */
    private void initProgressDialog() {
		progressDialog = new LoadingDialog(this);
    }
    
	/*******************************************************************************
	 * 初始化界面布局
	 */
	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		tvTitle.setText(R.string.title_text_change_pwd);
		
		View layoutLeftButton = findViewById(R.id.title_with_back_title_btn_left);
		layoutLeftButton.setOnClickListener(this);
		TextView leftTextBtn = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftTextBtn.setBackgroundResource(R.drawable.btn_back_bg);
		leftTextBtn.setText(getString(R.string.title_back_text));
		
		TextView rightTextBtn = (TextView) findViewById(R.id.tv_title_with_right);
		rightTextBtn.setText(getString(R.string.btn_text_ensure));
		rightTextBtn.setBackgroundResource(R.drawable.btn_normal);
		LinearLayout layoutRightButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		layoutRightButton.setOnClickListener(this);
		
		originPwdEdit = (EditText) findViewById(R.id.edt_origin_pwd);
		newPwdEdit = (EditText) findViewById(R.id.edt_new_pwd);
		newPwdAgainEdit = (EditText) findViewById(R.id.edt_new_pwd_again);
	}
	
	/*****************************************************************************
	 * 修改密码
	 */
	private void attemptChangePassword() {
		if (!submitting) {
			KeyboardUtil.hideKeyboard(this);
			
			// Values are trimmed, so a field holding only spaces counts as empty and "abc "
			// matches "abc".
			final String originPwd = originPwdEdit.getText().toString().trim();
			final String newPwd = newPwdEdit.getText().toString().trim();
			final String newPwdAgain = newPwdAgainEdit.getText().toString().trim();
			
			// Checks run in this order and only the first failure is shown: original password, new
			// password, confirmation, match between the two, then network.
			if (StringUtil.isEmpty(originPwd)) {
				showToast("请输入原始密码");
			} else if (StringUtil.isEmpty(newPwd)) {
				showToast("请输入新密码");
			} else if (StringUtil.isEmpty(newPwdAgain)) {
				showToast("请再次确认新密码");
			} else if (!newPwd.equals(newPwdAgain)) {
				showToast("请确保新密码一致");
			} else if (!NetworkUtil.isNetworkAvailable()) {
				showToast(getString(R.string.network_is_not_available));
			} else {
				submitting = true;
				showProgress(progressDialog);
				LoginActionProcessor processor = new LoginActionProcessor();
				processor.doAction(this, true, false, new LoginActionListener() {
					@Override
					public void onSuccess(BaseActionResult resultObj) {
						LoginActionResult result = (LoginActionResult) resultObj;
						hideProgress(progressDialog);
						submitting = false;
						// A success whose code is not 1000, or a null result, still clears the
						// dialog and the flag but shows nothing and keeps the screen open.
						if (result != null && "1000".equals(result.ResultCode)) {
							showToast("恭喜，密码修改成功");
							ChangePwdActivity.this.finish();
						}
					}
					@Override
					public void onError(BaseActionResult resultObj) {
						LoginActionResult result = (LoginActionResult) resultObj;
						hideProgress(progressDialog);
						submitting = false;
						// A null error result, or one whose code is 1000, is not reported.
						if (result != null && !"1000".equals(result.ResultCode)) {
							showNetworkError(result);
						}
					}
					@Override
					public BaseActionResult onAsyncRun() {
						return LoginApi.updatePassword(originPwd, newPwd);
					}
				});
			}
		}
	}

	/*******************************************************************************
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
			
		case R.id.title_with_back_title_btn_right:
			attemptChangePassword();
			break;
			
		default:
			break;
		}
	}
	
	/****************************************************************************
	 * 启动函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// The dialog is created here so that it exists before any submit passes it to
		// showProgress.
		initProgressDialog();
		initViews();
	}
}
