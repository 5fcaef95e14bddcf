/*
 * Tracks how far a list has been dragged and calls the listener when the accumulated scroll, or
 * the first child's offset past the top, reaches half the screen height. A touch scroll records
 * the starting item and offset; each onScroll turns the current position into a distance from that
 * start and adds only the change since the previous callback to scrollY. The listener must be set
 * before scrolling, since it is called without a null check.
 */
package com.duanqu.qupai.ui.home;

import android.view.View;
import android.widget.AbsListView;

import com.duanqu.qupai.ui.utils.DensityUtil;

public class HalfScreenScrollListener implements AbsListView.OnScrollListener {
    int lastDistance;
    int distance;
    int scrollY;
    int start;
    int top;
    private int mScreenHeight;
    private OnHalfScreenFling halfScreenListener;



    public HalfScreenScrollListener() {
         mScreenHeight = DensityUtil.getActualScreenHeight();
    }

    public void setHalfScreenListener(OnHalfScreenFling halfScreenListener) {
        this.halfScreenListener = halfScreenListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            start = view.getFirstVisiblePosition();
            // Needs at least one child on screen when a touch scroll begins.
            top = view.getChildAt(0).getTop();
            lastDistance = 0;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 计算当前ListView的滚动距离
        View child = view.getChildAt(0);
        if (child != null) {
            int t = child.getTop();
            if (start == firstVisibleItem) {
                distance = top - t;
            } else {
                // Assumes rows of equal height; for example start 2, top 0, now first item 4 with
                // height 100 and top -30 gives 2*100 + 30 = 230.
                distance = (firstVisibleItem - start) * child.getHeight() + (top - t);
            }
            // Only the change since the last callback is added, and scrollY is not reset when a
            // new gesture starts, so it keeps growing across drags.
            scrollY += distance - lastDistance;
            /**
             * t 是负数
             * 如果拖过顶部的距离达到屏幕的一半，也通知监听者
             */
            if (-t >= mScreenHeight / 2) halfScreenListener.onHalfScreenFling();
        }
        /**
         * scrollY表示累计的滚动距离
         */
        if (scrollY >= mScreenHeight / 2)
            halfScreenListener.onHalfScreenFling();
        // Saved so the next callback adds only its own increment.
        lastDistance = distance;

    }

    public interface OnHalfScreenFling {
        void onHalfScreenFling();
    }
}
