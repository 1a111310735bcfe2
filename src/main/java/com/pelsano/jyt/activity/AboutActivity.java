/*
 * Shows the about screen with a title bar, the app's version name and two phone numbers, and dials
 * a number or closes when the matching view is clicked. Five quick taps on the icon open
 * SystemChangeActivity and close this screen. The tap timing lives in lastClickTime, which
 * initViews and onResume reset, so each visit starts a fresh window.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.jyt.R;

import unnamed.DensityUtils;
import unnamed.IntentUtils;

public class AboutActivity extends JytActivityBase implements View.OnClickListener {

	private LinearLayout titleLeftButton;

	//版本元素点击计数及最后一次点击时间记录
	private long lastClickTime;
	/**
	 * Static, so the count is shared by every instance and outlives this one until a slow tap or
	 * the fifth quick tap sets it back to zero.
	 */
	private static int clickCount;
	
	/******************************************************************************
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
			long currentClickTime = System.currentTimeMillis();
			// A tap within 2000 ms of the last one adds one; the gap is taken as an absolute
			// value, so either direction counts. A slower tap restarts the count at zero. Example:
			// a slow tap sets 0, then five more taps, each under 2 s apart, reach 5.
			if (Math.abs(currentClickTime - lastClickTime) <= 2000) {
				clickCount++;
				lastClickTime = currentClickTime;
			} else {
				clickCount = 0;
				lastClickTime = currentClickTime;
			}
			
			if (clickCount == 5) {
				startActivity(new Intent(this, SystemChangeActivity.class));
				clickCount = 0;
				finish();
			}
			break;
		case R.id.tv_company_tel:
			dialPhone(getString(R.string.text_tel_no));
			break;
			
		case R.id.tv_400_tel:
			dialPhone(getString(R.string.text_400_no));
			break;
			
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/******************************************************************************
	 * 初始化监听事件
	 */
	private void setListeners() {
		titleLeftButton.setOnClickListener(this);
	}

	
	/**
	 * 拨打电话
	 * @param phoneNumber 电话号码
	 */
	private void dialPhone(String phoneNumber) {
		// The number is encoded before it is put after tel:. ACTION_DIAL opens the dialer with the
		// number filled in, and the intent starts only when IntentUtils.canHandle returns true;
		// otherwise the click does nothing.
		Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		if (IntentUtils.canHandle(this, intent)) {
			startActivity(intent);
		}
	}
	
	/*********************************************************************************
	 * 初始化界面布局
	 */
	private void initViews() {
		lastClickTime = System.currentTimeMillis();
		
		TextView tv = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		tv.setText(R.string.text_about);
		titleLeftButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		tv = (TextView) findViewById(R.id.tv_title_with_back_left);
		tv.setText(R.string.title_back_text);
		tv.setBackgroundResource(R.drawable.btn_back_bg);
		
		//获取版本名
		TextView tvVersion = (TextView) findViewById(R.id.tv_version_code);
		String versionName = getString(R.string.unknow_version_name);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the package lookup fails, the fallback unknown-version text stays and is drawn
			// in red.
			tvVersion.setTextColor(Color.RED);
		}
		tvVersion.setText(getString(R.string.text_version_code, versionName));
		DensityUtils.showView((TextView) findViewById(R.id.tv_company_tel));
		DensityUtils.showView((TextView) findViewById(R.id.tv_400_tel));
	}
	
	/*******************************************************************************
	 * 启动函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initViews();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		lastClickTime = System.currentTimeMillis();
	}
}
