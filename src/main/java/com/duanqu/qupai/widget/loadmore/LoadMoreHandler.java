package com.duanqu.qupai.widget.loadmore;

/**
 * Called when the list behind a LoadMoreContainer reaches its end and more may be loaded.
 */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
