/*
 * Runs AppDownloader against a local HttpServer that has no contexts, so every request gets the
 * server's 404 reply. The recorder listener logs each callback in order. awaitEnd then polls until
 * "complete" or "failed" appears. The test checks that the download ends in failure, never reports
 * complete, leaves no finished apk and starts no activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update download's error path (the jobs' tests take the download that completes): a failed
 * download reports failure and leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {

	private HttpServer server;
	/**
	 * Callback log in arrival order: "complete", "failed" or "count/max" for progress.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No context is created, so any path is answered with 404.
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A listener like MainActivityGroup's. */
	private AppDownloader.DownloadListener recorder() {
		return new AppDownloader.DownloadListener() {
			@Override
			public void onDownloadComplete() {
				calls.add("complete");
			}

			@Override
			public void onDownloadProgress(int count, int max) {
				calls.add(count + "/" + max);
			}

			@Override
			public void onDownloadFailed(boolean networkAvailable) {
				calls.add("failed");
			}
		};
	}

	private void awaitEnd() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The loop ends at a 10 s wall-clock deadline without failing, leaving the asserts to
		// report what arrived.
		while (!calls.contains("complete") && !calls.contains("failed") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void missingFileReportsFailureAndKeepsNothing() throws Exception {
		new AppDownloader(activity, recorder()).download(url("/files/gone.apk"), 10, true);
		awaitEnd();

		// The last entry must be the failure, whatever progress came before it.
		assertEquals("failed", calls.get(calls.size() - 1));
		assertFalse(calls.contains("complete"));
		// No complete apk named gone.apk exists afterwards.
		assertFalse(ApkFileHelper.isApkComplete("gone.apk", 0L));
		// A failed download starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
