/*
 * Builds `CommonDialog` instances from the nested builder. The setters store title, message,
 * footer, button texts and listeners. `build` inflates `dialog_commom_layout`, fills each part,
 * hides parts left empty, and wires each button to report its click and then dismiss the dialog.
 * In every int style field, 0 means the layout's own value is kept.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.jyt.R;

/**
 * CommonDialog
 * 
 */
public class CommonDialog extends Dialog {
	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 此类是CommonDialog的构造器
	 */
	public static class DialogBuilder {
		private Context context;// 上下文
		/**
		 * Only called when the sure button has text; `build` attaches it to that button.
		 */
		private DialogClickListener sureListener = null;// 确认按钮点击事件监听器
		/**
		 * 取消按钮点击事件监听器
		 */
		private DialogClickListener cancelListener = null;
		private View headerView;
		private String title, message, footer, cancelText, sureText;
		/**
		 * When this is 0, `build` falls back to `R.style.Dialog`.
		 */
		private int theme;
		private int cancelBackground, sureBackground;
		private int cancelTextColor, sureTextColor;
		private int titleTextSize, titleTextColor;
		private int messageTextSize, messageTextColor;
		private int footerTextSize, footerTextColor;
		/**
		 * Placed inside `ll_dialog_view` at full width and height; when this is null that
		 * container is hidden.
		 */
		private View customView;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * 设置弹框的标题
		 * 
		 * @param title
		 *            标题文字
		 * @return DialogBuilder对象
		 */
		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public void setCustomView(View view) {
			customView = view;
		}

		/**
		 * 设置弹框的一级正文
		 * 
		 * @param message
		 *            正文文字
		 * @return DialogBuilder对象
		 */
		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置弹框的页脚
		 * 
		 * @param id
		 *            xml中存放页脚的id
		 * @return DialogBuilder对象
		 */
		public DialogBuilder setFooter(int id) {
			// The resource text is cast to `String`, so the resource must resolve to plain text
			// rather than styled text.
			footer = (String) context.getText(id);
			return this;
		}

		/**
		 * 设置确定按钮
		 * 
		 * @param sureText
		 *            按钮的文字
		 * @param listener
		 *            按钮的的点击事件监听器
		 * @return DialogBuilder对象
		 */
		public DialogBuilder setSureButton(String sureText,
				DialogClickListener listener) {
			this.sureText = sureText;
			sureListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 * 
		 * @param cancelText
		 *            按钮的文字
		 * @param listener
		 *            按钮的点击事件监听器
		 * @return DialogBuilder对象
		 */
		public DialogBuilder setCancelButton(String cancelText,
				DialogClickListener listener) {
			this.cancelText = cancelText;
			cancelListener = listener;
			return this;
		}

		/**
		 * 创建CommonDialog对象
		 * 
		 * @param whichButton
		 *            点击事件返回的which值.根据此值判断是哪个按钮被点击
		 * @return CommonDialog对象
		 */
		public CommonDialog build(int whichButton) {
			// 创建对应主题的dialog
			CommonDialog dialog = new CommonDialog(context,
					theme == 0 ? R.style.Dialog : theme);
			// The layout is inflated without a parent, then attached to the dialog with
			// screen-wide width and wrapped height.
			View contentView = View
					.inflate(context, R.layout.dialog_commom_layout, null); // 绑定dialog布局上xml文件
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)); // 设置大小，按屏幕宽度为弹框宽度

