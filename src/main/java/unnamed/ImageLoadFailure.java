package unnamed;

/**
 * 图片加载失败的原因: the message names the URL and what went wrong, the cause (if any) is the
 * network or file error.
 */
public class ImageLoadFailure extends Exception {

	public ImageLoadFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
