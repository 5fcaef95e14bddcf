package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (normal, upload and live bases on one port). Every answer is
 * computed from the in-memory {@link State}. Replies use the envelope that HttpLoader reads:
 * {@code code}, {@code data}, {@code time}, {@code pages}, {@code total}, {@code message}.
 * <p>
 * Port: system property {@value #PORT_PROPERTY}, default {@value #DEFAULT_PORT}. The base URLs of
 * the app are {@code http://127.0.0.1:<port>} (no trailing slash: the paths start with one).
 */
public final class StubServer {

    public static final String PORT_PROPERTY = "stub.server.port";
    public static final int DEFAULT_PORT = 18080;
    /** The port of the MQTT broker that live answers name. */
    public static final String BROKER_PORT_PROPERTY = "stub.mqtt.port";
    public static final int DEFAULT_BROKER_PORT = 18883;
    /** The app version code that /android/version announces, default the app's own (a newer one offers an update). */
    public static final String VERSION_PROPERTY = "stub.server.version";
    public static final String HOST = "127.0.0.1";
    /** Path prefix under which kept files (avatars, pictures, videos, store packages) are served. */
    static final String FILES = "/file/";

    /** One route: computes a reply from the request and the state. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;
    private static State state = new State();

    static {
        AccountApi.register(ROUTES);
        MessageApi.register(ROUTES);
        ContentApi.register(ROUTES);
        LiveApi.register(ROUTES);
        StoreApi.register(ROUTES);
    }

    private StubServer() {
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    public static int brokerPort() {
        return Integer.getInteger(BROKER_PORT_PROPERTY, DEFAULT_BROKER_PORT);
    }

    /** The value of each of the app's three base-URL strings. */
    public static String baseUrl() {
        return "http://" + HOST + ":" + port();
    }

    public static State state() {
        return state;
    }

    /** Starts the server once; later calls do nothing. Returns the port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port()), 50);
                s.createContext("/", StubServer::exchange);
                executor = Executors.newCachedThreadPool();
                s.setExecutor(executor);
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't listen on " + port(), e);
            }
        }
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Forgets every user, content, message, live ... */
    public static synchronized void reset() {
        state = new State();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on " + baseUrl() + ", live answers name broker " + HOST + ":" + brokerPort());
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").trim();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith(FILES)) {
                byte[] body = state.files.get(path.substring(FILES.length()));
                send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/octet-stream");
                return;
            }
            if (path.equals(AccountApi.INVITE_PAGE)) {
                byte[] page;
                synchronized (state) {
                    page = AccountApi.invitePage(Req.read(ex, path, readAll(ex.getRequestBody()), state));
                }
                send(ex, 200, page, "text/html; charset=utf-8");
                return;
            }
            Route route = ROUTES.get(path);
            if (route == null) {
                send(ex, 404, ("no route " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Req req = Req.read(ex, path, readAll(ex.getRequestBody()), state);
            Reply reply;
            synchronized (state) {
                try {
                    reply = route.handle(req);
                } catch (Req.NoUser e) {
                    reply = Reply.error(10101, "token invalid");
                }
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", reply.code);
            env.put("data", reply.data);
            env.put("time", System.currentTimeMillis());
            env.put("pages", reply.pages);
            env.put("total", reply.total);
            if (reply.message != null) {
                env.put("message", reply.message);
            }
            byte[] out = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, out, "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
