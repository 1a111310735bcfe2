package com.pelsano.framework.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.SlidingHelper;

/**
 * This class can be used to construct an SDK-compliant SlidingMenu. It keeps
 * the original methods working as intended.
 *
 */
public class SlidingPreferenceActivity extends PreferenceActivity {

	/**
	 * Assigned at the start of onCreate, ahead of the super call, unlike the other sliding
	 * activities.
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
		// A content view is returned before any helper view with the same id is looked for.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return helper.findViewById(id);
	}
	
	/**
	 * Creates the sliding helper for this Activity before the super call,
	 * then passes the Bundle on to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceActivity.onCreate sets its own content view, which reaches the overridden
		// setContentView and from there the helper, so the helper must exist before the super
		// call.
		helper = new SlidingHelper(this);
		super.onCreate(savedInstanceState);
		helper.onCreate(savedInstanceState);
	}
	
	/**
	 * Gives the sliding helper the first chance to handle the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// A key consumed by the helper is not passed to PreferenceActivity.
		boolean handled = helper.onKeyUp(keyCode, event);
		if (handled)return handled;
		return super.onKeyUp(keyCode, event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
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
	 * 
	 * @param v
	 *            the sliding behind view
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
		// Inflating with no parent drops the root's XML layout params; the view is set to fill the
		// parent.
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
		// The helper receives the content only after the platform has set it.
		super.setContentView(v, params);
		helper.attachContent(v, params);
	}
}
