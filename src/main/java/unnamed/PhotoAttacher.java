/*
 * Holds only the tap callback interface, and the private constructor stops instantiation.
 */
package unnamed;

import android.view.View;

/**
 * 图片缩放视图(PhotoView)的点击回调
 */
public final class PhotoAttacher {

	/** 单击图片时回调, x、y 是点击处在视图内的坐标 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private PhotoAttacher() {
	}
}
