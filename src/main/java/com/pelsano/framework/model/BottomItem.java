/*
 * An immutable pair of an icon resource id and a label, one for each bottom tab.
 */
package com.pelsano.framework.model;

/**
 * 底部标签的一项: 图标和文字
 */
public class BottomItem {

	private int drawableResId;
	private String label;

	public BottomItem(int drawableResId, String label) {
		this.drawableResId = drawableResId;
		this.label = label;
	}

	public int getDrawableResId() {
		return drawableResId;
	}

	public String getLabel() {
		return label;
	}
}
