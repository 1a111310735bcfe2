/*
 * First-run guide: a pager of guide pages, whose start button appears only on the last page.
 * Pressing it stores the current version code under the key the launch screen reads. It then opens
 * the main group when UserSession reports children, or the login flow with the main group as its
 * next screen. The back key pages backwards, and on the first page it shows exit dialog 1. That
 * dialog's negative action clears the cookie store and finishes.
 */
package com.pelsano.jyt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.AutoScrollViewPager;

import unnamed.GuidePagerAdapter;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import unnamed.LogUtil;
import unnamed.LoginActionProcessor;
import unnamed.PreferenceUtil;
import unnamed.UserSession;

/**
 * app 新手引导
 */
public class NewerGuidingActivity extends JytActivityBase {
	private AutoScrollViewPager guidePager;
	/**
	 * Updated only from onPageSelected and read by onKeyDown. It starts at 0, matching the pager's
	 * first page.
	 */
	private int currentPage;
	/** 最后一页上的"立即体验"按钮 */
	private View startButton;


	private void initData() {
	}

	private void initPager() {
		guidePager = (AutoScrollViewPager) findViewById(R.id.vp_newer_guide);
		guidePager.setAdapter(new GuidePagerAdapter(this));
		startButton = findViewById(R.id.btn_newer_guide_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishGuiding();
			}
		});
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pageNo, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageNo) {
				currentPage = pageNo;
				// The start button shows only on the last index. With 4 pages, that is pageNo 3.
				startButton.setVisibility(pageNo == guidePager.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * 记下本版本的引导已看过（启动页读的键，值为版本号），再打开启动页接下来会打开的界面
	 */
	private void finishGuiding() {
		// If the version lookup throws, -1 is kept and stored as the string "-1".
		int code = -1;
		try {
			code = AppConfig.getVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.warn("NewerGuidingActivity", e);
		}
		// The version code is stored as a string value.
		PreferenceUtil.putValue(this, "KEY_NEWER_GUIDING_FILE", "KEY_NEWER_GUIDING_FINISH", code + "");
		Intent mainIntent = new Intent(this, MainActivityGroup.class);
		if (UserSession.hasChildren()) {
			startActivity(mainIntent);
		} else {
			new LoginActionProcessor(true).jumpToLoginActivity(this, mainIntent, BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk);
		}
		// This screen finishes on both branches, so going back from the next screen does not
		// return to the guide.
		finish();
	}

	@Override
	public void onNegativeClick(int dialogId, DialogInterface dialog, int which) {
		switch (dialogId) {
			case 1:
				// 退出应用程序并清空cookie
				HttpHelper.setCookieStore(null);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newer_guiding);
		initData();
		initPager();
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
			case 1:// 退出应用程序
				// Dialog 1 is built from the tips title, the exit message and no/yes button
				// labels. Other ids go to the base class.
				dialog = createDialog(this, getString(R.string.button_text_tips), getString(R.string.exit_dialog_title), getString(R.string.button_text_no),
						getString(R.string.button_text_yes)).build(dialogId);
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 首先拦截按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On page 0 back asks to exit. On later pages it scrolls one page back with animation.
			if (currentPage <= 0) {
				showDialog(1);
			} else {
				guidePager.setCurrentItem(currentPage - 1, true);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// The back key is always consumed here, returning true. All other keys take the base
		// class's result.
		return result;
	}
}
