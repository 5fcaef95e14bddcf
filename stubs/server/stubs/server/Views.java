package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON objects the app's beans read (fastjson and Jackson map keys to setters), each computed
 * for the user who asks ({@code viewer}, 0 when nobody is signed in).
 */
final class Views {

    private Views() {
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** UserForm: the signed-in user's own record, with the token. */
    static Map<String, Object> userForm(State s, State.User u) {
        Map<String, Object> m = simpleUser(s, u, u.uid);
        m.put("token", u.token);
        m.put("mobile", u.mobile);
        m.put("countryCode", u.countryCode);
        m.put("tagList", u.tags);
        m.put("banner", u.banner);
        return m;
    }

    /** BindForm list: the third-party accounts and, as open type 3, the phone number. */
    static List<Map<String, Object>> bindForms(State.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (u.mobile != null) {
            out.add(obj("openType", 3, "openUid", u.mobile, "openNickName", u.mobile));
        }
        for (State.Bind b : u.binds.values()) {
            out.add(obj("openType", b.openType, "openUid", b.openUid, "openNickName", b.openNickName,
                    "accessToken", b.accessToken, "refreshToken", b.refreshToken, "expiresDate", b.expiresDate,
                    "expiresTime", b.expiresTime, "algorithm", b.algorithm));
        }
        return out;
    }

    /** LoginForm: user, bindForms, isNew. A phone not yet registered gets a user with uid 0. */
    static Map<String, Object> loginForm(State s, State.User u, boolean isNew) {
        if (u == null) {
            return obj("user", obj("uid", 0), "bindForms", new ArrayList<Object>(), "isNew", 1);
        }
        return obj("user", userForm(s, u), "bindForms", bindForms(u), "isNew", isNew ? 1 : 0);
    }

    /** SimpleUserForm (both packages) and the common user keys of the other user beans. */
    static Map<String, Object> simpleUser(State s, State.User u, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("nickName", u.nickName);
        m.put("avatar", u.avatar);
        m.put("signature", u.signature);
        m.put("sex", u.sex);
        m.put("roleId", u.roleId);
        m.put("userTag", String.join(" ", u.tags));
        String memo = s.memo(viewer, u.uid);
        m.put("memo", memo);
        m.put("remark", memo);
        m.put("isTalent", isTalent(s, u) ? 1 : 0);
        m.put("canFollow", viewer != u.uid && !s.isBlack(u.uid, viewer));
        m.put("isNew", u.createTime > System.currentTimeMillis() - 24L * 3600 * 1000 ? 1 : 0);
        return m;
    }

    /** SubscriberForm: a user as another sees them, with relation and friend count. */
    static Map<String, Object> subscriber(State s, State.User u, long viewer) {
        Map<String, Object> m = simpleUser(s, u, viewer);
        m.put("relation", s.relation(viewer, u.uid));
        m.put("friendNum", s.friendsOf(u.uid).size());
        m.put("isOnlyFriend", u.setting("isOnlyFriend", 0));
        m.put("followed", s.isFollowing(viewer, u.uid));
        return m;
    }

    static Map<String, Object> subscriber(State s, long uid, long viewer) {
        State.User u = s.user(uid);
        return u == null ? obj("uid", uid) : subscriber(s, u, viewer);
    }

    /** A user counts as a talent once they have published works and have fans. */
    static boolean isTalent(State s, State.User u) {
        return s.fansOf(u.uid).size() >= 3 && ContentApi.worksOf(s, u.uid, u.uid).size() >= 1;
    }

    /** SubstanceForm: one work as the viewer sees it. */
    static Map<String, Object> substance(State s, State.Content c, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cid", c.cid);
        m.put("type", c.type);
        m.put("description", c.description);
        m.put("title", c.description);
        m.put("thumbnailsUrl", c.thumbnailsUrl);
        m.put("videoUrl", c.videoUrl);
        m.put("videoUrlHD", c.videoUrl);
        m.put("videoUrlBig", c.videoUrl);
        m.put("shareUrl", StubServer.baseUrl() + "/share/" + c.cid);
        m.put("bgColor", (int) (0xFF000000L | (c.cid * 2654435761L & 0xFFFFFFL)));
        m.put("fontColor", 0xFFFFFFFF);
        m.put("commentNum", ContentApi.commentsOf(s, c.cid).size());
        m.put("likeNum", c.likes.size());
        m.put("forwardNum", c.forwards.size());
        m.put("playNum", c.plays);
        m.put("showTimes", c.plays);
        m.put("like", c.likes.containsKey(viewer));
        m.put("likeType", c.likes.containsKey(viewer) ? c.likes.get(viewer) : 0);
        m.put("forward", c.forwards.contains(viewer));
        m.put("isPrivate", c.isPrivate);
        m.put("location", c.location);
        m.put("createTime", c.createTime);
        m.put("uploadTime", c.uploadTime);
        m.put("recommend", c.likes.size() >= 3 ? 1 : 0);
        m.put("cStatus", c.deleted ? 1 : 0);
        m.put("vague", false);
        m.put("width", c.width);
        m.put("height", c.height);
        m.put("playTime", c.playTime);
        m.put("subscriber", subscriber(s, c.uid, viewer));
        m.put("uid", c.uid);
        return m;
    }

    /** CommentForm (both packages). */
    static Map<String, Object> comment(State s, State.Comment c, long viewer) {
        Map<String, Object> m = obj("id", c.id, "cid", c.cid, "commentText", c.text, "createTime", c.createTime,
                "rootId", c.rootId, "parentId", c.parentId, "commentType", c.replyUid == 0 ? 0 : 1,
                "user", subscriber(s, c.uid, viewer));
        if (c.replyUid != 0) {
            m.put("replyUser", subscriber(s, c.replyUid, viewer));
        }
        return m;
    }

    /** MessageForm: one private message. */
    static Map<String, Object> message(State s, State.Message msg, long viewer) {
        Map<String, Object> m = obj("id", msg.id, "messageText", msg.text, "createTime", msg.createTime,
                "user", simpleUser(s, s.user(msg.from), viewer), "recUid", msg.to, "attType", msg.cid == 0 ? 0 : 1);
        if (msg.cid != 0) {
            State.Content c = s.contents.get(msg.cid);
            if (c != null) {
                m.put("imageUrl", c.thumbnailsUrl);
                m.put("jumpUrl", "qupai://content/detail?cid=" + c.cid);
            }
        }
        return m;
    }
}
