package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 图片加载器配置, given once to {@link AppConstants#init(ImageConfig)}.
 */
public class ImageConfig {

	final int threadPoolSize;
	final int threadPriority;
	final int memoryCacheSize;
	/** Images whose options cache them on disc, under the app's cache dir so that clearing it clears them. */
	final DiskCache discCache;
	/** The others: downloaded beside the app's cache dir and never kept. */
	final DiskCache noDiscCache;

	private ImageConfig(Builder builder) {
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
		memoryCacheSize = builder.memoryCacheSize;
		File cacheRoot = builder.context.getCacheDir();
		discCache = new DiskCache(new File(cacheRoot, "images"), builder.keyGenerator);
		noDiscCache = new NullDiskCache(cacheRoot, builder.keyGenerator);
	}

	public static class Builder {
		private final Context context;
		private int threadPoolSize = 3;
		private int threadPriority = Thread.NORM_PRIORITY - 1;
		private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		private KeyGenerator keyGenerator = new HashCodeKeyGenerator();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		/**
		 * @param threadPriority a java.lang.Thread priority, 1 to 10
		 */
		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		/**
		 * @param memoryCacheSize bytes of decoded bitmaps kept in memory
		 */
		public Builder memoryCacheSize(int memoryCacheSize) {
			this.memoryCacheSize = memoryCacheSize;
			return this;
		}

		/**
		 * The memory cache keys each image by its URL alone, so it never holds one image at two
		 * sizes; this only states that choice.
		 */
		public Builder denyCacheImageMultipleSizesInMemory() {
			return this;
		}

		public Builder discCacheFileNameGenerator(KeyGenerator keyGenerator) {
			this.keyGenerator = keyGenerator;
			return this;
		}

		public ImageConfig build() {
			return new ImageConfig(this);
		}
	}
}
