/*
 * Adds an action entry point to the login processor. The two-argument form starts an action with
 * no loading dialog and does not return to the main screen when login is cancelled.
 */
package com.pelsano.framework.authentication;

import android.app.Activity;

/**
 * 执行异步动作; 没有会话时送用户去登录
 */
public abstract class BaseActionProcessor extends BaseLoginProcessor {

	/**
	 * @param isShowLoading 是否显示加载框
	 * @param back          取消登录时是否回到主界面
	 */
	public abstract void startAction(Activity activity, boolean isShowLoading, boolean back, IBaseActionListener listener);

	/** 不显示加载框(调用者自己显示进度) */
	public void startAction(Activity activity, IBaseActionListener listener) {
		startAction(activity, false, false, listener);
	}
}
