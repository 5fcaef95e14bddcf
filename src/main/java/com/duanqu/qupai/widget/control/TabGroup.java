package com.duanqu.qupai.widget.control;

import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;

/**
 * Tab views of which one is checked: tapping a tab checks it, the checked one is activated (and
 * checked when Checkable), and the listener hears each change of the checked index.
 */
public class TabGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedIndex);
    }

    private final ArrayList<View> mViews = new ArrayList<View>();
    private int mCheckedIndex = -1;
    private OnCheckedChangeListener mListener;

    public void addView(View view) {
        final int index = mViews.size();
        mViews.add(view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedIndex(index);
                }
            });
            setViewChecked(view, index == mCheckedIndex);
        }
    }

    public View getView(int index) {
        return index >= 0 && index < mViews.size() ? mViews.get(index) : null;
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    public void setCheckedIndex(int index) {
        if (index == mCheckedIndex) {
            return;
        }
        mCheckedIndex = index;
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i) != null) {
                setViewChecked(mViews.get(i), i == index);
            }
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, index);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    private static void setViewChecked(View view, boolean checked) {
        view.setActivated(checked);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
    }
}
