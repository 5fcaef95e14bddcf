package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the MV download screen: tabs share the device width when they don't expand,
 * and a tab with new items carries a dot until it is cleared.
 */
public class PagerSlidingTabStripMv extends PagerSlidingTabStrip {

    private static final int VISIBLE_TABS = 4;

    public PagerSlidingTabStripMv(Context context) {
        super(context);
    }

    public PagerSlidingTabStripMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each tab is at least a quarter of the screen wide.
     */
    public void setDeviceWidth(int deviceWidth) {
        setTabMinWidth(deviceWidth / VISIBLE_TABS);
    }

    public void setUnreadTabNumber(boolean isNew, int position) {
        setTabUnread(position, isNew);
    }

    public void clearTabNumber(int position) {
        setTabUnread(position, false);
    }
}
