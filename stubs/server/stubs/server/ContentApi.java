package stubs.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Views.obj;

/**
 * Works: feeds, detail, delete, report, share, like, play, comments, @, like lists, topics,
 * search, funny users and works, and the upload base (meta, parts joined, complete, user video).
 */
final class ContentApi {

    /** The upload client sends parts of at most this many bytes. */
    static final long PART = 100 * 1024L;
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");

    private ContentApi() {
    }

    static void register(Map<String, StubServer.Route> r) {
        r.put("/home/page/v3", ContentApi::home);
        r.put("/home/page", ContentApi::oldHome);
        r.put("/funny/index/v33", ContentApi::funnyHome);
        r.put("/hot/banner", ContentApi::banners);
        r.put("/loading/pic", ContentApi::splash);
        r.put("/substance/detail", ContentApi::detail);
        r.put("/content/delete", ContentApi::delete);
        r.put("/content/report", ContentApi::report);
        r.put("/content/share", ContentApi::share);
        r.put("/opt/like/only", ContentApi::like);
        r.put("/opt/forward", ContentApi::forward);
        r.put("/opt/play", req -> {
            State.Content c = visible(req);
            if (c == null) {
                return Reply.error(30001, "no such work");
            }
            c.plays++;
            return Reply.ok(c.plays);
        });
        r.put("/comment/add", ContentApi::addComment);
        r.put("/comment/delete", ContentApi::deleteComment);
        r.put("/comment/relation/list", ContentApi::comments);
        r.put("/content/at", ContentApi::at);
        r.put("/load/danmu", ContentApi::danmu);
        r.put("/like/relation/users/v3", ContentApi::likeUsers);
        r.put("/subscriber/create", req -> userWorks(req, false));
        r.put("/subscriber/like", req -> userWorks(req, true));
        r.put("/recommend/degree/2", ContentApi::recommendDegree);
        r.put("/topic/content/latest", req -> topicWorks(req, false));
        r.put("/topic/content/top", req -> topicWorks(req, true));
        r.put("/topic/info", ContentApi::topicInfo);
        r.put("/topic/recommend", ContentApi::topicRecommend);
        r.put("/find/topic/hot", ContentApi::topicHot);
        r.put("/dot/notify/topic", req -> {
            List<State.Topic> hot = hotTopics(req.state);
            return Reply.ok(obj("href", hot.isEmpty() ? null : "qupai://topic_list?tid=" + hot.get(0).id));
        });
        r.put("/search/content", ContentApi::searchContent);
        r.put("/funny/list", req -> funnyUsers(req, false));
        r.put("/funny/followers", req -> funnyUsers(req, true));
        r.put("/funny/fans", req -> funnyFans(req, ""));
        r.put("/funny/fans/search", req -> funnyFans(req, req.str("key", "")));
        r.put("/funny/tips/new", ContentApi::funnyTips);
        r.put("/funny/contents", ContentApi::funnyContents);
        r.put("/content/meta/upload", ContentApi::uploadMeta);
        r.put("/content/part/upload", ContentApi::uploadPart);
        r.put("/content/upload/complete", ContentApi::uploadComplete);
        r.put("/user/upload", ContentApi::userVideo);
        r.put("/user/video/delete", req -> {
            State.User me = req.me();
            me.settings.remove("videoUrl");
            me.settings.remove("videoFaceUrl");
            return Reply.ok();
        });
    }

    // ---- queries used elsewhere ----

    private static final Comparator<State.Content> NEWEST_FIRST =
            Comparator.comparingLong((State.Content c) -> c.uploadTime).thenComparingLong(c -> c.cid).reversed();

    static List<State.Content> newestFirst(List<State.Content> list) {
        list.sort(NEWEST_FIRST);
        return list;
    }

