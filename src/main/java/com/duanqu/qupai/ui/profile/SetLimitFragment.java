/*
 * Shows and applies the relationship settings that the signed-in user holds toward one other user,
 * whose SubscriberDetailForm arrives through the fragment arguments. onCreateView reads that form,
 * inflates the layout, hides or shows rows by role, and fills the switches before attaching their
 * listeners. After that, each switch toggle, button tap or blacklist touch sends one loader
 * request carrying the other user's uid. The form object and the friendStatus field are the shared
 * state: follow and unfollow results update the form and rebuild the views, and deleting a friend
 * ends the hosting activity with result 700.
 */
package com.duanqu.qupai.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.FriendsDelete;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.FunnyFollowLoader;
import com.duanqu.qupai.dao.http.loader.FunnyNotifyDisableLoader;
import com.duanqu.qupai.dao.http.loader.FunnyNotifyEnableLoader;
import com.duanqu.qupai.dao.http.loader.FunnyUnFollowLoader;
import com.duanqu.qupai.dao.http.loader.SettingNotOtherLook;
import com.duanqu.qupai.dao.http.loader.SettingNotlookOther;
import com.duanqu.qupai.dao.local.loader.DeleteLocalFriend;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.BlackListCover;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks, touches and checked changes itself, so each callback switches on the view id to
 * tell its widgets apart.
 */
public class SetLimitFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener  {
    /**
     * Values for friendStatus; the one chosen decides what a tap on add_friends_status sends.
     */
    private final int ADD_FRIENDS = 1;// 加好友
    private final int SENDED_FRIENDS = 2;// 待验证
    private final int DELETE_FRIENDS = 3;// 删除
    private final int FOLLOW_FUNNY = 4;// 关注
    private final int UNFOLLOW_FUNNY = 5;// 取消关注
    private final int ROLE_ID_FUNNY = 6;// 达人角色id
    private final int FUNNY_NOTIFY_STATUS_ENNABEL = 0;//已设置不提醒flag
    private static final String FORM = "EXTRA_FORM";
    /**
     * Id of the signed-in user, read from the token client once its token manager exists; it is
     * used only when deleting the local friend record.
     */
    private long uid;
    /**
     * Sent as the second request argument to SettingNotlookOther; set from the switch state just
     * before each request.
     */
    private  int isNotLookOther = 1;//1为不看他 0为看他
    /**
     * Sent as the second request argument to SettingNotOtherLook; the initial 1 is overwritten
     * before any request uses it.
     */
    private int isNotOtherLook = 1;//1为不看我 0为看我
    private CompoundButton notlookother,nototherlook,release_tell_me,
            switch_join_blacklist;//分别为不看他 不看我 发布通知我自己 加入黑名单
    private LinearLayout layout_not_look_other,remarknamelayout,release_tell_me_layout;
    private Button add_friends_status;
    private ImageView limit_diver_line_notlookother,limit_diver_line_remark,limit_diver_line_tellme;
    private TextView tv_remark_name;
    /**
     * The other user's detail form; the follow loaders change its familiar flag, and a memo result
     * replaces its memo.
     */
    private SubscriberDetailForm substance;
    /**
     * Stays 0 when setFollowView hides the button, and 0 matches no branch in onClick.
     */
    private int friendStatus;

    private Context mContext;

    /**
     * Held in fields, but each request builds a fresh loader and overwrites the field.
     */
    private DataLoader mFriendsSendRequest, mFriendsDelete;
    private DeleteLocalFriend mDeleteLocalFriend;
    private DataLoader mSettingNotOtherLook, mSettingNotlookOther;
    private TokenClient mTokenClient;

    /**
     * Stores the form under the EXTRA_FORM key, and initArguments reads it back from there.
     */
    public static SetLimitFragment newInstance(SubscriberDetailForm substance) {
        SetLimitFragment setLimit = new SetLimitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FORM, substance);
        setLimit.setArguments(bundle);
        return setLimit;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the host is a BaseActivity; the token client it returns is shared by every
        // loader below.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        mContext = getActivity();
        // Must run before initData and setFollowView, because both read substance.
        initArguments();
        View rootView = FontUtil.applyFontByInflate(getActivity(),
                R.layout.fragment_setlimit, null, false);

