/*
 * Wraps a full-screen `PopupWindow` around a content view. The anchor decides where it appears:
 * `toggle` flips between showing at the bottom of the anchor's window and hiding, and
 * `showDropDown` shows it below the anchor. Every dismissal, whether from code, back or an outside
 * touch, reaches the optional callback.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

/**
 * PopupHelper
 * 
 */
@SuppressWarnings("deprecation")
public class PopupHelper {

	/**
	 * 弹窗视图对象
	 */
	private View contentView;
	/**
	 * 锚定对象
	 */
	private View anchorView;

	private PopupWindow popupWindow;

	/**
	 * 窗口隐藏回调接口
	 */
	private DismissCallback dismissCallback;

	/**
	 * @param view
	 *            弹窗视图对象
	 * @param anchorView
	 *            锚定对象
	 * @param dismissCallback
	 *            窗口隐藏回调接口
	 */
	public PopupHelper(View view, View anchorView,
			DismissCallback dismissCallback) {
		contentView = view;
		this.anchorView = anchorView;
		this.dismissCallback = dismissCallback;
		initPopup();
	}

	private void initPopup() {
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);// 设置View
		// Focus lets the popup receive the back key, which dismisses it.
		popupWindow.setFocusable(true);// 设置弹出窗体是否可点击
		// A transparent background drawable is what lets `PopupWindow` handle outside touches and
		// back presses and close itself.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		// 设置是否点击外部消失
		popupWindow.setOutsideTouchable(true);// 设置外部点击关闭
		// One listener covers every way the popup closes, so the callback fires once for each
		// dismissal.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dismissCallback != null) {
					dismissCallback.onDismiss();
				}
			}
		});
	}

	public void toggle() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Here the anchor only supplies the window; the popup is aligned to that window's
				// bottom edge.
				popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void showDropDown() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			// Does nothing if the popup is already showing, whereas `toggle` would hide it.
			popupWindow.showAsDropDown(anchorView);
		}
	}
}
