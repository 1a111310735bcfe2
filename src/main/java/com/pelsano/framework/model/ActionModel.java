/*
 * Holds what a session-requiring action needs, possibly after a login: the starting activity, its
 * listener, an optional intent to open afterwards, and whether to show loading.
 */
package com.pelsano.framework.model;

import android.app.Activity;
import android.content.Intent;

import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.framework.authentication.IBaseActionListener;

/**
 * 一个需要会话的动作: 发起的界面, 回调, 登录后要打开的界面, 是否显示加载框, 登录类型
 */
public class ActionModel {

	private Activity activity;
	private IBaseActionListener listener;
	private Intent intent;
	private boolean showLoading;
	/**
	 * The constructor does not set this, so it stays null until setLoginType is called.
	 */
	private BaseLoginProcessor.LOGIN_TYPE loginType;

	/**
	 * @param intent 登录成功后要打开的界面, 可为 null
	 */
	public ActionModel(Activity activity, IBaseActionListener listener, Intent intent, boolean showLoading) {
		this.activity = activity;
		this.listener = listener;
		this.intent = intent;
		this.showLoading = showLoading;
	}

	public Activity getActivity() {
		return activity;
	}

	public IBaseActionListener getListener() {
		return listener;
	}

	public Intent getIntent() {
		return intent;
	}

	public boolean isShowLoading() {
		return showLoading;
	}

	public BaseLoginProcessor.LOGIN_TYPE getLoginType() {
		return loginType;
	}

	public void setLoginType(BaseLoginProcessor.LOGIN_TYPE loginType) {
		this.loginType = loginType;
	}
}
