/*
 * Supplies the base BottomTab with five tab items (message, sign-in, meal, news, more) in that
 * list order, together with the colour resources for its background, selected state and text.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.framework.model.BottomItem;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.R;

import java.util.ArrayList;
import java.util.List;

public class JYTBottomTab extends BottomTab {

	public JYTBottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BottomItem> getItems() {
		// Labels are read through QJApplicationBase.instance, so the application object must
		// already exist when the tab builds its items.
		List<BottomItem> items = new ArrayList<BottomItem>();
		items.add(new BottomItem(R.drawable.msg_icon_selector,
				QJApplicationBase.instance.getString(R.string.bottom_tab_msg)));
		items.add(new BottomItem(R.drawable.sign_icon_selector,
				QJApplicationBase.instance.getString(R.string.bottom_tab_sign)));
		items.add(new BottomItem(R.drawable.meal_icon_selector,
				QJApplicationBase.instance.getString(R.string.bottom_tab_meal)));
		items.add(new BottomItem(R.drawable.news_icon_selector,
				QJApplicationBase.instance.getString(R.string.bottom_tab_news)));
		items.add(new BottomItem(R.drawable.more_icon_selector,
				QJApplicationBase.instance.getString(R.string.bottom_tab_more)));
		return items;
	}

	@Override
	protected int getBackgroundColorResId() {
		// Resource IDs are returned, not resolved colour values; BottomTab resolves them.
		return R.color.title_bg_blue;
	}

	@Override
	protected int getSelectedColorResId() {
		return R.color.white;
	}

	@Override
	protected int getTextColorResId() {
		return R.color.normal_white_unable_blue;
	}
}
