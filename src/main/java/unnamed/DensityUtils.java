package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelsano.framework.app.QJActivityBase;

/**
 * 尺寸换算与视图显示工具类
 */
public class DensityUtils {

	/**
	 * dp转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public static void showView(View view) {
		show(view);
	}

	public static void hideView(View view) {
		hide(view);
	}

	public static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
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
			editText.setSelection(editText.getText().length());
		}
	}

	/**
	 * 防重复点击，同QJActivityBase.throttleClick：同一个key在interval毫秒内只执行一次action
	 */
	public static void throttleClick(String key, int interval, QJActivityBase.ClickAction action) {
		QJActivityBase.throttleClick(key, interval, action);
	}
}
