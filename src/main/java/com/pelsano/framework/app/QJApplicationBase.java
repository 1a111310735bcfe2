package com.pelsano.framework.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类: 保存全局的应用上下文, instance、b、context 与 getInstance() 是同一个对象
 */
public class QJApplicationBase extends Application {

	public static QJApplicationBase instance;
	public static Context b;
	public static Context context;

	protected String appCode;

	public static Context getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		b = this;
		context = this;
		initAppCode();
	}

	/** 子类设置自己的应用编码 */
	protected void initAppCode() {
	}
}
