package com.pelsano.framework.widget.slidingmenu.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import unnamed.SlidingHelper;

/**
 * This class can be used to construct an SDK-compliant SlidingMenu. It keeps
 * the original methods working as intended.
 *
 */
public class SlidingListActivity extends ListActivity {

	/**
	 * Only valid after onCreate; until then, calls that use the helper would dereference null.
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
		// The content is searched before the helper, so a content view shadows a helper view with
		// the same id.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return helper.findViewById(id);
	}
	
	/**
	 * Creates the sliding helper for this Activity, passes the Bundle on to it
	 * and sets a ListView with the list id as content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		helper = new SlidingHelper(this);
		helper.onCreate(savedInstanceState);
		// ListActivity looks up its list by android.R.id.list, so a default list with that id is
		// supplied here.
		ListView lv = new ListView(this);
		lv.setId(android.R.id.list);
		// This goes through the overridden setContentView, so the helper also receives the list; a
		// later setContentView from a subclass replaces it.
		this.setContentView(lv);
	}
	
	/**
	 * Gives the sliding helper the first chance to handle the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// If the helper reports the key as handled, ListActivity does not see it.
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
		// A null parent means the XML root's layout params are not applied; the view fills the
		// parent instead.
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
		// The platform sets the content first, then the helper is given the same view and params.
		super.setContentView(v, params);
		helper.attachContent(v, params);
	}
}
