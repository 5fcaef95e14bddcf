package com.duanqu.qupai.widget.funny;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A card holding one content view. Swiping it left past a third of its width throws it out and
 * tells the close listener; swiping right past a third asks for the previous card (turn right
 * listener) and springs back; a shorter swipe springs back. turnLayoutRight brings a card in from
 * the left.
 */
public class FunnyLayout extends FrameLayout {

    public interface LayoutCloseListener {
        void onLayoutClose(FunnyLayout layout);
    }

    public interface OnLayoutTurnRightListener {
        void onLayoutTurnRight();
    }

    private static final int ANIMATION_DURATION = 300;

    private View mContentView;
    private LayoutCloseListener mLayoutCloseListener;
    private OnLayoutTurnRightListener mOnLayoutTurnRightListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mAnimating;

    public FunnyLayout(Context context) {
        this(context, null);
    }

    public FunnyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        removeAllViews();
        mContentView = view;
        addView(view);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setLayoutCloseListener(LayoutCloseListener listener) {
        mLayoutCloseListener = listener;
    }

    public void setOnLayoutTurnRightListener(OnLayoutTurnRightListener listener) {
        mOnLayoutTurnRightListener = listener;
    }

    /**
     * Slides this card in from the left edge to its place.
     */
    public void turnLayoutRight() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setTranslationX(-width);
        animateTo(0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(ev.getRawX() - mDownX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                onRelease(ev.getRawX() - mDownX);
                return true;
        }
        return false;
    }

    private void onRelease(float dx) {
        int width = getWidth();
        if (dx < -width / 3f) {
            animateTo(-width, new Runnable() {
                @Override
                public void run() {
                    if (mLayoutCloseListener != null) {
                        mLayoutCloseListener.onLayoutClose(FunnyLayout.this);
                    }
                }
            });
        } else if (dx > width / 3f) {
            animateTo(0, null);
            if (mOnLayoutTurnRightListener != null) {
                mOnLayoutTurnRightListener.onLayoutTurnRight();
            }
        } else {
            animateTo(0, null);
        }
    }

    private void animateTo(float x, final Runnable end) {
        mAnimating = true;
        animate().translationX(x).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                mAnimating = false;
                if (end != null) {
                    end.run();
                }
            }
        }).start();
    }
}
