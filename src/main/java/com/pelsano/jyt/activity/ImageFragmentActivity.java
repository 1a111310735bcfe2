/*
 * Full-screen image viewer: reads a list of image URLs and a start index from the intent and shows
 * them in a PhotoDetailFragment placed in fragment_container.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelsano.jyt.R;

import java.util.ArrayList;

import unnamed.PhotoDetailFragment;

/**
 * 只展示图片
 *
 */
public class ImageFragmentActivity extends FragmentActivity {

	private ArrayList<String> imageUrls;
	
	private int position;
	
	/**
	 * 读取intent extra
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			imageUrls = intent.getStringArrayListExtra("KEY_INTENT_IMGS_LIST");
			// Without a KEY_INTENT_IMG_POSITION extra, the viewer starts at index 0.
			position = intent.getIntExtra("KEY_INTENT_IMG_POSITION", 0);
		} else {
			finish();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_image_detail);
		readIntentExtras();
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		PhotoDetailFragment fragment = new PhotoDetailFragment(imageUrls, position);
		
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}
}