			TextView titleView = (TextView) contentView
					.findViewById(R.id.tv_dialog_layout_title); // 标题
			TextView msgView = (TextView) contentView
					.findViewById(R.id.tv_dialog_layout_msg); // 正文
			TextView footerView = (TextView) contentView
					.findViewById(R.id.tv_dialog_layout_msg_1); // 页脚
			Button sureButton = (Button) contentView
					.findViewById(R.id.btn_dialog_layout_sure); // 确认按钮
			Button cancelButton = (Button) contentView
					.findViewById(R.id.btn_dialog_layout_cancel); // 取消
			LinearLayout customRoot = (LinearLayout) contentView
					.findViewById(R.id.ll_dialog_layout);
			LinearLayout customLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_dialog_view);
			// Each apply step reads the builder's fields at the moment `build` is called, so
			// setters called later do not affect this dialog.
			applyTitle(titleView);
			applyMessage(msgView);
			applyFooter(footerView);
			applySureButton(whichButton, dialog, sureButton);
			applyCancelButton(whichButton, dialog, cancelButton);
			if (customView != null) {
				customLayout.setVisibility(View.VISIBLE);
				customLayout.addView(customView, new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				customLayout.setVisibility(View.GONE);
			}
			// A header view replaces every child the layout put in `ll_dialog_layout`; without
			// one, the layout's own children stay.
			if (headerView != null) {
				customRoot.removeAllViews();
				customRoot
						.addView(headerView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The same inflated view is set as the dialog's content again after all the parts have
			// been filled.
			dialog.setContentView(contentView);
			dialog.setCanceledOnTouchOutside(false);// 为true时，点击屏幕其他区域dialog消失
			return dialog;
		}

		/**
		 * 为title设置文字，文字大小及颜色
		 */
		private void applyTitle(TextView tv) {
			// The size and color below are applied even when the title is hidden.
			if (StringUtil.isEmpty(title)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(title);
			}
			if (titleTextSize != 0) {
				tv.setTextSize(titleTextSize);
			}
			if (titleTextColor != 0) {
				tv.setTextColor(titleTextColor);
			}
		}

		public void applyMessage(TextView tv) {
			if (messageTextSize != 0) {
				tv.setTextSize(messageTextSize);
			}
			if (messageTextColor != 0) {
				tv.setTextColor(messageTextColor);
			}
			if (StringUtil.isEmpty(message)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(message);
			}
		}

		private void applyFooter(TextView tv) {
			if (footerTextSize != 0) {
				tv.setTextSize(footerTextSize);
			}
			if (footerTextColor != 0) {
				tv.setTextColor(footerTextColor);
			}
			if (StringUtil.isEmpty(footer)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(footer);
			}
		}

		/**
		 * 利用按钮资源id设置其背景是一幅图片
		 * 
		 * @param whichButton
		 *            点击事件返回的which值.根据此值判断是哪个按钮被点击
		 * @param dialog
		 *            CommonDialog对象
		 * @param sureButton
		 *            确定按钮
		 */
		private void applySureButton(final int whichButton,
				final CommonDialog dialog, Button sureButton) {
			if (sureBackground != 0) {
				sureButton.setBackgroundResource(sureBackground);
			}
			if (sureTextColor != 0) {
				sureButton.setTextColor(sureTextColor);
			}
			// An empty or missing text hides the button even if a listener was given. With text
			// but no listener, the button shows, but this code attaches no click handler to it.
			if (!StringUtil.isEmpty(sureText)) { // 确定按钮文字不为空，则设置其文本，并设置其监听器
				sureButton.setText(sureText);
				if (sureListener != null) { // 动态设置事件监听器
					sureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 用户点击确定按钮的响应函数
							sureListener.onPositiveClick(whichButton, dialog,
									DialogInterface.BUTTON_POSITIVE);
							// The listener runs first and may already have dismissed the dialog,
							// so dismiss is only called while it is still showing.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss(); // 撤销dialog
							}
						}
					});
				}
			} else { // 确定按钮文字为空，则隐藏该按钮
				sureButton.setVisibility(View.GONE);
			}
		}

		/**
		 * 利用按钮资源id设置其背景是一幅图片
		 * 
		 * @param whichButton
		 *            点击事件返回的which值.根据此值判断是哪个按钮被点击
		 * @param dialog
		 *            CommonDialog对象
		 * @param cancelButton
		 *            取消按钮
		 */
		private void applyCancelButton(final int whichButton,
				final CommonDialog dialog, Button cancelButton) {
			if (cancelBackground != 0) {
				cancelButton.setBackgroundResource(cancelBackground);
			}
			if (cancelTextColor != 0) {
				cancelButton.setTextColor(cancelTextColor);
			}
			// Mirrors the sure button: text decides visibility, and the listener gets
			// `BUTTON_NEGATIVE` together with the caller's `whichButton` value.
			if (!StringUtil.isEmpty(cancelText)) { // 取消按钮文字不为空，则设置其文本，并设置其监听器
				cancelButton.setText(cancelText);
				if (cancelListener != null) {
					cancelButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelListener
											.onNegativeClick(
													whichButton,
													dialog,
													DialogInterface.BUTTON_NEGATIVE);
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
				}
			} else { // 取消按钮文字为空，则隐藏该按钮
				cancelButton.setVisibility(View.GONE);
			}
		}
	}
}
