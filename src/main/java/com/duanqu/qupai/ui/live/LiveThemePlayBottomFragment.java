/*
 * Drives the bottom overlay of a themed live playback page: it inflates a themed layout, wires the
 * comment and share buttons, and shows a tip telling the viewer whether commenting is allowed.
 * Dagger injects the presenter in onCreate, and onSendClick later uses it when the host's comment
 * input reports a send. Comment actions are forwarded to the hosting LivePlayActivity and sharing
 * opens a bottom sheet dialog. startCommentLimit and cancelCommentLimit switch the tip between its
 * forbidden and allowed states and share one Handler, so a pending hide never outlives a state
 * change.
 */
package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.component.DaggerLiveThemePlayComponent;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.modules.LiveThemePlayModule;
import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.ui.detail.page.DetailPageBottom;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;

/**
 * 主题直播播放页的底部操作浮层
 */
public class LiveThemePlayBottomFragment extends LiveThemeFragment implements View.OnClickListener
        , DetailPageBottom.OnActionBarListener, LiveThemePlayView {

    public static final String TAG = LiveThemePlayBottomFragment.class.getName();
    private ImageView mIvComment;
    private ImageView mIvShare;
    protected LiveThemePlayPresenter mLiveThemePlayPresenter;
    private TextView mTvCommentTip;
    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the delayed
     * hide posted by cancelCommentLimit, so clearing its callbacks cancels that hide.
     */
    private final Handler mTipHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must finish before any send, because onSendClick calls mLiveThemePlayPresenter
        // without a null check.
        DaggerLiveThemePlayComponent.builder().liveThemePlayModule(new LiveThemePlayModule(this))
                .build().inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_theme_play_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvComment = (ImageView) view.findViewById(R.id.id_iv_comment);
        mIvShare = (ImageView) view.findViewById(R.id.id_iv_share);
        mTvCommentTip = (TextView) view.findViewById(R.id.id_tv_limit_comment_tip);

        // The host must be a LivePlayActivity, or this cast throws. Its isAllowComment flag picks
        // the starting tip: allowed sets the allowed text and keeps the tip hidden, forbidden
        // shows the forbidden text.
        LivePlayActivity activity = (LivePlayActivity) getActivity();
        if (activity.isAllowComment) {
            mTvCommentTip.setText(R.string.live_comment_tip_allowed);
            mTvCommentTip.setVisibility(View.GONE);
        } else {
            mTvCommentTip.setText(R.string.live_comment_tip_forbidden);
            mTvCommentTip.setVisibility(View.VISIBLE);
        }

        mIvComment.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
    }

    public static LiveThemePlayBottomFragment newInstance(int themeId, NewLiveForm liveForm) {
        LiveThemePlayBottomFragment frag = new LiveThemePlayBottomFragment();
        frag.setArgs(themeId, liveForm);
        return frag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_comment:
                showCommentEdit();
                break;
            case R.id.id_iv_share:
                shareLive();
                break;
        }
    }

    /**
     * Opens the host's comment editor with an empty string; outside a LivePlayActivity the click
     * does nothing.
     */
    private void showCommentEdit() {
        Activity activity = getActivity();
        if (activity instanceof LivePlayActivity) {
            ((LivePlayActivity) activity).showCommentEdit("");
        }
    }

    @Override
    public void onSendClick(String comment) {
        // Sends through the injected presenter with the inherited token client and the id of the
        // current live form, then closes the comment layout; mLiveForm must already be set through
        // setArgs.
        mLiveThemePlayPresenter.sendComment(mTokenClient,comment,mLiveForm.getId());
        Activity activity = getActivity();
        if (activity instanceof LivePlayActivity) {
            ((LivePlayActivity) activity).hideCommentLayout();
        }
    }

    @Override
    public void onCommentInputHide() {
        Activity activity = getActivity();
        if (activity instanceof LivePlayActivity) {
            LivePlayActivity playActivity = (LivePlayActivity) activity;
            // Hiding the keyboard closes the comment layout only when the bottom bar exists and is
            // not showing its face panel, so switching to that panel keeps the layout open.
            if (playActivity.mBottomBar != null && !playActivity.mBottomBar.isShowFace()) {
                ((LivePlayActivity) activity).hideCommentLayout();
            }
        }
    }

    @Override
    public void onClickSoftKeyBoard() {

    }

    private BottomEntity bottomEntity=new BottomEntity();
    public class BottomEntity implements BottomOp.BottomOpHelper {
        @Override
        public void deleteListViewItem(Context ctx, int position, int liveId, long pkId) {

        }

        @Override
        public void rePlay() {

        }
    }

    private SinaBindEntry sinaBind = new SinaBindEntry();
    private void shareLive() {
        // A BottomOp built from the live form and host activity supplies both the dialog helper
        // and its item list. Any exception while building or showing the sheet is caught and
        // printed, so a failed share leaves the page running.
        try {
            BottomOp bottomOp = new BottomOp(mTokenClient, null, null, this.mLiveForm, 0, getActivity(), this.bottomEntity, sinaBind, 4);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            TimelineBottomOpDialog bottomOpDialog = TimelineBottomOpDialog.newInstance();
            bottomOpDialog.setmDialogFragmentHelper(bottomOp);
            bottomOpDialog.setmList(bottomOp.mList);
            bottomOpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {}
            });
            bottomOpDialog.show(fragmentManager, "ChannelMoreDialogFragment");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the allowed text, makes the tip clickable and hides it six seconds later. Clearing the
     * handler first restarts the countdown on repeated calls: calls at 0 s and 4 s hide the tip at
     * 10 s, not 6 s. When the view has not been created yet, the null check skips everything.
     */
    public void cancelCommentLimit() {
        if(mTvCommentTip!=null){
            mTvCommentTip.setText(R.string.live_comment_tip_allowed);
            mTvCommentTip.setClickable(true);
            mTipHandler.removeCallbacksAndMessages(null);
            mTipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvCommentTip.setVisibility(View.GONE);
                }
            }, 6000);
        }
    }

    /**
     * Drops any pending hide first, otherwise a hide posted by an earlier cancelCommentLimit would
     * remove the forbidden tip. Unlike cancelCommentLimit, it reads mTvCommentTip without a null
     * check, so it may only run after onViewCreated.
     */
    public void startCommentLimit() {
        mTipHandler.removeCallbacksAndMessages(null);
        mTvCommentTip.setClickable(false);
        mTvCommentTip.setText(R.string.live_comment_tip_forbidden);
        mTvCommentTip.setVisibility(View.VISIBLE);
    }
}
