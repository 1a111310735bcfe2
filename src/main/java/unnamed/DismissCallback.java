/*
 * Single-method callback that the caller implements to hear that a pop-up has gone away.
 */
package unnamed;

/**
 * 弹窗隐藏回调接口
 */
public interface DismissCallback {
	void onDismiss();
}
