package com.duanqu.qupai.live;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The MQTT broker of live chat on 127.0.0.1 (an embedded moquette): the port is
 * {@code -Dstub.mqtt.port} (default 18883), the one the stand-in server's live answers name;
 * anyone may connect (the app sends uid and token, which the broker doesn't check); nothing is
 * kept on disk. It notes who listens on which topic, so a test can wait for a client to be
 * subscribed; a client's notes go when it connects or its connection ends, as the test before may
 * have used the same client id.
 */
public final class Broker {

    private static Server server;
    private static final Set<String> SUBSCRIBED = Collections.synchronizedSet(new HashSet<String>());

    private Broker() {
    }

    public static int port() {
        return Integer.getInteger("stub.mqtt.port", 18883);
    }

    /** Starts the broker unless it runs already; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(port()));
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("netty.epoll", "false");
            // one thread hears a client's unsubscribe and subscribe in the order sent
            p.setProperty("intercept.thread_pool.size", "1");
            Server s = new Server();
            try {
                s.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return "subscriptions";
                    }

                    @Override
                    public void onSubscribe(InterceptSubscribeMessage msg) {
                        SUBSCRIBED.add(msg.getClientID() + " " + msg.getTopicFilter());
                    }

                    @Override
                    public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                        SUBSCRIBED.remove(msg.getClientID() + " " + msg.getTopicFilter());
                    }

                    @Override
                    public void onConnect(InterceptConnectMessage msg) {
                        forget(msg.getClientID());
                    }

                    @Override
                    public void onDisconnect(InterceptDisconnectMessage msg) {
                        forget(msg.getClientID());
                    }

                    @Override
                    public void onConnectionLost(InterceptConnectionLostMessage msg) {
                        forget(msg.getClientID());
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                    }
                }));
            } catch (IOException e) {
                throw new IllegalStateException("MQTT broker did not start on port " + port(), e);
            }
            server = s;
        }
        return port();
    }

    private static void forget(String clientId) {
        SUBSCRIBED.removeIf(s -> s.startsWith(clientId + " "));
    }

    /** Whether the client listens on the topic now. */
    public static boolean isSubscribed(String clientId, String topic) {
        return SUBSCRIBED.contains(clientId + " " + topic);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
            SUBSCRIBED.clear();
        }
    }
}
