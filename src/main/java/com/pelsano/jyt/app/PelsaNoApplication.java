/*
 * Sets up the application when the process starts. onCreate first runs the base class startup,
 * then registers this object as the inherited instance, configures the shared image loader and
 * starts push notifications, in that order. Last, it loads the default database data on a separate
 * thread. initAppCode sets the inherited appCode field to "JYT".
 */
package com.pelsano.jyt.app;

import cn.jpush.android.api.JPushInterface;

import com.pelsano.framework.app.QJApplicationBase;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.ImageConfig;
import unnamed.LogUtil;
import unnamed.Md5KeyGenerator;
import unnamed.PmrDatabase;

public class PelsaNoApplication extends QJApplicationBase {
	
	public static String appTag = "";
	
	@Override
	public void onCreate() {
		super.onCreate();

		// This is assigned right after super.onCreate(), so the inherited instance field points at
		// this object before the image loader, push and data loading steps run.
		super.instance = this;

		LogUtil.debug("PelsaNoApplication", "PelsaNoApplication, onCreate");
		
		initImageLoader();
		
		initJPush();
		
		// 异步加载默认数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				PmrDatabase.getDataManager().loadDefaultData();
			}
		}).start();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	
	@Override
	protected void initAppCode() {
		appCode = "JYT";
	}
	
	
	/**
	 * 初始化JPush
	 */
	private void initJPush() {
		// Push debug logging follows the "is_developing" config flag. It is set before init is
		// called.
		JPushInterface.setDebugMode(AppConfig.getBoolean("is_developing")); 	// 开发模式下开启日志
		JPushInterface.init(this); 
	}

	private void initImageLoader() {
		// The image loader uses 3 threads, thread priority 3 and a memory cache size of 1500000.
		// It keeps only one size of each image in memory and names disk cache files with an MD5
		// key.
		ImageConfig config = new ImageConfig.Builder(getApplicationContext())
		.threadPoolSize(3).threadPriority(3).memoryCacheSize(1500000).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5KeyGenerator()).build();
		AppConstants.getInstance().init(config);
	}

}
