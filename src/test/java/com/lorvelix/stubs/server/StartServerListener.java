package com.lorvelix.stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire run listener (named in the pom): starts the server stand-in once per test JVM, in the
 * system class loader, outside Robolectric's sandbox and before Robolectric installs Conscrypt.
 * Tests reach it only over the network, through the app's fixed addresses. With
 * -Dstubs.server.start=false it is left to a server started on its own (scripts/server.sh).
 */
public class StartServerListener extends RunListener {
    /**
     * JUnit's RunListener hooks do nothing; here both start the server unless stubs.server.start
     * is "false".
     */
    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        start();
    }

    private static void start() throws Exception {
        if (!"false".equals(System.getProperty("stubs.server.start"))) LocalServer.ensureStarted();
    }
}
