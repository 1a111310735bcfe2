/*
 * Static helpers for converting dp to pixels, showing or hiding a view, setting a view's width or
 * height, and moving an input's cursor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * 尺寸换算与视图显示工具类
 */
public class DensityUtils {

	/**
	 * dp转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 3dp at density 1.5
		// gives 4.5 + 0.5, which becomes 5.
		return (int) (dp * density + 0.5f);
	}

	public static void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hideView(View view) {
		// GONE also frees the view's space in the layout, where INVISIBLE would keep it.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view that has no layout params yet gets new ones. The other side is MATCH_PARENT
			// here and WRAP_CONTENT in setWidth.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void setWidth(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		params.width = width;
		view.setLayoutParams(params);
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void moveCursorToEnd(EditText editText) {
		if (editText != null) {
			// Selecting an empty range at the text length puts the cursor after the last
			// character.
			editText.setSelection(editText.getText().length());
		}
	}
}
