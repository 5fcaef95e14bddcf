package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** Everything the stand-in backend knows, in memory. Access is serialised by the server. */
public final class State {

    public static final class Bind {
        int openType;
        String openUid;
        String openNickName;
        String accessToken;
        String refreshToken;
        String expiresDate;
        String expiresTime;
        String algorithm;
    }

    public static final class User {
        long uid;
        String nickName;
        String avatar;
        String signature = "";
        int sex;
        String countryCode;
        String mobile;
        String token;
        int roleId;
        String banner;
        List<String> tags = new ArrayList<>();
        long createTime = System.currentTimeMillis();
        double longitude;
        double latitude;
        boolean located;
        String clientId;
        String numberId;
        final Map<Integer, Bind> binds = new TreeMap<>();
        final Map<String, String> settings = new HashMap<>();
        /** Phone numbers of the user's contacts book. */
        final Set<String> phoneBook = new LinkedHashSet<>();
        /** Uids of users whose new works this user wants to be told of (funny notify). */
        final Set<Long> notify = new HashSet<>();
        /** Friends already reported to the client by /friends/sync/new. */
        final Set<Long> syncedFriends = new HashSet<>();
        long lastNoticeRead;
        long lastDynamicRead;
        long lastHomeRead;
        long lastFansRead;

        public long getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getNickName() {
            return nickName;
        }

        int setting(String key, int def) {
            String v = settings.get(key);
            return v == null ? def : Integer.parseInt(v);
        }
    }

    public static final class FriendRequest {
        long from;
        long to;
        long time = System.currentTimeMillis();
        boolean seen;
    }

    public static final class Message {
        long id;
        long from;
        long to;
        String text;
        long cid;
        long createTime = System.currentTimeMillis();
        boolean read;
        final Set<Long> deletedFor = new HashSet<>();
    }

    /**
     * Something another user did to one's work or self: comment, @, like, forward, a follow back that
     * made two users follow each other. The codes are the action types that the messages tab
     * (ui/adapter/MessageAdapter, MessageFragment) reads; a one-way follow is no happening (it counts
     * as a new fan). The memo is the server's words for what was done.
     */
    public static final class Dynamic {
        static final int FORWARD = 1;
        static final int LIKE = 2;
        static final int COMMENT = 4;
        static final int AT = 6;
        static final int FRIENDS = 10;
        long id;
        long owner;
        long actionUid;
        int actionType;
        long objId;
        long commentId;
        String commentText;
        String memo;
        int likeType;
        long time = System.currentTimeMillis();
    }

    public static final class Notice {
        long id;
        long uid;
        String title;
        String text;
        String jumpUrl;
        long createTime = System.currentTimeMillis();
    }

    public static final class Content {
        long cid;
        long uid;
        int type;
        String description = "";
        String location;
        double longitude;
        double latitude;
        int width;
        int height;
        long playTime;
        int isPrivate;
        String tags;
        String atUsers;
        long createTime = System.currentTimeMillis();
        long uploadTime;
        long fileLength;
        String fileMD5;
        String thumbnailsUrl;
        String videoUrl;
        /** Received parts of the video by start offset. */
        final TreeMap<Long, byte[]> parts = new TreeMap<>();
        boolean complete;
        boolean deleted;
        int plays;
        int shares;
        final Set<Long> reporters = new HashSet<>();
        final Map<Long, Integer> likes = new LinkedHashMap<>();
        final Map<Long, Long> likeTimes = new HashMap<>();
        final Set<Long> forwards = new LinkedHashSet<>();
    }

    public static final class Comment {
        long id;
        long cid;
        long uid;
        String text;
        long parentId;
        long rootId;
        long replyUid;
        long createTime = System.currentTimeMillis();
    }

    public static final class Topic {
        long id;
        String name;
        String description = "";
        long uid;
        long createTime = System.currentTimeMillis();
    }

    public static final class Live {
        long id;
        long uid;
        String desc = "";
        String location;
        double longitude;
        double latitude;
        String styleKey;
        String thumbnailUrl;
        /** 0 announced, 1 on air, 2 ended. */
        int status;
        boolean friendsOnly;
        long beginTime;
        long lastBeat = System.currentTimeMillis();
        int likes;
        int comments;
        final Map<Long, Long> viewers = new LinkedHashMap<>();
        final Map<Long, Integer> viewerLikes = new HashMap<>();
        final Set<Long> everViewed = new LinkedHashSet<>();
        final Set<Long> want = new LinkedHashSet<>();
        final List<String[]> debug = new ArrayList<>();
        /** FLV tags that the push delivered, by tag type (LivePush); true once the push ended. */
        final Map<Integer, Integer> pushed = new HashMap<>();
        boolean pushEnded;
    }

