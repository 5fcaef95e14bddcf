package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static stubs.server.Views.obj;

/** Private messages and dialogs, the message lists (comments, @, likes, follows), notices, unread counts. */
final class MessageApi {

    private MessageApi() {
    }

    static void register(Map<String, StubServer.Route> r) {
        r.put("/message/send", MessageApi::send);
        r.put("/message/relation/dialog", MessageApi::dialogs);
        r.put("/message/list", MessageApi::dialog);
        r.put("/message/dialog/delete", MessageApi::deleteDialog);
        r.put("/message/single/delete", MessageApi::deleteOne);
        r.put("/message/dynamic", MessageApi::dynamics);
        r.put("/message/dynamic/delete", MessageApi::deleteDynamic);
        r.put("/system/notice", MessageApi::notices);
        r.put("/newmessage/notification/v3", MessageApi::unread);
    }

    private static boolean visible(State.Message m, long uid) {
        return (m.from == uid || m.to == uid) && !m.deletedFor.contains(uid);
    }

    private static Reply send(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.User to = s.user(req.num("recUid", 0));
        if (to == null || to == me) {
            return Reply.error(10003, "no such user");
        }
        if (s.isBlack(to.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        if (to.setting("isOnlyFriend", 0) == 1 && !s.isFriend(me.uid, to.uid)) {
            return Reply.error(10005, "friends only");
        }
        String text = req.str("messageText", "");
        long cid = req.num("cid", 0);
        if (text.trim().isEmpty() && cid == 0) {
            return Reply.error(10001, "empty message");
        }
        State.Message m = new State.Message();
        m.id = s.newId();
        m.from = me.uid;
        m.to = to.uid;
        m.text = text;
        m.cid = s.contents.containsKey(cid) ? cid : 0;
        s.messages.add(m);
        return Reply.ok(Views.message(s, m, me.uid));
    }

    /** DialogRelationForm: one per person talked with, newest first. */
    private static Reply dialogs(Req req) {
        State s = req.state;
        State.User me = req.me();
        Map<Long, List<State.Message>> byOther = new LinkedHashMap<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            State.Message m = s.messages.get(i);
            if (visible(m, me.uid)) {
                long other = m.from == me.uid ? m.to : m.from;
                byOther.computeIfAbsent(other, k -> new ArrayList<>()).add(m);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, List<State.Message>> e : byOther.entrySet()) {
            State.Message last = e.getValue().get(0);
            int unread = 0;
            for (State.Message m : e.getValue()) {
                if (m.to == me.uid && !m.read) {
                    unread++;
                }
            }
            out.add(obj("user", Views.subscriber(s, e.getKey(), me.uid), "lastMessage", last.text,
                    "newNum", unread, "time", last.createTime));
        }
        return Reply.page(req, out);
    }

    /** MessageForm list of the dialog with {@code uid}, newest first; reading marks them read. */
    private static Reply dialog(Req req) {
        State s = req.state;
        State.User me = req.me();
        long other = req.num("uid", 0);
        List<Object> out = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            State.Message m = s.messages.get(i);
            if (visible(m, me.uid) && (m.from == other || m.to == other)) {
                out.add(Views.message(s, m, me.uid));
                if (m.to == me.uid) {
                    m.read = true;
                }
            }
        }
        return Reply.page(req, out);
    }

    private static Reply deleteDialog(Req req) {
        State.User me = req.me();
        long other = req.num("uid", 0);
        for (State.Message m : req.state.messages) {
            if (visible(m, me.uid) && (m.from == other || m.to == other)) {
                m.deletedFor.add(me.uid);
            }
        }
        return Reply.ok();
    }

    private static Reply deleteOne(Req req) {
        State.User me = req.me();
        long id = req.num("msgId", 0);
        for (State.Message m : req.state.messages) {
            if (m.id == id && visible(m, me.uid)) {
                m.deletedFor.add(me.uid);
                return Reply.ok();
            }
        }
        return Reply.error(10003, "no such message");
    }

    /** DynamicMessageForm: what others did to my works and me, newest first. */
    private static Reply dynamics(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (int i = s.dynamics.size() - 1; i >= 0; i--) {
            State.Dynamic d = s.dynamics.get(i);
            if (d.owner != me.uid || s.user(d.actionUid) == null) {
                continue;
            }
            State.Content c = s.contents.get(d.objId);
            Map<String, Object> m = obj("actionType", d.actionType, "actionUser", Views.subscriber(s, d.actionUid, me.uid),
                    "revActionUser", Views.subscriber(s, me.uid, me.uid), "objId", d.objId, "commentId", d.commentId,
                    "commentText", d.commentText, "likeType", d.likeType, "time", d.time,
                    "memo", Objects.toString(d.memo, ""), "isNew", d.time > me.lastDynamicRead ? 1 : 0);
            if (c != null) {
                m.put("content", Views.substance(s, c, me.uid));
            }
            out.add(m);
        }
        me.lastDynamicRead = System.currentTimeMillis();
        return Reply.page(req, out);
    }

    private static Reply deleteDynamic(Req req) {
        State.User me = req.me();
        long actionUid = req.num("actionUid", 0);
        int type = req.integer("actionType", 0);
        long objId = req.num("objId", 0);
        boolean removed = req.state.dynamics.removeIf(d -> d.owner == me.uid && d.actionUid == actionUid
                && d.actionType == type && objId == (type == State.Dynamic.COMMENT || type == State.Dynamic.AT ? d.commentId
                : type == State.Dynamic.FRIENDS ? d.owner : d.objId));
        return removed ? Reply.ok() : Reply.error(10003, "no such message");
    }

    /** MsgSystemNoticeForm: unRead, title, noticeText, jumpUrl, createTime. */
    private static Reply notices(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (int i = s.notices.size() - 1; i >= 0; i--) {
            State.Notice n = s.notices.get(i);
            if (n.uid == me.uid || n.uid == 0) {
                out.add(obj("unRead", n.createTime > me.lastNoticeRead, "title", n.title, "noticeText", n.text,
                        "jumpUrl", n.jumpUrl, "createTime", n.createTime));
            }
        }
        me.lastNoticeRead = System.currentTimeMillis();
        return Reply.page(req, out);
    }

    /** NoticeForm: the unread counts behind the red dots. */
    private static Reply unread(Req req) {
        State s = req.state;
        State.User me = req.me();
        int messages = 0;
        for (State.Message m : s.messages) {
            if (m.to == me.uid && !m.read && !m.deletedFor.contains(me.uid)) {
                messages++;
            }
        }
        int actions = 0;
        for (State.Dynamic d : s.dynamics) {
            if (d.owner == me.uid && d.time > me.lastDynamicRead) {
                actions++;
            }
        }
        int notices = 0;
        for (State.Notice n : s.notices) {
            if ((n.uid == me.uid || n.uid == 0) && n.createTime > me.lastNoticeRead) {
                notices++;
            }
        }
        int requests = 0;
        String friendAvatar = null;
        for (State.FriendRequest r : s.friendRequests) {
            if (r.to == me.uid && !r.seen) {
                requests++;
                friendAvatar = s.user(r.from).avatar;
            }
        }
        int newFans = 0;
        for (Long f : s.fansOf(me.uid)) {
            if (State.map(s.follows, f).get(me.uid) > me.lastFansRead) {
                newFans++;
            }
        }
        int home = 0;
        String thumb = null;
        for (State.Content c : ContentApi.feed(s, me)) {
            if (c.uploadTime > me.lastHomeRead && c.uid != me.uid) {
                home++;
                if (thumb == null) {
                    thumb = c.thumbnailsUrl;
                }
            }
        }
        int near = AccountApi.near(req, me).size();
        return Reply.ok(obj("homePageNum", home, "messageNum", messages, "friendNum", requests,
                "newActionsNum", actions, "newFansNum", newFans, "systemNoticeNum", notices,
                "funnyFriendNum", 0, "nearFriends", near, "friendAvatar", friendAvatar,
                "thumbnailsUrl", thumb, "topicHasNew", 0));
    }
}
