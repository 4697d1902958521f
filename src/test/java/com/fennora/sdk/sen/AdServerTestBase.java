package com.fennora.sdk.sen;

import org.junit.After;
import org.junit.Before;

import adserver.AdServer;

/** Each test runs against a stand-in ad server of its own, started before it and stopped after it. */
public abstract class AdServerTestBase {

    protected AdServer server;

    @Before
    public void startServer() throws Exception {
        server = AdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
