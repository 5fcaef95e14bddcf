package com.duanqu.qupai.receiver;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.friend.NewFriendsActivity;
import com.duanqu.qupai.ui.friend.funny.FunnyUserActivity;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.live.LiveListActivity;
import com.duanqu.qupai.ui.live.LivePlayActivity;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.topic.TopicContentActivity;
import com.duanqu.qupai.ui.web.WebContainerActivity;

/**
 * 用来跳转通知栏、浏览器、桌面快捷方式内容到指定Activity
 */
public class TransitActivity extends BaseActivity {

    /**
     * 跳User
     * qupai://user?uid=12
     */
    private static final String USER = "user";
    /**
     * 跳 圈子 对应topicId
     * qupai://topic_list?tid=3
     */
    public static final String TOPIC_LIST = "topic_list";
    /**
     * 跳topic_channel
     */
    public static final String TOPIC_CHANNEl = "topic_channel";

    /**
     * 消息-dialog
     */
    public static final String MSG_DIALOG = "message/dialog";

    /**
     * Only handleMessage handles this route: it opens the message list on its system-message tab
     * (key_position 1). setRequestCode returns -1 for it.
     */
    public static final String SYSTEMNOTICE = "system/notice";
    public static final String MSG_AT = "message/at";
    public static final String MSG_COMMENTS = "message/comments";
    /**
     * 妙客跳单人列表
     */
    private static final String FUNNY_USER = "funny/user";
    /**
     * 附近的人跳单人列表
     */
    private static final String NEAR_USER = "near/user";
    /**
     * 新的朋友
     */
    private static final String NEWFRIEND = "newfriend";
    /**
     * 跳转到内容详情详情
     */
    private static final String DETAIL = "content/detail";
    /**
     * 拍摄
     */
    public static final String RECORD = "record";
    /**
     * 跳 邀请好友
     */
    private static final String INVITE = "invite";
    /**跳QQ**/
    private static final String INVITE_QQ = "invite/qq";
    /**微信**/
    private static final String INVITE_WX = "invite/wx";
    /**新浪**/
    private static final String INVITE_SINA = "invite/sina";

    private static final String INVITE_SMS = "invite/sms";

    private static final String WAP = "wap";

    /**
     * 当前直播列表
     */
    private static final String LIVE_LIST = "live/list";

    /**
     * 推荐直播列表
     */
    private static final String LIVE_LIST_RECOMMEND = "live/list/recommend";
    /**
     * 直播
     */
    public static final String LIVE = "live";

    /**
     * 搜附近的人 跳转code requestcode
     */
    public static final int NEAR_FRIENDS_REQUEST = 100;

    /**
     * 跳转到单人界面 requestcode
     */
    public static final int PROFILE_USER_REQUEST = 200;

    /**
     * Set by the invite/wx route. When onCreate sees this code with a non-null intent, it finishes
     * without starting anything.
     */
    public static final int TO_WEIXIN_REQUEST = 10020;

    public static final int TO_TOPIC_DETAIL = 10021;
    public static final int TO_TOPIC_CHANNEL = 10022;
    public static final int TO_LIVE_LIST = 10023;
    public static final int TO_LIVE_LIST_RECOMMEND = 10024;
    public static final int TO_LIVE_PLAY = 20001;
    public static final int WEB_CONTAINT_REQUEST = 10030;

    /**
     * 跳转到邀请好友界面 requestcode
     */
    public static final int TO_INVITE = 15;

    /**
     * 跳转到时间轴界面 requestcode
     */
    public static final int TO_TIMELINE_HOME = 15;

    /**
     * 跳转到详情界面 requestcode
     */

    public static final int TO_TIMELINE_DETAIL = 15;

    /**
     * 妙客
     */
    public static final int PROFILE_FUNNY_USER = 18;
    /**
     * Has the same value, 200, as PROFILE_USER_REQUEST, so onActivityResult sees both routes under
     * one code and handles it in its default branch.
     */
    public static final int MESSAGE_SMS_REQUEST = 200;

    public static final String INDEX = "index";

    private TokenClient mTokenClient;
    private String     jump_url;
    private boolean    isNotifyHome;
    /**
     * Static, so it outlives each instance. show() writes the caller's code, handleMessage
     * overwrites it with the matched route's code, and onCreate reads the value to choose how to
     * launch. The value -1 means no code is set and selects the plain startActivity path.
     */
    private static int sRequestCode = -1;//请求code
    /**
     * Assigned in onCreate before handleMessage runs, because the invite/wx branch passes it to
     * WeChatEntity.
     */
    private Context mContext;

