/*
 * Stores the running application in the static instance, then lets a subclass set appCode.
 */
package com.pelsano.framework.app;

import android.app.Application;

/**
 * 应用基类: 保存全局的应用上下文 instance
 */
public class QJApplicationBase extends Application {

	public static QJApplicationBase instance;

	protected String appCode;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initAppCode, so a subclass can already use instance there.
		instance = this;
		initAppCode();
	}

	/** 子类设置自己的应用编码 */
	protected void initAppCode() {
	}
}
