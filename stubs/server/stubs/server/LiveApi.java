package stubs.server;

import com.alibaba.fastjson.JSON;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubs.server.Views.obj;

/**
 * The live base. Answers name the MQTT broker (127.0.0.1, {@link StubServer#brokerPort()}) and
 * the live's topic; what happens in a live (join, comment, like, quit, style, anchor state, close)
 * is also published there as {@code {type, data, time}} for the app's MqttMsgHandler.
 */
final class LiveApi {

    static final int MSG_COMMENT = 0;
    static final int MSG_LIKE = 1;
    static final int MSG_JOIN = 2;
    static final int MSG_CLOSE = 3;
    static final int MSG_EXIT = 4;
    static final int MSG_STYLE = 5;
    static final int MSG_DAEMON = 6;

    private static final ExecutorService PUBLISHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stub-server-mqtt");
        t.setDaemon(true);
        return t;
    });
    private static MqttClient mqtt;

    private LiveApi() {
    }

    static void register(Map<String, StubServer.Route> r) {
        r.put("/live/new", LiveApi::newLive);
        r.put("/live/list", req -> list(req, false));
        r.put("/live/list/recommend", req -> list(req, true));
        r.put("/live/join", LiveApi::join);
        r.put("/live/quit", LiveApi::quit);
        r.put("/live/close", LiveApi::close);
        r.put("/live/remove", LiveApi::remove);
        r.put("/live/comment", LiveApi::comment);
        r.put("/live/like", LiveApi::like);
        r.put("/live/want", LiveApi::want);
        r.put("/live/daemon", LiveApi::daemon);
        r.put("/live/continue", LiveApi::resume);
        r.put("/live/style", LiveApi::style);
        r.put("/live/viewers", LiveApi::viewers);
        r.put("/live/play/pause", req -> {
            State.Live l = req.state.lives.get(req.num("liveid", req.num("liveId", 0)));
            if (l == null) {
                return Reply.error(30001, "no such live");
            }
            l.debug.add(new String[]{"pause", String.valueOf(req.me().uid), req.str("time", ""), req.str("networks", "")});
            return Reply.ok();
        });
        r.put("/live/debug/status", req -> {
            State.Live l = req.state.lives.get(req.num("liveId", 0));
            if (l == null) {
                return Reply.error(30001, "no such live");
            }
            l.debug.add(new String[]{"status", String.valueOf(req.me().uid), JSON.toJSONString(req.params)});
            return Reply.ok(l.debug.size());
        });
        r.put("/live/need/warning", req -> {
            State.User me = req.me();
            for (State.Live l : req.state.lives.values()) {
                if (l.uid == me.uid) {
                    return Reply.ok(0);
                }
            }
            return Reply.ok(1);
        });
    }

    static String topic(State.Live l) {
        return "live/" + l.id;
    }

    /** NewLiveForm. */
    static Map<String, Object> form(State s, State.Live l, long viewer) {
        Map<String, Object> anchor = Views.subscriber(s, l.uid, viewer);
        return obj("id", l.id, "anchor", anchor, "status", l.status, "topic", topic(l),
                "ip", StubServer.HOST, "port", StubServer.brokerPort(),
                "likeNum", l.likes, "commentNum", l.comments, "viewerNum", l.viewers.size(),
                "wantUserNum", l.want.size(), "want", l.want.contains(viewer), "thumbnailUrl", l.thumbnailUrl,
                "liveDesc", l.desc, "location", l.location, "styleKey", l.styleKey, "beginTime", l.beginTime,
                "shareUrl", StubServer.baseUrl() + "/share/live/" + l.id,
                "playUrlRtmp", "rtmp://" + StubServer.HOST + "/live/" + l.id,
                "pushUrlRtmp", LivePush.url(l));
    }

    private static boolean canView(State s, State.Live l, long viewer) {
        return l.uid == viewer || !s.isBlack(l.uid, viewer);
    }

    private static State.Live find(Req req) {
        State.Live l = req.state.lives.get(req.num("liveId", 0));
        return l != null && canView(req.state, l, req.me().uid) ? l : null;
    }

    /** Publishes {type, data, time} on the live's topic, off the request thread. */
    static void publish(State.Live l, int type, Object data) {
        final String topic = topic(l);
        final byte[] payload = JSON.toJSONString(obj("type", type, "data", data, "time", System.currentTimeMillis()))
                .getBytes(StandardCharsets.UTF_8);
        PUBLISHER.execute(() -> {
            try {
                synchronized (LiveApi.class) {
                    if (mqtt == null || !mqtt.isConnected()) {
                        mqtt = new MqttClient("tcp://" + StubServer.HOST + ":" + StubServer.brokerPort(),
                                "stub-server", new MemoryPersistence());
                        MqttConnectOptions o = new MqttConnectOptions();
                        o.setCleanSession(true);
                        o.setConnectionTimeout(2);
                        mqtt.connect(o);
                    }
                    mqtt.publish(topic, new MqttMessage(payload));
                }
            } catch (MqttException e) {
                System.err.println("stub server: no broker on port " + StubServer.brokerPort() + ": " + e);
            }
        });
    }

    private static Map<String, Object> mqttUser(State s, long uid) {
        State.User u = s.user(uid);
        return obj("uid", uid, "nickName", u.nickName, "avatar", u.avatar, "sex", u.sex);
    }

    private static Reply newLive(Req req) {
        State s = req.state;
        State.User me = req.me();
        int status = req.integer("status", 1);
        if (status == 1) {
            for (State.Live l : s.lives.values()) {
                if (l.uid == me.uid && l.status == 1) {
                    return Reply.error(40002, "already on air");
                }
            }
        }
        State.Live l = new State.Live();
        l.id = s.newId();
        l.uid = me.uid;
        l.status = status == 0 ? 0 : 1;
        l.desc = req.str("liveDesc", "");
        l.location = req.str("location", null);
        l.longitude = req.dbl("longitude", 0);
        l.latitude = req.dbl("latilude", req.dbl("latitude", 0));
        l.beginTime = req.num("startTimestamp", System.currentTimeMillis());
        if (req.files.containsKey("thumbnailFile")) {
            l.thumbnailUrl = s.putFile(req.files.get("thumbnailFile"), "jpg");
        }
        l.styleKey = "default";
        l.friendsOnly = req.integer("limit", 0) == 1;
        s.lives.put(l.id, l);
        return Reply.ok(form(s, l, me.uid));
    }

    /** Lives on air or announced that the caller may see: newest first, or most watched first. */
    private static Reply list(Req req, boolean recommend) {
        State s = req.state;
        State.User me = req.me();
        List<State.Live> lives = new ArrayList<>();
        for (State.Live l : s.lives.values()) {
            if ((l.status == 1 || (!recommend && l.status == 0)) && !s.isBlack(l.uid, me.uid)
                    && (!l.friendsOnly || l.uid == me.uid || s.isFriend(me.uid, l.uid))) {
                lives.add(l);
            }
        }
        if (recommend) {
            lives.sort(Comparator.comparingInt((State.Live l) -> l.viewers.size() + l.likes).reversed());
        } else {
            lives.sort(Comparator.comparingLong((State.Live l) -> l.id).reversed());
        }
        List<Object> out = new ArrayList<>();
        for (State.Live l : lives) {
            out.add(form(s, l, me.uid));
        }
        return Reply.page(req, out);
    }

    private static Reply join(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null || (l.friendsOnly && l.uid != me.uid && !s.isFriend(me.uid, l.uid))) {
            return Reply.error(30001, "no such live");
        }
        if (l.status == 1 && l.uid != me.uid && !l.viewers.containsKey(me.uid)) {
            l.viewers.put(me.uid, System.currentTimeMillis());
            l.everViewed.add(me.uid);
            publish(l, MSG_JOIN, obj("user", mqttUser(s, me.uid), "viewerNum", l.viewers.size()));
        }
        return Reply.ok(form(s, l, me.uid));
    }

    private static Reply quit(Req req) {
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null) {
            return Reply.error(30001, "no such live");
        }
        if (l.viewers.remove(me.uid) != null) {
            publish(l, MSG_EXIT, obj("uid", me.uid, "viewerNum", l.viewers.size()));
        }
        return Reply.ok(form(req.state, l, me.uid));
    }

    private static State.Live own(Req req) {
        State.Live l = req.state.lives.get(req.num("liveId", 0));
        return l != null && l.uid == req.me().uid ? l : null;
    }

    private static Reply close(Req req) {
        State.Live l = own(req);
        if (l == null) {
            return Reply.error(30001, "no such live");
        }
        if (l.status != 2) {
            l.status = 2;
            publish(l, MSG_CLOSE, obj("likeNum", l.likes, "commentNum", l.comments, "viewerNum", l.everViewed.size()));
            l.viewers.clear();
        }
        Map<String, Object> f = form(req.state, l, req.me().uid);
        f.put("viewerNum", l.everViewed.size());
        return Reply.ok(f);
    }

    private static Reply remove(Req req) {
        State.Live l = own(req);
        if (l == null || l.status != 0) {
            return Reply.error(30001, "no such announcement");
        }
        req.state.lives.remove(l.id);
        return Reply.ok();
    }

    private static Reply comment(Req req) {
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null || l.status != 1) {
            return Reply.error(30001, "live not on air");
        }
        String text = req.str("comment", "").trim();
        if (text.isEmpty()) {
            return Reply.error(10001, "empty comment");
        }
        l.comments++;
        publish(l, MSG_COMMENT, obj("sender", mqttUser(req.state, me.uid), "commentTxt", text,
                "receiverId", req.num("receiverId", 0)));
        return Reply.ok(l.comments);
    }

    private static Reply like(Req req) {
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null || l.status != 1) {
            return Reply.error(30001, "live not on air");
        }
        l.likes++;
        l.viewerLikes.merge(me.uid, 1, Integer::sum);
        publish(l, MSG_LIKE, obj("sender", mqttUser(req.state, me.uid), "likeType", req.integer("likeType", 0)));
        return Reply.ok(l.likes);
    }

    private static Reply want(Req req) {
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null || l.status != 0) {
            return Reply.error(30001, "no such announcement");
        }
        if (!l.want.remove(me.uid)) {
            l.want.add(me.uid);
        }
        return Reply.ok(obj("want", l.want.contains(me.uid), "wantUserNum", l.want.size()));
    }

    private static Reply daemon(Req req) {
        State.Live l = own(req);
        if (l == null || l.status == 2) {
            return Reply.error(30001, "live not on air");
        }
        boolean active = Boolean.parseBoolean(req.str("active", "true"));
        l.lastBeat = System.currentTimeMillis();
        if (l.status == 0) {
            l.status = 1;
            l.beginTime = l.lastBeat;
        }
        publish(l, MSG_DAEMON, obj("active", active));
        return Reply.ok(form(req.state, l, l.uid));
    }

    /** LiveInterruptForm: the caller's announced live (trailer) and the one left on air (online). */
    private static Reply resume(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Live trailer = null;
        State.Live online = null;
        for (State.Live l : s.lives.values()) {
            if (l.uid == me.uid && l.status == 0 && (trailer == null || l.beginTime < trailer.beginTime)) {
                trailer = l;
            }
            if (l.uid == me.uid && l.status == 1) {
                online = l;
            }
        }
        return Reply.ok(obj("trailer", trailer == null ? null : form(s, trailer, me.uid),
                "online", online == null ? null : form(s, online, me.uid)));
    }

    private static Reply style(Req req) {
        State.Live l = own(req);
        if (l == null) {
            return Reply.error(30001, "no such live");
        }
        l.styleKey = req.str("styleKey", l.styleKey);
        publish(l, MSG_STYLE, obj("key", l.styleKey));
        return Reply.ok(form(req.state, l, l.uid));
    }

    /** LiveViewerForm: those watching now (online=1) or all who watched, with their likes. */
    private static Reply viewers(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Live l = find(req);
        if (l == null) {
            return Reply.error(30001, "no such live");
        }
        List<Object> out = new ArrayList<>();
        for (Long uid : req.integer("online", 1) == 1 ? l.viewers.keySet() : l.everViewed) {
            out.add(obj("user", Views.simpleUser(s, s.user(uid), me.uid), "likeNum", l.viewerLikes.getOrDefault(uid, 0)));
        }
        return Reply.page(req, out);
    }
}
