/*
 * Builds the grid of share and action items for a timeline bottom dialog and carries out whichever
 * item the user taps. The constructor picks a content source by share type (a SubstanceForm, a
 * ShareInfoForm or a NewLiveForm). It fills mList with GridItem entries whose retCode ties each
 * item to a case in onClick, and it switches icons for some upload types. onClick rebuilds a
 * ShareModel.Builder from the same source on every tap, gates most actions through
 * checkOperationNotValid, then shares, copies, saves, deletes, reports or starts an account bind.
 * The bind flags read once in the constructor decide whether the sina and tencent items share at
 * once or first run a bind whose callbacks drive a shared progress dialog; BottomOpHelper lets the
 * host resume playback or delete a list row.
 */
package com.duanqu.qupai.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.ReportVideoLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.share.MpaiShareUtils;
import com.duanqu.qupai.share.QqUtils;
import com.duanqu.qupai.share.QzoneUtils;
import com.duanqu.qupai.share.ShareModel;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.share.YoukuShareUtils;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.friend.AtFriendActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.ui.web.ShareInfoForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the item source and the click handler for the dialog, and is also a BaseBind
 * listener whose own callbacks only manage mBindDialog. The paths below cast mContext to Activity,
 * FragmentActivity and BaseActivity, so the context passed in must be all three.
 */
public class BottomOp implements TimelineBottomOpDialog.BottomDialogFragmentHelper, BaseBind {
    /**
     * Values for the platForm argument of saveVideoInLocal; any value other than PLATFORM_MEIPAI
     * takes the youku branch there.
     */
    private static final int PLATFORM_MEIPAI = 1;
    private static final int PLATFORM_YOUKU = 2;
    /**
     * Set by getBindTypeList before the grid is built and never reset; isSinaWeiboBind and
     * isTenCentWeiboBind decide in onClick whether the sina and tencent items share directly or
     * start a bind first.
     */
    private boolean isTencentBind = false;
    private boolean isTenCentWeiboBind = false;
    private boolean isSinaWeiboBind = false;
    /**
     * Values for the constructor's type argument; any value other than TIMELINE_HOME or WEB_SHARE
     * goes through the live branches, so LIVE_CREATE_SHARE and LIVE_START_SHARE differ only where
     * they are tested by name.
     */
    public static final int TIMELINE_HOME = 1;
    public static final int WEB_SHARE = 2;
    public static final int LIVE_CREATE_SHARE = 3;
    public static final int LIVE_START_SHARE = 4;
    /**
     * Chooses which of substance, shareInfo or newLiveForm is read when the grid is built and on
     * each tap.
     */
    private int shareType;
    private TencentBindEntry tencentBind;
    /**
     * Progress dialog shared by every bind callback; startShowDialog creates it on first need and
     * later calls reuse it.
     */
    private ProgressDialog mBindDialog;
    public UserForm mUserForm;
    public List<BindForm> mBindList;
    private SinaBindEntry sinaBind;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Items in display order; each retCode matches a case in onClick.
     */
    public ArrayList<GridItem> mList = new ArrayList<GridItem>();
    private BottomOpHelper mBottomOpHelper;
    private TokenClient tokenClient;
    private Context mContext;
    /**
     * Content sources: substance for TIMELINE_HOME, shareInfo for WEB_SHARE and newLiveForm for
     * the live types; position is only forwarded to deleteListViewItem.
     */
    private SubstanceForm substance;
    private NewLiveForm newLiveForm;
    private int position;
    private ShareInfoForm shareInfo;
    /**
     * Written only by getTimeDiff and passed to the builder for the live types.
     */
    private int hourDiff = 0;
    private int minuteDiff = 0;
    /**
     * When non-null, replaces the substance description as the TIMELINE_HOME share title;
     * shareYouKu and the youku save callback overwrite it with the share_tag string.
     */
    private String topicTxt;

    public void setShowTopicText(String strTopic) {
        this.topicTxt = strTopic;
    }

