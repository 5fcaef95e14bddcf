package com.duanqu.qupai.widget.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Load-more for a RecyclerView: when the footer row of its LoadMoreRecycleViewAdapter comes into
 * view and a next page exists, calls the LoadMoreHandler once, then waits for loadMoreFinish.
 */
public class LoadMoreRecyclerViewContainer implements LoadMoreContainer {

    private final RecyclerView mRecyclerView;
    private LoadMoreRecycleViewAdapter<?> mAdapter;
    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreDefaultFooterView mFooterView;

    private boolean mLoading;
    private boolean mHasMore = false;
    private boolean mAutoLoadMore = true;

    public LoadMoreRecyclerViewContainer(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkReachBottom();
            }
        });
    }

    public void setAdapter(LoadMoreRecycleViewAdapter<?> adapter) {
        mAdapter = adapter;
        if (mFooterView != null) {
            mAdapter.setLoadMoreView(mFooterView);
        }
    }

    @Override
    public void useDefaultHeader() {
        if (mFooterView != null) {
            return;
        }
        mFooterView = new LoadMoreDefaultFooterView(mRecyclerView.getContext());
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        if (mAdapter != null) {
            mAdapter.setLoadMoreView(mFooterView);
        }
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

    private void checkReachBottom() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return;
        }
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if (last == null || mRecyclerView.getChildAdapterPosition(last) < adapter.getItemCount() - 1) {
            return;
        }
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
