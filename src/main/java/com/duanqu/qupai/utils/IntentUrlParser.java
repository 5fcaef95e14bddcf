/*
 * Turns a qupai push or link string into an Intent for the matching screen. A string without a
 * query part is matched as a bare target path. A string with a query part is split into a target,
 * a first parameter, and everything after the first equals sign. Each branch picks an Activity and
 * adds its extras. Every returned intent gets FLAG_ACTIVITY_NEW_TASK, and when no target matches,
 * the intent comes back with no component set.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.friend.NewFriendsActivity;
import com.duanqu.qupai.ui.friend.funny.FunnyUserActivity;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.web.WebContainerActivity;

/**
 * Qupai
 * Intent 解析器
 */
public class IntentUrlParser {


    /**
     * Targets are compared with TextUtils.equals, so the path must match exactly, including case
     * and the slash in two-part paths such as message/at.
     */
    private static final String USER = "user";            //用户信息页面
    private static final String WAP = "wap";             //网页
    private static final String DETAIL = "content/detail";   //内容详情
    public static final String INDEX = "index";             //首页
    public static final String MSG_DIALOG = "message/dialog";    //私信
    public static final String MSG_COMMENTS = "message/comments"; //评论我的
    public static final String MSG_AT = "message/at";          //@我的
    private static final String INVITE = "invite";            //邀请
    public static final String RECORD = "record";            //录制
    private static final String NEAR_USER = "near/user";        //附近的人 -- 附近热门
    private static final String NEWFRIEND = "newfriend";     //新的朋友
    private static final String FUNNY_USER = "funny/user";    //全球搞笑用户
    private static final String INVITE_SINA = "invite/sina";   //邀请新浪
    private static final String INVITE_QQ = "invite/qq";     //邀请QQ

    /**
     * message must not be null, since indexOf is called on it first. isNotifyHome is forwarded as
     * NOTIFY_HOME only by the branches that put that extra.
     */
    public static Intent handleMessage(Context context, String message, boolean isNotifyHome) {

        Intent intent = new Intent();
        String target;


        if (message.indexOf("?") == -1) {    //直接跳转
            target = message.substring(message.lastIndexOf("//") + 2);  //推送类型
            if (TextUtils.equals(MSG_AT, target)) {
                // The three home-page targets all open QupaiActivity and pass the target itself as
                // EXTRA_NOTIFY_DATA. They do not carry NOTIFY_HOME.
                intent.setClass(context, QupaiActivity.class);
                intent.putExtra("EXTRA_NOTIFY_DATA", target);

            } else if (TextUtils.equals(MSG_COMMENTS, target)) {
                intent.setClass(context, QupaiActivity.class);
                intent.putExtra("EXTRA_NOTIFY_DATA", target);

            } else if (TextUtils.equals(INDEX, target)) {
                intent.setClass(context, QupaiActivity.class);
                intent.putExtra("EXTRA_NOTIFY_DATA", target);

            } else if (TextUtils.equals(MSG_DIALOG, target)) {
                intent.setClass(context, MessageSmsListActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);

            } else if (TextUtils.equals(INVITE, target)) {

            } else if (TextUtils.equals(NEWFRIEND, target)) {
                intent.setClass(context, NewFriendsActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);

            } else if (TextUtils.equals(INVITE_QQ, target)) {
                intent.setClass(context, InviteSingleActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                // The QQ and Sina invites share InviteSingleActivity and differ only in the action
                // and code extras: 6 and "1" here, 1 and "2" in the Sina branch.
                intent.putExtra("action", 6);
                intent.putExtra("code", "1");

            } else if (TextUtils.equals(INVITE_SINA, target)) {
                intent.setClass(context, InviteSingleActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("action", 1);
                intent.putExtra("code", "2");

            } else if (TextUtils.equals(INVITE_SINA, target)) {
            } else if (TextUtils.equals(FUNNY_USER, target)) {
                // launch FunnyUser activity
                intent.setClass(context, FunnyUserActivity.class);
                intent.putExtra("NOTIFY_HOME",isNotifyHome);
            } else if(TextUtils.equals(NEAR_USER, target)) {
                intent.setClass(context, NearFriendsActivity.class);
            } else if (TextUtils.equals(RECORD, target)) {
                intent.setClass(context, QupaiReleaseActivity.class);
            }

        } else {                                 //处理url带有参数的
            // url = "qupai://index?id=xxxxxx"
            message = message.replace("qupai://", "");
            target = message.substring(0, message.indexOf("?"));  //推送类型

            // value is everything after the first equals sign, so further pairs stay in it
            // (123&x=1 in the example), and the wap branch keeps a whole URL, query included.
            // param cuts value at the first ampersand, giving 123. Without any equals sign,
            // indexOf gives -1 and both start at index 0.
            String value = message.substring(message.indexOf("=") + 1);    //参数
            String param = message.substring(message.indexOf("=") + 1).split("&")[0];

            if (TextUtils.equals(USER, target)) {
                intent.setClass(context, ProfileActivity.class);
                intent.putExtra("NOTIFY_HOME",isNotifyHome);
                // Long.parseLong throws NumberFormatException when param is not a plain number,
                // and that propagates to the caller; the detail branch below behaves the same way.
                intent.putExtra("uid", Long.parseLong(param));
            } else if (TextUtils.equals(DETAIL, target)) {
                intent.setClass(context, TimelineDetailPageActivity.class);
                intent.putExtra("NOTIFY_HOME",isNotifyHome);
                intent.putExtra("EXTRA_CID",Long.parseLong(param));
                intent.putExtra("EXTRA_FROM",3);
            } else if (TextUtils.equals(WAP, target)) {
                intent.setClass(context, WebContainerActivity.class);
                intent.putExtra("NOTIFY_HOME",isNotifyHome);
                intent.putExtra("url", value);
            } else if (TextUtils.equals(RECORD, target)) {
                intent.setClass(context, QupaiReleaseActivity.class);
            }
        }
        // Added on every path, which lets the intent be started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


}
