package unnamed;

/**
 * 图片显示选项: which caches a load may use, how the image is shown, and the default image.
 */
public class DisplayOptions {

	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final ImageDisplayer displayer;
	/** Shown while loading, for an empty URL and when the load fails; 0 leaves the view as it is. */
	final int defaultImage;

	private DisplayOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		displayer = builder.displayer;
		defaultImage = builder.defaultImage;
	}

	public static class Builder {
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private ImageDisplayer displayer = (bitmap, imageView, fromMemory) -> imageView.setImageBitmap(bitmap);
		private int defaultImage;

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisk() {
			cacheOnDisk = true;
			return this;
		}

		public Builder displayer(ImageDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public Builder defaultImage(int resId) {
			defaultImage = resId;
			return this;
		}

		public DisplayOptions build() {
			return new DisplayOptions(this);
		}
	}
}
