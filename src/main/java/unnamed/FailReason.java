package unnamed;

/**
 * The same failure under the name that {@link ImageLoadingListener} is given.
 */
public class FailReason extends ImageLoadFailure {

	public FailReason(ImageLoadFailure failure) {
		super(failure.getMessage(), failure.getCause());
	}
}
