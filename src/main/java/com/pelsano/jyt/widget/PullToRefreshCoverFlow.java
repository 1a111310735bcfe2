/*
 * Puts a CoverFlow inside the horizontal PullToRefreshBase. A pull from the start is allowed only
 * while the first item is selected, and a pull from the end only while the last item is selected.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.pelsano.framework.widget.coverflow.CoverFlow;
import com.pelsano.framework.widget.horizontalpulltorefresh.PullToRefreshBase;
import com.pelsano.jyt.R;

/**
 * 3D滚动的左右刷新
 */
public class PullToRefreshCoverFlow  extends PullToRefreshBase {

	public PullToRefreshCoverFlow(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createCoverFlow(context, attrs);
	}

	protected CoverFlow createCoverFlow(Context context, AttributeSet attrs) {
		CoverFlow cf = new CoverFlow(context, attrs);
        // Gives the created view the fixed ID R.id.coverflow so it can be looked up by that ID.
        cf.setId(R.id.coverflow);
        return cf;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		CoverFlow cf=(CoverFlow) getRefreshableView();
		SpinnerAdapter adapter = cf.getAdapter();
	        
        if (null != adapter) {
    		// Example: with 6 items, a pull from the end becomes possible only at position 5;
    		// without an adapter it never does.
    		return cf.getSelectedItemPosition() == adapter.getCount() - 1;    		
        }
        return false;
	}
	
	@Override
	protected boolean isReadyForPullStart() {
		CoverFlow cf=(CoverFlow) getRefreshableView();
		// With no items, AdapterView reports position -1, so a pull from the start is not offered.
		return cf==null?false:cf.getSelectedItemPosition() == 0;
	}
	
}
