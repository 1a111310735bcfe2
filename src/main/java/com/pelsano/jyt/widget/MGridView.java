/*
 * Extends GridView so that it measures to the full height of its content and ignores move
 * gestures, which suits a grid placed inside a scrolling parent.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MGridView extends GridView {
	private int columnCount;

	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Matched by raw attribute name; stays 0 if numColumns is absent, and parseInt throws for
		// a value that is not a plain integer.
		this.columnCount = this.readAttributeInt(attrs, "numColumns");
	}

	private int readAttributeInt(AttributeSet attrs, String name) {
		int attributesCount = attrs.getAttributeCount();
		int result = 0;
		for (int i = 0; i < attributesCount; i++) {
			if (attrs.getAttributeName(i).equals(name)) {
				result = Integer.parseInt(attrs.getAttributeValue(i));
				break;
			}
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are consumed without being dispatched, so the grid never scrolls by itself.
		return ev.getAction() == MotionEvent.ACTION_MOVE ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	          // A very large AT_MOST height lets GridView measure every row; shifting by 2 keeps
	          // the size inside the bits MeasureSpec reserves for it.
	          heightMeasureSpec =
	        		MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	   }
}
