package com.pelsano.framework.authentication;

import android.app.Activity;
import android.content.Intent;

import com.pelsano.framework.model.ActionModel;

/**
 * 登录处理: 没有会话时按 LOGIN_TYPE 打开登录界面
 */
public abstract class BaseLoginProcessor {

	/** 登录界面被打开的原因, 决定取消登录时怎么做 */
	public enum LOGIN_TYPE {
		/** 取数据时需要登录, 取消后留在原界面 */
		From_GetData_Type,
		/** 取数据时需要登录, 取消后关闭原界面 */
		From_GetData_And_Cancel_Finish_Type,
		/** 取数据时需要登录, 取消后回到主界面 */
		From_GetData_And_Cancel_ReturnMain_Type,
		/** 启动或注销后登录, 返回键询问是否退出应用 */
		Exit_To_Cancel_Apk
	}

	/** 登录界面的 Intent */
	public abstract Intent getLoginIntent(Activity activity, LOGIN_TYPE loginType);

	/** 为一个需要会话的动作打开登录界面, 登录成功后再执行它 */
	protected abstract void jumpActivity(ActionModel actionModel);

	/** 打开登录界面, 登录成功后打开 parent */
	public abstract void jumpToLoginActivity(Activity activity, Intent parent, LOGIN_TYPE loginType);
}
