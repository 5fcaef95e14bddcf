package stubs.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the streaming server that a live's push URL names ({@code rtmp://127.0.0.1:<port>/live/<id>}).
 * The app's native recorder task (its stand-in) connects to the port, sends the URL's path on one
 * line and then the FLV stream; the live counts the FLV tags that reach it by type (8 audio, 9
 * video) and learns when the push ends. Listens on a free port, from the first push URL given out.
 */
public final class LivePush {

    private static ServerSocket socket;

    private LivePush() {
    }

    /** The push URL of the live. */
    static String url(State.Live l) {
        return "rtmp://" + StubServer.HOST + ":" + port() + "/live/" + l.id;
    }

    /** The FLV tags of the type (8 audio, 9 video) that the live's push delivered so far. */
    public static int delivered(long liveId, int tagType) {
        State.Live l = StubServer.state().lives.get(liveId);
        if (l == null) {
            return 0;
        }
        synchronized (l.pushed) {
            return l.pushed.getOrDefault(tagType, 0);
        }
    }

    /** Whether a push of the live was connected and has ended. */
    public static boolean ended(long liveId) {
        State.Live l = StubServer.state().lives.get(liveId);
        if (l == null) {
            return false;
        }
        synchronized (l.pushed) {
            return l.pushEnded;
        }
    }

    private static synchronized int port() {
        if (socket == null) {
            try {
                socket = new ServerSocket(0, 10, InetAddress.getByName(StubServer.HOST));
            } catch (IOException e) {
                throw new IllegalStateException("live push can't listen", e);
            }
            Thread t = new Thread(LivePush::accept, "stub-server-push");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    private static void accept() {
        while (true) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> receive(s), "stub-server-push-in");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void receive(Socket s) {
        State.Live l = null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            String path = line(in);
            l = path.startsWith("/live/") ? StubServer.state().lives.get(Long.parseLong(path.substring(6))) : null;
            byte[] header = new byte[13];
            in.readFully(header);
            if (l == null || header[0] != 'F' || header[1] != 'L' || header[2] != 'V') {
                return;
            }
            synchronized (l.pushed) {
                l.pushEnded = false;
            }
            while (true) {
                int type = in.read();
                if (type < 0) {
                    break;
                }
                int size = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
                in.readFully(new byte[7 + size + 4]);
                synchronized (l.pushed) {
                    l.pushed.merge(type, 1, Integer::sum);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // a broken push ends it
        } finally {
            if (l != null) {
                synchronized (l.pushed) {
                    l.pushEnded = true;
                }
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            b.append((char) c);
        }
        return b.toString();
    }
}
