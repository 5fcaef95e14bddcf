/*
 * Passes every touch event to a list of registered GestureDetectors before normal dispatch. The
 * detectors only observe: their results are ignored and the event still goes to super, so
 * scrolling and child clicks behave as usual.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GestureRecyclerView extends RecyclerView {

    private List<GestureDetector> mGestureDetectorList = new ArrayList<>();

    public GestureRecyclerView(Context context) {
        super(context);
    }

    public GestureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Detectors receive nothing until a layout manager is set.
        if (getLayoutManager() != null) {
            if (mGestureDetectorList != null) {
                for (GestureDetector gestureDetector : mGestureDetectorList) {
                    gestureDetector.onTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addGestureDetector(GestureDetector gestureDetector) {
        // A detector already in the list (by equals) is not added twice, so it never sees the same
        // event twice.
        if (!mGestureDetectorList.contains(gestureDetector)) {
            mGestureDetectorList.add(gestureDetector);
        }
    }

    public void removeGestureDetector(GestureDetector gestureDetector) {
        mGestureDetectorList.remove(gestureDetector);
    }
}
