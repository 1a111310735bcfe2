package unnamed;

/**
 * {@link ImageLoadListener} under the other name, whose failure callback takes a {@link FailReason}.
 */
public interface ImageLoadingListener extends ImageLoadListener {

	void onLoadingFailed(FailReason failReason);

	@Override
	default void onLoadingFailed(ImageLoadFailure failure) {
		onLoadingFailed(new FailReason(failure));
	}
}
