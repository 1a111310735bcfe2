package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片加载器: shows images from HTTP URLs in ImageViews. Looks in the memory cache, then the disc
 * cache, then downloads on a pool of background threads; results are shown on the main thread.
 * The caches and the thread pool are shared by every instance (this singleton and each screen's
 * {@link RequestManager}); an instance only keeps the loads it started, so that they can be
 * cancelled together. displayImage and the callbacks run on the main thread.
 */
public class AppConstants {

	public static final String TAG = "ImageLoader";

	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	private static final int READ_TIMEOUT_MILLIS = 20000;

	private static final AppConstants instance = new AppConstants();

	private static ImageConfig config;
	private static LruCache<String, Bitmap> memoryCache;
	private static ExecutorService executor;
	/** The load each view waits for; a newer displayImage into the view (a recycled row) replaces it. */
	private static final Map<ImageView, LoadTask> viewTasks = new HashMap<ImageView, LoadTask>();

	/** Loads started through this instance that have not finished yet. */
	final Set<LoadTask> pendingTasks = new HashSet<LoadTask>();

	protected AppConstants() {
	}

	public static AppConstants getInstance() {
		return instance;
	}

	public synchronized void init(ImageConfig imageConfig) {
		if (executor != null) {
			executor.shutdown();
		}
		config = imageConfig;
		memoryCache = new LruCache<String, Bitmap>(imageConfig.memoryCacheSize) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		final int priority = imageConfig.threadPriority;
		executor = Executors.newFixedThreadPool(imageConfig.threadPoolSize, runnable -> {
			Thread thread = new Thread(runnable, TAG);
			thread.setPriority(priority);
			thread.setDaemon(true);
			return thread;
		});
	}

	public void displayImage(String url, ImageView imageView, DisplayOptions options) {
		displayImage(url, imageView, options, null);
	}

	/**
	 * Shows the image of url in imageView. An empty url, or a failed load, shows the options'
	 * default image.
	 */
	public void displayImage(String url, ImageView imageView, DisplayOptions options, ImageLoadListener listener) {
		if (config == null) {
			init(new ImageConfig.Builder(imageView.getContext()).build());
		}
		cancel(viewTasks.get(imageView));
		if (listener != null) {
			listener.onLoadingStarted();
		}
		if (StringUtil.isEmpty(url)) {
			showDefaultImage(imageView, options);
			if (listener != null) {
				listener.onLoadingFailed(new ImageLoadFailure("no image url", null));
			}
			return;
		}
		Bitmap cached = options.cacheInMemory ? memoryCache.get(url) : null;
		if (cached != null) {
			options.displayer.display(cached, imageView, true);
			if (listener != null) {
				listener.onLoadingComplete(cached);
			}
			return;
		}
		showDefaultImage(imageView, options);
		LoadTask task = new LoadTask(url, imageView, options, listener);
		viewTasks.put(imageView, task);
		pendingTasks.add(task);
		task.future = executor.submit(task);
	}

	/**
	 * Drops a load that has not been shown yet: its result is not shown and its listener hears
	 * onLoadingCancelled. A download already under way still finishes into the disc cache.
	 */
	static void cancel(LoadTask task) {
		if (task == null || task.cancelled) {
			return;
		}
		task.cancelled = true;
		task.future.cancel(false);
		task.finish();
		if (task.listener != null) {
			task.listener.onLoadingCancelled();
		}
	}

	/**
	 * Cancels every load this instance started that has not been shown yet (a screen's
	 * {@link RequestManager} is cancelled in onStop).
	 */
	public void cancelAll() {
		List<LoadTask> tasks = new ArrayList<LoadTask>(pendingTasks);
		for (LoadTask task : tasks) {
			cancel(task);
		}
	}

	private static void showDefaultImage(ImageView imageView, DisplayOptions options) {
		if (options.defaultImage != 0) {
			imageView.setImageResource(options.defaultImage);
		}
	}

	/**
	 * Runs on a pool thread: the disc cache's file if it decodes, else a download, which is kept
	 * in the disc cache once it decodes.
	 */
	private static Bitmap load(String url, DiskCache cache) throws IOException {
		File file = cache.getFile(url);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		File dir = cache.getCacheDir();
		dir.mkdirs();
		File download = File.createTempFile("download", ".tmp", dir);
		try {
			download(url, download);
			Bitmap bitmap = BitmapFactory.decodeFile(download.getPath());
			if (bitmap == null) {
				throw new IOException("not an image: " + url);
			}
			cache.put(url, download);
			return bitmap;
		} finally {
			// Gone already when the cache moved it in.
			download.delete();
		}
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * One load of one URL into one view.
	 */
	class LoadTask implements Runnable {
		final String url;
		final ImageView imageView;
		final DisplayOptions options;
		final ImageLoadListener listener;
		Future<?> future;
		volatile boolean cancelled;

		LoadTask(String url, ImageView imageView, DisplayOptions options, ImageLoadListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.options = options;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			Bitmap bitmap = null;
			ImageLoadFailure failure = null;
			try {
				bitmap = load(url, options.cacheOnDisk ? config.discCache : config.noDiscCache);
				if (options.cacheInMemory) {
					memoryCache.put(url, bitmap);
				}
			} catch (Exception e) {
				Log.w(TAG, "load failed: " + url, e);
				failure = new ImageLoadFailure(url + ": " + e.getMessage(), e);
			}
			final Bitmap loaded = bitmap;
			final ImageLoadFailure failed = failure;
			new Handler(Looper.getMainLooper()).post(() -> deliver(loaded, failed));
		}

		/**
		 * On the main thread: shows the result unless the load was cancelled meanwhile.
		 */
		private void deliver(Bitmap bitmap, ImageLoadFailure failure) {
			if (cancelled) {
				return;
			}
			finish();
			if (bitmap != null) {
				options.displayer.display(bitmap, imageView, false);
				if (listener != null) {
					listener.onLoadingComplete(bitmap);
				}
			} else {
				showDefaultImage(imageView, options);
				if (listener != null) {
					listener.onLoadingFailed(failure);
				}
			}
		}

		void finish() {
			pendingTasks.remove(this);
			if (viewTasks.get(imageView) == this) {
				viewTasks.remove(imageView);
			}
		}
	}
}