    /**
     * Reads the current user and bind list from the token manager, then derives uploadType and
     * requestUid from the source that type selects. The web and live branches fix uploadType at 2,
     * so each icon test takes its else branch for them. Example: a TIMELINE_HOME item in the
     * common edition adds twelve items in the order at, wechat, wxFriend, qqFriend, qzone, youku,
     * sina, tencent, meipai, copyUrl, local and del, while WEB_SHARE adds seven.
     */
    public BottomOp(TokenClient client, SubstanceForm substanceForm, ShareInfoForm shareInfo,
                    NewLiveForm liveForm, int position, Context context,
                    BottomOpHelper bottomOpHelper, SinaBindEntry sinaBind, int type) {
        tokenClient = client;
        substance = substanceForm;
        this.shareInfo = shareInfo;
        this.newLiveForm = liveForm;
        mBottomOpHelper = bottomOpHelper;
        mContext = context;
        this.position = position;
        this.sinaBind = sinaBind;
        this.shareType = type;
        // The user's uid is compared with requestUid below to pick between the delete and report
        // items.
        mUserForm = tokenClient.getTokenManager().getUserForm();
        mBindList = tokenClient.getTokenManager().getBindList();
        // Must run after mBindList is assigned, because it iterates that list.
        getBindTypeList();
        int uploadType;
        long requestUid;
        // Any type other than TIMELINE_HOME and WEB_SHARE falls into the last branch and reads the
        // live form's anchor.
        if (type == TIMELINE_HOME) {
            // Timeline content keeps its own upload type, so it is the only source where the first
            // icon of each test can be chosen.
            uploadType = substanceForm.getUpload();
            requestUid = substanceForm.getSubscriber().getUid();
        } else if (type == WEB_SHARE) {
            uploadType = 2;
            requestUid = mUserForm.getUid();
        } else {
            uploadType = 2;
            requestUid = liveForm.getAnchor().getUid();
        }

        GridItem meaqi = new GridItem();
        meaqi.name = R.string.share_dialog_menu_at_item;
        // Upload types 3, -1 and 1 choose the first icon in each of these tests;
        // checkOperationNotValid blocks the same three values, and the report case returns on
        // them.
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            meaqi.resId = R.drawable.icon_have_privilege_at;
        } else {
            meaqi.resId = R.drawable.icon_no_privilege_at;
        }
        meaqi.retCode = 9;

        // The at item is added only in the common edition and never for WEB_SHARE, so a web grid
        // has no code 9.
        if (EditionUtils.EditionIsCommon(mContext) && type != WEB_SHARE) {
            mList.add(meaqi);
        }

