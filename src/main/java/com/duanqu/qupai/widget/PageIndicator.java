package com.duanqu.qupai.widget;

import android.support.v4.view.ViewPager;

/**
 * Visual indicator bound to a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view pager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view pager.
     * @param initialPosition The initial position
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the data set has changed.
     */
    void notifyDataSetChanged();
}
