/*
 * Infers soft keyboard visibility from this FrameLayout's own layout bottom. While not
 * initialized, each layout records a baseline bottom and reports INIT. After the caller sets the
 * flag with setmHasInit(true), a bottom below the baseline reports SHOW, and a return to the
 * baseline after a SHOW reports HIDE. The listener is optional, and every state change is also
 * logged.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.duanqu.qupai.ui.detail.page.KeyboardLayout;

public class DetectsEmojiKeyboard extends FrameLayout {

    private int mHeight;
    private boolean mHasKeybord;
    private onEmojiKybdsChangeListener mListener;
    /**
     * The tag is taken from KeyboardLayout's name, so the log entries appear under that class
     * name.
     */
    private static final String TAG = KeyboardLayout.class.getSimpleName();
    private boolean mHasInit = false;
    /**
     * These negative byte codes reach the listener widened to int.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;

    public boolean ismHasInit() {
        return mHasInit;
    }

    public void setmHasInit(boolean mHasInit) {
        this.mHasInit = mHasInit;
    }

    public DetectsEmojiKeyboard(Context context) {
        super(context);
    }

    public DetectsEmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectsEmojiKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Log.d(TAG, "bottom:" + bottom + " height" + mHeight);
        if (!mHasInit) {
            // Example: baseline 1920 is recorded. The keyboard then shrinks bottom to 1100, which
            // reports SHOW. Bottom later returns to 1920, which reports HIDE.
            mHeight = bottom;
            if (null != mListener)
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
        }

        // SHOW is reported on every layout pass while bottom stays below the baseline, not just
        // the first one.
        if (mHasInit && mHeight > bottom) {
            mHasKeybord = true;
            if (null != mListener)
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            Log.w(TAG, "show keyboard.......");
        }
        // 只有在初始化或者有键盘的时候才需要监听
        if (mHasInit && mHasKeybord && mHeight == bottom) {
            // Clearing the flag keeps HIDE from repeating on later passes at baseline height,
            // because mHasKeybord must be set again by a SHOW.
            mHasKeybord = false;
            if (null != mListener)
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
            Log.w(TAG, "hide keyboard.......");
        }

    }

    public void setOnkbdStateListener(onEmojiKybdsChangeListener listener) {
        mListener = listener;
    }

    public interface onEmojiKybdsChangeListener {
        public void onKeyBoardStateChange(int state);
    }
}
