package com.duanqu.qupai.widget.control;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A set of views of which one is shown at a time; the others take the visibility given to the
 * constructor (View.INVISIBLE or View.GONE).
 */
public class ViewStack {

    private final int mInactiveVisibility;
    private final ArrayList<View> mViews = new ArrayList<View>();
    private int mActiveIndex = -1;

    public ViewStack(int inactiveVisibility) {
        mInactiveVisibility = inactiveVisibility;
    }

    /**
     * Takes every child of the group as an entry.
     */
    public void setView(ViewGroup group) {
        mViews.clear();
        for (int i = 0; i < group.getChildCount(); i++) {
            addView(group.getChildAt(i));
        }
    }

    public void addView(View view) {
        mViews.add(view);
        if (view != null) {
            view.setVisibility(mViews.size() - 1 == mActiveIndex ? View.VISIBLE : mInactiveVisibility);
        }
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public void setActiveIndex(int index) {
        mActiveIndex = index;
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            if (view != null) {
                view.setVisibility(i == index ? View.VISIBLE : mInactiveVisibility);
            }
        }
    }

    /**
     * Shows the entry with this view id (none when no entry has it).
     */
    public void setActiveViewID(int id) {
        int index = -1;
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            if (view != null && view.getId() == id) {
                index = i;
                break;
            }
        }
        setActiveIndex(index);
    }

    public void setActiveViewId(int id) {
        setActiveViewID(id);
    }
}
