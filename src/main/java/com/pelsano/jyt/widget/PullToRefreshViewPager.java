/*
 * Puts a ViewPager inside the horizontal PullToRefreshBase, allowing a pull from the start on page
 * 0 and from the end on the last page.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelsano.framework.widget.horizontalpulltorefresh.PullToRefreshBase;
import com.pelsano.jyt.R;

public class PullToRefreshViewPager extends PullToRefreshBase {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createViewPager(context, attrs);
	}

	protected ViewPager createViewPager(Context context, AttributeSet attrs) {
        ViewPager vp = new ViewPager(context, attrs);
        vp.setId(R.id.viewpager);
        return vp;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager vp=(ViewPager) getRefreshableView();
		PagerAdapter adapter = vp.getAdapter();
		if (null != adapter) {
    		// Example: with 3 pages, only page 2 allows a pull from the end; with 0 pages the
    		// target is -1, so it never does.
    		return vp.getCurrentItem() == adapter.getCount() - 1;
		}
		return false;
	}
	
	@Override
	protected boolean isReadyForPullStart() {
		ViewPager vp=(ViewPager) getRefreshableView();
		PagerAdapter adapter = vp.getAdapter();
		// Without an adapter neither pull is offered; with an empty adapter the current item is 0,
		// so a pull from the start still is.
		return adapter==null?false:vp.getCurrentItem() == 0;
		
	}
	
}
