package com.pelsano.jyt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.AutoScrollViewPager;

import unnamed.GuidePagerAdapter;
import unnamed.HttpHelper;

/**
 * app 新手引导
 */
public class NewerGuidingActivity extends JytActivityBase {
	private AutoScrollViewPager guidePager;
	private int currentPage;


	private void initData() {
	}

	private void initPager() {
		guidePager = (AutoScrollViewPager) findViewById(R.id.vp_newer_guide);
		guidePager.setAdapter(new GuidePagerAdapter(this));
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int pageNo) {
			}

			@Override
			public void onPageScrolled(int pageNo, float ratio, int arg2) {
			}

			@Override
			public void onPageSelected(int pageNo) {
				// Tracks the pager's selected page, starting at 0, for the Back handling.
				currentPage = pageNo;
			}
		});
	}

	@Override
	public void onNegativeClick(int dialogId, DialogInterface dialog, int position) {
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
		Dialog mDialog = null;
		switch (dialogId) {
			case 1:// 退出应用程序
				mDialog = createDialog(this, getString(R.string.button_text_tips), getString(R.string.exit_dialog_title), getString(R.string.button_text_no),
						getString(R.string.button_text_yes)).build(dialogId);
				break;
			default:
				mDialog = super.onCreateDialog(dialogId);
				break;
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back here, so the activity is never closed by the default
		// handling.
		boolean flag = true;
		// 首先拦截按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the first page asks whether to exit. On any later page it steps back one
			// page instead.
			if (currentPage <= 0) {
				showDialog(1);
			} else {
				guidePager.setCurrentItem(currentPage - 1, true);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
