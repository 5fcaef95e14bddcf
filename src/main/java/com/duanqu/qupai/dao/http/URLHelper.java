/*
 * Holds the request paths for the app's HTTP calls as string constants, each starting with a slash
 * and carrying no host. The loaders pass one as the first argument to RequestVo.Builder:
 * HomeLoader uses TIMELINE, ProfileLoader GET_ALL_FRIENDS, SearchUserOpenLoader SEARCH_OPENUSER,
 * UserFollow USER_FOLLOW, ProfileEditGenderLoader USER_EDIT_NAME and ProfileEditLoader MSG_SEND.
 * The class has no methods and no mutable state. Each field is a static final String set from a
 * literal, so Java inlines the value into every class that reads it, and a changed path only takes
 * effect once those classes are recompiled too.
 */
package com.duanqu.qupai.dao.http;

public class URLHelper {

    /**
     * HomeLoader sends this path with an isUnlock parameter and parses the reply with
     * TimelineParser into a HomeForm.
     */
    public static final String TIMELINE = "/home/page";
    public static final String ADDCOMMENT = "/comment/add";
    public static final String COMMENT = "/comment/relation/list";
    public static final String DELETECOMMENT = "/comment/delete";
    public static final String UPLOAD_VIDEO_INFO = "/content/meta/upload";
    public static final String UPLOAD_VIDEO_MATA = "/content/part/upload";
    public static final String UPLOAD_VIDEO_COMPLETED = "/content/upload/complete";
    public static final String DELETECONTENT = "/content/delete";
    public static final String CONTENT_SHARE = "/content/share";
    public static final String LIKECONTENT = "/opt/like/only";

    public static final String CHECK_VERSION_ANDROID = "/android/version";
    public static final String UPDATE_CRITICAL = "/user/device/update";

    public static final String USER_CONTENT = "/subscriber/create";
    public static final String USER_LIKE = "/subscriber/like";
    public static final String CONTENT_LIKE_USERS = "/like/relation/users";

    public static final String DOWNLOAD_MUSIC = "/music/more/list";
    public static final String DOWNLOAD_MUSIC_BY_TYPE = "/musicByType/list";

    /**
     * UserFollow sends this path with a single uid field built from its first parameter.
     */
    public static final String USER_FOLLOW = "/user/follow";
    public static final String USER_UNFOLLOW = "/user/unfollow";
    public static final String USER_VIDEO_DELTE = "/user/video/delete";
    public static final String USER_VIDEO_UPLOAD = "/user/upload";

    public static final String THIRD_PART_BIND = "/mobile/binding";
    public static final String THIRD_PART_LOGIN = "/login/open/valid";
    public static final String CHECK_VERIFICATION = "/mobile/code/valid";
    public static final String GET_VERIFICATION = "/mobile/code/send";
    public static final String IMPROVE_INFORMATION = "/user/info/complete";

    /**
     * ProfileLoader requests this path with no parameters and reads the reply with FriendsParser.
     */
    public static final String GET_ALL_FRIENDS = "/friends/list";

    /**
     * 获取新的好友请求列表
     */
    public static final String NEW_FRIENDS_REQUEST = "/friends/new/list";

    /**
     * 发送好友请求
     */
    public static final String REQUEST_SEND_FRIENDS = "/friends/request/send";

    /**
     * 同意好友请求
     */
    public static final String ACCEPT_FRIENDS_REQUEST = "/friends/request/accept";

    /**
     * 删除好友
     */
    public static final String DELETE_FRIENDS = "/friend/del";

    /**
     * 删除好友请求
     */
    public static final String DELETE_FRIENDS_REQUEST = "/friends/request/del";

    /**
     * 关注列表
     */
    public static final String FRIENDS_FOLLOW = "/user/follows";

    /**
     * 同步通讯录
     */
    public static final String UPLOAD_CONTACTS = "/phonebooks/up";


    /**
     * 用户也不一定是app用户
     */
    public static final String SYNC_FRIENDS = "/friends/sync/new";

    public static final String SYNC_FRIENDS_OK = "/friends/sync/ok";

    public static final String SEARCH_RECOMMEND = "/search/recommend";

    /**
     * 搜索拍我拍匹配到的用户
     */
    public static final String FRIENDS_USER_SEARCH = "/search/subscriber";

    /**
     * 搜索第三方匹配到的用户
     */
    public static final String SEARCH_OPENUSER = "/search/openuser";

    /**
     * ProfileLoader does not use this path; it requests GET_ALL_FRIENDS instead.
     */
    public static final String PROFILE = "/subscriber/center";

    /**
     * @我列表信息
     */
    public static final String FRIENDS_AT_COMMENTS = "/content/at";

    /**
     * 黑名单 备注 只看好友 别人不给我看  我不给别人看
     */
    public static final String SETTING_PUSH_NOTICE  = "/setting/push/notice";
    public static final String SETTING_REMOVE_BIND  = "/binding/remove";
    public static final String SETTING_BIND_THIRD  = "/user/open/bind/other";
    public static final String SETTING_GET_SETTING  = "/setting/get";
    public static final String SETTING_ONLY_FRIEND  = "/setting/only/friend";
    /**
     * This constant and SETTING_NOTLOOKOTHER below differ only in word order and map to different
     * paths, so check which one a caller needs before swapping them.
     */
    public static final String SETTING_NOTOTHERLOOK  = "/setting/nototherlook";
    public static final String SETTING_NOTLOOKOTHER  = "/setting/notlookother";
    public static final String SETTING_BALCK  = "/setting/black";
    public static final String SETTING_MEMO  = "/setting/memo";
    public static final String SETTING_FEEDBACK  = "/feedback";

    /**
     * 需要获取回复没有回复的消息
     */
    public static final String MESSAGE_LOOP  = "/newmessage/notification/v3";

    /**
     *  短信列表
     */
    public static final String MSG_SMS_LIST  = "/message/list";

    /**
     * 获取当前人的短信
     */
    public static final String MSG_SMS  = "/message/relation/dialog";

    /**
     * 删除短信
     */
    public static final String MSG_DELETE_SMS  = "/message/dialog/delete";

    /**
     * 获取当前人的动态
     */
    public static final String MSG_DYN  = "/message/dynamic";

    /**
     * 删除动态
     */
    public static final String MSG_DYN_DELETE  = "/message/dynamic/delete ";

    /**
     * 删除某条短信
     */
    public static final String MSG_SINGLE_SMS  = "/message/single/delete";

    /**
     * 发送短信
     */
    public static final String MSG_SEND = "/message/send";

    public static final String USER_EDIT = "/user/edit";
    /**
     * ProfileEditGenderLoader posts a sex field to this path.
     */
    public static final String USER_EDIT_NAME = "/user/edit/name";
    public static final String USER_EDIT_AVATAR = "/user/edit/avatar";
    public static final String USER_OPEN_FRIENDS_SYNC = "/user/open/friends/sync";
    public static final String FRIENDS_INVITE_OPEN = "/user/open/friends";
    public static final String CONTENT_DETAIL = "/substance/detail";
    public static final String USER_SET_BANNER = "/setting/banner";
    public static final String REPORT_VIDEO = "/content/report";


}
