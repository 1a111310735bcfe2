/*
 * A dialog using `R.style.Dialog`. For `FORCE_UPDATE` it shows `force_update_layout`, cannot be
 * dismissed with back or an outside touch, and exposes its progress bar and message view so the
 * caller can report download progress.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsano.jyt.R;

/**
 * 新版本提示Dialog
 * 
 */
public class ForceUpdateDialog extends Dialog {

	/**
	 * 弹出窗口类型
	 * 
	 */

	public static enum UpdateType {
		FORCE_UPDATE, EMPTY
	}

	private ProgressBar progressBar;
	private TextView messageView;

	public ForceUpdateDialog(Activity context, int theme) {
		super(context, theme);
	}

	public ForceUpdateDialog(Activity context, UpdateType type) {
		this(context, R.style.Dialog);
		switch (type) {
		case FORCE_UPDATE:
			initView();
			break;
		// `EMPTY` sets no content, so both getters then return null.
		case EMPTY:
			break;
		default:
			break;

		}

	}

	private void initView() {
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.force_update_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		messageView = (TextView) findViewById(R.id.tv_dialog_layout_msg);

	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getMessageView() {
		return messageView;
	}

}
