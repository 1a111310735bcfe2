/*
 * Builds a horizontal bar of equal-width tabs from the subclass's items, inflating one shared
 * layout per item. Clicking a tab calls selectTab, which recolors the old and new labels, marks
 * the new view selected, and then tells the listener. tabViews keeps the views in display order,
 * so the indexes used by getItems, selectTab and setTabFlag all line up. No tab is selected until
 * selectTab is first called.
 */
package com.pelsano.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.model.BottomItem;
import com.pelsano.jyt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签栏: 每一项(图标、文字、未读小红点)由子类的 getItems 给出。点一项就选中它并通知监听。
 */
public abstract class BottomTab extends LinearLayout {

	/** 标签的点击监听, tab 是第几项 */
	public interface OnTabClickListener {
		void onTabClick(int tab);
	}

	/** 小红点: 显示或清除 */
	public enum TabFlag {
		FLAG_SHOW, FLAG_CLEAR
	}

	private final List<View> tabViews = new ArrayList<View>();
	private OnTabClickListener onTabClickListener;
	/**
	 * -1 means no tab has been selected yet.
	 */
	private int selectedIndex = -1;

	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The subclass's getters and getItems run from this constructor, before the subclass's own
		// fields are initialized, so their results must not depend on those fields.
		setBackgroundResource(getBackgroundColorResId());
		List<BottomItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			addTab(context, i, items.get(i));
		}
	}

	private void addTab(Context context, final int index, BottomItem item) {
		View tab = View.inflate(context, R.layout.bottom_item_view, null);
		((ImageView) tab.findViewById(R.id.view_bottom_icon)).setImageResource(item.getDrawableResId());
		TextView name = (TextView) tab.findViewById(R.id.tv_bottom_tap_name);
		name.setText(item.getLabel());
		name.setTextColor(getResources().getColorStateList(getTextColorResId()));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		tabViews.add(tab);
		// Zero width with weight 1 splits the bar evenly: four tabs on a 1080 px bar get 270 px
		// each.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	/** 标签项, 顺序就是显示顺序 */
	protected abstract List<BottomItem> getItems();

	protected abstract int getBackgroundColorResId();

	/** 选中项文字的颜色 */
	protected abstract int getSelectedColorResId();

	/** 未选中项文字的颜色 */
	protected abstract int getTextColorResId();

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.onTabClickListener = listener;
	}

	/**
	 * 选中第 index 项并通知监听; 超出范围的不处理。
	 */
	public void selectTab(int index) {
		if (index < 0 || index >= tabViews.size()) {
			return;
		}
		if (selectedIndex >= 0) {
			View old = tabViews.get(selectedIndex);
			old.setSelected(false);
			((TextView) old.findViewById(R.id.tv_bottom_tap_name))
					.setTextColor(getResources().getColorStateList(getTextColorResId()));
		}
		selectedIndex = index;
		View tab = tabViews.get(index);
		tab.setSelected(true);
		((TextView) tab.findViewById(R.id.tv_bottom_tap_name))
				.setTextColor(getResources().getColorStateList(getSelectedColorResId()));
		// The listener is told even when the tab that is already selected is clicked again.
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(index);
		}
	}

	/**
	 * 显示或清除第 index 项的小红点; 超出范围的不处理。
	 */
	public void setTabFlag(int index, TabFlag flag) {
		if (index < 0 || index >= tabViews.size()) {
			return;
		}
		tabViews.get(index).findViewById(R.id.view_bottom_msg_flag)
				.setVisibility(flag == TabFlag.FLAG_SHOW ? VISIBLE : GONE);
	}
}
