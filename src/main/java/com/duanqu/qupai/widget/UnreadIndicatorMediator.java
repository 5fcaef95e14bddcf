package com.duanqu.qupai.widget;

import android.view.View;

/**
 * Shows or hides an unread mark view.
 */
public class UnreadIndicatorMediator {

    private final View mView;

    public UnreadIndicatorMediator(View view) {
        mView = view;
        mView.setVisibility(View.GONE);
    }

    /**
     * Shows the mark when there is something unread.
     */
    public void setCount(boolean hasUnread) {
        mView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    public void setBackground(int resId) {
        mView.setBackgroundResource(resId);
    }
}
