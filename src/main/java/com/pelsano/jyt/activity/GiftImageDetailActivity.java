/*
 * Shows an exchange gift's detail images in a swipeable pager, with the gift's description below
 * them. loadIntentData must run before initViews, because initViews reads exchangeModel and
 * imageDetailUrls. Image loads go through requestManager and are cancelled when the screen stops.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelsano.framework.widget.photoview.HackyViewPager;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.ExchangeModel;

import java.util.ArrayList;

import unnamed.PhotoPagerAdapter;
import unnamed.StringUtil;

public class GiftImageDetailActivity extends JytActivityBase {

	private ViewPager viewPager;
	
	private ArrayList<String> imageDetailUrls;
	
	private int currentPosition;
	
	private ExchangeModel exchangeModel;
	
	private TextView descView;
	
	/**
	 * Reads the ExchangeModel passed as the EXTRA_EXCHANGE_MODEL extra and takes its detail image
	 * URLs for the pager.
	 */
	private void loadIntentData() {
		if (getIntent() != null) {
			Intent intent = getIntent();
			exchangeModel = (ExchangeModel) intent.getSerializableExtra("EXTRA_EXCHANGE_MODEL");
		} else {
			finish();
		}
		imageDetailUrls = exchangeModel.getImageDetailUrls();
	}
	
	private void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.vp_photo_view);
		viewPager.setAdapter(new PhotoPagerAdapter(GiftImageDetailActivity.this, imageDetailUrls, requestManager));
		viewPager.setCurrentItem(currentPosition, false);
		
		descView = (TextView) findViewById(R.id.tv_gift_desc);
		String desc = exchangeModel.getGoodsDesc();
		// An empty description hides the text view instead of leaving a blank gap.
		if (StringUtil.isEmpty(desc)) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setText(desc);
		}
		
	}
	
	@Override
	protected void onStop() {
		requestManager.cancelAll();
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_img_detail);
		loadIntentData();
		initViews();
	}
}
