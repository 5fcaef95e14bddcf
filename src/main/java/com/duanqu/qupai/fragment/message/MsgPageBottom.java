/*
 * Wraps a DetailPageDialog as a comment input bar tied to a view. showDialog shows the dialog
 * through the hosting activity's fragment manager and then connects its send button to the
 * registered OnActionBarListener. The keyboard and emoji methods pass straight through to the same
 * dialog instance, which the constructor creates once and every show reuses.
 */
package com.duanqu.qupai.fragment.message;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.fragment.detailpage.DetailPageDialog;

public class MsgPageBottom {
    DetailPageDialog dialog;
    private View view;
    private OnActionBarListener mOnActionListener;
    volatile boolean flag = false;
    int lastDiff = 0;
    private OnKeybdsChangeListener mOnKeybdsChangeListener;

    /**
     * Keyboard state codes, all negative, meant for OnKeybdsChangeListener.onKeyBoardStateChange.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;

    public MsgPageBottom(View view, int position) {
        this.view = view;
        init(position);
    }

    private void init(int position) {
        dialog = new DetailPageDialog();
    }

    public void showDialog() {
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        dialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "dialog");
        // The send callback is re-registered on every show. It reads mOnActionListener only when a
        // send happens, so a listener set after showDialog still receives the comment text.
        setAction();
    }

    public void dismissActionDialog() {
        // The null and visibility checks make this a no-op when the dialog is already hidden, so
        // it can be called repeatedly.
        if (dialog != null && dialog.isVisible()) {
            dialog.setInputMode(0);
            dialog.dismiss();
        }
    }

    public void showInputBar() {
        showDialog();
    }


    /**
     * 设置点赞、转发和回复布尔状态
     */
    public void setLikeState(int position, boolean state) {

    }

    public void setForwardState(int position, boolean state) {

    }

    private void setAction() {
        dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
            @Override
            public void onSendButtonClick(String commentContent) {
                if (mOnActionListener != null)
                    mOnActionListener.onSendClick(commentContent);
            }
        });
    }


    public void closeKeyboard() {
        dialog.closeKeyboard();
    }

    public void openKeyboard() {
        dialog.openKeyboard();
    }

    // 打开表情面板
    public void openEmojiBoard() {
        dialog.showEmoji();
    }

    // 关闭表情面板
    public void closeEmojiBoard() {
        dialog.hideEmoji();
    }


    public void setOnActionListener(OnActionBarListener listener) {
        this.mOnActionListener = listener;
    }

    public interface OnActionBarListener {
        void onSendClick(String commentContent);
    }

    public void setOnKeybdsChangeListener(OnKeybdsChangeListener onKeybdsChangeListener) {
        this.mOnKeybdsChangeListener = onKeybdsChangeListener;
    }

    public void setHint(String hint) {

    }

    public interface OnKeybdsChangeListener {
        /**
         * 键盘的show与hide状态变化
         */
        public void onKeyBoardStateChange(int state);
    }
}
