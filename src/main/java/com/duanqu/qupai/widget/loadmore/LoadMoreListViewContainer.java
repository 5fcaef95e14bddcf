package com.duanqu.qupai.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duanqu.qupai.ui.home.AutoPlayController;

/**
 * Wraps the list it holds: when the last row comes into view and a next page exists, calls the
 * LoadMoreHandler once, then waits for loadMoreFinish. The list's scroll events also reach the
 * listener given to setOnScrollListener.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private AbsListView mAbsListView;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreDefaultFooterView mFooterView;

    private boolean mLoading;
    private boolean mHasMore = false;
    private boolean mAutoLoadMore = true;

    private final AbsListView.OnScrollListener mLoadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (totalItemCount > 0 && visibleItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                onReachBottom();
            }
        }
    };

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAbsListView = findListView(this);
        if (mAbsListView != null) {
            mAbsListView.setOnScrollListener(mLoadMoreOnScrollListener);
        }
    }

    private static AbsListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AbsListView.OnScrollListener getLoadMoreOnScrollListener() {
        return mLoadMoreOnScrollListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    /**
     * The auto-play controller takes the list's scroll listener; it passes the events on here.
     */
    public void setmAutoPlayController(AutoPlayController autoPlayController) {
        autoPlayController.setOnScrollListener(mLoadMoreOnScrollListener);
    }

    @Override
    public void useDefaultHeader() {
        if (mFooterView != null || !(mAbsListView instanceof ListView)) {
            return;
        }
        mFooterView = new LoadMoreDefaultFooterView(getContext());
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        ((ListView) mAbsListView).addFooterView(mFooterView, null, false);
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore, int noMoreTextId) {
        mLoading = false;
        mHasMore = hasMore;
        if (mFooterView != null) {
            mFooterView.onLoadFinish(emptyResult, hasMore, noMoreTextId);
        }
    }

    private void onReachBottom() {
        if (mAutoLoadMore) {
            tryToPerformLoadMore();
        } else if (mHasMore && !mLoading && mFooterView != null) {
            mFooterView.onWaitToLoadMore();
        }
    }

    private void tryToPerformLoadMore() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        if (mFooterView != null) {
            mFooterView.onLoading();
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }
}
