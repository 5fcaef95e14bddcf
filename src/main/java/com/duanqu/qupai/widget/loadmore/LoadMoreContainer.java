package com.duanqu.qupai.widget.loadmore;

/**
 * A list wrapper that asks its LoadMoreHandler for the next page when the list reaches its end,
 * shows the state in a footer, and waits for loadMoreFinish before asking again.
 */
public interface LoadMoreContainer {

    /**
     * Adds the default footer, which shows loading, "no more" and "tap to load more".
     */
    void useDefaultHeader();

    /**
     * With auto load off, the next page loads only when the footer is tapped.
     */
    void setAutoLoadMore(boolean autoLoadMore);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * Ends a load: emptyResult tells that the list is empty, hasMore that another page can be
     * asked for. noMoreTextId is a string shown when no page is left, -1 for the default text.
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore, int noMoreTextId);
}
