/*
 * Asks for more data as the user scrolls near the end and shows a footer view meanwhile. A scroll
 * change runs determineLoadMore; when the last visible position reaches the threshold and the
 * listener allows it, loadMore adds the footer, sets isLoadMore and calls onAutoLoadMore. The
 * caller must then call loadMoreComplete, which removes the footer, clears isLoadMore and calls
 * onAutoLoadComplete; until then no further load triggers. noMoreData and hasMoreData switch the
 * footer between an end note and its loading look.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.utils.FontUtil;

public class LoadMoreRecyclerView extends GestureRecyclerView {


    //是否允许加载更多
    private boolean loadMoreEnable = true;
    //防止重复触发加载更多
    private boolean isLoadMore = false;

    //加载更多默认footview
    private View mLoadMoreFooterView;
    //文本的显示
    private TextView mTvLoadMore;
    //动画的显示
    private ImageView mIvLoadMore;



    private boolean animationEnable = true; // 加载更多是否动画效果

    private AutoLoadMoreListener mAutoLoadMoreListener;



    public LoadMoreRecyclerView(Context context) {
        super(context);
        //加载加载更多 footview
        mLoadMoreFooterView = FontUtil.applyFontByInflate(context,R.layout.component_loading_more, null, false);
        // The footer background is forced to white, whatever the inflated layout sets.
        mLoadMoreFooterView.setBackgroundColor(getResources().getColor(R.color.white));
        mTvLoadMore = (TextView) mLoadMoreFooterView.findViewById(R.id.tv_load_more);
        mIvLoadMore = (ImageView) mLoadMoreFooterView.findViewById(R.id.iv_load_more);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        // This constructor and the context-only one inflate the footer. With the three-argument
        // constructor the footer, its text and its image stay null.
        super(context, attrs);
        //加载加载更多 footview
        mLoadMoreFooterView = FontUtil.applyFontByInflate(context,R.layout.component_loading_more, null, false);
        mLoadMoreFooterView.setBackgroundColor(getResources().getColor(R.color.white));
        mTvLoadMore = (TextView) mLoadMoreFooterView.findViewById(R.id.tv_load_more);
        mIvLoadMore = (ImageView) mLoadMoreFooterView.findViewById(R.id.iv_load_more);


    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // isLoadMore blocks repeat triggers while a load is pending; only loadMoreComplete clears
        // it.
        if (loadMoreEnable && !isLoadMore) {
            determineLoadMore();
        }
    }

    private void determineLoadMore() {
        // For a layout manager that is not a LinearLayoutManager this is -1, which reaches the
        // threshold only when the item count is 1 or less.
        final int lastVisbleItem = getLastVisiblePosition();
        // A layout manager must be set before scrolling, since its item count is read without a
        // null check.
        final LayoutManager layoutManager = getLayoutManager();
        int totalCount;
        // RecyclerViewHeaderFooterAdapter 添加头部和底部内容时候需要减掉头部和底部Count
        if (layoutManager instanceof GridLayoutManager) {
            // The 2 is removed for the header and footer entries. Example: 22 items with 4 spans
            // gives 17, so loading starts once the last visible position reaches 17.
            totalCount = layoutManager.getItemCount() - 2;
            totalCount = totalCount - ((GridLayoutManager) layoutManager).getSpanCount() + 1;
        } else {
            // Example: 12 items give a threshold of 10.
            totalCount = layoutManager.getItemCount() - 2;
        }

        // onCanLoadMore is asked only once the threshold is met; with no listener, reaching the
        // threshold is enough.
        boolean loadMore = lastVisbleItem >= totalCount
                && (mAutoLoadMoreListener == null || mAutoLoadMoreListener.onCanLoadMore());
        if (loadMore) {
            loadMore();
        }
    }

    /**
     * 加载更多是否实现动画效果
     */
    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnable = enable;
    }


    /**
     * Does not check isLoadMore itself, so a direct call adds the footer and calls onAutoLoadMore
     * even while a load is pending.
     */
    public void loadMore() {
        //加载更多显示
        if (animationEnable) {
            // The cast relies on setAdapter having accepted only a
            // RecyclerViewHeaderFooterAdapter. With animation off, the footer is skipped but the
            // flag and the callback still run.
            RecyclerViewHeaderFooterAdapter adapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
            adapter.addFooter(mLoadMoreFooterView);
            adapter.notifyDataSetChanged();
        }
        isLoadMore = true;
        if (mAutoLoadMoreListener != null) {
            mAutoLoadMoreListener.onAutoLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // null fails instanceof as well, so the adapter cannot be cleared through this method.
        if (!(adapter instanceof RecyclerViewHeaderFooterAdapter)) {
            throw new IllegalArgumentException("LoadMoreRecyclerView need a RecyclerViewHeaderFooterAdapter");
        }
        super.setAdapter(adapter);
    }

    public void setLoaderMoreFooter(View footer) {
        // Swap footers only when none is showing: loadMoreComplete and hasMoreData remove
        // whichever view this field holds at that moment. mTvLoadMore and mIvLoadMore still point
        // into the inflated footer.
        mLoadMoreFooterView = footer;
    }

    public void loadMoreComplete() {
        RecyclerViewHeaderFooterAdapter adapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        // With no adapter, nothing changes and isLoadMore stays set.
        if (adapter != null) {
            adapter.removeFooter(mLoadMoreFooterView);
            adapter.notifyDataSetChanged();
            isLoadMore = false;
            if (mAutoLoadMoreListener != null) {
                mAutoLoadMoreListener.onAutoLoadComplete();
            }
        }
    }

    private int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    private int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    public void setAutoLoadMoreListener(AutoLoadMoreListener autoLoadMoreListener) {
        mAutoLoadMoreListener = autoLoadMoreListener;
    }

    public interface AutoLoadMoreListener {
        void onAutoLoadMore();

        boolean onCanLoadMore();

        void onAutoLoadComplete();
    }

    /**
     * 没有更多数据了
     */
    public void noMoreData(){
        //无更多数据了
        mTvLoadMore.setText(R.string.list_bottom_tip_no_more);
        // isLoadMore is left as it is here, so more loads can still trigger unless
        // enableLoadMore(false) or onCanLoadMore stops them.
        mTvLoadMore.setVisibility(View.VISIBLE);
        mIvLoadMore.setVisibility(View.GONE);
        RecyclerViewHeaderFooterAdapter adapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        adapter.addFooter(mLoadMoreFooterView);
        adapter.notifyDataSetChanged();
    }

    /**
     * 有更多数据了
     */
    public void hasMoreData(){
        // Restores the loading look before removing the footer, so the next loadMore shows the
        // image rather than the end note.
        mTvLoadMore.setVisibility(View.GONE);
        mTvLoadMore.setText("");
        mIvLoadMore.setVisibility(View.VISIBLE);
        RecyclerViewHeaderFooterAdapter adapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        adapter.removeFooter(mLoadMoreFooterView);
        adapter.notifyDataSetChanged();
    }
}
