package com.duanqu.qupai.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import com.duanqu.qupai.live.Broker;

import stubs.server.StubServer;

/**
 * The app's start under its host here (Robolectric): starts the stand-in backend and the live chat broker on
 * 127.0.0.1, then runs
 * {@link StartFlow}, which launches the launcher Activity from the launch intent and follows the screens
 * that the app opens, printing each one.
 */
public class Launch {

    public static void main(String[] args) {
        System.out.println("Backend stand-in on " + StubServer.baseUrl() + " (port " + StubServer.start() + ")");
        System.out.println("Live chat broker on 127.0.0.1:" + Broker.start());
        Result result = new JUnitCore().run(StartFlow.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTestHeader());
            System.out.println(f.getTrace());
        }
        StubServer.stop();
        Broker.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
