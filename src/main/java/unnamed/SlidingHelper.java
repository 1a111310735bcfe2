/*
 * The host Activity forwards its lifecycle calls. onCreate restores behindShowing, attachContent
 * and addBehindView supply the two views, onPostCreate applies the state, onSaveInstanceState
 * stores it, and onKeyUp closes on back. attachBehind inserts the behind view as the bottom child
 * of the content's parent. Opening translates the content view; the behind view stays in place.
 * behindShowing is the single flag all methods read and write.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单的 Activity 助手: 后面的视图(behind view)放在内容下层, 打开时内容向右滑开露出它,
 * 返回键收起。打开与否随 Activity 状态保存。
 */
public class SlidingHelper {

	/**
	 * Bundle key under which the open flag is saved and restored.
	 */
	private static final String KEY_BEHIND_SHOWING = "SlidingHelper.behindShowing";
	// 打开时内容滑开的宽度占屏宽的比例
	private static final float BEHIND_WIDTH_RATIO = 0.8f;

	private final Activity activity;
	private View behindView;
	private ViewGroup.LayoutParams behindParams;
	private View contentView;
	private boolean behindShowing;

	public SlidingHelper(Activity activity) {
		this.activity = activity;
	}

	/** 读回保存的打开状态 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			behindShowing = savedInstanceState.getBoolean(KEY_BEHIND_SHOWING, false);
		}
	}

	/** 内容和后面的视图都就位后, 按保存的状态打开或收起 */
	public void onPostCreate(Bundle savedInstanceState) {
		// Reattaches in case the content view got a parent only after attachContent ran.
		attachBehind();
		if (behindShowing) {
			// showBehind returns without changing anything while either view is missing.
			showBehind();
		} else {
			showContent();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_BEHIND_SHOWING, behindShowing);
	}

	/** 设置后面的视图 */
	public void addBehindView(View view, ViewGroup.LayoutParams params) {
		// Takes the previous behind view out of its parent so a replaced view does not stay on
		// screen.
		if (behindView != null && behindView.getParent() instanceof ViewGroup) {
			((ViewGroup) behindView.getParent()).removeView(behindView);
		}
		behindView = view;
		behindParams = params;
		attachBehind();
	}

	/** Activity 设置了内容视图后调用 */
	public void attachContent(View view, ViewGroup.LayoutParams params) {
		contentView = view;
		attachBehind();
	}

	/** 把后面的视图放到内容的同一父视图最下层(setContentView 会清掉它, 所以每次都检查) */
	private void attachBehind() {
		// Does nothing until both views exist and the content has a ViewGroup parent; each later
		// call tries again.
		if (behindView == null || contentView == null || !(contentView.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (behindView.getParent() != parent) {
			if (behindView.getParent() instanceof ViewGroup) {
				((ViewGroup) behindView.getParent()).removeView(behindView);
			}
			// Index 0 draws first, so the content covers the behind view.
			parent.addView(behindView, 0, behindParams);
		}
		// Visibility follows the flag, so a closed menu is GONE and neither draws nor takes
		// touches.
		behindView.setVisibility(behindShowing ? View.VISIBLE : View.GONE);
	}

	/** 在后面的视图里找 */
	public View findViewById(int id) {
		return behindView == null ? null : behindView.findViewById(id);
	}

	/** 打开: 内容右移露出后面的视图 */
	public void showBehind() {
		if (behindView == null || contentView == null) {
			return;
		}
		behindShowing = true;
		behindView.setVisibility(View.VISIBLE);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Example: on a 1080-pixel-wide screen the content moves 864 pixels right, leaving 216
		// pixels of it visible.
		contentView.setTranslationX(width * BEHIND_WIDTH_RATIO);
	}

	/** 收起: 内容回到原位, 盖住后面的视图 */
	public void showContent() {
		// The flag clears even when views are missing, so the state is saved as closed.
		behindShowing = false;
		if (behindView != null) {
			behindView.setVisibility(View.GONE);
		}
		if (contentView != null) {
			contentView.setTranslationX(0);
		}
	}

	/** 打开或收起 */
	public void toggle() {
		if (behindShowing) {
			showContent();
		} else {
			showBehind();
		}
	}

	/** 打开时返回键收起, 并吃掉这个键 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && behindShowing) {
			showContent();
			// Returning true lets the Activity report the key as consumed instead of handling back
			// itself.
			return true;
		}
		return false;
	}
}