    /** The works of {@code uid} that the viewer may see, newest first. */
    static List<State.Content> worksOf(State s, long uid, long viewer) {
        List<State.Content> out = new ArrayList<>();
        for (State.Content c : s.contents.values()) {
            if (c.uid == uid && s.canSee(viewer, c)) {
                out.add(c);
            }
        }
        return newestFirst(out);
    }

    static List<State.Content> likedBy(State s, long uid, long viewer) {
        List<State.Content> out = new ArrayList<>();
        for (State.Content c : s.contents.values()) {
            if (c.likes.containsKey(uid) && s.canSee(viewer, c)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((State.Content c) -> c.likeTimes.get(uid)).reversed());
        return out;
    }

    static List<State.Comment> commentsOf(State s, long cid) {
        List<State.Comment> out = new ArrayList<>();
        for (State.Comment c : s.comments.values()) {
            if (c.cid == cid) {
                out.add(c);
            }
        }
        return out;
    }

    /** The home feed: the user's own works and those of the people they follow, newest first. */
    static List<State.Content> feed(State s, State.User me) {
        Set<Long> hidden = State.set(s.notLookOther, me.uid);
        List<State.Content> out = new ArrayList<>();
        for (State.Content c : s.contents.values()) {
            if ((c.uid == me.uid || s.isFollowing(me.uid, c.uid)) && !hidden.contains(c.uid) && s.canSee(me.uid, c)) {
                out.add(c);
            }
        }
        return newestFirst(out);
    }

    private static State.Content visible(Req req) {
        State.Content c = req.state.contents.get(req.num("cid", 0));
        return c != null && req.state.canSee(req.me().uid, c) ? c : null;
    }

    // ---- feeds ----

    /**
     * HomeNewForm (HomeForm): IndexForm rows of type 0 after the work whose cid is {@code cursor} (from the first
     * with none or 0), so works published meanwhile do not shift the next page; the next cursor (the cid of this
     * page's last row, -1 past the last), the nearest user.
     */
    private static Reply feedForm(Req req, List<State.Content> works) {
        State s = req.state;
        State.User me = req.me();
        long cursor = req.num("cursor", 0);
        State.Content last = s.contents.get(cursor);
        // -1 is past the last page (the app asks once more with it): an empty last page
        int from = cursor < 0 ? works.size() : 0;
        while (last != null && from < works.size() && NEWEST_FIRST.compare(works.get(from), last) <= 0) {
            from++;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = from; i < works.size() && rows.size() < Reply.PAGE_SIZE; i++) {
            rows.add(obj("type", 0, "data", Views.substance(s, works.get(i), me.uid)));
        }
        if (cursor == 0) {
            me.lastHomeRead = System.currentTimeMillis();
        }
        List<State.User> near = AccountApi.near(req, me);
        Reply r = Reply.ok(obj("success", true, "unlock", req.integer("isUnlock", 0) == 1, "hideCount", 0,
                "list", rows, "hasFollows", !s.followsOf(me.uid).isEmpty(),
                // -1: no more pages (the home feed asks on while either cursor is open); no nearby feed is served
                "cursor", from + rows.size() < works.size() ? works.get(from + rows.size() - 1).cid : -1, "nearCursor", -1,
                "nearUser", near.isEmpty() ? null : Views.subscriber(s, near.get(0), me.uid)));
        r.total = works.size();
        return r;
    }

    private static Reply home(Req req) {
        return feedForm(req, feed(req.state, req.me()));
    }

    /** HomeForm of the older screens: list holds SubstanceForms. */
    private static Reply oldHome(Req req) {
        State.User me = req.me();
        List<Object> list = new ArrayList<>();
        for (State.Content c : feed(req.state, me)) {
            list.add(Views.substance(req.state, c, me.uid));
        }
        me.lastHomeRead = System.currentTimeMillis();
        return Reply.ok(obj("list", list, "unlock", req.integer("isUnlock", 0) == 1, "hideCount", 0));
    }

    private static Reply funnyHome(Req req) {
        List<State.Content> works = new ArrayList<>();
        for (State.User u : talents(req.state)) {
            works.addAll(worksOf(req.state, u.uid, req.me().uid));
        }
        return feedForm(req, newestFirst(works));
    }

    /** All works the viewer may see, most liked first. */
    private static List<State.Content> popular(State s, long viewer) {
        List<State.Content> out = new ArrayList<>();
        for (State.Content c : s.contents.values()) {
            if (s.canSee(viewer, c)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt((State.Content c) -> c.likes.size() + c.plays).reversed());
        return out;
    }

    /** BannerForm: the most popular works. */
    private static Reply banners(Req req) {
        List<Object> out = new ArrayList<>();
        for (State.Content c : popular(req.state, req.me().uid)) {
            if (out.size() == 3) {
                break;
            }
            out.add(obj("id", c.cid, "imgUrl", c.thumbnailsUrl, "innerUrl", "qupai://content/detail?cid=" + c.cid,
                    "jumpUrl", c.videoUrl, "bannerType", "content"));
        }
        return Reply.ok(out);
    }

    /** LoadPicForm: the newest public work's picture is the splash picture; its cid is the version. */
    private static Reply splash(Req req) {
        State.Content newest = null;
        for (State.Content c : req.state.contents.values()) {
            if (c.complete && !c.deleted && c.isPrivate == 0 && (newest == null || c.uploadTime > newest.uploadTime)) {
                newest = c;
            }
        }
        // No public work yet: no splash picture to offer.
        return newest == null ? Reply.ok()
                : Reply.ok(obj("version", newest.cid, "url", newest.thumbnailsUrl));
    }

    // ---- one work ----

    private static Reply detail(Req req) {
        State.Content c = visible(req);
        return c == null ? Reply.error(30001, "no such work") : Reply.ok(Views.substance(req.state, c, req.me().uid));
    }

    private static Reply delete(Req req) {
        State.Content c = req.state.contents.get(req.num("cid", 0));
        if (c == null || c.deleted) {
            return Reply.error(30001, "no such work");
        }
        if (c.uid != req.me().uid) {
            return Reply.error(10003, "not your work");
        }
        c.deleted = true;
        return Reply.ok();
    }

    private static Reply report(Req req) {
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        c.reporters.add(req.me().uid);
        if (c.reporters.size() >= 3) {
            c.deleted = true;
            req.state.addNotice(c.uid, "Work removed", "A work of yours was removed after reports.", null);
        }
        return Reply.ok();
    }

    private static Reply share(Req req) {
        if (req.integer("type", 0) == 1 && req.num("cid", 0) < 0) {
            // an invitation (type 1, cid -1) names no work: its text goes out as the user wrote it
            req.me();
            return Reply.ok(obj("shareText", req.str("memo", "")));
        }
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        c.shares++;
        return Reply.ok(obj("shareUrl", StubServer.baseUrl() + "/share/" + c.cid, "shareText", c.description));
    }

    private static Reply like(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        if (s.isBlack(c.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        int type = req.integer("likeType", 1);
        if (type == 0) {
            c.likes.remove(me.uid);
            c.likeTimes.remove(me.uid);
        } else {
            if (!c.likes.containsKey(me.uid)) {
                s.addDynamic(c.uid, me.uid, State.Dynamic.LIKE, c.cid, 0, null, type);
            }
            c.likes.put(me.uid, type);
            c.likeTimes.put(me.uid, System.currentTimeMillis());
        }
        return Reply.ok(obj("likeNum", c.likes.size(), "likeType", type));
    }

    private static Reply forward(Req req) {
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        if (c.forwards.add(me.uid)) {
            req.state.addDynamic(c.uid, me.uid, State.Dynamic.FORWARD, c.cid, 0, null, 0);
        }
        return Reply.ok(c.forwards.size());
    }

    // ---- comments ----

    private static Reply addComment(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        if (s.isBlack(c.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        String text = req.str("commentText", "").trim();
        if (text.isEmpty()) {
            return Reply.error(10001, "empty comment");
        }
        State.Comment cm = new State.Comment();
        cm.id = s.newId();
        cm.cid = c.cid;
        cm.uid = me.uid;
        cm.text = text;
        cm.parentId = req.num("parentId", 0);
        cm.rootId = req.num("rootId", 0);
        cm.replyUid = req.num("replyUid", 0);
        State.Comment parent = s.comments.get(cm.parentId);
        if (cm.parentId != 0 && (parent == null || parent.cid != c.cid)) {
            return Reply.error(30001, "no such comment");
        }
        if (parent != null && cm.rootId == 0) {
            cm.rootId = parent.rootId == 0 ? parent.id : parent.rootId;
        }
        if (parent != null && cm.replyUid == 0) {
            cm.replyUid = parent.uid;
        }
        s.comments.put(cm.id, cm);
        s.addDynamic(c.uid, me.uid, State.Dynamic.COMMENT, c.cid, cm.id, text, 0);
        if (cm.replyUid != 0 && cm.replyUid != c.uid) {
            s.addDynamic(cm.replyUid, me.uid, State.Dynamic.COMMENT, c.cid, cm.id, text, 0);
        }
        for (State.User u : mentioned(s, text)) {
            s.addDynamic(u.uid, me.uid, State.Dynamic.AT, c.cid, cm.id, text, 0);
        }
        return Reply.ok(cm.id);
    }

    /** Users named as {@code @nick} in a text. */
    private static List<State.User> mentioned(State s, String text) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : s.users.values()) {
            if (text.contains("@" + u.nickName)) {
                out.add(u);
            }
        }
        return out;
    }

    private static Reply deleteComment(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Comment cm = s.comments.get(req.num("id", 0));
        if (cm == null) {
            return Reply.error(30001, "no such comment");
        }
        State.Content c = s.contents.get(cm.cid);
        if (cm.uid != me.uid && (c == null || c.uid != me.uid)) {
            return Reply.error(10003, "not yours");
        }
        s.comments.values().removeIf(x -> x.id == cm.id || x.rootId == cm.id);
        return Reply.ok(cm.id);
    }

    /** CommentForm list: first comments newest first, each with its replies (oldest first). */
    private static Reply comments(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        List<State.Comment> all = commentsOf(s, c.cid);
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            State.Comment root = all.get(i);
            if (root.rootId != 0) {
                continue;
            }
            Map<String, Object> m = Views.comment(s, root, me.uid);
            List<Object> replies = new ArrayList<>();
            for (State.Comment r : all) {
                if (r.rootId == root.id) {
                    replies.add(Views.comment(s, r, me.uid));
                }
            }
            m.put("replyComments", replies);
            out.add(m);
        }
        return Reply.page(req, out);
    }

    /** Tells the named users (uids, commas) of a work; answers the number told. */
    private static Reply at(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        long told = 0;
        for (String id : req.str("atDuanquUsers", "").split("[^0-9]+")) {
            if (!id.isEmpty() && s.user(Long.parseLong(id)) != null) {
                s.addDynamic(Long.parseLong(id), me.uid, State.Dynamic.AT, c.cid, 0, req.str("atComment", ""), 0);
                told++;
            }
        }
        return Reply.ok(told);
    }

    /** Comments as flying text: {data: [TanMuBean], cursor}. */
    private static Reply danmu(Req req) {
        State s = req.state;
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        List<State.Comment> all = commentsOf(s, c.cid);
        int cursor = Math.max(0, req.integer("cursor", 0));
        List<Object> out = new ArrayList<>();
        for (int i = cursor; i < all.size() && out.size() < Reply.PAGE_SIZE; i++) {
            State.Comment cm = all.get(i);
            State.User reply = s.user(cm.replyUid);
            out.add(obj("uid", cm.uid, "nickName", s.user(cm.uid).nickName, "recNickName", reply == null ? null : reply.nickName,
                    "text", cm.text, "action", cm.replyUid == 0 ? 0 : 1, "commentId", cm.id));
        }
        return Reply.ok(obj("data", out, "cursor", cursor + out.size()));
    }

    /** LikeListSubForm: {data: [{subscriber, likeType}], cursor}. */
    private static Reply likeUsers(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = visible(req);
        if (c == null) {
            return Reply.error(30001, "no such work");
        }
        List<Map.Entry<Long, Integer>> likes = new ArrayList<>(c.likes.entrySet());
        int cursor = Math.max(0, req.integer("cursor", 0));
        List<Object> out = new ArrayList<>();
        for (int i = cursor; i < likes.size() && out.size() < Reply.PAGE_SIZE; i++) {
            out.add(obj("subscriber", Views.subscriber(s, likes.get(i).getKey(), me.uid), "likeType", likes.get(i).getValue()));
        }
        return Reply.ok(obj("data", out, "cursor", cursor + out.size()));
    }

    private static Reply userWorks(Req req, boolean liked) {
        State s = req.state;
        State.User me = req.me();
        State.User u = s.user(AccountApi.uidOrMe(req));
        if (u == null) {
            return Reply.error(20502, "no such user");
        }
        if (s.isBlack(u.uid, me.uid)) {
            return Reply.error(10005, "blocked");
        }
        if (u != me && u.setting("isFriendOnly", 0) == 1 && !s.isFriend(me.uid, u.uid)) {
            return Reply.error(20407, "friends only");
        }
        List<Object> out = new ArrayList<>();
        for (State.Content c : liked ? likedBy(s, u.uid, me.uid) : worksOf(s, u.uid, me.uid)) {
            out.add(Views.substance(s, c, me.uid));
        }
        return Reply.page(req, out);
    }

    /** IndexForm of type 4: a work of a friend's friend to follow, other than the one passed over. */
    private static Reply recommendDegree(Req req) {
        State s = req.state;
        State.User me = req.me();
        long skip = req.num("fid", 0);
        for (State.User u : AccountApi.recommended(s, me)) {
            List<State.Content> works = worksOf(s, u.uid, me.uid);
            if (u.uid != skip && !works.isEmpty()) {
                Map<String, Object> sub = Views.substance(s, works.get(0), me.uid);
                sub.put("button", obj("type", 8, "text", "Follow", "mark", "friend of a friend",
                        "url", "qupai://user?uid=" + u.uid));
                return Reply.ok(obj("type", 4, "data", sub));
            }
        }
        return Reply.ok();
    }

    // ---- topics ----

    static Set<String> topicNames(String text) {
        Set<String> out = new LinkedHashSet<>();
        Matcher m = TOPIC.matcher(text == null ? "" : text);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    static State.Topic topic(State s, String name, long uid) {
        for (State.Topic t : s.topics.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        State.Topic t = new State.Topic();
        t.id = s.newId();
        t.name = name;
        t.uid = uid;
        s.topics.put(t.id, t);
        return t;
    }

    static List<State.Content> topicContents(State s, State.Topic t, long viewer) {
        List<State.Content> out = new ArrayList<>();
        for (State.Content c : s.contents.values()) {
            if (s.canSee(viewer, c) && (topicNames(c.description).contains(t.name) || topicNames(c.tags).contains(t.name))) {
                out.add(c);
            }
        }
        return newestFirst(out);
    }

    static List<State.Topic> hotTopics(State s) {
        List<State.Topic> out = new ArrayList<>(s.topics.values());
        out.sort(Comparator.comparingInt((State.Topic t) -> topicContents(s, t, -1).size()).reversed());
        return out;
    }

    private static State.Topic findTopic(Req req) {
        State.Topic t = req.state.topics.get(req.num("tid", 0));
        if (t == null && req.str("topic", null) != null) {
            for (State.Topic x : req.state.topics.values()) {
                if (x.name.equals(req.str("topic", "").replace("#", ""))) {
                    t = x;
                }
            }
        }
        return t;
    }

    /** TopicModel: {data: [SubstanceForm], cursor}, newest or most liked first. */
    private static Reply topicWorks(Req req, boolean top) {
        State s = req.state;
        State.User me = req.me();
        State.Topic t = findTopic(req);
        if (t == null) {
            return Reply.error(30001, "no such topic");
        }
        List<State.Content> works = topicContents(s, t, me.uid);
        if (top) {
            works.sort(Comparator.comparingInt((State.Content c) -> c.likes.size()).reversed());
        }
        int cursor = Math.max(0, req.integer("cursor", 0));
        List<Object> out = new ArrayList<>();
        for (int i = cursor; i < works.size() && out.size() < Reply.PAGE_SIZE; i++) {
            out.add(Views.substance(s, works.get(i), me.uid));
        }
        return Reply.ok(obj("data", out, "cursor", cursor + out.size()));
    }

    /** TopicInfo. */
    private static Reply topicInfo(Req req) {
        State s = req.state;
        State.Topic t = findTopic(req);
        if (t == null) {
            return Reply.error(30001, "no such topic");
        }
        State.User u = s.user(t.uid);
        List<State.Topic> hot = hotTopics(s);
        return Reply.ok(obj("id", t.id, "topic", t.name, "description", t.description, "uid", t.uid,
                "nickName", u == null ? null : u.nickName, "avatar", u == null ? null : u.avatar,
                "gender", u == null ? 0 : u.sex, "hotData", hot.indexOf(t) >= 0 && hot.indexOf(t) < 3,
                "contentCount", topicContents(s, t, req.me().uid).size()));
    }

    /** TopicRecommendForm: topics to put in a new work, the caller's own first. */
    private static Reply topicRecommend(Req req) {
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (State.Content c : worksOf(req.state, me.uid, me.uid)) {
            seen.addAll(topicNames(c.description));
        }
        for (State.Topic t : hotTopics(req.state)) {
            seen.add(t.name);
        }
        for (String name : seen) {
            out.add(obj("topic", name));
        }
        return Reply.ok(out);
    }

    /** FindTopicHotForm: id, name, img, link. */
    private static Reply topicHot(Req req) {
        List<Object> out = new ArrayList<>();
        for (State.Topic t : hotTopics(req.state)) {
            List<State.Content> works = topicContents(req.state, t, req.me().uid);
            out.add(obj("id", t.id, "name", t.name, "img", works.isEmpty() ? null : works.get(0).thumbnailsUrl,
                    "link", "qupai://topic_list?tid=" + t.id));
        }
        return Reply.ok(out);
    }

    /** SearchContentForm: works whose text holds the key. */
    private static Reply searchContent(Req req) {
        State s = req.state;
        State.User me = req.me();
        String key = req.str("key", "").toLowerCase().replace("#", "");
        List<Object> out = new ArrayList<>();
        if (!key.isEmpty()) {
            for (State.Content c : popular(s, me.uid)) {
                if (c.description.toLowerCase().contains(key) || (c.tags != null && c.tags.toLowerCase().contains(key))) {
                    Map<String, Object> m = Views.substance(s, c, me.uid);
                    m.put("key", key);
                    out.add(m);
                }
            }
        }
        return Reply.page(req, out);
    }

    // ---- funny users ----

    /** Users with the most fans among those who have works. */
    static List<State.User> talents(State s) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : s.users.values()) {
            if (Views.isTalent(s, u)) {
                out.add(u);
            }
        }
        out.sort(Comparator.comparingInt((State.User u) -> s.fansOf(u.uid).size()).reversed());
        return out;
    }

    /** FunnyUserForm: user, followed, fansNum, content (the newest work). */
    private static Reply funnyUsers(Req req, boolean followedOnly) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (State.User u : talents(s)) {
            if (u == me || (followedOnly && !s.isFollowing(me.uid, u.uid))) {
                continue;
            }
            List<State.Content> works = worksOf(s, u.uid, me.uid);
            out.add(obj("user", Views.simpleUser(s, u, me.uid), "followed", s.isFollowing(me.uid, u.uid),
                    "fansNum", s.fansOf(u.uid).size(), "content", works.isEmpty() ? null : Views.substance(s, works.get(0), me.uid)));
        }
        return Reply.page(req, out);
    }

    /** FansForm: the caller's fans, optionally those whose name holds the key. */
    private static Reply funnyFans(Req req, String key) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (Long f : s.fansOf(me.uid)) {
            State.User u = s.user(f);
            if (u != null && (key.isEmpty() || u.nickName.toLowerCase().contains(key.toLowerCase()))) {
                out.add(Views.subscriber(s, u, me.uid));
            }
        }
        return Reply.page(req, out);
    }

    /** NewFunnyUserForm: how many talents there are and the newest one. */
    private static Reply funnyTips(Req req) {
        State s = req.state;
        List<State.User> t = talents(s);
        State.User newest = null;
        for (State.User u : t) {
            if (newest == null || u.createTime > newest.createTime) {
                newest = u;
            }
        }
        return Reply.ok(obj("tips", t.size() + " funny users", "funUserCount", t.size(),
                "user", newest == null ? null : Views.simpleUser(s, newest, req.me().uid)));
    }

    private static Reply funnyContents(Req req) {
        State s = req.state;
        State.User me = req.me();
        List<Object> out = new ArrayList<>();
        for (State.User u : talents(s)) {
            for (State.Content c : worksOf(s, u.uid, me.uid)) {
                out.add(Views.substance(s, c, me.uid));
            }
        }
        return Reply.page(req, out);
    }

    // ---- upload ----

    /** The first range [start, end) not yet received, or null when the file is whole. */
    static long[] missing(State.Content c) {
        long at = 0;
        for (Map.Entry<Long, byte[]> e : c.parts.entrySet()) {
            if (e.getKey() > at) {
                break;
            }
            at = Math.max(at, e.getKey() + e.getValue().length);
        }
        return at >= c.fileLength ? null : new long[]{at, Math.min(c.fileLength, at + PART)};
    }

    private static Reply uploadMeta(Req req) {
        State s = req.state;
        State.User me = req.me();
        long length = req.num("fileLength", 0);
        String md5 = req.str("fileMD5", null);
        int type = req.integer("type", 0);
        if (type == 0 && length <= 0) {
            return Reply.error(10001, "no video");
        }
        for (State.Content c : s.contents.values()) {
            if (c.uid == me.uid && !c.complete && !c.deleted && md5 != null && md5.equals(c.fileMD5) && c.fileLength == length) {
                long[] next = missing(c);
                if (next != null) {
                    return Reply.ok(obj("cid", String.valueOf(c.cid), "range", next[0] + "-" + next[1], "shareText", c.description));
                }
            }
        }
        State.Content c = new State.Content();
        c.cid = s.newId();
        c.uid = me.uid;
        c.type = type;
        c.description = req.str("description", "");
        c.location = req.str("location", null);
        c.longitude = req.dbl("longitude", 0);
        c.latitude = req.dbl("latitude", 0);
        c.width = req.integer("width", 480);
        c.height = req.integer("height", 480);
        c.playTime = req.num("playTime", 0);
        c.isPrivate = req.integer("isPrivate", 0);
        c.tags = req.str("tags", null);
        c.atUsers = req.str("atUserDuanqu", null);
        c.createTime = req.num("createtime", System.currentTimeMillis());
        c.fileLength = length;
        c.fileMD5 = md5;
        if (req.files.containsKey("thumbnails")) {
            c.thumbnailsUrl = s.putFile(req.files.get("thumbnails"), "jpg");
        }
        s.contents.put(c.cid, c);
        if (length <= 0) {
            // A picture work: the thumbnail is the work, so it is done at once.
            c.videoUrl = c.thumbnailsUrl;
            publish(s, c);
            return Reply.ok(Views.substance(s, c, me.uid));
        }
        return Reply.ok(obj("cid", String.valueOf(c.cid), "range", "0-" + Math.min(length, PART), "shareText", c.description));
    }

    private static Reply uploadPart(Req req) throws Exception {
        State s = req.state;
        State.User me = req.me();
        State.Content c = s.contents.get(req.num("cid", 0));
        if (c == null || c.uid != me.uid || c.deleted) {
            return Reply.error(30004, "no such upload");
        }
        byte[] data = req.files.get("video");
        String[] range = req.str("range", "").split("-");
        if (data == null || range.length != 2) {
            return Reply.error(30004, "no part");
        }
        long start = Long.parseLong(range[0].trim());
        long end = Long.parseLong(range[1].trim());
        if (start < 0 || end > c.fileLength || end - start != data.length) {
            return Reply.error(30004, "part does not fit its range");
        }
        c.parts.put(start, data);
        long[] next = missing(c);
        if (next != null) {
            return Reply.code(206, obj("cid", String.valueOf(c.cid), "range", next[0] + "-" + next[1]));
        }
        byte[] whole = new byte[(int) c.fileLength];
        for (Map.Entry<Long, byte[]> e : c.parts.entrySet()) {
            int from = e.getKey().intValue();
            System.arraycopy(e.getValue(), 0, whole, from, Math.min(e.getValue().length, whole.length - from));
        }
        c.parts.clear();
        if (c.fileMD5 != null && c.fileMD5.matches("[0-9a-fA-F]{32}") && !c.fileMD5.equalsIgnoreCase(md5(whole))) {
            return Reply.error(30004, "file does not match its MD5");
        }
        c.videoUrl = s.putFile(whole, "mp4");
        c.uploadTime = System.currentTimeMillis();
        return Reply.ok(Views.substance(s, c, me.uid));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Puts a finished work into the feeds, its topics and the @ lists. */
    private static void publish(State s, State.Content c) {
        c.complete = true;
        c.uploadTime = c.uploadTime == 0 ? System.currentTimeMillis() : c.uploadTime;
        for (String name : topicNames(c.description)) {
            topic(s, name, c.uid);
        }
        for (String name : topicNames(c.tags)) {
            topic(s, name, c.uid);
        }
        if (c.atUsers != null) {
            for (String id : c.atUsers.split("[^0-9]+")) {
                if (!id.isEmpty() && s.user(Long.parseLong(id)) != null) {
                    s.addDynamic(Long.parseLong(id), c.uid, State.Dynamic.AT, c.cid, 0, c.description, 0);
                }
            }
        }
    }

    private static Reply uploadComplete(Req req) {
        State s = req.state;
        State.User me = req.me();
        State.Content c = s.contents.get(req.num("cid", 0));
        if (c == null || c.uid != me.uid || c.deleted) {
            return Reply.error(30001, "no such work");
        }
        if (c.videoUrl == null) {
            return Reply.error(30004, "file not whole yet");
        }
        if (!c.complete) {
            publish(s, c);
        }
        return Reply.ok(Views.substance(s, c, me.uid));
    }

    /** The video on a user's own page: video and thumbnails in one request. */
    private static Reply userVideo(Req req) {
        State s = req.state;
        State.User me = req.me();
        byte[] video = req.files.get("video");
        if (video == null) {
            return Reply.error(10001, "no video");
        }
        me.settings.put("videoUrl", s.putFile(video, "mp4"));
        if (req.files.containsKey("thumbnails")) {
            me.settings.put("videoFaceUrl", s.putFile(req.files.get("thumbnails"), "jpg"));
        }
        return Reply.ok(obj("videoUrl", me.settings.get("videoUrl"), "videoFaceUrl", me.settings.get("videoFaceUrl")));
    }
}