        GridItem wechat = new GridItem();
        wechat.name = R.string.share_dialog_menu_wx_moments;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            wechat.resId = R.drawable.share_wxcircle_unable;
        } else {
            wechat.resId = R.drawable.share_wxcircle;
        }
        wechat.retCode = 1;

        mList.add(wechat);

        GridItem wxFriend = new GridItem();
        wxFriend.name = R.string.share_dialog_menu_wx_friend;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            wxFriend.resId = R.drawable.share_wxfriend_unable;
        } else {
            wxFriend.resId = R.drawable.share_wxfriend;
        }
        wxFriend.retCode = 2;

        mList.add(wxFriend);

        GridItem qqFriend = new GridItem();
        qqFriend.name = R.string.share_dialog_menu_qq_friend;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            qqFriend.resId = R.drawable.share_qqfriend_unable;
        } else {
            qqFriend.resId = R.drawable.share_qqfriend;
        }
        qqFriend.retCode = 4;

        mList.add(qqFriend);

        GridItem qzone = new GridItem();
        qzone.name = R.string.share_dialog_menu_qzone;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            qzone.resId = R.drawable.share_qzone_unable;
        } else {
            qzone.resId = R.drawable.share_qzone;
        }
        qzone.retCode = 3;

        mList.add(qzone);

        GridItem youku = new GridItem();
        youku.name = R.string.share_dialog_menu_youku;
        // Youku and meipai also take their first icon when a timeline substance has type 1, which
        // matches the type-1 refusals in onClick cases 7 and 8.
        if (uploadType == 3 || uploadType == -1 || uploadType == 1 || (type == TIMELINE_HOME && substanceForm.getType() == 1)) {
            youku.resId = R.drawable.share_yuku_unable;
        } else {
            youku.resId = R.drawable.share_yuku;
        }
        youku.retCode = 8;
        // Youku, meipai and local are added only for TIMELINE_HOME, and tencent is left out for
        // both live types.
        if (type == TIMELINE_HOME) {
            mList.add(youku);
        }
        GridItem sina = new GridItem();
        sina.name = R.string.share_dialog_menu_sina_weibo;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            sina.resId = R.drawable.share_sinamoments_unable;
        } else {
            sina.resId = R.drawable.share_sinamoments;
        }
        sina.retCode = 5;

        mList.add(sina);

        GridItem tencent = new GridItem();
        tencent.name = R.string.share_dialog_menu_tencent_weibo;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            tencent.resId = R.drawable.share_qqmoments_unable;
        } else {
            tencent.resId = R.drawable.share_qqmoments;
        }
        tencent.retCode = 6;
        if (type != LIVE_CREATE_SHARE && type != LIVE_START_SHARE) {
            mList.add(tencent);
        }
        GridItem meipai = new GridItem();
        meipai.name = R.string.share_dialog_menu_meipai;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1 || (type == TIMELINE_HOME && substanceForm.getType() == 1)) {
            meipai.resId = R.drawable.share_meimiao_unable;
        } else {
            meipai.resId = R.drawable.share_meimiao;
        }
        meipai.retCode = 7;
        if (type == TIMELINE_HOME) {
            mList.add(meipai);
        }
        GridItem copyUrl = new GridItem();
        copyUrl.name = R.string.share_dialog_menu_copy_url;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            copyUrl.resId = R.drawable.share_urlblack_2;
        } else {
            copyUrl.resId = R.drawable.share_urlgrey_2;
        }
        copyUrl.retCode = 10;
        // Copy URL is added for TIMELINE_HOME, WEB_SHARE, LIVE_START_SHARE, and for a
        // LIVE_CREATE_SHARE whose status is not 0.
        if ((type == LIVE_CREATE_SHARE && liveForm.getStatus() != 0)
                || type == LIVE_START_SHARE
                || type == TIMELINE_HOME
                || type == WEB_SHARE) {
            mList.add(copyUrl);
        }

        GridItem local = new GridItem();
        local.name = R.string.share_dialog_menu_local;
        if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
            local.resId = R.drawable.share_local_unable;
        } else {
            local.resId = R.drawable.share_local;
        }
        local.retCode = 11;

        if (type == TIMELINE_HOME) {
            mList.add(local);
        }

        GridItem del = new GridItem();
        // The last item is delete (code 12) when the user owns the content and the type is not
        // LIVE_START_SHARE, otherwise report (code 13). Example: a LIVE_START_SHARE opened by its
        // own anchor still gets report. WEB_SHARE leaves the item out.
        if (mUserForm.getUid() == requestUid && type != LIVE_START_SHARE) {
            del.name = R.string.share_dialog_menu_detele;
            del.resId = R.drawable.detele;
            del.retCode = 12;
        } else {
            if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
                del.resId = R.drawable.share_need_report_unable;
            } else {
                del.resId = R.drawable.share_need_report;
            }
            del.name = R.string.share_red_packet_dialog_report;
            del.retCode = 13;
        }
        if (type != WEB_SHARE) {
            mList.add(del);
        }
    }

    /**
     * Maps each bind's open type to flags: 1 sets the sina flag, 2 sets both tencent flags, and 6
     * sets only isTenCentWeiboBind. Other values are ignored, and flags are only ever set, so
     * duplicate binds change nothing.
     */
    private void getBindTypeList() {
        for (BindForm bind : mBindList) {
            if (bind.getOpenType() == 1) {
                //sina
                isSinaWeiboBind = true;
            } else if (bind.getOpenType() == 2) {  //tencent
                isTencentBind = true;
                isTenCentWeiboBind = true;
            } else if (bind.getOpenType() == 6) {
                isTenCentWeiboBind = true;
            }
        }
    }

    /**
     * Picks the toast by type: 1 and -1 show fixed strings, 2 and -2 show result as given, and any
     * other value shows nothing. Playback is resumed afterwards whenever a helper is set.
     * reportVideo passes 1 on success and -1 on error.
     */
    private void reportMessageCallBack(int type, String result) {
        if (type == 1) {
            ToastUtil.showToast(mContext, R.string.share_report_info);
        } else if (type == 2) {
            ToastUtil.showToast(mContext, result);
        } else if (type == -1) {
            ToastUtil.showToast(mContext, R.string.share_report_request);
        } else if (type == -2) {
            ToastUtil.showToast(mContext, result);
        }
        if (mBottomOpHelper != null) {
            mBottomOpHelper.rePlay();
        }
    }

    /**
     * Returns true when the action must be skipped. Only upload types 2 and 0 can pass, and only
     * with flag true; with flag false it also shows the no-network toast, and any other upload
     * type is blocked with no toast. Example: uploadType 2 with flag false returns true after the
     * toast, while uploadType 1 returns true silently.
     */
    private boolean checkOperationNotValid(int uploadType, boolean flag) {
        boolean blocked = true;
        if (uploadType == 2 || uploadType == 0) {
            if (flag) {
                blocked = false;
            } else {
                blocked = true;
                ToastUtil.showToast(mContext, R.string.share_no_network);
            }
        }
        return blocked;
    }

    /**
     * Rebuilds the builder from the current source on every call, then runs the action for code.
     * Returns true only on paths that hand off to a bind flow, the friend picker, a save dialog,
     * delete or report; direct shares, copy, the meipai and youku paths and blocked actions return
     * false.
     */
    @Override
    public boolean onClick(int code) {
        boolean flag = false;
        ShareModel.Builder builder;
        String videoUrl = null;
        builder = new ShareModel.Builder();
        ShareModel share;
        // This cast runs for every code, so mContext must be an Activity even for actions that
        // never share.
        builder.setActivity((Activity) mContext);

        String title = "";
        String shareUri = null;
        String thumbUri = null;
        boolean isOwnSelf = false;
        long requestId = 0;
        long requestUid = 0;
        boolean isShareAllow = true;
        // Each branch below assigns uploadType; isShareAllow stays true except for another user's
        // private timeline content.
        int uploadType = -1;
        if (shareType == TIMELINE_HOME) {
            builder.setShareFrom(0);
            // topicTxt wins over the description when set, including after shareYouKu has replaced
            // it.
            title = (topicTxt == null ? substance.getDescription() : topicTxt);
            builder.setDescription(title);
            builder.setCid(substance.getCid());

            shareUri = substance.getShareUrl();
            builder.setShareUrl(shareUri);

            // videoUrl stays null for web and live types; codes 7 and 8, which use it, are only
            // added for TIMELINE_HOME.
            videoUrl = substance.getVideoUrl();
            builder.setVideoUrl(videoUrl);

            thumbUri = substance.getThumbnailsUrl();
            builder.setThumbnailUrl(thumbUri);

            builder.setType(substance.getType());

            SubscriberForm sf = substance.getSubscriber();
            requestId = sf.getUid();
            requestUid = mUserForm.getUid();
            isOwnSelf = requestId == requestUid;
            builder.setIsShareContentOwnSelf(isOwnSelf);
            builder.setAvatarUrl(sf.getAvatar());
            builder.setNickName(sf.getNickName());
            // Own content is sent with transaction mv, anyone else's with none.
            builder.setTransaction(isOwnSelf ? "mv" : "none");
            int isPrivate = substance.getIsPrivate();
            // isPrivate 1 or 2 blocks sharing only for viewers who are not the author; the author
            // may still share private content.
            if ((isPrivate == 1 || isPrivate == 2) && requestUid != requestId) {
                isShareAllow = false;
            }
            uploadType = substance.getUpload();
        } else if (shareType == WEB_SHARE) {
            builder.setShareFrom(2);

            title = shareInfo.getDescription();

            builder.setDescription(title);

            shareUri = shareInfo.getShareUrl();
            builder.setShareUrl(shareUri);
            // Web content is marked as the user's own, and requestId and requestUid are set to the
            // same uid.
            builder.setIsShareContentOwnSelf(true);
            builder.setTransaction("mv");

            thumbUri = shareInfo.getImageUrl();
            builder.setThumbnailUrl(thumbUri);

            requestId = tokenClient.getUid();
            requestUid = requestId;
            uploadType = 2;
        } else {
            builder.setShareFrom(1);

            title = newLiveForm.getLiveDesc();
            builder.setCid(newLiveForm.getId());
            builder.setDescription(title);

            shareUri = newLiveForm.getShareUrl();
            builder.setShareUrl(shareUri);

            SubscriberForm sf = newLiveForm.getAnchor();
            requestId = (newLiveForm.getAnchor()).getUid();
            requestUid = tokenClient.getUid();
            isOwnSelf = requestId == requestUid;
            builder.setIsShareContentOwnSelf(isOwnSelf);
            builder.setAvatarUrl(sf.getAvatar());
            // A non-empty memo replaces the anchor's nickname.
            builder.setNickName(TextUtils.isEmpty(sf.getMemo()) ? sf.getNickName() : sf.getMemo());
            thumbUri = newLiveForm.getThumbnailUrl();
            builder.setThumbnailUrl(thumbUri);
            builder.setLiveStatus(newLiveForm.getStatus());
            // Runs before the diffs go to the builder; when the begin time has passed, the builder
            // gets whatever values the fields already held.
            getTimeDiff();
            builder.setHourDiff(hourDiff);
            builder.setMinuteDiff(minuteDiff);

            uploadType = 2;
        }
        switch (code) {
            case 10: {//copy url
                // Tracking events are sent before the validity check, so a blocked tap is still
                // counted; only timeline and web types send one.
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_copylink");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_copylink");
                }
                // A blocked copy returns false without touching the clipboard.
                if (checkOperationNotValid(uploadType, isShareAllow)) {
                    return flag;
                }
                CommonDefine.copy2Clipboard(shareUri, mContext);
                ToastUtil.showToast(mContext, R.string.share_result_copy);
                break;
            }
            case 1://wechat
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_wechat_circle");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_wechat_circle");
                }
                // Codes 1 and 2 differ only in the platform value given to the builder; when the
                // install check fails, unInstall shows a one-button notice instead.
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    if (WeChatEntity.isWxInstall(mContext)) {
                        builder.setSharePlatform(3);
                        share = builder.build();
                        share.share();
                    } else {
                        unInstall(R.string.share_uninstall_we_chat);
                    }
                }

                break;
            case 2://wxfriend
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_wechat_friend");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_wechat_friend");
                }
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    if (WeChatEntity.isWxInstall(mContext)) {
                        builder.setSharePlatform(2);
                        share = builder.build();
                        share.share();
                    } else {
                        unInstall(R.string.share_uninstall_we_chat);
                    }
                }
                break;
            case 3://qzone
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_qzone");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_qzone");
                }
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    // Codes 3 and 4 fall back to a plain toast, not a dialog, when the install
                    // check fails; code 3 also sets extra info home.
                    if (QzoneUtils.isInstall((Activity) mContext)) {
                        builder.setSharePlatform(1);
                        builder.setExtraInfo("home");
                        share = builder.build();
                        share.share();
                    } else {
                        ToastUtil.showToast(mContext,
                                mContext.getResources().getString(R.string.share_uninsall_qq));
                    }
                }
                break;
            case 4: {//qq friend
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_qfriend");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_qfriend");
                }
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    if (QqUtils.isInstall((Activity) mContext)) {
                        builder.setSharePlatform(0); // qq friend
                        share = builder.build();
                        share.share();
                    } else {
                        ToastUtil.showToast(mContext,
                                mContext.getResources().getString(R.string.share_uninsall_qq));
                    }
                }
                break;
            }
            case 5: { //sina
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_sina_weibo");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_sina_weibo");
                }
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    // Without a recorded sina bind, the tap starts the bind flow and returns true.
                    // The listener shows the progress dialog on start, and on success dismisses it
                    // and shares with the builder captured from this call.
                    if (isSinaWeiboBind) {
                        builder.setSharePlatform(6);
                        share = builder.build();
                        share.share();
                    } else {
                        flag = true;
                        sinaBind.setBindSuccess(new BaseBind() {
                            @Override
                            public void bindSuccess(int type) {
                                if (mBindDialog != null) {
                                    mBindDialog.dismiss();
                                } else {
                                    // With no dialog yet, one is created only to be dismissed, so
                                    // mBindDialog is non-null for later bind starts.
                                    startShowDialog();
                                    mBindDialog.dismiss();
                                }
                                builder.setSharePlatform(6);
                                ShareModel share;
                                share = builder.build();
                                share.share();
                            }

                            @Override
                            public void bindStart() {
                                if (mBindDialog != null) {
                                    mBindDialog.show();
                                } else {
                                    startShowDialog();
                                    mBindDialog.show();
                                }
                            }

                            @Override
                            public void bindFailed() {
                                if (mBindDialog != null) {
                                    mBindDialog.dismiss();
                                }
                            }

                            @Override
                            public void bindSuccess(BindSubmit bindSubmit) {

                            }
                        });
                        sinaBind.onCreate((Activity) mContext, tokenClient);
                    }
                }
                break;
            }
            case 6: {
                //qq weibo
                if (shareType == TIMELINE_HOME) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_tencent_weibo");
                } else if (shareType == WEB_SHARE) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("h5_tencent_weibo");
                }
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    if (isTenCentWeiboBind) {
                        builder.setSharePlatform(7);
                        share = builder.build();
                        share.share();
                    } else {
                        flag = true;
                        // getInstance supplies the tencent bind entry; its listener mirrors the
                        // sina one but shares with platform 7.
                        tencentBind = TencentBindEntry.getInstance();
                        tencentBind.setBindSuccess(new BaseBind() {
                            @Override
                            public void bindSuccess(int type) {
                                if (mBindDialog != null) {
                                    mBindDialog.dismiss();
                                } else {
                                    startShowDialog();
                                    mBindDialog.dismiss();
                                }
                                ShareModel share;
                                builder.setSharePlatform(7);
                                share = builder.build();
                                share.share();
                            }

                            @Override
                            public void bindSuccess(BindSubmit bindSubmit) {

                            }

                            @Override
                            public void bindStart() {
                                if (mBindDialog != null) {
                                    mBindDialog.show();
                                } else {
                                    startShowDialog();
                                    mBindDialog.show();
                                }
                            }

                            @Override
                            public void bindFailed() {
                                if (mBindDialog != null) {
                                    mBindDialog.dismiss();
                                }
                            }
                        });
                        tencentBind.onCreate((Activity) mContext, tokenClient);
                    }
                }
                break;
            }
            case 7: {
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    // Type-1 timeline content is refused with a centred toast before any file
                    // work.
                    if (shareType == TIMELINE_HOME && substance.getType() == 1) {
                        ToastUtil.showToast(mContext, R.string.share_meipai_type_error, Gravity.CENTER);
                        return flag;
                    }
                    // requestId and requestUid decide inside shareMeiPai whether a cached copy can
                    // be reused.
                    shareMeiPai(requestId, requestUid, videoUrl, title);
                }
                break;
            }
            case 8:
                if (checkOperationNotValid(uploadType, isShareAllow)) {
                    return flag;
                }
                // As in case 7, type-1 timeline content is refused, but here only after the
                // validity check has passed.
                if (shareType == TIMELINE_HOME && substance.getType() == 1) {
                    ToastUtil.showToast(mContext, R.string.share_youku_type_error, Gravity.CENTER);
                    return flag;
                }
                shareYouKu(requestId, requestUid, videoUrl, title);
                break;
            case 9: {
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    flag = true;
                    UmengTrackingAgent.getInstance(mContext).sendEvent("more_friend");
                    // The picker starts with an empty selection and user_publish false; its result
                    // comes back to the activity under request code 10.
                    ArrayList<SubscriberForm> selectList = new ArrayList<SubscriberForm>();
                    Intent intent = new Intent(mContext, AtFriendActivity.class);
                    intent.putExtra("at_friend_select_list", selectList);
                    intent.putExtra("user_publish", false);
                    if (shareType == TIMELINE_HOME) {
                        intent.putExtra("video_thumbnail", substance.getThumbnailsUrl());
                        intent.putExtra("video_desc", substance.getDescription());
                        intent.putExtra("cid", substance.getCid());
                        intent.putExtra("contentType", substance.getType());
                    } else {
                        intent.putExtra("video_thumbnail", newLiveForm.getThumbnailUrl());
                        intent.putExtra("video_desc", newLiveForm.getLiveDesc());
                        intent.putExtra("cid", newLiveForm.getId());
                    }
                    ((BaseActivity) mContext).startActivityForResult(intent, 10);
                }
                break;
            }
            case 11: {
                UmengTrackingAgent.getInstance(mContext).sendEvent("more_save");
                if (false == checkOperationNotValid(uploadType, isShareAllow)) {
                    flag = true;
                    SaveVideoDialog dialog;
                    if (shareType == TIMELINE_HOME) {
                        // Type-1 timeline content saves its thumbnail URL, other timeline content
                        // its video URL, and non-timeline types save shareUri.
                        if (substance.getType() == 1) {
                            dialog = SaveVideoDialog.newInstance(thumbUri, true, substance.getType());
                        } else {
                            dialog = SaveVideoDialog.newInstance(videoUrl);
                        }
                    } else {
                        dialog = SaveVideoDialog.newInstance(shareUri);
                    }
                    dialog.setHelper(new SaveVideoDialog.PlayHelper() {
                        @Override
                        public void resumePlay() {
                            if (mBottomOpHelper != null) {
                                mBottomOpHelper.rePlay();
                            }
                        }
                    });
                    // Shown through the support fragment manager, so mContext must be a
                    // FragmentActivity here.
                    dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
                }
                break;
            }
            case 12: {
                // Delete runs only when the current user owns the content; otherwise the tap
                // returns false. The host performs it through deleteListViewItem with the position
                // given to the constructor.
                if (requestUid != requestId) {
                    break;
                }
                UmengTrackingAgent.getInstance(mContext).sendEvent("more_delete");
                if (shareType == TIMELINE_HOME) {
                    mBottomOpHelper.deleteListViewItem(mContext, position, uploadType, substance.getCid());
                } else {
                    mBottomOpHelper.deleteListViewItem(mContext, position, uploadType, newLiveForm.getId());
                }
                flag = true;
                break;
            }
            case 13: {
                UmengTrackingAgent.getInstance(mContext).sendEvent("more_report");
                if (shareType == TIMELINE_HOME) {
                    // Timeline content with upload type 3, -1 or 1 returns false after the
                    // tracking event and before the confirm dialog.
                    if (uploadType == 3 || uploadType == -1 || uploadType == 1) {
                        return flag;
                    }
                    sureReportMsg(substance.getCid());
                } else {
                    sureReportMsg(newLiveForm.getId());
                }
                flag = true;
                break;
            }
            default:
                break;
        }
        return flag;
    }

    /**
     * Shows a notice dialog with message resId whose positive button just dismisses it; it does
     * not resume playback.
     */
    public void unInstall(int resId) {
        MyDialogFragment failedDialog = MyDialogFragment.newInstance(
                -1, resId, "",
                R.string.share_i_already_know, -1,
                -1, null, true);
        failedDialog.setPositiveClick(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
        failedDialog.show(
                (((FragmentActivity) mContext).getSupportFragmentManager()),
                "dialog");
    }

    /**
     * 视频举报确认
     */
    public void sureReportMsg(final long cid) {

        MyDialogFragment sureDialog = MyDialogFragment.newInstance(
                -1, R.string.report_surereport, "",
                R.string.share_i_already_know, -1,
                R.string.report, null, true);
        // The negative button only resumes playback.
        sureDialog
                .setNegativeClick(new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (mBottomOpHelper != null) {
                            mBottomOpHelper.rePlay();
                        }

                    }
                });
        // The positive button sends the report, then resumes playback without waiting for the
        // result; reportMessageCallBack resumes it again when the result arrives.
        sureDialog.setPositiveClick(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                reportVideo(cid);
                if (mBottomOpHelper != null) {
                    mBottomOpHelper.rePlay();
                }

            }
        });
        sureDialog.show(
                (((FragmentActivity) mContext).getSupportFragmentManager()),
                "dialog");
    }

    /**
     * 保存视频到本地
     * 美拍和优酷上传都需要有本地路径
     */
    private void saveVideoInLocal(String videoUrl, final String shareDesc, final boolean isSave, int contentType, final int platForm) {
        SaveVideoDialog dialog;
        // When isSave is false the download is a step toward sharing, and no playback helper is
        // attached.
        dialog = SaveVideoDialog.newInstance(videoUrl, isSave, contentType);
        if (isSave) {
            dialog.setHelper(new SaveVideoDialog.PlayHelper() {
                @Override
                public void resumePlay() {
                    if (mBottomOpHelper != null) {
                        mBottomOpHelper.rePlay();
                    }

                }
            });
        }
        // The callback gets the downloaded path. For sharing it hands destPath to the meipai
        // helper when platForm is PLATFORM_MEIPAI and to the youku helper otherwise. On failure,
        // save and share show different toasts.
        dialog.setSaveThumbnail(new SaveVideoDialog.SaveThumbnail() {
            @Override
            public void notifySaveVideoResult(boolean result, String destPath) {

                if (result) {
                    if (isSave) {
                        ToastUtil.showToast(mContext, R.string.save_sucess, Gravity.CENTER);
                    } else {
                        if (platForm == PLATFORM_MEIPAI) {
                            MpaiShareUtils mpShare = MpaiShareUtils.newInstance((BaseActivity) mContext, destPath, shareDesc);
                            mpShare.shareToMeipai();
                        } else {
                            // The youku branch reads substance, so it needs timeline content, and
                            // it overwrites topicTxt, which later onClick titles pick up.
                            topicTxt = mContext.getResources().getString(R.string.share_tag);
                            String description = TextUtils.isEmpty(substance.getSubscriber().getMemo()) ? substance
                                    .getSubscriber().getNickName() : substance.getSubscriber()
                                    .getMemo();
                            YoukuShareUtils ykShare = YoukuShareUtils.newInstance((BaseActivity) mContext, destPath,
                                    shareDesc, topicTxt, description);
                            ykShare.shareToYouku();
                        }
                    }
                } else {
                    if (isSave) {
                        ToastUtil.showToast(mContext, R.string.save_failed, Gravity.CENTER);
                    } else {
                        ToastUtil.showToast(mContext, R.string.save_dialog_prompt, Gravity.CENTER);
                    }
                }
            }
        });
        dialog.show((((FragmentActivity) mContext).getSupportFragmentManager()), "dialog");
    }

    /**
     * 视频举报
     */
    private void reportVideo(long cid) {
        // Builds a report loader with the content id as its only parameter; both listener
        // callbacks go through reportMessageCallBack, which toasts and resumes playback.
        HttpLoader report = new ReportVideoLoader(tokenClient);
        List<Object> params = new ArrayList<Object>();
        params.add(cid);
        report.init(new LoadListenner() {

            @Override
            public void onLoadError(int messageId, Object result, DataLoader.LoadType type) {
                reportMessageCallBack(-1, "error");
            }

            @Override
            public void onLoadEnd(Object object, int messageId, DataLoader.LoadType type) {
                reportMessageCallBack(1, "");
            }
        }, null, params);
        report.loadData();
    }

    /**
     * Prefixes the title with the share_tag string. Only the content owner may reuse the cached
     * video: if it exists on disc it is copied to a new outgoing path and shared at once.
     * Otherwise, and for anyone else's content, the video is downloaded through saveVideoInLocal
     * and shared from its callback.
     */
    public void shareMeiPai(long subId, long userId, String videoUrl, String title) {
        UmengTrackingAgent.getInstance(mContext).sendEvent("more_meipai"); // 美拍
        String shareDesc = mContext.getString(R.string.share_tag) + title;
        if (subId == userId) {
            // The disc cache is keyed by the video URL; sharing uses a copy at a fresh path, not
            // the cached file.
            File videoFile = VideoLoader.getInstance().getDiscCache()
                    .get(videoUrl);
            if (videoFile.exists()) {
                String destVideoPath = PublisherComponent.newOutgoingFilePath();
                FileUtil.copyFile(videoFile.getAbsolutePath(), destVideoPath);
                MpaiShareUtils mpShare = MpaiShareUtils.newInstance((BaseActivity) mContext, destVideoPath, shareDesc);
                mpShare.shareToMeipai();
            } else {
                saveVideoInLocal(videoUrl, shareDesc, false, 0, PLATFORM_MEIPAI);
            }
        } else {
            saveVideoInLocal(videoUrl, shareDesc, false, 0, PLATFORM_MEIPAI);
        }
    }

    /**
     * Follows the same owner-and-cache rule as shareMeiPai. The title goes out without the tag
     * prefix, the tag becomes the topic, and the author's memo or nickname is the extra
     * description. No tracking event is sent here.
     */
    public void shareYouKu(long subId, long userId, String videoUrl, String title) {
        if (subId == userId) {
            File videoFile = VideoLoader.getInstance().getDiscCache().get(videoUrl);
            if (videoFile.exists()) {
                String destVideoPath = PublisherComponent.newOutgoingFilePath();
                FileUtil.copyFile(videoFile.getAbsolutePath(), destVideoPath);
                // This value stays in topicTxt, so later TIMELINE_HOME taps use the tag as their
                // title.
                topicTxt = mContext.getResources().getString(R.string.share_tag);
                String description = TextUtils.isEmpty(substance.getSubscriber().getMemo()) ? substance
                        .getSubscriber().getNickName() : substance.getSubscriber()
                        .getMemo();
                YoukuShareUtils ykShare = YoukuShareUtils.newInstance((BaseActivity) mContext, destVideoPath, title,
                        topicTxt, description);
                ykShare.shareToYouku();
            } else {
                saveVideoInLocal(videoUrl, title, false, 0, PLATFORM_YOUKU);
            }
        } else {
            saveVideoInLocal(videoUrl, title, false, 0, PLATFORM_YOUKU);
        }
    }

    //获取当前时间与开播时间的差值
    private void getTimeDiff() {
        long liveBeginTime = newLiveForm.getBeginTime();
        long currentTime = System.currentTimeMillis();
        // Only a future begin time updates the fields; a live that has already begun keeps the
        // earlier values, which start at 0.
        if (liveBeginTime > currentTime) {
            long diff = liveBeginTime - currentTime;
            // The gap is split into whole hours and the remaining minutes. Example: a 90 minute
            // gap gives hourDiff 1 and minuteDiff 30.
            hourDiff = (int) (diff / 3600000L);
            minuteDiff = (int) (diff / 60000L % 60);
        }
    }

    /**
     * The class's own bind callbacks manage only mBindDialog and share nothing; the per-tap
     * listeners in onClick do the sharing. On success the dialog is dismissed, after being created
     * if needed, so the field is non-null afterwards.
     */
    @Override
    public void bindSuccess(int type) {
        if (mBindDialog != null) {
            mBindDialog.dismiss();
        } else {
            startShowDialog();
            mBindDialog.dismiss();
        }
    }

    /**
     * Has no effect here; only the int overload reacts to success.
     */
    @Override
    public void bindSuccess(BindSubmit bindSubmit) {

    }

    /**
     * Failure only dismisses an existing dialog and never creates one.
     */
    @Override
    public void bindFailed() {
        if (mBindDialog != null) {
            mBindDialog.dismiss();
        }
    }

    /**
     * Start shows the dialog, creating it on first use.
     */
    @Override
    public void bindStart() {
        if (mBindDialog != null) {
            mBindDialog.show();
        } else {
            startShowDialog();
            mBindDialog.show();
        }
    }

    /**
     * Each call replaces mBindDialog with a new dialog carrying the loading message, without
     * showing it; callers show or dismiss it. Touches outside do not cancel it.
     */
    private ProgressDialog startShowDialog() {
        mBindDialog = new ProgressDialog(mContext);
        mBindDialog.setMessage(mContext.getResources().getText(R.string.loading_share));
        mBindDialog.setCanceledOnTouchOutside(false);
        return mBindDialog;
    }

    /**
     * Host callbacks: rePlay resumes playback after report, save and toast flows, and
     * deleteListViewItem is asked to delete the item at the given position, with its upload type
     * and content id.
     */
    public interface BottomOpHelper {
        public void rePlay();

        public void deleteListViewItem(Context context, int position, int uploadType, long cid);
    }

}
