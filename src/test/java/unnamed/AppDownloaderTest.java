package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update download: HTTP with progress, then the APK goes to the installer; a failed download
 * reports failure and leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {

	private HttpServer server;
	private final byte[] apk = new byte[50000];
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/jyt.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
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

	/** The caller vocabulary of MainActivityGroup. */
	private AppDownloader.DownloadListener recorder() {
		return new AppDownloader.DownloadListener() {
			@Override
			public void onComplete() {
				calls.add("complete");
			}

			@Override
			public void onProgress(int count, int max) {
				calls.add(count + "/" + max);
			}

			@Override
			public void onFailed(boolean networkAvailable) {
				calls.add("failed");
			}
		};
	}

	private void awaitEnd() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!calls.contains("complete") && !calls.contains("failed") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsWithProgressAndHandsTheApkToTheInstaller() throws Exception {
		new AppDownloader(activity, recorder()).download(url("/files/jyt.apk"), Double.valueOf("50000"), false);
		awaitEnd();

		assertEquals("complete", calls.get(calls.size() - 1));
		assertEquals("100/100", calls.get(calls.size() - 2));
		assertTrue(ApkFileHelper.isApkComplete("jyt.apk", 50000L));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void missingFileReportsFailureAndKeepsNothing() throws Exception {
		new AppDownloader(activity, recorder()).download(url("/files/gone.apk"), 10, true);
		awaitEnd();

		assertEquals("failed", calls.get(calls.size() - 1));
		assertFalse(calls.contains("complete"));
		assertFalse(ApkFileHelper.isApkComplete("gone.apk", 0L));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
