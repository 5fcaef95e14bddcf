/*
 * Shows content search results in a two-column grid that pages in more results as the user
 * scrolls. A caller starts a search through fetchContentList, which waits for the host activity's
 * token manager if needed and then builds a fresh SearchContentLoader for the query. Only the
 * newest loader's results reach friendListener. That listener fills mItemList, switches between
 * the list and the no-data view, and tells the recycler view when paging has finished or run out.
 * mHasMore is shared between that listener and the scroll callback that decides whether another
 * page may be requested.
 */
package com.duanqu.qupai.ui.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SearchContentForm;
import com.duanqu.qupai.dao.http.loader.SearchContentLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.GridItemDecoration;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明： 类说明：搜索内容
 */
public class SearchContentsFragment extends Fragment {

    /**
     * Number of columns, used for both the grid layout manager and the item decoration so spacing
     * matches the layout.
     */
    private static final int SPAN_COUNT = 2;
    private LoadMoreRecyclerView mRecyclerView;
    private List<ContactItemInterface> mContacts = new ArrayList<>();
    private GridLayoutManagerQuirksFixed mLayoutManager = null;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private SearchContentLoader mContentLoader;
    private TokenClient mTokenClient;
    /**
     * Backing items for the grid. It is only cleared and refilled in place, never reassigned, and
     * the adapter is notified after each change.
     */
    private List<SearchContentForm> mItemList = new ArrayList<>();
    private GridItemDecoration mItemDecoration;
    private SearchContentIntermediary mContentIntermediary;
    private LinearLayout mSearchNoData;
    /**
     * Gate for auto-loading. It starts true, every new search resets it to true, and it turns
     * false once a NEXT page comes back empty or the loader reports error code 40054.
     */
    private boolean mHasMore = true;

    public static SearchContentsFragment newInstance() {
        SearchContentsFragment mFragment = new SearchContentsFragment();
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(),R.layout.fragment_rl_contents,null,false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.cq_list_view);
        mLayoutManager = new GridLayoutManagerQuirksFixed(getActivity(), SPAN_COUNT);
        mSearchNoData = (LinearLayout) view.findViewById(R.id.cq_search_nodata);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // getDimension returns pixels as a float; the int casts truncate any fraction.
        int itemViewSpacing = (int) getResources().getDimension(R.dimen.search_list_item_view_spacing);
        int itemViewTopMargin = (int) getResources().getDimension(R.dimen.search_list_item_view_topMargin);
        int itemViewStartMargin = (int) getResources().getDimension(R.dimen.search_list_item_view_startMargin);
        int itemViewEndMargin = (int) getResources().getDimension(R.dimen.search_list_item_view_topMargin);

        // 间距调整
        mItemDecoration = new GridItemDecoration(itemViewSpacing, itemViewTopMargin,
                0, 1, itemViewStartMargin, itemViewEndMargin,
                SPAN_COUNT);

        mRecyclerView.addItemDecoration(mItemDecoration);

        // The intermediary turns mItemList into grid cells, and the header/footer adapter wraps it
        // using the same grid layout manager.
        mContentIntermediary = new SearchContentIntermediary(getActivity(), mItemList);
        mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager,mContentIntermediary);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                // Asks the current loader for the following page; this relies on a search having
                // already set mContentLoader.
                mContentLoader.loadData(DataLoader.LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {

            }

            @Override
            public boolean onCanLoadMore() {
                // Returning false stops the recycler view from calling onAutoLoadMore.
                return mHasMore;
            }
        });

        /**
         * 暂无数据
         */
        mSearchNoData.setVisibility(View.VISIBLE);
        // Until the first non-empty result arrives, only the no-data view is visible.
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The fragment must be attached to a BaseActivity, because getActivity is cast to it. If the
     * token manager isn't ready yet, the load is deferred to a callback, so the loader is only
     * created once a token manager exists.
     */
    public void fetchContentList(final DataLoader.LoadType type, final String searchName) {

        UmengTrackingAgent.getInstance(getActivity()).sendEvent("explore_search_content");
        // Reset before the new query so that a search following one that ran out of pages can page
        // again.
        mHasMore = true;
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initData(type, searchName);
                }
            });
        } else {
            initData(type, searchName);
        }
    }

    private void initData(final DataLoader.LoadType type, final String searchStr) {

        List<Object> arrs = new ArrayList<>();
        arrs.add(searchStr);
        // A new loader is created on each call; the search string is its only argument in arrs.
        final SearchContentLoader loader = new SearchContentLoader(mTokenClient);
        mContentLoader = loader;
        mContentLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object object, int offset, DataLoader.LoadType type) {
                // Drops callbacks from a superseded loader. If "a" is searched and then "ab", a
                // late reply for "a" finds mContentLoader already pointing to the "ab" loader and
                // is ignored.
                if (loader == mContentLoader) {
                    friendListener.onLoadEnd(object, offset, type);
                }
            }

            @Override
            public void onLoadError(int errorcode, Object object, DataLoader.LoadType type) {
                if (loader == mContentLoader) {
                    friendListener.onLoadError(errorcode, object, type);
                }
            }
        }, null, arrs);
        mContentLoader.loadData(type);
    }

    private LoadListenner friendListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object object, int offset, DataLoader.LoadType type) {
            // Unchecked cast: the loader's result object is treated as a list of
            // SearchContentForm.
            ArrayList<SearchContentForm> rst = (ArrayList) object;
            if (rst != null && rst.size() >= 1) {
                mSearchNoData.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // RELOAD and UP replace the current items and NEXT appends; any other type leaves
                // the list unchanged but still makes it visible.
                if (type == DataLoader.LoadType.RELOAD || type == DataLoader.LoadType.UP) {
                    mItemList.clear();
                    mItemList.addAll(rst);
                    mAdapter.notifyDataSetChanged();
                } else if (type == DataLoader.LoadType.NEXT) {
                    mItemList.addAll(rst);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty NEXT page means the end of the results, while an empty first page means
                // the search found nothing.
                if (type == DataLoader.LoadType.NEXT) {
                    setHasMore(false);
                } else {
                    /**
                     * 暂无数据
                     */
                    mSearchNoData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
            // Called on every path so the recycler view ends its load-more state even when nothing
            // was added.
            mRecyclerView.loadMoreComplete();
        }

        @Override
        public void onLoadError(int errorcode, Object object, DataLoader.LoadType type) {
            mRecyclerView.loadMoreComplete();
            // Only this error code ends paging; other errors leave mHasMore true, so scrolling can
            // retry.
            if (errorcode == 40054) {
                setHasMore(false);
            }
        }
    };

    /**
     * Only a false value reaches the recycler view; passing true just reopens the flag.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }
}
