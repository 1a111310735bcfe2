/*
 * Runs the image loader end to end against a local HttpServer. setUp encodes a 4x3 PNG and serves
 * it under /img/. A path ending in missing.png gets a 404. A path ending in slow.png is held until
 * releaseSlow opens. Each image actually served is counted in imageHits. init configures
 * AppConstants afresh, so a later load in the same test cannot come from memory and must come from
 * disc. The tests cover four cases: a load over HTTP, a reload from the Md5-keyed disc cache, a
 * failing URL, and cancelAll on one RequestManager while another manager's load completes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppConstantsTest {

	/**
	 * The tests only compare this id with the one the loader sets on the view.
	 */
	private static final int DEFAULT_IMAGE = android.R.drawable.ic_delete;

	/**
	 * Atomic because server threads increment it while the test thread reads it; an unchanged
	 * count shows a load did not go over the network.
	 */
	private final AtomicInteger imageHits = new AtomicInteger();
	/**
	 * Holds the slow.png handler; opened by the test and again in tearDown, so no server thread is
	 * left waiting.
	 */
	private final CountDownLatch releaseSlow = new CountDownLatch(1);
	/**
	 * Opens when the slow request reaches the server, so cancelling happens while that download is
	 * in flight.
	 */
	private final CountDownLatch slowArrived = new CountDownLatch(1);
	private HttpServer server;
	private String root;
	private Context context;

	/** Records what the loader puts into the view. */
	static class RecordingImageView extends ImageView {
		/**
		 * Last resource id and bitmap passed in; they stay 0 and null if the loader never sets
		 * them.
		 */
		int resId;
		Bitmap bitmap;
		RecordingImageView(Context context) {
			super(context);
		}
		@Override
		public void setImageResource(int id) {
			resId = id;
			super.setImageResource(id);
		}
		@Override
		public void setImageBitmap(Bitmap bm) {
			bitmap = bm;
			super.setImageBitmap(bm);
		}
	}

	/** Counts the listener's calls by name. */
	static class Calls implements ImageLoadListener {
		/**
		 * Holds only the latest callback name, so a later callback overwrites an earlier one.
		 */
		String last = "";
		public void onLoadingStarted() { last = "started"; }
		public void onLoadingComplete(Bitmap bitmap) { last = "complete"; }
		public void onLoadingFailed(ImageLoadFailure failure) { last = "failed"; }
		public void onLoadingCancelled() { last = "cancelled"; }
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(1, 1, 0xffff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back when building root.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("missing.png")) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			if (path.endsWith("slow.png")) {
				slowArrived.countDown();
				try {
					// Waits at most 10 seconds, then serves the image anyway.
					releaseSlow.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// Counted after any slow wait and never for the 404 path.
			imageHits.incrementAndGet();
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
		// Runs after root is set, and before every test.
		init();
	}

	@After
	public void tearDown() {
		// Opening the latch first lets a handler still blocked on slow.png return.
		releaseSlow.countDown();
		server.stop(0);
	}

	/** The application's own set-up; a new memory cache each time, the disc cache stays. */
	private void init() {
		AppConstants.getInstance().init(new ImageConfig.Builder(context).threadPoolSize(3).threadPriority(3)
				.memoryCacheSize(1500000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5KeyGenerator()).build());
	}

	private static DisplayOptions options() {
		// The default image is what the view shows until the bitmap arrives or when the load
		// fails.
		return new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer())
				.defaultImage(DEFAULT_IMAGE).build();
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s), idling the main looper each round so
	 * posted callbacks run; fails if the condition is still false.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void loadsOverHttpThenFromDiscCacheUnderMd5Key() throws Exception {
		String url = root + "a.png";
		RecordingImageView view = new RecordingImageView(context);
		Calls calls = new Calls();
		RequestManager.getInstance().displayImage(url, view, options(), calls);
		// The default image is set right away, before any network reply.
		assertEquals(DEFAULT_IMAGE, view.resId);
		await(() -> calls.last.equals("complete"));
		assertEquals(4, view.bitmap.getWidth());
		assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
		// The disc copy lives under cacheDir/images, named by the Md5KeyGenerator key of the URL.
		assertTrue(new File(context.getCacheDir(), "images/" + new Md5KeyGenerator().generateKey(url)).isFile());

		// A new memory cache, so the second display can only be served from disc or network.
		init();
		RecordingImageView second = new RecordingImageView(context);
		Calls secondCalls = new Calls();
		RequestManager.getInstance().displayImage(url, second, options(), secondCalls);
		await(() -> secondCalls.last.equals("complete"));
		assertEquals(4, second.bitmap.getWidth());
		// Still one served image: the second load came from the disc file.
		assertEquals(1, imageHits.get());
	}

	@Test
	public void failingUrlShowsDefaultImageAndCachesNothing() throws Exception {
		String url = root + "missing.png";
		RecordingImageView view = new RecordingImageView(context);
		final ImageLoadFailure[] reason = new ImageLoadFailure[1];
		AppConstants.getInstance().displayImage(url, view, options(), new ImageLoadListener() {
			public void onLoadingStarted() {}
			public void onLoadingComplete(Bitmap bitmap) {}
			public void onLoadingFailed(ImageLoadFailure failReason) { reason[0] = failReason; }
			public void onLoadingCancelled() {}
		});
		await(() -> reason[0] != null);
		// The failure text carries the HTTP status.
		assertTrue(reason[0].getMessage().contains("404"));
		assertEquals(DEFAULT_IMAGE, view.resId);
		// A failed download leaves no cache file under its key.
		assertFalse(new File(context.getCacheDir(), "images/" + new Md5KeyGenerator().generateKey(url)).exists());
	}

	@Test
	public void cancelAllDropsOnlyTheStoppedScreensLoads() throws Exception {
		RequestManager stopped = RequestManager.getInstance();
		RequestManager opening = RequestManager.getInstance();
		RecordingImageView stoppedView = new RecordingImageView(context);
		RecordingImageView openingView = new RecordingImageView(context);
		Calls stoppedCalls = new Calls();
		Calls openingCalls = new Calls();
		stopped.displayImage(root + "slow.png", stoppedView, options(), stoppedCalls);
		opening.displayImage(root + "b.png", openingView, options(), openingCalls);
		// the stopped screen's request is on its way before the screen stops
		assertTrue(slowArrived.await(30, TimeUnit.SECONDS));
		stopped.cancelAll();
		// The cancelled callback has arrived as soon as cancelAll returns.
		assertEquals("cancelled", stoppedCalls.last);
		releaseSlow.countDown();
		// A count of 2 means slow.png was also served after release, so its late result has to be
		// kept from the view.
		await(() -> openingCalls.last.equals("complete") && imageHits.get() == 2);
		// One more idle lets any late delivery for the cancelled load run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancelled", stoppedCalls.last);
		assertNull(stoppedView.bitmap);
		assertNotNull(openingView.bitmap);
	}
}