    long nextId = 1000;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    /** countryCode+mobile to the last code sent. */
    final Map<String, String> phoneCodes = new HashMap<>();
    final Map<String, Long> phoneCodeTimes = new HashMap<>();
    /** follower to (followed to time). */
    final Map<Long, Map<Long, Long>> follows = new HashMap<>();
    /** user to (friend to time); symmetric. */
    final Map<Long, Map<Long, Long>> friends = new HashMap<>();
    final List<FriendRequest> friendRequests = new ArrayList<>();
    /** owner to (other to memo). */
    final Map<Long, Map<Long, String>> memos = new HashMap<>();
    final Map<Long, Set<Long>> black = new HashMap<>();
    final Map<Long, Set<Long>> notLookOther = new HashMap<>();
    final Map<Long, Set<Long>> notOtherLook = new HashMap<>();
    final Map<Long, Set<Long>> hiddenNear = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Dynamic> dynamics = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<Long, Content> contents = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final Map<Long, Live> lives = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Store store;

    State() {
        store = new Store(this);
    }

    long newId() {
        return ++nextId;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Keeps the bytes and gives back the absolute URL that serves them. */
    String putFile(byte[] data, String ext) {
        String name = newId() + "." + ext;
        files.put(name, data);
        return StubServer.baseUrl() + StubServer.FILES + name;
    }

    User user(long uid) {
        return users.get(uid);
    }

    static Set<Long> set(Map<Long, Set<Long>> m, long uid) {
        Set<Long> s = m.get(uid);
        if (s == null) {
            s = new LinkedHashSet<>();
            m.put(uid, s);
        }
        return s;
    }

    static Map<Long, Long> map(Map<Long, Map<Long, Long>> m, long uid) {
        Map<Long, Long> s = m.get(uid);
        if (s == null) {
            s = new LinkedHashMap<>();
            m.put(uid, s);
        }
        return s;
    }

    boolean isFollowing(long a, long b) {
        Map<Long, Long> f = follows.get(a);
        return f != null && f.containsKey(b);
    }

    boolean isFriend(long a, long b) {
        Map<Long, Long> f = friends.get(a);
        return f != null && f.containsKey(b);
    }

    boolean isBlack(long owner, long other) {
        Set<Long> s = black.get(owner);
        return s != null && s.contains(other);
    }

    List<Long> fansOf(long uid) {
        List<Long> out = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    List<Long> followsOf(long uid) {
        return new ArrayList<>(map(follows, uid).keySet());
    }

    List<Long> friendsOf(long uid) {
        return new ArrayList<>(map(friends, uid).keySet());
    }

    String memo(long owner, long other) {
        Map<Long, String> m = memos.get(owner);
        return m == null ? null : m.get(other);
    }

    /** 0 self, 1 friend, 2 friend of a friend, 3 stranger, -1 a friend request is pending. */
    int relation(long viewer, long other) {
        if (viewer == other) {
            return 0;
        }
        if (isFriend(viewer, other)) {
            return 1;
        }
        for (FriendRequest r : friendRequests) {
            if (r.from == viewer && r.to == other) {
                return -1;
            }
        }
        for (Long f : friendsOf(viewer)) {
            if (isFriend(f, other)) {
                return 2;
            }
        }
        return 3;
    }

    /** Whether the viewer may see the owner's works. */
    boolean canSee(long viewer, Content c) {
        if (c.deleted || !c.complete) {
            return false;
        }
        if (viewer == c.uid) {
            return true;
        }
        if (c.isPrivate == 1 || isBlack(c.uid, viewer)) {
            return false;
        }
        Set<Long> hidden = notOtherLook.get(c.uid);
        if (hidden != null && hidden.contains(viewer)) {
            return false;
        }
        User owner = user(c.uid);
        return owner == null || owner.setting("isFriendOnly", 0) == 0 || isFriend(viewer, c.uid);
    }

    void addDynamic(long owner, long actionUid, int type, long objId, long commentId, String text, int likeType) {
        if (owner == actionUid || isBlack(owner, actionUid)) {
            return;
        }
        Comment comment = comments.get(commentId);
        Dynamic d = new Dynamic();
        d.id = newId();
        d.owner = owner;
        d.actionUid = actionUid;
        d.actionType = type;
        d.objId = objId;
        d.commentId = commentId;
        d.commentText = text;
        d.likeType = likeType;
        d.memo = type == Dynamic.FORWARD ? "reposted your work" : type == Dynamic.LIKE ? "liked your work"
                : type == Dynamic.FRIENDS ? "became friends" : type == Dynamic.AT ? text
                : comment != null && comment.replyUid == owner ? "replied to your comment" : "commented on your work";
        dynamics.add(d);
    }

    void addNotice(long uid, String title, String text, String jumpUrl) {
        Notice n = new Notice();
        n.id = newId();
        n.uid = uid;
        n.title = title;
        n.text = text;
        n.jumpUrl = jumpUrl;
        notices.add(n);
    }
}
