/*
 * Builds a two-button `CommonDialog` builder. The same listener serves both buttons, so it tells
 * them apart by its positive and negative callbacks.
 */
package unnamed;

import android.content.Context;

/**
 * 创建CommonDialog的工厂类
 * 
 * 
 */
public class DialogFactory {
	public static CommonDialog.DialogBuilder buildDialog(Context context, String title,
			String msg, String sureButton, String cancelButton,
			DialogClickListener listener) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setSureButton(sureButton, listener);
		builder.setCancelButton(cancelButton, listener);
		return builder;
	}
}
