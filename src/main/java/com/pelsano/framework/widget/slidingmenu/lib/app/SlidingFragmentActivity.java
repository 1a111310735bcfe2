package com.pelsano.framework.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.SlidingHelper;

/**
 * This class can be used to construct an SupportV4-compliant SlidingMenu. It keeps
 * the original methods working as intended.
 * 
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Assigned in onCreate; any call that reaches the helper before that would hit a null field.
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
		// The activity's own hierarchy is searched first, so the helper's views are found only for
		// ids the content lacks.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return helper.findViewById(id);
	}
	
	/**
	 * Creates the sliding helper for this Activity and passes the Bundle on to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must be built before subclasses set content or a behind view, so those calls
		// go after super.onCreate.
		helper = new SlidingHelper(this);
		helper.onCreate(savedInstanceState);
	}
	
	/**
	 * Gives the sliding helper the first chance to handle the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// When the helper consumes the key, FragmentActivity's own onKeyUp is skipped.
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
    public void onSaveInstanceState(Bundle outState) {
        // Public here because FragmentActivity declares it public; the helper writes its state
        // after the framework does.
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
		// Inflating without a parent ignores the root's XML layout params; the view is then given
		// MATCH_PARENT both ways.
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
		super.setContentView(v, params);
		// The content goes to the platform first and then to the helper.
		helper.attachContent(v, params);
	}
}
