/*
 * Lists user search results in a vertical list that loads further pages on scroll. fetchFriendList
 * starts a query, waiting for the host activity's token manager if it is not ready, and initData
 * creates a new SearchUserLoader for each query. Only replies from the latest loader are passed on
 * to friendListener, which updates mItemList and switches between the list and the no-data view.
 * mHasMore links that listener with the scroll callback that asks for the next page.
 */
package com.duanqu.qupai.ui.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.SearchUserLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明： 类说明：搜索用户
 */
public class SearchFriendsFragment extends Fragment {

    private LoadMoreRecyclerView mRecyclerView;
    private List<ContactItemInterface> mContacts = new ArrayList<ContactItemInterface>();
    private LinearLayoutManager mLayoutManager = null;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private SearchUserLoader mFriendLoader;
    private TokenClient mTokenClient;
    /**
     * Items shown by the adapter. The list is cleared and refilled in place, then
     * notifyDataSetChanged is called.
     */
    private List<SubscriberForm> mItemList = new ArrayList<SubscriberForm>();
    private SearchUserIntermediary mUserIntermediary;
    private LinearLayout mSearchNoData;
    /**
     * Starts true and is set true again at each fetch. An empty NEXT page or error code 40054
     * clears it.
     */
    private boolean mHasMore = true;

    public static SearchFriendsFragment newInstance() {
        SearchFriendsFragment mFragment = new SearchFriendsFragment();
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
        // A plain vertical list with no item decoration.
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mSearchNoData = (LinearLayout) view.findViewById(R.id.cq_search_nodata);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mUserIntermediary = new SearchUserIntermediary(getActivity(), mItemList);
        mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager,mUserIntermediary);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                // Requests the next page from the loader of the latest search; a search must have
                // run before this is reached.
                mFriendLoader.loadData(DataLoader.LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {

            }

            @Override
            public boolean onCanLoadMore() {
                // While this is false, the recycler view does not request more pages.
                return mHasMore;
            }
        });

        setViewState();
    }

    /**
     * Public so the empty state can be restored: it hides the list and shows the no-data view, as
     * at creation.
     */
    public void setViewState(){
        /**
         * 暂无数据
         */
        mSearchNoData.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The fragment must be attached to a BaseActivity, because getActivity is cast to it. The
     * tracking event is sent on every call, before any token wait.
     */
    public void fetchFriendList(final DataLoader.LoadType type, final String searchName) {
        UmengTrackingAgent.getInstance(getActivity()).sendEvent("explore_search_user");
        // Reset so a new keyword can page again after a previous one ran out.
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
        final SearchUserLoader loader = new SearchUserLoader(mTokenClient);
        mFriendLoader = loader;
        // The anonymous listener captures its own loader. When a newer fetch has replaced
        // mFriendLoader, a slow reply for the older keyword is ignored.
        mFriendLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object object, int offset, DataLoader.LoadType type) {
                if (loader == mFriendLoader) {
                    friendListener.onLoadEnd(object, offset, type);
                }
            }

            @Override
            public void onLoadError(int errorcode, Object object, DataLoader.LoadType type) {
                if (loader == mFriendLoader) {
                    friendListener.onLoadError(errorcode, object, type);
                }
            }
        }, null, arrs);
        mFriendLoader.loadData(type);
    }

    private LoadListenner friendListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object object, int offset, DataLoader.LoadType type) {
            // The result is treated as a list of SubscriberForm without a check.
            ArrayList<SubscriberForm> rst = (ArrayList) object;
            if (rst != null && rst.size() >= 1) {
                mSearchNoData.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // RELOAD and UP replace the list with the new page, while NEXT appends it; for
                // example, 20 items followed by a NEXT page of 20 gives 40.
                if (type == DataLoader.LoadType.RELOAD || type == DataLoader.LoadType.UP) {
                    mItemList.clear();
                    mItemList.addAll(rst);
                    mAdapter.notifyDataSetChanged();
                } else if (type == DataLoader.LoadType.NEXT) {
                    mItemList.addAll(rst);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty NEXT page means there are no further pages; an empty first load shows
                // the no-data view instead.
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
            // Ends the load-more indicator whatever the result.
            mRecyclerView.loadMoreComplete();
        }

        @Override
        public void onLoadError(int errorcode, Object object, DataLoader.LoadType type) {
            mRecyclerView.loadMoreComplete();
            // Any other error leaves paging enabled, so the next scroll can try again.
            if (errorcode == 40054) {
                setHasMore(false);
            }
        }
    };

    /**
     * noMoreData is only sent when paging ends; a true value changes nothing on the view.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }


}
