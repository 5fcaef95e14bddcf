/*
 * Shows or hides a record button from vertical scrolls of a given view. Scrolling the content up
 * by more than touchSlop at the bottom hides it, and any downward scroll at the top shows it.
 */
package com.duanqu.qupai.widget;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecordButtonGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

    private HideShowListener mHideShowListener;
    private View mRecyclerView;
    private int touchSlop;  // 滑动阀值

    /**
     * touchSlop guards only the hide direction.
     */
    public RecordButtonGestureDetectorListener(View recyclerView, HideShowListener hideShowListener, int touchSlop) {
        this.mRecyclerView = recyclerView;
        this.touchSlop = touchSlop;
        this.mHideShowListener = hideShowListener;
    }

    /**
     * With a slop of 0, any upward scroll at the bottom hides the button.
     */
    public RecordButtonGestureDetectorListener(RecyclerView recyclerView, HideShowListener hideShowListener) {
        this(recyclerView, hideShowListener, 0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * distanceY is positive when the finger moves up. A match returns true to mark the scroll
     * handled; with no listener, the default result is used.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(mHideShowListener != null) {
            if(distanceY > touchSlop && !mRecyclerView.canScrollVertically(1)) {
                mHideShowListener.displayRecordButton(false);
                return true;
            } else if(distanceY < 0 && !mRecyclerView.canScrollVertically(-1)) {
                mHideShowListener.displayRecordButton(true);
                return true;
            }
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    public static interface HideShowListener {
        void displayRecordButton(boolean display);
    }

}
