package unnamed;

/**
 * PhotoView 点击回调的另一个名字
 */
public final class PhotoViewHelper {

	/** = PhotoAttacher.OnViewTapListener */
	public interface ViewTapListener extends PhotoAttacher.OnViewTapListener {
	}

	private PhotoViewHelper() {
	}
}