        remarknamelayout = (LinearLayout) rootView.findViewById(R.id.remarknamelayout);
        layout_not_look_other = (LinearLayout) rootView.findViewById(R.id.layout_not_look_other);
        release_tell_me_layout = (LinearLayout) rootView.findViewById(R.id.release_tell_me_layout);
        limit_diver_line_notlookother = (ImageView) rootView.findViewById(R.id.limit_diver_line_notlookother);
        limit_diver_line_remark = (ImageView) rootView.findViewById(R.id.limit_diver_line_remark);
        tv_remark_name = (TextView) rootView.findViewById(R.id.tv_remark_name);
        limit_diver_line_tellme = (ImageView) rootView.findViewById(R.id.limit_diver_line_tellme);
        release_tell_me = (CompoundButton) rootView.findViewById(R.id.release_tell_me);
        notlookother = (CompoundButton) rootView.findViewById(R.id.not_look_other);
        nototherlook = (CompoundButton) rootView.findViewById(R.id.not_other_look);
        switch_join_blacklist = (CompoundButton) rootView.findViewById(R.id.switch_join_blacklist);
        add_friends_status = (Button) rootView.findViewById(R.id.add_friends_status);
        // Runs after every view is looked up, since isRloeFunny may run right away and change
        // their visibility.
        initData();
        // The blacklist switch gets a touch listener, not a checked listener, so the change goes
        // through BlackListCover instead of the switch toggling by itself.
        switch_join_blacklist.setOnTouchListener(this);
        add_friends_status.setOnClickListener(this);
        remarknamelayout.setOnClickListener(this);

        // The checked-change listeners are attached only after this block, so setting the initial
        // state here does not reach onCheckedChanged. No request or tracking event is sent.
        if (substance != null) {
            setFollowView();
            nototherlook.setChecked(substance.isNotOtherLook());
            notlookother.setChecked(substance.isNotLookOther());
            release_tell_me.setChecked(substance.getNotifyStatus()==0 ? false : true);//notifyStatus不为0则开启发布通知
            switch_join_blacklist.setChecked(substance.isBlack());
            // The memo is trimmed for display only; the form keeps its value as it is.
            tv_remark_name.setText(substance.getMemo().toString().trim());
        }
        release_tell_me.setOnCheckedChangeListener(this);
        notlookother.setOnCheckedChangeListener(this);
        nototherlook.setOnCheckedChangeListener(this);

