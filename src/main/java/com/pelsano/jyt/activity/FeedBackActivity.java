/*
 * Lets the user type feedback and send it with the title bar's submit button. submitFeedback
 * checks the text and the network, then sends the text through LoginActionProcessor with
 * SystemApi.sendFeedback. The sending flag and the progress dialog are set before the call and
 * cleared in both callbacks. On success the screen closes; on error it stays open with the typed
 * text so the user can try again.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.jyt.R;

import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.NetworkUtil;
import unnamed.StringUtil;
import unnamed.SystemApi;

/**
 * 反馈信息
 *
 */
public class FeedBackActivity extends JytActivityBase implements View.OnClickListener {
	
	private EditText contentEdit;
	
	private LoadingDialog progress;
	
	/**
	 * 发送结果处理
	 * @param result
	 */
	private void handleResult(LoginActionResult result) {
		// Passes the result to showNetworkError unless the screen is already closing.
		if (!isFinishing()) {
			showNetworkError(result); 
		}
	}
	
	
	private void initViews() {
	
		((TextView) findViewById(R.id.title_with_back_title_btn_mid)).setText(getString(R.string.text_send_back));
	
		progress = new LoadingDialog(this, true);
		progress.setCancelable(true);
   	
		contentEdit = (EditText) findViewById(R.id.edt_feedback_content);
		
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView rightView = (TextView) findViewById(R.id.tv_title_with_right);
		rightView.setText(getString(R.string.submit));
		
		TextView leftTextView = (TextView) findViewById(R.id.tv_title_with_back_left);
		leftTextView.setText(getString(R.string.title_back_text));
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		leftTextView.setBackgroundResource(R.drawable.btn_back_bg);
		rightView.setBackgroundResource(R.drawable.btn_normal);
		
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}
	
	/**
	 * True while a send is in flight; further submit taps are ignored until a callback clears it.
	 */
	private boolean sending;
	
	private void submitFeedback(final String content) {  
		if (!sending) {
			// The checks run in order, empty text first and then network; either failure shows a
			// toast and sends nothing.
			if (StringUtil.isEmpty(content)) {
				showToast(getString(R.string.feedback_empty));
			} else if (!NetworkUtil.isNetworkAvailable()) {
				showToast(getString(R.string.network_is_not_available));
			} else {
				sending = true;
				showProgress(progress);
				LoginActionProcessor processor = new LoginActionProcessor();
				processor.doAction(FeedBackActivity.this, true, false, new LoginActionListener() {  
					
					@Override
					public void onSuccess(BaseActionResult result) {
						LoginActionResult loginResult = (LoginActionResult) result;
						handleResult(loginResult);
						sending = false;
						hideProgress(progress);
						// Only success closes the screen; onError leaves it open.
						finish();
					}

					@Override
					public void onError(BaseActionResult result) {
						LoginActionResult loginResult = (LoginActionResult) result;
						handleResult(loginResult);
						sending = false;
						hideProgress(progress);
					}
					
					@Override  
					public BaseActionResult onAsyncRun() { 
						return SystemApi.sendFeedback(content);
					}
				});
			}
		}
	}
	
	@Override    
	public void onClick(final View view) {  
		// One fixed key is used, so the back and submit buttons share a single throttle.
		throttleClick("FeedBackActivity", new QJActivityBase.ClickAction() {
			@Override  
			public void run() {
				switch (view.getId()) {
				case R.id.title_with_back_title_btn_left:
					finish();
					break;
					
				case R.id.title_with_back_title_btn_right:
 					submitFeedback(contentEdit.getText().toString()); 	
					break;
				}	
			}
		});  
	}
	
	@Override  	 
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
	}
}
