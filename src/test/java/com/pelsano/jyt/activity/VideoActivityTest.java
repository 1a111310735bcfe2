package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		long t=System.currentTimeMillis();
		server = AppTestSupport.startServer();
		AppTestSupport.login();
		System.out.println("login ms "+(System.currentTimeMillis()-t));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void explore() {
		long t=System.currentTimeMillis();
		network(ConnectivityManager.TYPE_WIFI);
		final Thread me = Thread.currentThread();
		Thread d = new Thread(() -> { try { Thread.sleep(9000); } catch (Exception e) {}
			for (StackTraceElement el : me.getStackTrace()) System.out.println("  at " + el);
			for (java.util.Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + en.getKey().getName()); int n=0; for (StackTraceElement el : en.getValue()) { if (n++ < 12) System.out.println("    " + el);} }
		});
		d.setDaemon(true); d.start();
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.sl_normal_view).getRootView().findViewById(R.id.gv_video);
		System.out.println("setup ms "+(System.currentTimeMillis()-t));
		System.out.println("scroll vis " + activity.findViewById(R.id.sl_normal_view).getVisibility());
		AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
		System.out.println("count " + grid.getAdapter().getCount()+" ms "+(System.currentTimeMillis()-t));
	}
}