        return rootView;
    }

    /**
     * Picks the button action from the familiar flag and the role id. For example, familiar true
     * with role id 6 gives UNFOLLOW_FUNNY, and familiar false with any other role id gives
     * ADD_FRIENDS. Outside the common edition, the button is hidden and friendStatus is left as it
     * was.
     */
    private void setFollowView() {
        if (EditionUtils.EditionIsCommon(mContext)) {
            if (substance.isFamiliar() == true) {
                if(substance.getRoleId() == ROLE_ID_FUNNY){
                    //是关注达人 则取消关注
                    friendStatus = UNFOLLOW_FUNNY;
                    add_friends_status.setText(getResources().getString(
                            R.string.minivideo_usercenter_follow_funny));
                }else{
                    friendStatus = DELETE_FRIENDS;
                    add_friends_status.setText(getResources().getString(
                            R.string.dovideo_videobox_delete_friend));
                }

            } else if(substance.isFamiliar() == false){
                if(substance.getRoleId() == ROLE_ID_FUNNY){
                    //不是关注达人 则加关注
                    friendStatus = FOLLOW_FUNNY;
                    add_friends_status.setText(getResources().getString(
                            R.string.minivideo_usercenter_unfollow));
                }else {
                    friendStatus = ADD_FRIENDS;
                    add_friends_status.setText(getResources().getString(
                            R.string.dovideo_videobox_add_friend));
                }
            }
        } else {
            // Hidden only; friendStatus is not reset here, so an earlier value stays in place.
            add_friends_status.setVisibility(View.GONE);
        }
    }

    /**
     * Sets uid and the role-based visibility either now or later. When the token manager is not
     * ready, both wait for the activity's availability callback, so rows may show briefly before
     * being hidden.
     */
    private void initData() {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity())
                    .registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            uid = mTokenClient.getUid();
                            isRloeFunny();
                        }

                    });
        } else {
            uid = mTokenClient.getUid();
            isRloeFunny();
        }

    }

    /**
     * A role id of 6 on either side hides the remark and hide-his-posts rows. The release-notify
     * row shows only when the other user has role 6 and is followed (familiar). For example, other
     * 6 and not familiar hides it, and other 6 and familiar shows it.
     */
    private void isRloeFunny() {
        //是否是达人
        if (substance.getRoleId() == ROLE_ID_FUNNY || mTokenClient.getUserForm().getRoleId() == ROLE_ID_FUNNY) {
            remarknamelayout.setVisibility(View.GONE);
            layout_not_look_other.setVisibility(View.GONE);
            limit_diver_line_notlookother.setVisibility(View.GONE);
            limit_diver_line_remark.setVisibility(View.GONE);
            if(substance.getRoleId() == ROLE_ID_FUNNY ){
                release_tell_me_layout.setVisibility(substance.isFamiliar() ? View.VISIBLE : View.GONE);
                limit_diver_line_tellme.setVisibility(substance.isFamiliar() ? View.VISIBLE : View.GONE);
            }else{
               //对方不是达人我是达人
                release_tell_me_layout.setVisibility(View.GONE);
                limit_diver_line_tellme.setVisibility(View.GONE);
            }

        }else{
            //对方不是达人 我也不是达人
            release_tell_me_layout.setVisibility(View.GONE);
            limit_diver_line_tellme.setVisibility(View.GONE);
        }
    }

    /**
     * When the argument is absent, substance keeps its earlier value, which is null on a new
     * fragment.
     */
    private void initArguments() {
        Serializable obj = getArguments().getSerializable(FORM);
        if (obj != null) {
            substance = (SubscriberDetailForm) obj;
        }

    }

    /**
     * Reached only from user toggles, because the listeners are attached after the initial
     * setChecked calls. Each branch sends its tracking event before the request.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.not_other_look:
               if (isChecked) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                            "user_hidemy_on");
                    isNotOtherLook = 1;
                } else {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                            "user_hidemy_off");
                    isNotOtherLook = 0;
                }
               // The flag is set above first, so the request carries the new state (1 when
               // checked, 0 when not).
               LoadNotOtherLook();
                break;
            case R.id.not_look_other:
                if (isChecked) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                            "user_hidehis_on");
                    isNotLookOther = 1;
                } else {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                            "user_hidehis_off");
                    isNotLookOther = 0;
                }
               LoadNotlookOther();
                break;
            case R.id.release_tell_me:
                if (isChecked) {
                    loadFunnyNotifyEnable();
                } else {
                    loadFunnyNotifyDisable();
                }
                break;
        }

    }

    /**
     * Sends the other user's uid to turn notifications off. Both callbacks are empty, so the
     * switch keeps the user's choice whatever the response.
     */
    private void loadFunnyNotifyDisable() {
        FunnyNotifyDisableLoader mDisableLoader = new FunnyNotifyDisableLoader(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(substance.getUid());
        mDisableLoader.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj,
                                    DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }
        }, null, args);
        mDisableLoader.loadData(DataLoader.LoadType.RELOAD);

    }

    /**
     * The enable counterpart of loadFunnyNotifyDisable, with the same single uid argument and the
     * same empty callbacks.
     */
    private void loadFunnyNotifyEnable() {
        FunnyNotifyEnableLoader mEnaleLoader = new FunnyNotifyEnableLoader(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(substance.getUid());
        mEnaleLoader.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj,
                                    DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }
        }, null, args);
        mEnaleLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Sends a friend request for the other user. On success the button moves from ADD_FRIENDS to
     * SENDED_FRIENDS, and since onClick has no branch for SENDED_FRIENDS, further taps do nothing.
     */
    private void LoadAddFriends() {
        mFriendsSendRequest = new FriendsSendRequest(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(substance.getUid());
        mFriendsSendRequest.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                // Only error code 10005 shows the failure toast; any other error is silent.
                if (errorCode == 10005){
                    ToastUtil.showToast(getActivity(), getActivity().getResources().getString(
                            R.string.dovideo_videobox_addfriend_fail));
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                if (statecode == 200) {
                    // Only the ADD_FRIENDS case changes friendStatus; the DELETE_FRIENDS case only
                    // rewrites the label.
                    if (friendStatus == ADD_FRIENDS) {
                        friendStatus = SENDED_FRIENDS;
                        add_friends_status.setText(getActivity().getResources()
                                .getString(R.string.dovideo_videobox_waiting_checked));
                    } else if (friendStatus == DELETE_FRIENDS) {
                        add_friends_status.setText(getActivity().getResources()
                                .getString(R.string.dovideo_videobox_delete_friend));
                    }
                }
            }
        }, null, args);
        mFriendsSendRequest.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Deletes the friendship on the server, then removes the local record. The label reset below
     * runs right after the local delete starts, and the local delete's end callback may then close
     * the activity.
     */
    private void LoadDeleteFriends() {
        mFriendsDelete = new FriendsDelete(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(substance.getUid());
        mFriendsDelete.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                // onLoadEnd ignores statecode here, so the local delete starts on any end
                // callback.
                DeleteLocalFriend();
                friendStatus = ADD_FRIENDS;
                // Uses mContext, not getActivity(), for the string lookup.
                add_friends_status.setText(mContext.getResources().getString(
                        R.string.dovideo_videobox_add_friend));
            }
        }, null, args);
        mFriendsDelete.loadData(DataLoader.LoadType.RELOAD);

    }

    /**
     * Removes the local friend row keyed by the signed-in uid and the other user's uid, using the
     * DELETE load type rather than RELOAD.
     */
    private void DeleteLocalFriend() {
        mDeleteLocalFriend = new DeleteLocalFriend(mContext);
        List<Object> args = new ArrayList<Object>();
        args.add(uid);
        args.add(substance.getUid());
        mDeleteLocalFriend.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                // The fragment may already be detached when this callback fires, so the null check
                // keeps setResult and finish from running on no activity.
                if (getActivity() != null) {
                    getActivity().setResult(700);
                    getActivity().finish();
                }
            }
        }, null, args);
        mDeleteLocalFriend.loadData(DataLoader.LoadType.DELETE);

    }

    /**
     * Sends the other user's uid and isNotLookOther. Without a token manager nothing is sent, but
     * the switch keeps its new state.
     */
    private void LoadNotlookOther() {
        if (mTokenClient.getTokenManager() != null) {
            mSettingNotlookOther = new SettingNotlookOther(mTokenClient);
            List<Object> args = new ArrayList<Object>();
            args.add(substance.getUid());
            args.add(isNotLookOther);
            mSettingNotlookOther.init(new LoadListenner() {
                @Override
                public void onLoadError(int errorCode, Object obj,
                                        DataLoader.LoadType operation) {
                }

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                }
            }, null, args);
            mSettingNotlookOther.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * Passes the other user's uid and the flag to BlackListCover, which reports back through
     * mBlackCallbackHandler. It returns true even when no token manager exists and nothing is
     * started.
     */
    private boolean LoadBlackData(int isBlack) {
        if (mTokenClient.getTokenManager() != null) {
            mBlackListCover.startChangeUserCover(mContext,
                    mBlackCallbackHandler, mTokenClient, substance.getUid(),
                    isBlack);
        }
        return true;
    }

    /**
     * Mirror of LoadNotlookOther for the hide-my-posts switch, sending isNotOtherLook as the
     * second argument.
     */
    private void LoadNotOtherLook() {
        if (mTokenClient.getTokenManager() != null) {
            mSettingNotOtherLook = new SettingNotOtherLook(mTokenClient);
            List<Object> args = new ArrayList<Object>();
            args.add(substance.getUid());
            args.add(isNotOtherLook);
            mSettingNotOtherLook.init(new LoadListenner() {
                @Override
                public void onLoadError(int errorCode, Object obj,
                                        DataLoader.LoadType operation) {
                }

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                }
            }, null, args);
            mSettingNotOtherLook.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * The add_friends_status branch acts on friendStatus as setFollowView or a loader callback
     * last left it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //加为好友
        case R.id.add_friends_status:
            // Deletion needs confirmation: the tracking event fires on tap, but LoadDeleteFriends
            // runs only from the dialog's positive button.
            if (friendStatus == DELETE_FRIENDS) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                        "user_delete");
                MyDialogFragment dialog = MyDialogFragment.newInstance(-1,
                        R.string.dovideo_videobox_delete_friendTitle, "", R.string.dovideo_delete,
                        -1, R.string.dovideo_videobox_friend_cancel, null, true);
                dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        LoadDeleteFriends();
                    }
                });
                dialog.setNegativeClick( new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // Uses the activity's support fragment manager, so the host must be a
                // FragmentActivity.
                dialog.show(getActivity().getSupportFragmentManager(),
                            "dialog");
            } else if (friendStatus == ADD_FRIENDS) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                        "user_add");
                // Sends at once with no dialog; the label changes only after the server answers.
                LoadAddFriends();
            } else if (friendStatus == FOLLOW_FUNNY) {
                    //关注
                    loadfollow();
                }else if(friendStatus == UNFOLLOW_FUNNY){
                    //取消关注
                    loadUnfollow();
                }
            break;

            case R.id.remarknamelayout:
                UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                        "user_note");
                // Opens the memo editor with this fragment as caller, so the edited memo returns
                // through onActivityResult.
                EditMemoActivity.show(this, substance);
                break;

        }

    }

    /**
     * After the request succeeds, marks the form as not followed and reruns both view builders.
     * With role id 6, setFollowView then switches to FOLLOW_FUNNY and isRloeFunny hides the notify
     * row.
     */
    private void loadUnfollow() {
        FunnyUnFollowLoader mFunnyUnFollowLoader = new FunnyUnFollowLoader(mTokenClient);
        List<Object> list = new ArrayList<Object>();
        list.add(substance.getUid());
        mFunnyUnFollowLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj,
                                    DataLoader.LoadType operation) {

            }

            // The following state flips and the views refresh. HttpLoader calls onLoadEnd only
            // for statecode 200; other codes go to onLoadError.
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

                // The form is updated first because setFollowView and isRloeFunny both read
                // isFamiliar.
                substance.setFamiliar(false);
                setFollowView();//更改关注视图
                isRloeFunny();//刷新达人相关设置项的显示
            }

        }, null, list);
        mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Follow counterpart of loadUnfollow; a role-6 user becomes UNFOLLOW_FUNNY and the notify row
     * appears.
     */
    private void loadfollow() {
        FunnyFollowLoader mFunnyFollowLoader = new FunnyFollowLoader(mTokenClient);
        List<Object> list = new ArrayList<Object>();
        list.add(substance.getUid());
        mFunnyFollowLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj,
                                    DataLoader.LoadType operation) {

            }

            // Same as unfollow: familiar becomes true and the views refresh, on statecode 200 only.
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                substance.setFamiliar(true);
                setFollowView();//更改关注视图
                isRloeFunny();//刷新达人相关设置项的显示
            }

        }, null, list);
        mFunnyFollowLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Only results for request code 17 are read. The memo extra updates both the label and the
     * form, so a later editor launch starts from the new memo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 17) {
            if (data != null) {
                tv_remark_name.setText(data.getExtras().getString("memo"));
                substance.setMemo(data.getExtras()
                        .getString("memo"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on ACTION_UP over the blacklist switch. Returning true there consumes the event,
     * so the switch does not toggle itself; its state changes only through the BlackListCover
     * callbacks. All other events return false and pass through.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean isTrue;
        if ((view.getId() == R.id.switch_join_blacklist)
                && event.getAction() == android.view.MotionEvent.ACTION_UP) {
            // isChecked is read before any change, so a checked switch sends 0 and an unchecked
            // one sends 1.
            if (switch_join_blacklist.isChecked()) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                        "user_block_on");
                isTrue = LoadBlackData(0);
            } else {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent(
                        "user_block_off");

                isTrue = LoadBlackData(1);
            }
        }else{
            isTrue = false;
        }

        return isTrue;
    }

    /**
     * Started by LoadBlackData; its results come back through the handler below.
     */
    public BlackListCover mBlackListCover = new BlackListCover();
    /**
     * Keeps the blacklist switch in line with the outcome reported by BlackListCover; onSaveFinish
     * does nothing.
     */
    BlackListCover.BlackCallbackHandler mBlackCallbackHandler = new BlackListCover.BlackCallbackHandler() {
        @Override
        public void onSaveFinish(boolean isOK, int isRemoveBlackList) {
        }

        @Override
        public void onCancel(int isRemoveBlackList) {
            // Sets the switch back to match the flag of the cancelled request when it does not
            // already match. For example, flag 0 with the switch unchecked sets it checked, and
            // flag 1 with it checked clears it.
            if (isRemoveBlackList == 0
                    && switch_join_blacklist.isChecked() == false) {
                switch_join_blacklist
                        .setChecked(!switch_join_blacklist.isChecked());
            } else if (isRemoveBlackList == 1
                    && switch_join_blacklist.isChecked() == true) {
                switch_join_blacklist
                        .setChecked(!switch_join_blacklist.isChecked());
            }
        }

        @Override
        public void onPositive(int isBlackUser, long userId) {
            // Any nonzero isBlackUser checks the switch and 0 clears it; userId is not used.
            switch_join_blacklist.setChecked(isBlackUser == 0 ? false : true);
        }
    };

}
