/*
 * Frameless dialog shown when a live broadcast closes, displaying viewer, like and comment counts
 * with a back button. newInstance places the counts in the arguments Bundle and the back listener
 * in a field; onCreate reads the counts and onViewCreated writes them into the text views and
 * binds the listener. An isShow flag is set by show and cleared by onDismiss so callers can tell
 * whether the dialog is up.
 */
package com.duanqu.qupai.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 直播关闭弹出框，显示观众数、点赞数和评论数。
 */
public class LiveCloseDialog extends DialogFragment {

    public static final String TAG = LiveCloseDialog.class.getName();

    private static final String EXTRA_COMMENT_NUM = "comment_num";
    private static final String EXTRA_LIKE_NUM = "like_num";
    private static final String EXTRA_VIEWER_NUM = "viewer_num";
    /**
     * Copied from the arguments in onCreate; they are not changed afterwards.
     */
    private int likeNum;
    private int commentNum;
    private int viewerNum;

    private TextView mTvBack;
    private TextView mTvCommentNum;
    private TextView mTvLikeNum;
    private TextView mTvViewerNum;
    private View.OnClickListener mBackClickListener;
    /**
     * Becomes true when show is called, before the dialog is actually on screen, and false in
     * onDismiss.
     */
    private boolean isShow = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AQDialogThemeLight);
        // Arguments are required here, so instances must be made through newInstance; a missing
        // key reads as 0.
        Bundle bundle = getArguments();
        likeNum = bundle.getInt(EXTRA_LIKE_NUM);
        commentNum = bundle.getInt(EXTRA_COMMENT_NUM);
        viewerNum = bundle.getInt(EXTRA_VIEWER_NUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation goes through FontUtil, which returns the root view used by onViewCreated.
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_live_close, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvBack = (TextView) view.findViewById(R.id.dialog_live_close_tv_back);
        mTvCommentNum = (TextView) view.findViewById(R.id.dialog_live_close_tv_comments);
        mTvLikeNum = (TextView) view.findViewById(R.id.dialog_live_close_tv_likes);
        mTvViewerNum = (TextView) view.findViewById(R.id.dialog_live_close_tv_viewers);
        // Concatenating with "" turns the count into text; passing the int to setText would be
        // taken as a string resource id.
        mTvCommentNum.setText(commentNum+"");
        mTvViewerNum.setText(viewerNum+"");
        mTvLikeNum.setText(likeNum+"");
        // The listener is bound only if it was set before the view was created; setting it later
        // does not reach mTvBack.
        if (null != mBackClickListener)
            mTvBack.setOnClickListener(mBackClickListener);
    }

    public void backClick(){
        // Fires the back button's listener as if tapped; it needs the view to exist, since mTvBack
        // is null before onViewCreated.
        mTvBack.callOnClick();
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        mBackClickListener = backClickListener;
    }

    /**
     * Argument order is viewers, likes, comments, while the Bundle keys are written comments
     * first; key names, not order, tie each value to its view.
     */
    public static LiveCloseDialog newInstance(int viewerNum, int likeNum, int commentNum, View.OnClickListener backClickListener) {
        LiveCloseDialog dialog = new LiveCloseDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COMMENT_NUM, commentNum);
        bundle.putInt(EXTRA_LIKE_NUM, likeNum);
        bundle.putInt(EXTRA_VIEWER_NUM, viewerNum);
        dialog.setArguments(bundle);
        dialog.setBackClickListener(backClickListener);
        return dialog;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is raised after the show transaction is committed, which is asynchronous, so it
        // marks "requested" rather than "visible".
        super.show(manager, tag);
        isShow = true;
    }


    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShow = false;
    }
}
