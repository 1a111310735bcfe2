/*
 * Splash screen: shows the loading layout, refreshes Umeng's online config and opens the next
 * screen three seconds later. The next screen is the newcomer guide when the version saved under
 * KEY_NEWER_GUIDING_FINISH differs from the current one. Otherwise it is the main tab group when
 * the session has children, or the login flow, which is given an intent for the main tab group.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.jyt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.LoginActionProcessor;
import unnamed.LogUtil;
import unnamed.PreferenceUtil;
import unnamed.StringUtil;
import unnamed.UserSession;

/**
 * 启动界面 
 * 
 */
public class LoadingActivity extends JytActivityBase {

	
	private void scheduleStart() {
		// Fires once after 3000 ms on the Timer thread, which the task then ends. The splash
		// finishes after the next screen is started.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if (isNewerGuidingNeeded()) {
					Intent newerGuidingintent = new Intent(LoadingActivity.this, NewerGuidingActivity.class); 
					startActivity(newerGuidingintent);
				} else {
					if (UserSession.hasChildren()) {
						Intent mainIntent = new Intent(LoadingActivity.this, MainActivityGroup.class); 
						startActivity(mainIntent); 
					} else {
						// No child in the session: the login screen is opened with an intent for
						// the main tab group and the Exit_To_Cancel_Apk login type.
						LoginActionProcessor loginProcessor = new LoginActionProcessor(true);
						Intent mainIntent = new Intent(LoadingActivity.this, MainActivityGroup.class); 
						loginProcessor.jumpToLoginActivity(LoadingActivity.this, mainIntent, BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk);
					}
				}
				finish(); 
			}
		}, 3000);
	}
	
	/** 
	 * 判断是否需要新手引导
	 */
	private boolean isNewerGuidingNeeded() {
		// Compares the version saved when the guide was finished with the app's version code.
		// Saved "12" with version 12 gives false; saved "12" with version 13, or nothing saved,
		// gives true. If the version code can't be read, it is taken as -1.
		String versionCode = PreferenceUtil.getString(LoadingActivity.this, 
					"KEY_NEWER_GUIDING_FILE", 
					"KEY_NEWER_GUIDING_FINISH");
		int code = -1;
		try {
			code = AppConfig.getVersionCode(); 
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.warn("LoadingActivity", e);
		}
		boolean needed = true;
		if (StringUtil.isEmpty(versionCode) || !versionCode.equals(code + "")) { 
			needed = true; 
		} else {
			needed = false;
		}
		return needed;
	}
	
	@Override 

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		MobclickAgent.updateOnlineConfig(LoadingActivity.this);
		scheduleStart();
		
	}
	
	/** 
	 * 在schedule没运行前，忽略该事件
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed for as long as this screen lives, so the user can't leave before the
		// timer fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
