package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView (getRefreshableView()).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return PullToRefreshAdapterViews.isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return PullToRefreshAdapterViews.isLastItemVisible(getRefreshableView());
    }

    /**
     * The listener hears each time the list's last row comes into view.
     */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !mLastItemVisible && listener != null) {
                    listener.onLastItemVisible();
                }
                mLastItemVisible = visible;
            }
        });
    }
}
