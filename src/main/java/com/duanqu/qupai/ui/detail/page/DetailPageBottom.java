/*
 * Runs the comment bar at the bottom of a detail page, with an edit text, a send button, and an
 * emotion toggle that swaps the soft keyboard for an emoji panel. The emoji panel is a FrameLayout
 * that holds an EmojiconsFragment. The tag on the emotion view records which input the next tap
 * opens. A DetailPageDialog is created on demand for dialog-style input, and its send and dismiss
 * events are passed to the OnActionBarListener. onResume and onPause add and remove a layout
 * listener that infers keyboard visibility from window heights. That listener reports the keyboard
 * hiding and closes the dialog.
 */
package com.duanqu.qupai.ui.detail.page;

import com.duanqu.qupai.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.ToastUtil;

public class DetailPageBottom {

    /**
     * Container for the EmojiconsFragment; its visibility is what isShowFace reports.
     */
    private FrameLayout emoji_keyboard;
    private View send;
    private View emotion;
    public EditText comment_text;

    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;

    /**
     * Tag values on the emotion view: KEY_EMOJI_TAG means the keyboard side is active and a tap
     * opens the emoji panel, while KEY_BOARD_TAG means the panel is open and a tap goes back to
     * the keyboard.
     */
    private static final int KEY_EMOJI_TAG = 1;
    private static final int KEY_BOARD_TAG = 2;

    private FragmentActivity mActivity;
    DetailPageDialog dialog;

    private View view;

    /**
     * Becomes true on the first height change of 100 px or less, so only later small changes count
     * as the keyboard hiding.
     */
    volatile boolean flag = false;
    /**
     * Last height difference seen by the layout listener; it starts at 0, so any nonzero first
     * measurement counts as a change.
     */
    int lastDiff = 0;
    private OnActionBarListener mOnActionListener;
    private Fragment mEmojiconsFragment;

    public DetailPageBottom(FragmentActivity activity, View v, SubstanceForm substance) {
        this.mActivity = activity;
        view = v;
        init(activity, KEYBOARD_STATE_INIT, substance);
    }

