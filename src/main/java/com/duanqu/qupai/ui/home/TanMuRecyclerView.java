package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The comment overlay over a playing video. It is scrolled by its controller's animator only:
 * the rows take their taps, a drag or a tap between the rows goes on to the video below.
 */
public class TanMuRecyclerView extends RecyclerView {

    public TanMuRecyclerView(Context context) {
        super(context);
    }

    public TanMuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TanMuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
