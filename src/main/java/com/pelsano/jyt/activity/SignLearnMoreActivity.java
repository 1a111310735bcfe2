/*
 * Shows the guide pages in an auto-scrolling pager with a dot indicator kept in step with the
 * selected page. The indicator gets its page count from the adapter once, and each page selection
 * moves its current dot.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.AutoScrollViewPager;
import com.pelsano.jyt.widget.CircleFlowIndicator;

import unnamed.GuidePagerAdapter;

public class SignLearnMoreActivity extends JytActivityBase {

    private AutoScrollViewPager pager;
    /** 圆点指示器 */
    private CircleFlowIndicator indicator;
    private GuidePagerAdapter   pagerAdapter;

    private void initPager() {
        pager = (AutoScrollViewPager) findViewById(R.id.vp_learn_more);
        pagerAdapter = new GuidePagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        indicator = (CircleFlowIndicator) findViewById(R.id.cfi_learn_more);
        // The count is read only once here, so the indicator keeps the page count the adapter
        // reported at setup.
        indicator.setPageCount(pagerAdapter.getCount());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only page selection drives the indicator; scroll offsets and state changes are
                // ignored.
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initExtra() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);
        initExtra();
        initPager();
    }
}