    /**
     * The state argument is not read here; each call wires all listeners and adds a new emoji
     * fragment to the container.
     */
    private void init(final FragmentActivity context, byte state, final SubstanceForm substance){

        emotion = view.findViewById(R.id.detail_comment_emotion);
        emotion.setTag(KEY_EMOJI_TAG);
        emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing tag or KEY_EMOJI_TAG falls to the else branch and opens the emoji
                // panel; KEY_BOARD_TAG closes the panel and brings the keyboard back.
                if (emotion.getTag() != null && (int) emotion.getTag() != KEY_EMOJI_TAG) {
                    if (null != mOnActionListener) {
                        mOnActionListener.onClickSoftKeyBoard();
                    }
                    hideFace();
                    openKeyboard();
                } else {
                    closeKeyboard();
                    showFace();
                }
            }
        });
        comment_text = (EditText) view.findViewById(R.id.detail_comment_edit);
        comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnActionListener) {
                    mOnActionListener.onClickSoftKeyBoard();
                }
                // Tapping the text while the emoji panel is showing (KEY_BOARD_TAG) closes the
                // panel, so the keyboard can take its place.
                int tag = (int) emotion.getTag();
                if (tag == KEY_BOARD_TAG) {
                    UmengTrackingAgent.getInstance(mActivity).sendEvent("detail_comment");
                    hideFace();
                }
            }
        });
        comment_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && null != mOnActionListener) {
                    mOnActionListener.onClickSoftKeyBoard();
                }
                // The send button is drawn activated only while the edit text holds focus.
                send.setActivated(hasFocus);
            }
        });
        send = view.findViewById(R.id.detail_comment_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so surrounding spaces count neither toward the length
                // limit nor as content.
                String text = comment_text.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // 139 characters are accepted and 140 rejected. A listener must already be
                    // set, since onSendClick is called here without a null check.
                    if (text.length() < 140) {
                        mOnActionListener.onSendClick(text);
                        comment_text.setHint(R.string.detail_comment_hint);
                        comment_text.setText("");
                        comment_text.clearFocus();
                        // After sending, whichever input is open is closed: the emoji panel when
                        // tagged KEY_BOARD_TAG, otherwise the soft keyboard.
                        if ((int) emotion.getTag() == KEY_BOARD_TAG) {
                            hideFace();
                        } else {
                            closeKeyboard();
                        }
                    } else {
                        ToastUtil.showToast(view.getContext(), R.string.comment_too_long);
                    }

                } else {
                    ToastUtil.showToast(view.getContext(), R.string.comment_no_content);
                }
            }
        });

        emoji_keyboard = (FrameLayout)view.findViewById(R.id.emoji_keyboard);
        setEmojiFragment(mActivity);
    }

    public void closeKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(comment_text.getWindowToken(), 0);
        comment_text.clearFocus();
    }

    public void openKeyboard() {
        // A zero delay still queues the runnable, so it runs after requestFocus below has taken
        // effect.
        comment_text.postDelayed(mOpenKeyboardRunnable, 0);
        comment_text.requestFocus();
    }

    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks the input method to show only when DetailPageUtils.hasKeyboard() returns false;
            // failures are printed and ignored.
            if (!DetailPageUtils.hasKeyboard()) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(comment_text, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Focuses the edit text with a new hint, closes the emoji panel if open, and then raises the
     * keyboard.
     */
    public void showCommentView(String hint) {
        comment_text.requestFocus();
        comment_text.setHint(hint);
        if (null != mOnActionListener) {
            mOnActionListener.onClickSoftKeyBoard();
        }
        int tag = (int) emotion.getTag();
        if (tag == KEY_BOARD_TAG) {
            UmengTrackingAgent.getInstance(mActivity).sendEvent("detail_comment");
            hideFace();
        }
        openKeyboard();
    }

    public boolean isOpenSoftKeyBoard() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = emotion.getRootView().getHeight();
        // The root view height minus the visible frame height. For example, a 1920 px root with a
        // 1100 px visible frame gives 820, which is above 100, so the keyboard counts as open.
        int heightDifference = screenHeight - (r.bottom - r.top);
        boolean bool = heightDifference > 100;
        return bool;
    }

    public void onResume() {
        // Must pair with onPause, which removes this same listener instance.
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void onPause() {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        // When the page pauses, the comment dialog closes unless it reports isShowEmoji().
        dismissDetailDialog();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = emotion.getRootView().getHeight();
            int heightDifference = screenHeight - (r.bottom - r.top);
            Log.d("DetailPageBottom", "onGlobalLayout  : " + screenHeight + "  : " + (r.bottom - r.top) + " 屏幕宽度： " + MySystemParams.getInstance().screenHeight);

            // Reacts only when the difference changes. For example, the first layout at 75 sets
            // flag, opening the keyboard to 800 only logs, and returning to 75 notifies
            // onCommentInputHide and dismisses the dialog.
            if (lastDiff != heightDifference) {
                Log.d("DetailPageBottom", "布局发生变化了  : " + lastDiff + "  : " + heightDifference);
                lastDiff = heightDifference;
                if (heightDifference > 100) {
                    Log.d("DetailPageBottom", "键盘显示了  ");
                } else {
                    if (flag) {
                        Log.d("DetailPageBottom", "键盘消失了     lastDiff: " + lastDiff + "  flag: " + heightDifference);
                        if (mOnActionListener != null) {
                            mOnActionListener.onCommentInputHide();
                        }
                        dismissDetailDialog();
                    } else {
                        flag = true;
                    }
                }
            }

        }
    };

    /**
     * Each call commits a new EmojiconsFragment into R.id.emoji_keyboard, so repeated calls stack
     * fragments in the container.
     */
    public void setEmojiFragment(FragmentActivity view){
        FragmentTransaction transaction = view.getSupportFragmentManager().
                beginTransaction();
        mEmojiconsFragment = new EmojiconsFragment();
        transaction.add(R.id.emoji_keyboard, mEmojiconsFragment);
        transaction.commit();
    }

    private Runnable mShowFaceRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                emoji_keyboard.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showFace() {
        comment_text.requestFocus();
        emotion.setActivated(true);
        emotion.setTag(KEY_BOARD_TAG);
        // Making the panel visible is posted to the message queue, while hideFace hides it at
        // once.
        comment_text.post(mShowFaceRunnable);
    }

    public void hideFace() {
        comment_text.clearFocus();
        emotion.setActivated(false);
        emotion.setTag(KEY_EMOJI_TAG);
        emoji_keyboard.setVisibility(View.GONE);
    }

    public boolean isShowFace() {
        return null != emoji_keyboard && emoji_keyboard.getVisibility() == View.VISIBLE;
    }

    public void showDialog(Bundle bundle) {
        // The dialog is created once and reused, so its dismiss and send listeners are set only on
        // first use.
        if (dialog == null) {
            dialog = new DetailPageDialog();
            dialog.setmOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onCommentInputHide();
                    }
                }
            });
            dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
                @Override
                public void onSendButtonClick(String commentTxt) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onSendClick(commentTxt);
                    }
                    dismissActionDialog();
                }
            });
        }

        FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any fragment already tagged "dialog" is removed in the same transaction that shows this
        // one.
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // The dialog is shown, with the new bundle as arguments, only when it is not already
        // added; the transaction goes on the back stack.
        if (!dialog.isAdded()) {
            ft.addToBackStack(null);
            dialog.setArguments(bundle);
            dialog.show(ft, "dialog");
        }
    }

    public void dismissActionDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    public void dismissDetailDialog() {
        // Skips the dismiss while the dialog's isShowEmoji() is true, that is, while its input
        // mode is 1.
        if (dialog != null && !dialog.isShowEmoji() && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    public void showInputBar(Bundle bundle) {
        showDialog(bundle);
    }

    /**
     * Callbacks fired from both the inline bar and the dialog: a validated send, a request for the
     * soft keyboard, and input being hidden.
     */
    public interface OnActionBarListener {
        void onSendClick(String commentTxt);

        void onClickSoftKeyBoard();

        void onCommentInputHide();
    }

    public void setOnActionListener(OnActionBarListener listener) {
        mOnActionListener = listener;
    }

}
