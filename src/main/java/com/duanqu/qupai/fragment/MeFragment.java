package com.duanqu.qupai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.MessageExchange;
import com.duanqu.qupai.Interface.MessageObserver;
import com.duanqu.qupai.R;
import com.duanqu.qupai.VideoRecordActivity;
import com.duanqu.qupai.activity.FriendsActivity;
import com.duanqu.qupai.activity.FriendsRecomendActivity;
import com.duanqu.qupai.activity.InviteWebViewActivitys;
import com.duanqu.qupai.ui.preference.PersonalSettingActivity;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.NotificationForm;
import com.duanqu.qupai.bean.UserDetailForm;
import com.duanqu.qupai.editor.ProjectExplorerActivity;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserCenterLoader;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 
 * @ClassName: MeFragment
 * @Description: "我"菜单页面
 * 
 */
public class MeFragment extends BaseFragment {
    public static final int           REQUEST_TYPE_ME            = 1;
    public static final int           REQUEST_TYPE_ACTION_FRAM   = 99;

    private MessageExchange           messageExchange;
    private View                      meView;
    private View                      mGalleryLayout;
    private RelativeLayout            meLayout;
    private RelativeLayout            videoLayout;// 视频布局
    private RelativeLayout            friendsLayout;// 好友布局
    private RelativeLayout            fansLayout;// 粉丝布局
    private RelativeLayout            focusLayout;// 关注布局
    private FrameLayout               invitelayout;// 邀请布局
    private FrameLayout               setLayout;// 设置布局
    private FrameLayout               darenlayout;// 达人布局
    private FrameLayout               newfriendslayout;// 新的朋友布局
    private TextView                  videoCount;// 视频个数
    private TextView                  friendCount;// 好友个数
    private TextView                  fansCount;// 粉丝个数
    private TextView                  focusCount;// 关注个数
    private CircularImageView         mePhotoImg;
    private UserDetailForm            mUserInfo;
    private int                       mRequestType               = REQUEST_TYPE_ME;
    private static final int          REQUEST_CODE_DRAFT         = 1;
    public DisplayImageOptions        mOptionsUserIcon           = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                                                                         .showImageForEmptyUri(R.drawable.user_icon_loading_large)
                                                                         .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                                                         .bitmapConfig(Bitmap.Config.RGB_565)
                                                                         .showImageForEmptyUri(R.drawable.user_icon_loading_large)
                                                                         .showImageOnFail(R.drawable.user_icon_loading_large)
                                                                         .showImageOnLoading(R.drawable.user_icon_loading_large)
                                                                         .cacheInMemory(true).cacheOnDisc(true).build();
    private FrameLayout               newDarenRemindLay;
    private TextView                  newDarenTxt;
    private FrameLayout               newFansLayout;
    private TextView                  newFansTxt;
    private FrameLayout               newFriendsRemindLay;
    private TextView                  newFriendsTxt;
    private NotificationForm          _Form;
    private ImageView me_fans_unread_indicator_image,me_newfriends_unread_indicator_image,me_edit_friend_unread_indicator_image;

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    private DataLoader.LoadListenner userCenterListener = new DataLoader.LoadListenner() {

        public void onLoadStart(int nDataSourceTag) {
        }

        public void onLoadEnd(Object pageInfo, Object pageInfo2, int nDataSourceTag) {
            mUserInfo = (UserDetailForm) pageInfo;
            if (mUserInfo != null) {
                setUserInfo();
            } else {
                ToastUtil.showToast(getActivity(),
                        MeFragment.this.getResources().getString(R.string.me_setting_get_info_failed));
            }
        }

        @Override
        public void onLoadError(Object pageInfo, int errDescId, int nDataSourceTag) {
            ToastUtil.showToast(getActivity(),
                    MeFragment.this.getResources().getString(nDataSourceTag));
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    public void setMessageExchange(MessageExchange messageExchange) {
        this.messageExchange = messageExchange;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        meView = inflater.inflate(R.layout.fragment_setting_me, null);
        init();
        messageExchange = (MessageExchange)getActivity();
        NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();
        setNotifForm(nf);
        UserCenterLoader mUserCenLoader = new UserCenterLoader(QupaiApplication.getTokenManager(getActivity()));
        mUserCenLoader.init(userCenterListener, null, null);
        mUserCenLoader.reload();
        return meView;
    }

    /**
     * @Description: 设置用户信息
     */
    private void setUserInfo() {
        initUserInfo();
        videoCount.setText(DataUtils.getLargeNumToMillion(mUserInfo.getContentsCount()));
        friendCount.setText(DataUtils.getLargeNumToMillion(mUserInfo.getFriendsCount()));
        focusCount.setText(DataUtils.getLargeNumToMillion(mUserInfo.getFollowsCount()));
        fansCount.setText(DataUtils.getLargeNumToMillion(mUserInfo.getFansCount()));
        
    }

    /**
     * @Description: 个人中心视频信息布局初始化
     * @param
     */
    private void initVideoLayout() {
        videoLayout = (RelativeLayout) meView.findViewById(R.id.personalvideolayout);
        TextView personalVideoTxt = (TextView) videoLayout.findViewById(R.id.personal_me_video_name);
        personalVideoTxt.setText(R.string.me_setting_video);
        videoLayout.setOnClickListener(_OnClickListener);
        videoCount = (TextView) videoLayout.findViewById(R.id.personal_me_video_number);
    }

    /**
     * @Description: 个人中心好友信息布局初始化
     * @param
     */
    private void initFriendsLayout() {
        friendsLayout = (RelativeLayout) meView.findViewById(R.id.personalfriendslayout);
        TextView personalFriendsTxt = (TextView) friendsLayout.findViewById(R.id.personal_me_friends_name);
        personalFriendsTxt.setText(R.string.me_setting_friends);

        friendsLayout.setOnClickListener(_OnClickListener);
        friendCount = (TextView) friendsLayout.findViewById(R.id.personal_me_friends_number);
    }

    /**
     * @Description: 个人中心关注信息布局初始化
     * @param
     */
    private void initFocusLayout() {
        focusLayout = (RelativeLayout) meView.findViewById(R.id.personalfocuslayout);
        TextView personalFocusTxt = (TextView) focusLayout.findViewById(R.id.personal_me_focus_name);
        personalFocusTxt.setText(R.string.me_setting_focus);

        focusLayout.setOnClickListener(_OnClickListener);
        focusCount = (TextView) focusLayout.findViewById(R.id.personal_me_focus_number);
    }

    /**
     * @Description: 个人中心粉丝信息布局初始化
     * @param
     */
    private void initFansLayout() {
        fansLayout = (RelativeLayout) meView.findViewById(R.id.personalfanslayout);
        TextView personalFansTxt = (TextView) fansLayout.findViewById(R.id.personal_me_fans_name);
        personalFansTxt.setText(R.string.me_setting_fans);

        fansLayout.setOnClickListener(_OnClickListener);
        fansCount = (TextView) fansLayout.findViewById(R.id.personal_me_fans_number);
        newFansLayout =  (FrameLayout) fansLayout.findViewById(R.id.newfanslayout);
        newFansTxt =(TextView) fansLayout.findViewById(R.id.newfans_count_text);
        me_fans_unread_indicator_image = (ImageView)fansLayout.findViewById(R.id.me_fans_unread_indicator_image);
    }

    private void initNewFriends() {
        newFriendsRemindLay = (FrameLayout) meView.findViewById(R.id.newfriendsremind);
        newFriendsTxt = (TextView) meView.findViewById(R.id.new_friends_remind_text);
        me_newfriends_unread_indicator_image = (ImageView) meView.findViewById(R.id.me_newfriends_unread_indicator_image);
    }

    private void initNewDaren() {
        newDarenRemindLay = (FrameLayout) meView.findViewById(R.id.newdarenremind);
        newDarenTxt = (TextView) meView.findViewById(R.id.new_daren_remind_text);
        me_edit_friend_unread_indicator_image = (ImageView)meView.findViewById(R.id.me_edit_friend_unread_indicator_image);
    }


    private final MessageObserver observer = new MessageObserver() {

        @Override
        public void update(NotificationForm nf) {
            setNotifForm(nf);
        }
    };
    @Override
    public void onStart() {
        messageExchange.getMessageProvider().registerObserver(observer);
        super.onStart();
    }

    @Override
    public void onStop() {
        messageExchange.getMessageProvider().removeObserver(observer);
        super.onStop();
    }

    /**
     * @Description: 界面初始化
     * @param
     */
    private void init() {
        initVideoLayout();
        initFriendsLayout();
        initFocusLayout();
        initFansLayout();

        meLayout = (RelativeLayout) meView.findViewById(R.id.introduceLayout);
        meLayout.setOnClickListener(_OnClickListener);
        setLayout = (FrameLayout) meView.findViewById(R.id.settinglayout);
        setLayout.setOnClickListener(_OnClickListener);
        invitelayout =  (FrameLayout) meView.findViewById(R.id.invitelayout);
        invitelayout.setOnClickListener(_OnClickListener);
        newfriendslayout = (FrameLayout) meView.findViewById(R.id.newfriendslayout);
        newfriendslayout.setOnClickListener(_OnClickListener);
        initNewFriends();
        darenlayout = (FrameLayout) meView.findViewById(R.id.darenlayout);
        darenlayout.setOnClickListener(_OnClickListener);
        initNewDaren();

        mGalleryLayout = meView.findViewById(R.id.qupaikulayout);
        mGalleryLayout.setOnClickListener(_OnClickListener);
    }

    /**
     * @Description: 用户信息初始化
     * @param
     */
    private void initUserInfo() {
        ImageView isDaren = (ImageView)meView.findViewById(R.id.daren_flag);
        TextView description = (TextView) meView.findViewById(R.id.me_descript);
        description.setText(mUserInfo.getSignature());

        if(mUserInfo.getIsTalent() == 1)isDaren
                .setVisibility(View.VISIBLE);

        TextView meNickName = (TextView) meView.findViewById(R.id.me_nickname);
        meNickName.setText(mUserInfo.getNickName());

        mePhotoImg = (CircularImageView) meView.findViewById(R.id.me_photo);
        mePhotoImg.setImageResource(R.drawable.personal_hp_photo);
        String avatar_url = mUserInfo.getAvatar();
        if (avatar_url != null)
            ImageLoader.getInstance().displayImage(avatar_url, new CircularImageViewAware(mePhotoImg), mOptionsUserIcon);
    }

    /**
     * @Description: 点击事件监听
     */
    private final View.OnClickListener _OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.introduceLayout:
                // 点击图像区，跳转到个人主页
                goToPersonalPage();
                break;
            case R.id.personalvideolayout:
                // 点击视频区，跳转到个人主页
                goToPersonalPage();
                break;
            case R.id.personalfriendslayout:
                // 点击个人好友区，跳转到个人好友主页
                goToPeoplePage("0");
                break;
            case R.id.personalfocuslayout:
                // 点击个人关注区，跳转到个人关注主页
                goToPeoplePage("1");
                break;
            case R.id.personalfanslayout:
                // 点击个人粉丝区，跳转到个人粉丝主页
                goToPeoplePage("2");
                newFansLayout.setVisibility(View.GONE);
                if(messageExchange != null)
                    messageExchange.clearUnreadMessageNumber(3, getFriendNum());

                break;
            case R.id.newfriendslayout:
                goToPeoplePage("3");
                newFriendsRemindLay.setVisibility(View.GONE);
                if(messageExchange != null)
                    messageExchange.clearUnreadMessageNumber(3, getRecFriendNum());

                break;
            case R.id.darenlayout:
                FriendsRecomendActivity.show(getActivity());
                newDarenRemindLay.setVisibility(View.GONE);
                if(messageExchange != null)
                    messageExchange.clearUnreadMessageNumber(3, getNewRedAndTalentUserNum());
                break;
            case R.id.invitelayout:
                goToInvitePage();
                break;
            // 点击设置区，跳转到设置主页
            case R.id.settinglayout:
                goToSettingPage();
                break;

            case R.id.qupaikulayout:
                startActivityForResult(new Intent(getActivity(), ProjectExplorerActivity.class), REQUEST_CODE_DRAFT);
                break;
            default:
                break;
            }
        }
    };

    /**
     * @Description: 跳转到个人主页
     * @param
     */
    private void goToPersonalPage() {
        Intent intent = new Intent(getActivity(), ProfileActivitys.class);
        intent.setClass(getActivity(), ProfileActivitys.class);
        Bundle bundle = new Bundle();
        bundle.putLong("UID", UserContext.getInstance().getUserForm().getUid());
        bundle.putString("NickName", UserContext.getInstance().getUserForm().getNickName());
        intent.putExtra("bundle", bundle);
        getActivity().startActivityForResult(intent, 200);

    }

    /**
     * @Description: 跳转到设置页
     * @param
     */
    private void goToSettingPage() {
        Intent settingIntent = new Intent(getActivity(), PersonalSettingActivity.class);
        getActivity().startActivityForResult(settingIntent, 65284);
    }

    /**
     * @Description: 跳转到关注界面
     * @param
     */
    private void goToPeoplePage(String type) {
        Intent peopleIntent = new Intent();
        peopleIntent.setClass(getActivity(), FriendsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("friend_key", type);
        peopleIntent.putExtras(mBundle);
        getActivity().startActivityForResult(peopleIntent, 330);

    }

    /**
     * @Description: 跳转到邀请界面
     * @param
     */
    private void goToInvitePage() {
        Intent settingIntent = new Intent(getActivity(), InviteWebViewActivitys.class);
        startActivity(settingIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserCenterLoader mUserCenLoader = new UserCenterLoader(QupaiApplication.getTokenManager(getActivity()));
        mUserCenLoader.init(userCenterListener, null, null);
        mUserCenLoader.reload();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(messageExchange != null){
            messageExchange.getMessageProvider().removeObserver(observer);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_DRAFT:

            if (resultCode == Activity.RESULT_OK) {
                int isNew = UserContext.getInstance().getIsNew();
                long uid = UserContext.getInstance().getUserForm().getUid();
                Intent intent = data;
                VideoRecordActivity.launch(getActivity(), 65287, isNew, uid, intent.getData());
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
    private int getFriendNum()
    {
        return _Form == null?0:_Form.getFriendNum();
    }
    private int getRecFriendNum()                //新的朋友请求
    {
        return _Form == null?0:_Form.getRecFriendNum();
    }
    private int getNewRedAndTalentUserNum()    //新的达人数
    {
        return _Form == null?0:_Form.getNewRedAndTalentUserNum();
    }
    private void setNotifForm(NotificationForm nf){
        _Form = nf;
        int friendNum  =  getFriendNum();
        int recFriendNum = getRecFriendNum();
        int editFriendNum = getNewRedAndTalentUserNum();
        if(friendNum >  0){
            newFansLayout.setVisibility(View.VISIBLE);
            newFansTxt.setText(DataUtils.getLargeNumToString(friendNum));
            getTextBg(friendNum, me_fans_unread_indicator_image);
        }else{
            newFansLayout.setVisibility(View.GONE);
        }

        if(recFriendNum >0){
            newFriendsRemindLay.setVisibility(View.VISIBLE);
            newFriendsTxt.setText(DataUtils.getLargeNumToString(recFriendNum));
            getTextBg(recFriendNum, me_newfriends_unread_indicator_image);
        }else{
            newFriendsRemindLay.setVisibility(View.GONE);
        }

        if(editFriendNum > 0){
            newDarenRemindLay.setVisibility(View.VISIBLE);
            newDarenTxt.setText(DataUtils.getLargeNumToString(editFriendNum));
            getTextBg(editFriendNum, me_edit_friend_unread_indicator_image);
        }else{
            newDarenRemindLay.setVisibility(View.GONE);
        }
    }
    /**
     * 就是用于显示数字的字体的背景色。两位及以上数字的背景是矩形的，一位数字的是圆的
     * @param num 传入一个数字
     * @param img 一个ImageView
     */
    private void getTextBg(int num, ImageView img){

        if(num >= 10)
            img.setBackgroundResource(R.drawable.shape_rect);
        else
            img.setBackgroundResource(R.drawable.shape_oval_16);
    }
}