    /**
     * @param activity
     * @param jump_url
     * @param notify_home true 跳转到首页并带出对应 Fragment
     * @param requestCode
     */
    public static void show(Activity activity, String jump_url, boolean notify_home, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, TransitActivity.class);
        intent.putExtra("JUMP_URL", jump_url);
        intent.putExtra("ISNOTIFY_HOME", notify_home);
        // The code is stored before launching, but handleMessage replaces it on every route that
        // sets one. The caller's value therefore only survives for routes that assign none, such
        // as invite/sms.
        sRequestCode = requestCode;
        activity.startActivityForResult(intent, sRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before handleMessage, which takes jump_url and isNotifyHome as
        // arguments.
        getIntentData();
        mContext = this;
        mTokenClient = getTokenClient();
        Intent intent;
        try {
            // Only NumberFormatException is caught here. It comes from the Long.parseLong calls on
            // the uid, cid, tid or live id, so a malformed id ends in a plain finish().
            intent = handleMessage(this, jump_url, isNotifyHome);
        } catch (NumberFormatException e) {
            intent = null;
        }
        if (intent == null) {
            finish();
        } else if (sRequestCode == 65288) {
            startRecord(intent);
        } else if (sRequestCode == TO_WEIXIN_REQUEST) {
            finish();
        } else if (sRequestCode != -1) {
            // Android cancels the result at once for an activity launched with
            // FLAG_ACTIVITY_NEW_TASK. The flag that handleMessage added is therefore stripped
            // before starting for a result.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, sRequestCode);
        } else {
            Log.d("handleMessage", "" + intent.toString());
            startActivity(intent);
            finish();
        }
    }

