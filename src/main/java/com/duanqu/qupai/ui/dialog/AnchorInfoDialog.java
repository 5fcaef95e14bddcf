/*
 * Dialog showing an anchor's profile card: avatar, name, signature, up to five tags, friend,
 * follow and fan counts, a cover image, and follow, add-friend and report buttons. It is created
 * through newInstance, which stores the live id and two user ids as arguments that onCreate reads
 * back. onCreate also builds the AnchorInfoPresenter through a Dagger component that is given this
 * dialog as its view, and onStart asks the presenter to load the profile for mUid. The presenter
 * answers through showAnchorInfo and the button and toast callbacks, button clicks go back to the
 * presenter, and dismissal stops it.
 */
package com.duanqu.qupai.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.component.DaggerAnchorInfoComponent;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.modules.AnchorInfoModule;
import com.duanqu.qupai.presenter.AnchorInfoPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.FlowLayout;
import com.duanqu.qupai.widget.roundimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AnchorInfoDialog extends BaseDialogFragment implements View.OnClickListener, AnchorInfoView {
    private static final String EXTRA_LIVE_ID = "live_id";
    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_ANCHOR_UID = "anchor_uid";
    public static final String TAG = AnchorInfoDialog.class.getName();
    /**
     * Passing this as the live id hides the report button.
     */
    public static final int NO_REPORT_LIVE_ID = -1;
    protected AnchorInfoPresenter mAnchorInfoPresenter;
    private RelativeLayout mRlayoutParent;
    private CircularImageView mIvAvatar;
    private EmojiconTextView mTvSign;
    private EmojiconTextView mTvNickname;
    private FlowLayout mFlowTagContainer;
    /**
     * Five tag slots; tags beyond the fifth are never shown.
     */
    private TextView[] mTvTagPoints = new TextView[5];
    private TextView mTvFriendNum;
    private TextView mTvFollowNum;
    private TextView mTvFansNum;

    private View mSpaceView1;
    private View mSpaceView2;
    private ImageView mIvClose;

    private Button mBtnAdd;
    private Button mBtnReport;
    private Button mBtnFollow;

    private RoundedImageView mIvCover;
    /**
     * Flags for whether each separator between the count labels is shown. They are recomputed on
     * every showAnchorInfo call.
     */
    private boolean mSpace1Exist;
    private boolean mSpace2Exist;
    private TokenClient mTokenClient;
    //解析参数
    private long mLiveID;
    private long mAnchorUid;
    private long mUid;

    public DisplayImageOptions mOptionsAvatar = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar)
            .showImageOnLoading(R.drawable.default_avatar)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    public DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_cover)
            .showImageOnFail(R.drawable.default_cover)
            .showImageOnLoading(R.drawable.default_cover)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnchorInfoPresenter = DaggerAnchorInfoComponent.builder().anchorInfoModule(new AnchorInfoModule(this)).build().getAnchorInfoPresenter();
        // Requires the host activity to be a BaseActivity; the cast throws otherwise.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        // Arguments come only from newInstance. A dialog built any other way has none, and
        // getArguments() returns null here.
        Bundle bundle = getArguments();
        mLiveID = bundle.getLong(EXTRA_LIVE_ID);
        mAnchorUid = bundle.getLong(EXTRA_ANCHOR_UID);
        mUid = bundle.getLong(EXTRA_UID);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the presenter whenever the dialog goes away, as the counterpart of the load
        // started in onStart.
        mAnchorInfoPresenter.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_anchor_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRlayoutParent = (RelativeLayout) view.findViewById(R.id.rlayout_parent);
        mIvAvatar = (CircularImageView) view.findViewById(R.id.iv_avatar);
        mTvSign = (EmojiconTextView) view.findViewById(R.id.tv_sign);
        mTvNickname = (EmojiconTextView) view.findViewById(R.id.tv_nickname);
        mFlowTagContainer = (FlowLayout) view.findViewById(R.id.flayout_tag_container);
        mTvTagPoints[0] = (TextView) view.findViewById(R.id.tv_tag_point_1);
        mTvTagPoints[1] = (TextView) view.findViewById(R.id.tv_tag_point_2);
        mTvTagPoints[2] = (TextView) view.findViewById(R.id.tv_tag_point_3);
        mTvTagPoints[3] = (TextView) view.findViewById(R.id.tv_tag_point_4);
        mTvTagPoints[4] = (TextView) view.findViewById(R.id.tv_tag_point_5);

        mSpaceView1 = view.findViewById(R.id.space_1);
        mSpaceView2 = view.findViewById(R.id.space_2);

        mTvFriendNum = (TextView) view.findViewById(R.id.tv_friend_num);
        mTvFollowNum = (TextView) view.findViewById(R.id.tv_follow_num);
        mTvFansNum = (TextView) view.findViewById(R.id.tv_fans_num);

        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);

        mBtnAdd = (Button) view.findViewById(R.id.btn_add);
        mBtnReport = (Button) view.findViewById(R.id.btn_report);
        mBtnFollow = (Button) view.findViewById(R.id.btn_follow);

        mIvCover = (RoundedImageView) view.findViewById(R.id.iv_cover);

        mBtnAdd.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mBtnReport.setOnClickListener(this);
        mRlayoutParent.setOnClickListener(this);

        // The report button depends only on the live id; NO_REPORT_LIVE_ID hides it.
        if (mLiveID == NO_REPORT_LIVE_ID) {
            mBtnReport.setVisibility(View.GONE);
        } else {
            mBtnReport.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAnchorInfo(SubscriberDetailForm userDetail) {
        ImageLoader.getInstance().displayImage(userDetail.getAvatar(), new CircularImageViewAware(mIvAvatar), mOptionsAvatar);
        // A non-empty memo takes the place of the nickname.
        mTvNickname.setText(TextUtils.isEmpty(userDetail.getMemo()) ? userDetail.getNickName() : userDetail.getMemo());
        mTvSign.setText(TextUtils.isEmpty(userDetail.getSignature()) ? getString(R.string.live_participant_dialog_default_sign) : userDetail.getSignature());
        String tag = userDetail.getUserTag();
        // The literal string "null" is treated like an empty tag. Tags are split on '|', so
        // "a|b|c" fills the first three slots and makes them visible; the other slots are left as
        // they were.
        if (!TextUtils.isEmpty(tag) && !tag.equals("null")) {
            mFlowTagContainer.setVisibility(View.VISIBLE);
            String[] tags = tag.split("\\|");
            for (int i = 0; i < tags.length && i < mTvTagPoints.length; i++) {
                mTvTagPoints[i].setText(tags[i]);
                mTvTagPoints[i].setVisibility(View.VISIBLE);
            }
        } else {
            mFlowTagContainer.setVisibility(View.GONE);
        }
        // Both flags are reset before each recompute so that earlier results don't carry over.
        mSpace2Exist = false;
        mSpace1Exist = false;
        int friendsNum = userDetail.getFriendsNum();
        int fansNum = userDetail.getFansNum();
        int followsNum = userDetail.getFollowsNum();

        // Each count label shows only for a positive value, formatted into its string resource.
        if (friendsNum > 0) {
            mTvFriendNum.setText(String.format(getString(R.string.person_profile_friends), userDetail.getFriendsNum()));
            mTvFriendNum.setVisibility(View.VISIBLE);
        } else {
            mTvFriendNum.setVisibility(View.GONE);
        }
        if (followsNum > 0) {
            mTvFollowNum.setText(String.format(getString(R.string.person_profile_follows), userDetail.getFollowsNum()));
            mTvFollowNum.setVisibility(View.VISIBLE);
        } else {
            mTvFollowNum.setVisibility(View.GONE);
        }
        if (fansNum > 0) {
            mTvFansNum.setText(String.format(getString(R.string.person_profile_fans), userDetail.getFansNum()));
            mTvFansNum.setVisibility(View.VISIBLE);
        } else {
            mTvFansNum.setVisibility(View.GONE);
        }
        //如果好友数量大于0时，并且粉丝或者关注数量大于0 把中间那个space显示出来
        if (friendsNum > 0 && (fansNum > 0 || followsNum > 0)) {
            mSpace1Exist = true;
        }
        if (fansNum > 0 && (followsNum > 0 || friendsNum > 0)) {
            mSpace2Exist = true;
        }
        //如果第一个分割线显示，第二个分割线也显示，但是关注类型的数量为0 不显示
        if (mSpace1Exist && mSpace2Exist && followsNum == 0) {
            mSpace2Exist = false;
        }
        // Example: friends 2, follows 0, fans 3 sets both flags, then the rule above clears the
        // second, so only separator 1 shows. Friends 0, follows 1, fans 1 shows only separator 2;
        // friends 1, follows 1, fans 0 shows only separator 1.
        mSpaceView1.setVisibility(mSpace1Exist ? View.VISIBLE : View.GONE);
        mSpaceView2.setVisibility(mSpace2Exist ? View.VISIBLE : View.GONE);
        // Relation codes 0, 1 and 2 hide both buttons. Code 3 shows both, with the follow label
        // chosen by isFollowed(). Any other value leaves the buttons as they were.
        switch (userDetail.getRelation()) {
            case 0:
            case 1:
            case 2:
                //隐藏好友关注按钮
                mBtnFollow.setVisibility(View.GONE);
                mBtnAdd.setVisibility(View.GONE);
                break;
            case 3:
                mBtnFollow.setText(userDetail.isFollowed() ? R.string.live_participant_dialog_unfollow_btn :
                        R.string.live_participant_dialog_follow_btn);
                mBtnAdd.setText(R.string.live_participant_dialog_waitting_btn);
                mBtnFollow.setVisibility(View.VISIBLE);
                mBtnAdd.setVisibility(View.VISIBLE);
                break;
        }
        // The cover uses its own options, which set no scale type, unlike the avatar options.
        ImageLoader.getInstance().displayImage(userDetail.getBgimage(), mIvCover, mOptionsCover);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading runs on every start, after onViewCreated has set the view fields that
        // showAnchorInfo writes to. It asks for mUid, not mAnchorUid.
        mAnchorInfoPresenter.loadAnchorInfo(mTokenClient, mUid);
    }

    @Override
    public void changeAddButtonSytle(int btnTxtResId, boolean clickable) {
        mBtnAdd.setText(btnTxtResId);
        mBtnAdd.setClickable(clickable);
    }

    @Override
    public void changeFollowButtonStyle(int btnTxtResId) {
        mBtnFollow.setText(btnTxtResId);

    }

    /**
     * The supported way to create the dialog, since onCreate reads all three values from these
     * arguments.
     */
    public static AnchorInfoDialog newInstance(long liveId, long uid, long anchorUid) {
        AnchorInfoDialog dialog = new AnchorInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_LIVE_ID, liveId);
        bundle.putLong(EXTRA_ANCHOR_UID, anchorUid);
        bundle.putLong(EXTRA_UID, uid);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rlayout_parent:
                //点击跳转到个人详情
                if (mAnchorUid != mTokenClient.getUid()) {
                    ProfileActivity.show(getActivity(), mAnchorUid);
                }
                break;
            case R.id.btn_follow:
                // The action buttons only forward to the presenter; the dialog itself changes
                // nothing here.
                mAnchorInfoPresenter.switchFollow(mTokenClient);
                break;
            case R.id.btn_add:
                mAnchorInfoPresenter.addFriends(mTokenClient);
                break;
            case R.id.btn_report:
                mAnchorInfoPresenter.report(mTokenClient, mLiveID);
                break;

        }
    }

    @Override
    public void showToastInfo(int resId) {
        ToastUtil.showToast(getActivity(), getString(resId));
    }

    @Override
    public void showToastInfo(String info) {
        ToastUtil.showToast(getActivity(), info);
    }
}
