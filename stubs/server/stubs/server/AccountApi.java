package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubs.server.Views.obj;

/**
 * Accounts and people: phone codes and sign-in, third-party binding, profile, tags, follows, fans,
 * friends and requests, contacts, nearby users, blacklist and limits, settings, feedback, version.
 */
final class AccountApi {

    /** Interest tags every user may choose from, besides those users have set. */
    static final List<String> BASE_TAGS = Arrays.asList("travel", "food", "pets", "music", "sport", "fashion", "funny", "art");
    /** The app's own version code (its manifest sets none: 0), offered unless {@link StubServer#VERSION_PROPERTY} names another. */
    static final int APP_VERSION_CODE = 0;
    static volatile String versionExplain = "";
    static volatile int versionForce = 0;

    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Route> r) {
        r.put("/mobile/code/send", AccountApi::sendCode);
        r.put("/mobile/code/valid", AccountApi::validCode);
        r.put("/login/full", AccountApi::fullLogin);
        r.put("/user/info/complete", AccountApi::complete);
        r.put("/login/open/valid", AccountApi::openLogin);
        r.put("/mobile/binding", AccountApi::bindPhone);
        r.put("/user/open/bind/other", AccountApi::bindOther);
        r.put("/binding/remove", AccountApi::removeBind);
        r.put("/user/device/update", AccountApi::deviceUpdate);
        r.put("/all/user/tags", AccountApi::allTags);
        r.put("/setting/user/tags", AccountApi::setTags);
        r.put("/user/edit", AccountApi::edit);
        r.put("/user/edit/name", AccountApi::edit);
        r.put("/user/edit/avatar", AccountApi::edit);
        r.put("/setting/banner", AccountApi::banner);
        r.put("/subscriber/center", AccountApi::center);
        r.put("/subscriber/clear/location", req -> {
            req.me().located = false;
            return Reply.ok();
        });
        r.put("/user/follow", AccountApi::follow);
        r.put("/user/unfollow", AccountApi::unfollow);
        r.put("/user/fans", req -> followList(req, req.state.fansOf(uidOrMe(req)), true));
        r.put("/user/follows", req -> followList(req, req.state.followsOf(uidOrMe(req)), false));
        r.put("/friend/follow/nums", req -> {
            State.User me = req.me();
            return Reply.ok(obj("fansNum", req.state.fansOf(me.uid).size(), "followsNum", req.state.followsOf(me.uid).size()));
        });
        r.put("/friends/list", AccountApi::friendsList);
        r.put("/friends/new/list", AccountApi::newFriends);
        r.put("/friends/request/send", AccountApi::sendRequest);
        r.put("/friends/request/accept", AccountApi::accept);
        r.put("/friends/request/del", AccountApi::deleteRequest);
        r.put("/friend/del", AccountApi::deleteFriend);
        r.put("/friends/sync/new", AccountApi::syncNew);
        r.put("/friends/sync/ok", AccountApi::syncOk);
        r.put("/phonebooks/up", AccountApi::phoneBooks);
        r.put("/search/recommend", AccountApi::searchRecommend);
        r.put("/search/subscriber", AccountApi::searchUser);
        r.put("/search/openuser", AccountApi::openFriends);
        r.put("/user/open/friends", AccountApi::openFriends);
        r.put("/user/open/friends/sync", AccountApi::openFriendsSync);
        r.put("/abnormal/users", AccountApi::abnormal);
        r.put("/setting/black", req -> limit(req, req.state.black, "isBlack"));
        r.put("/setting/nototherlook", req -> limit(req, req.state.notOtherLook, "isNotOtherLook"));
        r.put("/setting/notlookother", req -> limit(req, req.state.notLookOther, "isNotLookOther"));
        r.put("/setting/memo", AccountApi::memo);
        r.put("/setting/friend/only", req -> settings(req, "isFriendOnly"));
        r.put("/setting/only/friend/single", req -> settings(req, "isOnlyFriend"));
        r.put("/setting/push/notice", req -> settings(req, "atMessage", "likeMessage", "commentMessage", "message",
                "newFriend", "newContent", "isDndst", "startTime", "endTime", "timeZone"));
        r.put("/setting/get", AccountApi::getSettings);
        r.put("/setting/like", req -> {
            // The "share what I like" switch: sent as like, read back by /setting/get as share.
            String like = req.str("like", "1");
            req.me().settings.put("share", like);
            return Reply.ok(like);
        });
        r.put("/setting/follow", req -> {
            State.User me = req.me();
            return Reply.ok(obj("allowFollow", me.setting("allowFollow", 1), "fansNum", req.state.fansOf(me.uid).size()));
        });
        r.put("/funny/notify/enable", req -> {
            req.me().notify.add(req.num("uid", 0));
            return Reply.ok();
        });
        r.put("/funny/notify/disable", req -> {
            req.me().notify.remove(req.num("uid", 0));
            return Reply.ok();
        });
        r.put("/feedback", req -> {
            String text = req.str("content", "");
            if (text.trim().isEmpty()) {
                return Reply.error(10001, "empty feedback");
            }
            req.state.feedback.add(new String[]{String.valueOf(req.me().uid), text});
            return Reply.ok();
        });
        r.put("/android/version", req -> Reply.ok(obj("versionId",
                Integer.getInteger(StubServer.VERSION_PROPERTY, APP_VERSION_CODE), "versionExplain", versionExplain,
                "isForce", versionForce, "url", StubServer.baseUrl() + "/android/app.apk")));
        r.put("/near/user/new", AccountApi::nearNew);
        r.put("/near/subscriber", AccountApi::nearSubscriber);
        r.put("/near/home", AccountApi::nearHome);
        r.put("/clear/near/users/cache", req -> {
            State.set(req.state.hiddenNear, req.me().uid).clear();
            return Reply.ok();
        });
    }

    /**
     * The invite page (a web page, not an envelope): a link per channel carrying the user's invite code, as
     * ui/friend/invite/InviteWebViewActivitys, the screen that shows it, reads them (channel in the path, code in the query).
     */
    static final String INVITE_PAGE = "/invite/friends";

    static byte[] invitePage(Req req) {
        State.User me = req.me();
        StringBuilder page = new StringBuilder("<html><head><title>Invite friends</title></head><body>");
        for (String channel : new String[]{"sms", "wx", "sina", "qq"}) {
            page.append("<p><a href=\"qupai://invite/").append(channel).append("?code=").append(me.uid)
                    .append("\">").append(channel).append("</a></p>");
        }
        return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- phone codes and sign-in ----

    private static String phoneKey(Req req) {
        return req.str("countryCode", "86") + "-" + req.str("mobile", "");
    }

    static State.User byPhone(State s, String key) {
        for (State.User u : s.users.values()) {
            if (key.equals(u.countryCode + "-" + u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean codeOk(Req req) {
        String sent = req.state.phoneCodes.get(phoneKey(req));
        return sent != null && sent.equals(req.str("code", ""));
    }

    private static Reply sendCode(Req req) {
        String mobile = req.str("mobile", "");
        if (!mobile.matches("\\d{5,15}")) {
            return Reply.error(20106, "bad mobile number");
        }
        String key = phoneKey(req);
        if (req.integer("isBinding", 0) == 1 && byPhone(req.state, key) != null) {
            return Reply.error(20104, "number already bound");
        }
        Long last = req.state.phoneCodeTimes.get(key);
        if (last != null && System.currentTimeMillis() - last < 1000) {
            return Reply.error(20108, "codes sent too often");
        }
        // Four digits: the app's code field takes four (ObtainVCodeFragment.MOBILE_VCODE_LENGTH).
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        req.state.phoneCodes.put(key, code);
        req.state.phoneCodeTimes.put(key, System.currentTimeMillis());
        // There is no text message here: the code comes back in the answer, and the app fills it in.
        return Reply.ok(code);
    }

    private static State.User login(State s, State.User u) {
        if (u.token != null) {
            s.tokens.remove(u.token);
        }
        u.token = s.newToken();
        s.tokens.put(u.token, u);
        return u;
    }

    private static Reply validCode(Req req) {
        if (!codeOk(req)) {
            return Reply.error(20105, "wrong code");
        }
        State.User u = byPhone(req.state, phoneKey(req));
        return Reply.ok(Views.loginForm(req.state, u == null ? null : login(req.state, u), false));
    }

    private static State.Bind bindFrom(Req req) {
        String openUid = req.str("openUid", null);
        int openType = req.integer("openType", -1);
        if (openUid == null || openType < 0) {
            return null;
        }
        State.Bind b = new State.Bind();
        b.openType = openType;
        b.openUid = openUid;
        b.openNickName = req.str("openNickName", null);
        b.accessToken = req.str("accessToken", null);
        b.refreshToken = req.str("refreshToken", null);
        b.expiresDate = req.str("expiresDate", null);
        b.expiresTime = req.str("expiresTime", null);
        b.algorithm = req.str("algorithm", null);
        return b;
    }

    static State.User byOpen(State s, int openType, String openUid) {
        for (State.User u : s.users.values()) {
            State.Bind b = u.binds.get(openType);
            if (b != null && b.openUid.equals(openUid)) {
                return u;
            }
        }
        return null;
    }

    private static Reply fullLogin(Req req) {
        if (!codeOk(req)) {
            return Reply.error(20105, "wrong code");
        }
        State.User u = byPhone(req.state, phoneKey(req));
        if (u == null) {
            return Reply.ok(Views.loginForm(req.state, null, true));
        }
        State.Bind b = bindFrom(req);
        if (b != null) {
            State.User other = byOpen(req.state, b.openType, b.openUid);
            if (other != null && other != u) {
                return Reply.error(20402, "account bound to another user");
            }
            u.binds.put(b.openType, b);
        }
        return Reply.ok(Views.loginForm(req.state, login(req.state, u), false));
    }

    private static Reply complete(Req req) {
        State s = req.state;
        String mobile = req.str("mobile", null);
        State.Bind b = bindFrom(req);
        if (mobile != null && !codeOk(req)) {
            return Reply.error(20403, "wrong account or code");
        }
        if (mobile == null && b == null) {
            return Reply.error(10001, "no phone and no account");
        }
        if (mobile != null && byPhone(s, phoneKey(req)) != null) {
            return Reply.error(20104, "number already registered");
        }
        if (b != null && byOpen(s, b.openType, b.openUid) != null) {
            return Reply.error(20403, "account already registered");
        }
        String nick = req.str("nickName", "").trim();
        if (nick.isEmpty()) {
            return Reply.error(10001, "no nickname");
        }
        if (nickTaken(s, nick, 0)) {
            return Reply.error(30006, "nickname taken");
        }
        State.User u = new State.User();
        u.uid = s.newId();
        u.nickName = nick;
        u.sex = req.integer("sex", 0);
        if (mobile != null) {
            u.countryCode = req.str("countryCode", "86");
            u.mobile = mobile;
        }
        if (b != null) {
            u.binds.put(b.openType, b);
        }
        u.avatar = req.files.containsKey("avatar") ? s.putFile(req.files.get("avatar"), "jpg") : req.str("avatarUrl", null);
        u.clientId = req.str("deviceToken", null);
        setTagList(u, req.str("tags", ""));
        s.users.put(u.uid, u);
        s.addNotice(u.uid, "Welcome", "Welcome, " + u.nickName + "!", null);
        return Reply.ok(Views.loginForm(s, login(s, u), true));
    }

    private static boolean nickTaken(State s, String nick, long except) {
        for (State.User u : s.users.values()) {
            if (u.uid != except && nick.equalsIgnoreCase(u.nickName)) {
                return true;
            }
        }
        return false;
    }

    private static void setTagList(State.User u, String tags) {
        u.tags.clear();
        for (String t : tags.split("[|,]")) {
            if (!t.trim().isEmpty() && !u.tags.contains(t.trim())) {
                u.tags.add(t.trim());
            }
        }
    }

    private static Reply openLogin(Req req) {
        State.Bind b = bindFrom(req);
        if (b == null || b.accessToken == null) {
            return Reply.error(20406, "no access token");
        }
        State.User u = byOpen(req.state, b.openType, b.openUid);
        if (u == null) {
            return Reply.error(20402, "account not registered");
        }
        State.Bind old = u.binds.get(b.openType);
        old.accessToken = b.accessToken;
        old.refreshToken = b.refreshToken;
        old.expiresDate = b.expiresDate;
        old.expiresTime = b.expiresTime;
        return Reply.ok(Views.loginForm(req.state, login(req.state, u), false));
    }

    private static Reply bindPhone(Req req) {
        State.User me = req.me();
        if (!codeOk(req)) {
            return Reply.error(20105, "wrong code");
        }
        State.User owner = byPhone(req.state, phoneKey(req));
        if (owner != null && owner != me) {
            return Reply.error(20104, "number already bound");
        }
        me.countryCode = req.str("countryCode", "86");
        me.mobile = req.str("mobile", null);
        return Reply.ok(Views.loginForm(req.state, me, false));
    }

    private static Reply bindOther(Req req) {
        State.User me = req.me();
        State.Bind b = bindFrom(req);
        if (b == null) {
            return Reply.error(10001, "no account");
        }
        State.User owner = byOpen(req.state, b.openType, b.openUid);
        if (owner != null && owner != me) {
            return Reply.error(20403, "account bound to another user");
        }
        me.binds.put(b.openType, b);
        return Reply.ok(Views.bindForms(me));
    }

    private static Reply removeBind(Req req) {
        State.User me = req.me();
        State.Bind b = me.binds.get(req.integer("openType", -1));
        if (b == null || !b.openUid.equals(req.str("openUid", b.openUid))) {
            return Reply.error(10003, "not bound");
        }
        if (me.mobile == null && me.binds.size() == 1) {
            return Reply.error(10004, "the last way to sign in");
        }
        me.binds.remove(b.openType);
        return Reply.ok(Views.bindForms(me));
    }

    private static Reply deviceUpdate(Req req) {
        State.User me = req.me();
        me.clientId = req.str("clientId", me.clientId);
        boolean first = me.numberId == null;
        if (first) {
            me.numberId = String.valueOf(me.uid);
        }
        return Reply.ok(obj("isTotal", first ? 1 : 0, "numberId", me.numberId));
    }

    // ---- profile ----

    private static Reply allTags(Req req) {
        Set<String> all = new LinkedHashSet<>(BASE_TAGS);
        for (State.User u : req.state.users.values()) {
            all.addAll(u.tags);
        }
        return Reply.ok(all);
    }

    private static Reply setTags(Req req) {
        setTagList(req.me(), req.str("tags", ""));
        return Reply.ok(req.me().tags);
    }

    private static Reply edit(Req req) {
        State.User me = req.me();
        String nick = req.str("nickName", null);
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty()) {
                return Reply.error(10102, "empty nickname");
            }
            if (nickTaken(req.state, nick, me.uid)) {
                return Reply.error(30006, "nickname taken");
            }
            me.nickName = nick;
        }
        if (req.str("sex", null) != null) {
            me.sex = req.integer("sex", me.sex);
        }
        if (req.params.containsKey("signature")) {
            me.signature = req.str("signature", "");
        }
        if (req.files.containsKey("avatar")) {
            me.avatar = req.state.putFile(req.files.get("avatar"), "jpg");
        }
        return Reply.ok(Views.userForm(req.state, me));
    }

    private static Reply banner(Req req) {
        State.User me = req.me();
        if (!req.files.containsKey("banner")) {
            return Reply.error(10001, "no picture");
        }
        me.banner = req.state.putFile(req.files.get("banner"), "jpg");
        return Reply.ok(me.banner);
    }

    private static Reply center(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.User u = s.user(uidOrMe(req));
        if (u == null) {
            return Reply.error(10003, "no such user");
        }
        Map<String, Object> m = Views.subscriber(s, u, me.uid);
        m.put("bgimage", u.banner);
        m.put("followsNum", s.followsOf(u.uid).size());
        m.put("fansNum", s.fansOf(u.uid).size());
        m.put("friendsNum", s.friendsOf(u.uid).size());
        m.put("familiar", s.isFriend(me.uid, u.uid));
        m.put("black", s.isBlack(me.uid, u.uid));
        m.put("notLookOther", State.set(s.notLookOther, me.uid).contains(u.uid));
        m.put("notOtherLook", State.set(s.notOtherLook, me.uid).contains(u.uid));
        m.put("contentsCount", ContentApi.worksOf(s, u.uid, me.uid).size());
        m.put("likeContentsCount", ContentApi.likedBy(s, u.uid, me.uid).size());
        m.put("notifyStatus", me.notify.contains(u.uid) ? 1 : 0);
        m.put("noData", false);
        m.put("videoUrl", u.settings.getOrDefault("videoUrl", ""));
        m.put("videoFaceUrl", u.settings.getOrDefault("videoFaceUrl", ""));
        return Reply.ok(m);
    }

    // ---- follows ----

    private static Reply follow(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.User u = s.user(req.num("uid", 0));
        if (u == null || u == me) {
            return Reply.error(10003, "no such user");
        }
        if (s.isBlack(u.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        if (!s.isFollowing(me.uid, u.uid)) {
            State.map(s.follows, me.uid).put(u.uid, System.currentTimeMillis());
            if (s.isFollowing(u.uid, me.uid)) {
                s.addDynamic(u.uid, me.uid, State.Dynamic.FRIENDS, 0, 0, null, 0);
            }
        }
        return Reply.ok(obj("fansNum", s.fansOf(u.uid).size(), "isFollow", 1));
    }

    private static Reply unfollow(Req req) {
        State.User me = req.me();
        long uid = req.num("uid", 0);
        State.map(req.state.follows, me.uid).remove(uid);
        return Reply.ok(obj("fansNum", req.state.fansOf(uid).size(), "isFollow", 0));
    }

    /** The uid a list or profile is asked for; the app sends 0 for the signed-in user (friends tab, its full friend fetch, Me tab). */
    static long uidOrMe(Req req) {
        long uid = req.num("uid", 0);
        return uid > 0 ? uid : req.me().uid;
    }

    /** FollowFansForm: isFollow (the viewer follows them), isNew, user (FansForm). */
    private static Reply followList(Req req, List<Long> uids, boolean fans) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        Collections.reverse(uids);
        for (Long uid : uids) {
            State.User u = s.user(uid);
            if (u == null) {
                continue;
            }
            long since = fans ? State.map(s.follows, uid).getOrDefault(me.uid, 0L) : 0L;
            out.add(obj("isFollow", s.isFollowing(me.uid, uid) ? 1 : 0, "isNew", since > me.lastFansRead ? 1 : 0,
                    "user", Views.subscriber(s, u, me.uid)));
        }
        if (fans && uidOrMe(req) == me.uid) {
            me.lastFansRead = System.currentTimeMillis();
        }
        return Reply.page(req, out);
    }

    // ---- friends ----

    /** FamiliarForm: user, source, status (0 asks me, 1 friends, 3 may be added, 4 I asked), friendNum, isNew. */
    private static Map<String, Object> familiar(State s, long uid, long viewer, int source, int status, boolean isNew) {
        return obj("user", Views.subscriber(s, uid, viewer), "source", source, "status", status,
                "friendNum", s.friendsOf(uid).size(), "isNew", isNew ? 1 : 0);
    }

    private static Reply friendsList(Req req) {
        State s = req.state;
        State.User me = req.me();
        long uid = uidOrMe(req);
        List<Object> out = new ArrayList<>();
        for (Long f : s.friendsOf(uid)) {
            if (s.user(f) != null) {
                out.add(familiar(s, f, me.uid, 2, 1, false));
            }
        }
        return Reply.page(req, out);
    }

    private static State.FriendRequest request(State s, long from, long to) {
        for (State.FriendRequest r : s.friendRequests) {
            if (r.from == from && r.to == to) {
                return r;
            }
        }
        return null;
    }

    private static Reply newFriends(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        Set<Long> listed = new LinkedHashSet<>();
        for (int i = s.friendRequests.size() - 1; i >= 0; i--) {
            State.FriendRequest r = s.friendRequests.get(i);
            if (r.to == me.uid && listed.add(r.from)) {
                out.add(familiar(s, r.from, me.uid, 2, 0, !r.seen));
                r.seen = true;
            }
        }
        for (State.User u : s.users.values()) {
            if (u != me && u.mobile != null && me.phoneBook.contains(u.mobile) && !s.isFriend(me.uid, u.uid)
                    && listed.add(u.uid)) {
                out.add(familiar(s, u.uid, me.uid, 0, request(s, me.uid, u.uid) != null ? 4 : 3, false));
            }
        }
        return Reply.page(req, out);
    }

    private static void makeFriends(State s, long a, long b) {
        long now = System.currentTimeMillis();
        State.map(s.friends, a).put(b, now);
        State.map(s.friends, b).put(a, now);
        s.friendRequests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
    }

    private static Reply sendRequest(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.User u = s.user(req.num("fid", 0));
        if (u == null || u == me) {
            return Reply.error(10003, "no such user");
        }
        if (s.isBlack(u.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        if (s.isFriend(me.uid, u.uid)) {
            return Reply.error(20504, "already friends");
        }
        if (request(s, u.uid, me.uid) != null) {
            makeFriends(s, me.uid, u.uid);
            return Reply.ok(obj("relation", 1));
        }
        if (request(s, me.uid, u.uid) == null) {
            State.FriendRequest r = new State.FriendRequest();
            r.from = me.uid;
            r.to = u.uid;
            s.friendRequests.add(r);
        }
        return Reply.ok(obj("relation", -1));
    }

    private static Reply accept(Req req) {
        State s = req.state;
        State.User me = req.me();
        long fid = req.num("fid", 0);
        if (s.isFriend(me.uid, fid)) {
            return Reply.error(20504, "already friends");
        }
        if (request(s, fid, me.uid) == null) {
            return Reply.error(10003, "no such request");
        }
        makeFriends(s, me.uid, fid);
        return Reply.ok(obj("relation", 1));
    }

    private static Reply deleteRequest(Req req) {
        State.User me = req.me();
        long fid = req.num("fid", 0);
        req.state.friendRequests.removeIf(r -> (r.from == fid && r.to == me.uid) || (r.from == me.uid && r.to == fid));
        return Reply.ok();
    }

    private static Reply deleteFriend(Req req) {
        State s = req.state;
        State.User me = req.me();
        long fid = req.num("fid", 0);
        if (!s.isFriend(me.uid, fid)) {
            return Reply.error(10003, "not friends");
        }
        State.map(s.friends, me.uid).remove(fid);
        State.map(s.friends, fid).remove(me.uid);
        return Reply.ok();
    }

    /** SyncFriendsModel: friends added and removed since the client last said ok. */
    private static Reply syncNew(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> add = new ArrayList<>();
        List<Object> update = new ArrayList<>();
        List<Object> nums = new ArrayList<>();
        List<String> del = new ArrayList<>();
        for (Long f : s.friendsOf(me.uid)) {
            if (me.syncedFriends.contains(f)) {
                update.add(Views.subscriber(s, f, me.uid));
            } else {
                add.add(familiar(s, f, me.uid, 2, 1, true));
            }
            nums.add(obj("uid", f, "friendNum", s.friendsOf(f).size()));
        }
        for (Long f : me.syncedFriends) {
            if (!s.isFriend(me.uid, f)) {
                del.add(String.valueOf(f));
            }
        }
        return Reply.ok(obj("add", add, "update", update, "del", del, "friendNums", nums));
    }

    private static Reply syncOk(Req req) {
        State s = req.state;
        State.User me = req.me();
        for (String id : req.str("uids", "").split("[,|]")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            long uid = Long.parseLong(id.trim());
            if (s.isFriend(me.uid, uid)) {
                me.syncedFriends.add(uid);
            } else {
                me.syncedFriends.remove(uid);
            }
        }
        return Reply.ok();
    }

    private static Reply phoneBooks(Req req) {
        State.User me = req.me();
        for (String n : numbers(req.str("delPhoneBooks", ""))) {
            me.phoneBook.remove(n);
        }
        me.phoneBook.addAll(numbers(req.str("phoneBooks", "")));
        int matched = 0;
        for (State.User u : req.state.users.values()) {
            if (u != me && u.mobile != null && me.phoneBook.contains(u.mobile)) {
                matched++;
            }
        }
        return Reply.ok(obj("total", me.phoneBook.size(), "matched", matched));
    }

    /** Phone numbers out of whatever list the client sends (JSON, commas, bars). */
    private static List<String> numbers(String raw) {
        List<String> out = new ArrayList<>();
        for (String part : raw.split("[^0-9+]+")) {
            String n = part.replaceAll("^\\+?86", "");
            if (n.length() >= 5) {
                out.add(n);
            }
        }
        return out;
    }

    /** Friends of friends and contacts that are neither friends nor followed yet. */
    static List<State.User> recommended(State s, State.User me) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : s.users.values()) {
            if (u == me || s.isFriend(me.uid, u.uid) || s.isFollowing(me.uid, u.uid) || s.isBlack(me.uid, u.uid)) {
                continue;
            }
            if (s.relation(me.uid, u.uid) == 2 || (u.mobile != null && me.phoneBook.contains(u.mobile))) {
                out.add(u);
            }
        }
        return out;
    }

    private static Reply searchRecommend(Req req) {
        List<Object> out = new ArrayList<>();
        for (State.User u : recommended(req.state, req.me())) {
            out.add(Views.simpleUser(req.state, u, req.me().uid));
        }
        return Reply.ok(out);
    }

    private static Reply searchUser(Req req) {
        State s = req.state;
        State.User me = req.me();
        String name = req.str("name", "").toLowerCase();
        List<Object> out = new ArrayList<>();
        for (State.User u : s.users.values()) {
            String memo = s.memo(me.uid, u.uid);
            if (!name.isEmpty() && !s.isBlack(u.uid, me.uid) && (u.nickName.toLowerCase().contains(name)
                    || (memo != null && memo.toLowerCase().contains(name)) || name.equals(u.mobile))) {
                out.add(Views.subscriber(s, u, me.uid));
            }
        }
        return Reply.page(req, out);
    }

    /** OpenFriendListFrom: users who bound an account of the given kind (Match); the rest is not known here. */
    private static Reply openFriends(Req req) {
        State s = req.state;
        State.User me = req.me();
        int openType = req.integer("openType", -1);
        String name = req.str("name", "").toLowerCase();
        List<Object> match = new ArrayList<>();
        for (State.User u : s.users.values()) {
            State.Bind b = u.binds.get(openType);
            if (u != me && b != null && (name.isEmpty() || u.nickName.toLowerCase().contains(name)
                    || (b.openNickName != null && b.openNickName.toLowerCase().contains(name)))) {
                Map<String, Object> m = Views.subscriber(s, u, me.uid);
                m.put("screenName", b.openNickName);
                m.put("openUid", b.openUid);
                m.put("friendType", openType);
                match.add(m);
            }
        }
        return Reply.ok(obj("Match", match, "noMatch", new ArrayList<Object>()));
    }

    private static Reply openFriendsSync(Req req) {
        State s = req.state;
        State.User me = req.me();
        int openType = req.integer("openType", -1);
        List<Object> out = new ArrayList<>();
        for (State.User u : s.users.values()) {
            State.Bind b = u.binds.get(openType);
            if (u != me && b != null) {
                out.add(obj("id", u.uid, "uid", me.uid, "openType", openType, "openUserId", b.openUid,
                        "openNickName", b.openNickName, "openUserName", b.openNickName, "avatarUrl", u.avatar,
                        "isMatched", 1, "matchedUid", u.uid));
            }
        }
        return Reply.ok(out);
    }

    // ---- blacklist and limits ----

    /** type 1: blacklist, 2: those who may not see my works, 3: those whose works I don't see. */
    private static Reply abnormal(Req req) {
        State s = req.state;
        State.User me = req.me();
        int type = req.integer("type", 1);
        Map<Long, Set<Long>> which = type == 2 ? s.notOtherLook : type == 3 ? s.notLookOther : s.black;
        List<Object> out = new ArrayList<>();
        for (Long uid : State.set(which, me.uid)) {
            if (s.user(uid) != null) {
                out.add(Views.subscriber(s, uid, me.uid));
            }
        }
        return Reply.page(req, out);
    }

    private static Reply limit(Req req, Map<Long, Set<Long>> which, String flag) {
        State s = req.state;
        State.User me = req.me();
        long uid = req.num("uid", 0);
        if (s.user(uid) == null || uid == me.uid) {
            return Reply.error(10003, "no such user");
        }
        if (req.integer(flag, 0) == 1) {
            State.set(which, me.uid).add(uid);
            if (which == s.black) {
                State.map(s.follows, uid).remove(me.uid);
                State.map(s.friends, uid).remove(me.uid);
                State.map(s.friends, me.uid).remove(uid);
            }
        } else {
            State.set(which, me.uid).remove(uid);
        }
        return Reply.ok();
    }

    private static Reply memo(Req req) {
        State s = req.state;
        State.User me = req.me();
        long uid = req.num("uid", 0);
        String memo = req.str("memo", "");
        Map<Long, String> m = s.memos.get(me.uid);
        if (m == null) {
            m = new java.util.HashMap<>();
            s.memos.put(me.uid, m);
        }
        if (memo.isEmpty()) {
            m.remove(uid);
        } else {
            m.put(uid, memo);
        }
        return Reply.ok(memo);
    }

    // ---- settings ----

    private static Reply settings(Req req, String... keys) {
        State.User me = req.me();
        for (String k : keys) {
            String v = req.str(k, null);
            if (v != null) {
                me.settings.put(k, v);
            }
        }
        return Reply.ok();
    }

    /** SettingModel. */
    private static Reply getSettings(Req req) {
        State.User me = req.me();
        return Reply.ok(obj("atMessage", me.setting("atMessage", 1), "likeMessage", me.setting("likeMessage", 1),
                "commentMessage", me.setting("commentMessage", 1), "message", me.setting("message", 1),
                "forwardMessage", me.setting("forwardMessage", 1), "newFriend", me.setting("newFriend", 1),
                "newContent", me.setting("newContent", 1), "isDndst", me.setting("isDndst", 0),
                "startTime", me.settings.getOrDefault("startTime", "23:00"),
                "endTime", me.settings.getOrDefault("endTime", "08:00"),
                "timeZone", me.settings.getOrDefault("timeZone", "GMT+08:00"),
                "share", me.setting("share", 1), "isFriendOnly", me.setting("isFriendOnly", 0),
                "isOnlyFriend", me.setting("isOnlyFriend", 0)));
    }

    // ---- nearby ----

    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Users with a known place, nearest first, after the caller's place is recorded. */
    static List<State.User> near(Req req, State.User me) {
        State s = req.state;
        double lon = req.dbl("longitude", me.longitude);
        double lat = req.dbl("latitude", me.latitude);
        if (req.str("longitude", null) != null) {
            me.longitude = lon;
            me.latitude = lat;
            me.located = true;
        }
        int sex = req.integer("sex", -1);
        List<State.User> out = new ArrayList<>();
        Set<Long> hidden = State.set(s.hiddenNear, me.uid);
        for (State.User u : s.users.values()) {
            if (u != me && u.located && !hidden.contains(u.uid) && !s.isBlack(u.uid, me.uid)
                    && (sex < 0 || u.sex == sex)) {
                out.add(u);
            }
        }
        out.sort((a, b) -> Double.compare(distance(lon, lat, a.longitude, a.latitude),
                distance(lon, lat, b.longitude, b.latitude)));
        return out;
    }

    /** NearUserForm: how many are near and the nearest one. */
    private static Reply nearNew(Req req) {
        State.User me = req.me();
        List<State.User> near = near(req, me);
        return Reply.ok(obj("count", near.size(), "user", near.isEmpty() ? null : Views.simpleUser(req.state, near.get(0), me.uid)));
    }

    /** NearSubstanceForm: subscriber, contents, time, distance (metres). */
    private static Reply nearSubscriber(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (State.User u : near(req, me)) {
            List<Object> works = new ArrayList<>();
            for (State.Content c : ContentApi.worksOf(s, u.uid, me.uid)) {
                works.add(Views.substance(s, c, me.uid));
            }
            out.add(obj("subscriber", Views.subscriber(s, u, me.uid), "contents", works, "time", u.createTime,
                    "distance", (int) distance(me.longitude, me.latitude, u.longitude, u.latitude)));
        }
        return Reply.page(req, out);
    }

    /** NearByHomeForm: a nearby user's newest work for the home page. */
    private static Reply nearHome(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (State.User u : near(req, me)) {
            List<State.Content> works = ContentApi.worksOf(s, u.uid, me.uid);
            if (!works.isEmpty()) {
                State.Content c = works.get(0);
                out.add(obj("user", Views.subscriber(s, u, me.uid), "content", Views.substance(s, c, me.uid)));
            }
        }
        return Reply.ok(out);
    }
}
