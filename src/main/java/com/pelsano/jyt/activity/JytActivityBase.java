/*
 * Base class for the app's screens, adding shared helpers and lifecycle hooks on top of
 * QJActivityBase. Each screen is added to ActivityStack when it is created and removed when it is
 * destroyed. It also reports pause, resume, page start and page end to JPush and Umeng's
 * MobclickAgent. Subclasses get dialogs whose button clicks come back to the activity, toasts
 * built from server results, and show and hide helpers for a LoadingDialog.
 */
package com.pelsano.jyt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.jyt.R;
import com.umeng.analytics.MobclickAgent;

import unnamed.ActivityStack;
import unnamed.CommonDialog;
import unnamed.DialogClickListener;
import unnamed.DialogFactory;
import unnamed.LoadingDialog;
import unnamed.LoginActionResult;
import unnamed.RequestManager;

/**
 * Activity基类
 *
 */
public class JytActivityBase extends QJActivityBase implements DialogClickListener {
	
	/**
	 * This screen's own, over the one shared image loader. Subclasses cancel its requests in onStop.
	 */
	protected RequestManager requestManager = RequestManager.getInstance();
	
	/**
	 * The dialog's listener is this activity, so its button clicks arrive at onPositiveClick and
	 * onNegativeClick, which do nothing here and can be overridden by subclasses.
	 */
	public CommonDialog.DialogBuilder createDialog(Context context, String title, String message,  
			String positiveText, String negativeText) {
		return DialogFactory.buildDialog(context, title, message, positiveText, negativeText, this);
	}
	
	
	/**
	 * "100" as ResultCode or as the ResultObject text shows okMessage. Any other ResultObject text
	 * is shown as is. A null object shows no_return_data only when showNoDataMessage is true. A null
	 * result shows nothing.
	 */
	private void showResultMessage(LoginActionResult result, String okMessage, boolean showNoDataMessage) {
		if (result != null) {
			if ("100".equals(result.ResultCode)) {
				showToast(okMessage);
			} else {
				if (result.ResultObject != null) {
					if ("100".equals(result.ResultObject.toString())) {
						showToast(okMessage);
					} else {
						showToast(result.ResultObject.toString());
					}
				} else if (showNoDataMessage) {
					String noDataText = getResources().getString(R.string.no_return_data);
					showToast(noDataText);
				}
			}
		}
	}
	
	@Override
	public void onNegativeClick(int id, DialogInterface dialog, int which) {
		
	}



	@Override
	public void onPositiveClick(int id, DialogInterface dialog, int which) {
		
	}
	
	/**
	 * The network_is_not_available text is what shows for a "100" result; because
	 * showNoDataMessage is false, a result with neither "100" nor a ResultObject shows no toast.
	 */
	protected void showNetworkError(LoginActionResult result) {
		String errorMsg = getResources().getString(R.string.network_is_not_available);
		showResultMessage(result, errorMsg, false);
	}
	
	/**
	 * Null-safe; returns true only when it actually showed the dialog, so a dialog already on
	 * screen is left alone.
	 */
	protected boolean showProgress(LoadingDialog progress) {
		boolean result = false;
		if (progress != null && !progress.isShowing()) { 
			progress.show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Likewise returns true only when it dismissed a dialog that was showing, so calling it twice
	 * is harmless.
	 */
	protected boolean hideProgress(LoadingDialog progress) {  
		boolean result = false;
		if (progress != null && progress.isShowing()){ 
			progress.dismiss();
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after the framework's onCreate; onDestroy removes the activity again.
		ActivityStack.getInstance().add(this);
		MobclickAgent.onPageStart("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
		MobclickAgent.onPageEnd("");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是子Activity

		if (getParent() != null) {
			// A screen hosted inside a parent activity hands the key event to that parent, so the
			// parent decides what back does.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
}
