package com.sk.weichat;

import com.sk.weichat.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test against the stand-in server: a new server for each test, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    protected StandInServer server;

    @Before
    public void startServer() {
        // Runs before a subclass's own @Before methods, so those already reach the new server.
        server = StandIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
