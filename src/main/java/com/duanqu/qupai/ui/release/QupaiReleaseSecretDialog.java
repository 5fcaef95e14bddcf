/*
 * Full-screen dialog fragment offering three visibility choices for a release: public, friends
 * only and only me. Each choice reports its code to the listener and closes the dialog. The
 * listener is set through setListener after newInstance; when none is set, a choice only closes
 * the dialog.
 */
package com.duanqu.qupai.ui.release;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.DialogUtil;

/**
 * Description: 秘密发布选择对话框
 */
public class QupaiReleaseSecretDialog extends DialogFragment {

    /**
     * Codes don't follow row order: friends-only is 2 and only-me is 1, so compare choices by
     * constant, not by position.
     */
    public static final int ITEM_OPEN = 0; // 公开
    public static final int ITEM_ONLY_FRIENDS = 2; // 好友可见
    public static final int ITEM_ONLY_ME = 1; // 仅自己可见

    private SecretChooseListener mListener; // 秘密选择事件监听
    private Dialog dialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen theme without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View root =  View.inflate(getActivity(), R.layout.qupai_release_secret_layout, null);
        // 公开
        LinearLayout openTxt = (LinearLayout) root.findViewById(R.id.release_secret_open);
        openTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(ITEM_OPEN);
                }
                dismiss();
            }
        });

        // 好友可见
        LinearLayout onlyFriendsTxt = (LinearLayout) root.findViewById(R.id.release_secret_only_friends);
        onlyFriendsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(ITEM_ONLY_FRIENDS);
                }
                dismiss();
            }
        });

        // 仅自己可见
        LinearLayout onlyMeTxt = (LinearLayout) root.findViewById(R.id.release_secret_only_me);
        onlyMeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(ITEM_ONLY_ME);
                }
                dismiss();
            }
        });

        // 关闭事件
        TextView shareBtn = (TextView) root.findViewById(R.id.release_secret_share);
        // Closes the dialog without notifying the listener.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(),true);
        builder.setView(root);
        dialog = builder.create();
        // Turning off cancelable on the fragment blocks dismissal by the back key. With outside
        // taps also disabled, only the three option rows and the close button end the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 创建新实例
     */
    public static QupaiReleaseSecretDialog newInstance() {

        return new QupaiReleaseSecretDialog();
    }

    /**
     * 设置秘密选择事件监听
     */
    public void setListener(SecretChooseListener chooseListener) {

        // Held in a field and read at click time, so it must be set before a choice is made to
        // receive it.
        mListener = chooseListener;
    }
}
