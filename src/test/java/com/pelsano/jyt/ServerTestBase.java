package com.pelsano.jyt;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** A test against the replacement server: started on a free port, with the app pointed at it, around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
