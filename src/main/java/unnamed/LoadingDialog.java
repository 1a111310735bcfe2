/*
 * Dialog that shows a spinning progress indicator with an optional icon and a message. The extra
 * constructor argument decides whether the back key closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.jyt.R;

/**
 * 加载中对话框：转圈进度、可选图标和提示文字。
 */
public class LoadingDialog extends Dialog {

	private ImageView iconView;
	private TextView messageView;

	public LoadingDialog(Activity activity) {
		// Cancelable by default.
		this(activity, true);
	}

	/**
	 * @param cancelable 能否用返回键关闭
	 */
	public LoadingDialog(Activity activity, boolean cancelable) {
		super(activity, R.style.Dialog);
		setContentView(R.layout.loading_dialog_view);
		iconView = (ImageView) findViewById(R.id.img_popup);
		messageView = (TextView) findViewById(R.id.tv_popup);
		setCancelable(cancelable);
		// Touching outside never closes the dialog, whatever cancelable is set to.
		setCanceledOnTouchOutside(false);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
		// The icon view is shown only after an image has been set.
		iconView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