    private void startRecord(Intent intent) {
        if (jump_url.indexOf("?") != -1) {
            String path = jump_url.substring(0, jump_url.indexOf("?"));
            Uri uri = Uri.parse(jump_url);
            String name = path.substring(path.lastIndexOf("//") + 2);
            if (TextUtils.equals(RECORD, name)) {
                int parseInt = -1;
                int parseIn = -1;
                String tag = null;
                // A bad number stops the reading at that point. With mv=x, parseInt stays -1 and
                // dt and tag are never read, yet the session still starts.
                try {
                    String mv = uri.getQueryParameter("mv");
                    if (!TextUtils.isEmpty(mv))
                        parseInt = Integer.parseInt(mv);
                    String dtool = uri.getQueryParameter("dt");
                    if (!TextUtils.isEmpty(dtool))
                        parseIn = Integer.parseInt(dtool);
                    tag = uri.getQueryParameter("tag") ;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(tag)){
                    intent.putExtra("topic_tag", String.format("#%s#",tag));
                }
                // mContext is this activity, so the cast holds. 65288 is the same code that
                // setRequestCode and handleMessage give the record route.
                VideoSessionRequests.videoRequest()
                        .setDefaultMV(parseInt)
                        .setDefaultDIYOverlayGroup(parseIn)
                        .setNextIntent(intent)
                        .startForResult((Activity) mContext, 65288);
                finish();
            }
        } else {
            // A URL without a query starts the session with no default MV, no overlay group and no
            // topic tag.
            VideoSessionRequests.videoRequest()
                    .setNextIntent(intent)
                    .startForResult(this, 65288);

            finish();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    private void getIntentData() {
        jump_url = getIntent().getStringExtra("JUMP_URL");
        // ISNOTIFY_HOME falls back to true when the extra is absent, so callers that omit it get
        // the same home-return behaviour as notification launches.
        isNotifyHome = getIntent().getBooleanExtra("ISNOTIFY_HOME", true);
    }


    /**
     * 获取requestCode
     *
     * @param jump_url 跳转url
     * @return requestCode
     */
    public static int setRequestCode(String jump_url) {
        String name;
        int requestCode = -1;
        if (jump_url.indexOf("?") == -1) {//不带参数跳转方式
            name = jump_url.substring(jump_url.lastIndexOf("//") + 2);

            if (TextUtils.equals(MSG_AT, name)
                    || TextUtils.equals(MSG_COMMENTS, name)) {//@我 评论
                requestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(MSG_DIALOG, name)) {
                requestCode = MESSAGE_SMS_REQUEST;
            } else if (TextUtils.equals(INVITE, name)) {
                //邀请好友
            } else if (TextUtils.equals(NEWFRIEND, name)) {
                //新的朋友
                requestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_QQ, name)) {
                requestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_SINA, name)) {
                requestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_SINA, name)) {
                //新浪
            } else if (TextUtils.equals(FUNNY_USER, name)) {
                //跳转到妙客
                requestCode = PROFILE_USER_REQUEST;
            } else if (TextUtils.equals(NEAR_USER, name)) {
                requestCode = NEAR_FRIENDS_REQUEST;
            } else if (TextUtils.equals(RECORD, name)) {
                requestCode = 65288;
            } else if (TextUtils.equals(INVITE_SMS, name)) {
                //短信邀请
            } else if (TextUtils.equals(INVITE_WX, name)) {
                //微信好友
                requestCode = TO_WEIXIN_REQUEST;
            }
        } else {//带参数
            String value = jump_url.replace("qupai://", "");
            int i = value.indexOf("?");
            name = value.substring(0, i);
            String param = value.substring(value.lastIndexOf("=") + 1);
            if (TextUtils.equals(USER, name)) {
                requestCode = PROFILE_USER_REQUEST;
            } else if (TextUtils.equals(DETAIL, name)) {
                //详情页
                requestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(WAP, name)) {
                requestCode = WEB_CONTAINT_REQUEST;
            }else if (TextUtils.equals(RECORD, name)) {
                requestCode = 65288;
            }
        }
        return requestCode;
    }


    /**
     * 根据消息类型跳转到指定Activity
     *
     * @param context       context
     * @param jump_url      url
     * @param isNotifyHome true
     *                      是否跳转到首页并带出对应 Fragment
     * @return 目标Intent，无法识别时为null
     */
    public Intent handleMessage(Context context, String jump_url, boolean isNotifyHome) {
        // Each branch picks the target class, adds extras and stores its route's code in
        // sRequestCode. A branch that sets no class leaves the intent without a component, and the
        // final step turns that into null, which onCreate reads as nothing to open.
        String name;
        Intent intent = new Intent();
        if (jump_url.indexOf("?") == -1) {//不带参数跳转方式
            name = jump_url.substring(jump_url.lastIndexOf("//") + 2);
            if (TextUtils.equals(MSG_AT, name)
                    || TextUtils.equals(MSG_COMMENTS, name)) {//@我 评论
                // Both the @-mention and the comment notices open the home screen, which reads
                // EXTRA_NOTIFY_DATA to tell them apart.
                intent.setClass(context, QupaiActivity.class);
                //在TimeLineHome和prfile模块 判断进入的来源
                intent.putExtra("EXTRA_NOTIFY_DATA", name);
                sRequestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(MSG_DIALOG, name)) {
                //妙客私信
                intent.setClass(context, MessageSmsListActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("key_position", 0);//消息界面-私信
                sRequestCode = MESSAGE_SMS_REQUEST;
            } else if (TextUtils.equals(SYSTEMNOTICE, name)) {
                intent.setClass(context, MessageSmsListActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("key_position", 1);//消息界面-系统消息
                sRequestCode = MESSAGE_SMS_REQUEST;
            } else if (TextUtils.equals(INVITE, name)) {
                //邀请好友
            } else if (TextUtils.equals(NEWFRIEND, name)) {
                //新的朋友
                intent.setClass(context, NewFriendsActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                sRequestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_QQ, name)) {
                intent.setClass(context, InviteSingleActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                // The QQ branch sends action 6 with code "1", while the next invite branch sends
                // action 1 with code "2" to the same screen.
                intent.putExtra("action", 6);
                intent.putExtra("code", "1");
                sRequestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_SINA, name)) {
                intent.setClass(context, InviteSingleActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("action", 1);
                intent.putExtra("code", "2");
                sRequestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(INVITE_SINA, name)) {
                //新浪

            } else if (TextUtils.equals(FUNNY_USER, name)) {
                //跳转到妙客
                intent.setClass(context, FunnyUserActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                sRequestCode = PROFILE_USER_REQUEST;
            } else if (TextUtils.equals(NEAR_USER, name)) {
                intent.setClass(context, NearFriendsActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                sRequestCode = NEAR_FRIENDS_REQUEST;
            } else if (TextUtils.equals(RECORD, name)) {
                // Only the target class is set here. onCreate sees 65288 and hands this intent to
                // startRecord instead of starting it directly.
                intent.setClass(context, QupaiReleaseActivity.class);
                sRequestCode = 65288;
            } else if (TextUtils.equals(INVITE_SMS, name)) {
                //短信邀请
                Uri smsToUri = Uri.parse("smsto:");
                intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "");
                // This returns before the component check. The intent carries only an action and a
                // URI, no component, yet it is returned non-null. sRequestCode keeps whatever
                // value it already had, and that value decides how onCreate starts it.
                return intent;
            } else if (TextUtils.equals(INVITE_WX, name)) {
                // The code is set but no target class, so handleMessage returns null and onCreate
                // finishes. The share, or the dialog shown when WeChatEntity.isWxInstall returns
                // false, is started from this branch.
                sRequestCode = TO_WEIXIN_REQUEST;
                WeChatEntity.initInstance(mContext);
                if (WeChatEntity.isWxInstall(mContext)) {
                    String s = getResources().getString(R.string.invite_wechat_message, "我");
                    WeChatEntity.shareMessage(this, 0, s, 1L);
                } else {
                    wxUninstall();
                }
            } else if (TextUtils.equals(LIVE_LIST, name)) {
                //直播列表
                intent.setClass(context, LiveListActivity.class);
                intent.putExtra("live_list_type", 0);
                sRequestCode = TO_LIVE_LIST;
            } else if (TextUtils.equals(LIVE_LIST_RECOMMEND, name)) {
                //推荐直播列表
                intent.setClass(context, LiveListActivity.class);
                intent.putExtra("live_list_type", 1);
                sRequestCode = TO_LIVE_LIST_RECOMMEND;
            }
        } else {//带参数
            String value = jump_url.replace("qupai://", "");
            int i = value.indexOf("?");
            name = value.substring(0, i);
            // The default parameter is the value of the first key, cut at the first '&', so
            // "user?uid=12&x=1" gives "12". The key name itself is never checked.
            String param = value.substring(value.indexOf("=") + 1).split("&")[0];
            if (TextUtils.equals(USER, name)) {
                intent.setClass(context, ProfileActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("uid", Long.parseLong(param));
                sRequestCode = PROFILE_USER_REQUEST;
            } else if (TextUtils.equals(DETAIL, name)) {
                intent.setClass(context, TimelineDetailPageActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("EXTRA_CID", Long.parseLong(param));
                intent.putExtra("EXTRA_FROM", 3);
                sRequestCode = TO_TIMELINE_DETAIL;
            } else if (TextUtils.equals(WAP, name)) {
                // The wap and topic_channel routes keep everything after the first '=', including
                // any later '?', '&' or '='. An embedded URL therefore reaches the web container
                // whole: "wap?url=A?b=1&c=2" gives "A?b=1&c=2".
                param = value.substring(value.indexOf("=") + 1);
                intent.setClass(context, WebContainerActivity.class);
                intent.putExtra("url", param);
                sRequestCode = WEB_CONTAINT_REQUEST;
            }else if (TextUtils.equals(RECORD, name)) {
                intent.setClass(context, QupaiReleaseActivity.class);
                sRequestCode = 65288;
            } else if (TextUtils.equals(TOPIC_LIST, name)) {
                intent.setClass(context, TopicContentActivity.class);
                intent.putExtra("NOTIFY_HOME", isNotifyHome);
                intent.putExtra("tid", Long.parseLong(param));
                sRequestCode = TO_TOPIC_DETAIL;
            } else if (TextUtils.equals(TOPIC_CHANNEl, name)) {
                param = value.substring(value.indexOf("=") + 1);
                intent.setClass(context, WebContainerActivity.class);
                intent.putExtra("url", param);
                sRequestCode = TO_TOPIC_CHANNEL;
            }else if(TextUtils.equals(LIVE, name)){
                // The live id takes everything after the first '=' without cutting it, so it must
                // be the only parameter. "live?id=5&x=1" passes "5&x=1" to parseLong, which
                // throws, and onCreate then finishes.
                param = value.substring(value.indexOf("=") + 1);
                intent.setClass(context, LivePlayActivity.class);
                intent.putExtra("extra_live_id", Long.parseLong(param));
                sRequestCode = TO_LIVE_PLAY;
            }
        }
        // A target class marks a recognised route. NEW_TASK is added for onCreate's plain
        // startActivity path, and onCreate strips it again before any start for a result.
        if (null != intent.getComponent()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = null;
        }
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-OK result ends this activity without calling setResult, so its caller receives
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            // Case 15 also covers TO_INVITE and TO_TIMELINE_HOME, which share its value. Codes 15
            // and 100 report RESULT_OK without data, while 10030 and 65288 pass the returned
            // intent on. Every other code, including 200, finishes without setting a result.
            switch (requestCode) {
                case TO_TIMELINE_DETAIL:
                case NEAR_FRIENDS_REQUEST:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case WEB_CONTAINT_REQUEST:
                case 65288:
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * 未安装微信进行提示
     */
    public void wxUninstall() {
        // Shows a dialog with a single OK button whose click only dismisses it.
        final MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.dialog_wechat_not_installed, "", R.string.dialog_ok, -1, -1, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }
}
