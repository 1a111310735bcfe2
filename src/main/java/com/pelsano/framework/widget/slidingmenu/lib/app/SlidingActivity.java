package com.pelsano.framework.widget.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.SlidingHelper;

/**
 * This class can be used to construct an SDK-compliant SlidingMenu. It keeps
 * the original methods working as intended.
 *
 */
public class SlidingActivity extends Activity {

	/**
	 * Set only in onCreate, so every method that uses the helper needs onCreate to have run first.
	 */
	private SlidingHelper helper;

	/**
	 * Hands the behind view to the sliding helper.
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params){
		helper.addBehindView(v, params);
	}
	
	/**
	 * Looks the id up in the content first, then in the sliding helper.
	 */
	@Override
	public View findViewById(int id) {
		// A view in the content wins over a helper view with the same id; the helper is asked only
		// when the content has no match.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return helper.findViewById(id);
	}
	
	/**
	 * Creates the sliding helper for this Activity and passes the Bundle on to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The helper has to exist before a subclass calls setContentView or setBehindContentView,
		// so those calls belong after super.onCreate.
		helper = new SlidingHelper(this);
		helper.onCreate(savedInstanceState);
	}
	
	/**
	 * Gives the sliding helper the first chance to handle the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// A true result from the helper ends handling here, and the default Activity handling
		// never sees the key.
		boolean handled = helper.onKeyUp(keyCode, event);
		if (handled)return handled;
		return super.onKeyUp(keyCode, event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		helper.onPostCreate(savedInstanceState);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveInstanceState(outState);
    }
	
	/**
	 * Sets the sliding behind view on the activity.
	 */
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Sets the content view.
	 * 
	 * @see android.app.Activity#setContentView(int id)
	 */
	@Override
	public void setContentView(int id){
		// With a null parent the layout root's own layout params are dropped, so the view always
		// fills the screen through the one-argument overload.
		setContentView(getLayoutInflater().inflate(id, null));
	}
	
	/**
	 * Sets the content view.
	 * 
	 * @see android.app.Activity#setContentView(View v)
	 */
	@Override
	public void setContentView(View v){
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Sets the content view.
	 * 
	 * @see android.app.Activity#setContentView(View v, ViewGroup.LayoutParams params)
	 */
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The helper receives the same view and params only after the platform has set them.
		super.setContentView(v, params);
		helper.attachContent(v, params);
	}
}
