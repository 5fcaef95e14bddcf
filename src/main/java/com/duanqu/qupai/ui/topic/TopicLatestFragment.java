/*
 * Shows the latest content of one topic, identified by tid, as a two-column grid with
 * pull-to-refresh and automatic load-more. All three kinds of request go through one
 * TopicLatestLoader, which is re-initialised with (tid, cursor) before each request. Every request
 * reports back to the single loadListener, which updates cursor and mHasMore and either fills the
 * adapter or shows the no-data view. The hosting activity must be a BaseActivity for the token
 * client. Loading starts from onCreateView, but it may wait until the token manager becomes
 * available.
 */
package com.duanqu.qupai.ui.topic;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.bean.TopicModel;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.TopicLatestLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.dragtoplayout.AttachUtil;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreRecyclerViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicLatestFragment extends Fragment {

    /**
     * Paging position sent as the second loader argument. It is set to 0 when the view is created
     * and on each UP load, and replaced by the cursor each response returns; a negative value
     * marks the last page.
     */
    private int cursor;
    private TokenClient tokenClient;
    private HttpLoader topicLatestLoader;
    private TopicLatestAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout mWaitingBar;
    private LoadMoreRecyclerViewContainer loadMoreRecyclerViewContainer;
    private PtrFrameLayout mPtrFrameLayout;
    private FrameLayout mParentLayout;
    private PullToRefreshScrollView mNoDataView = null;
    /**
     * Gates NEXT loads. It is set from the sign of the cursor on each non-empty response and
     * forced false by error code 40054.
     */
    private boolean mHasMore = true;

    private long tid;

    /**
     * The tid travels in the arguments Bundle, so it survives recreation and is read back in
     * onCreateView.
     */
    public static TopicLatestFragment newInstance(long tid) {
        Bundle bundle = new Bundle();
        bundle.putLong("tid", tid);
        TopicLatestFragment fragment = new TopicLatestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any request in flight. The loader object is kept, so initVideoList
        // re-initialises it instead of creating a new one.
        if (topicLatestLoader != null)
            topicLatestLoader.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is assigned in onCreateView, which this cleanup relies on having run.
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tokenClient may be null; innerInit then starts no load at all.
        tokenClient = ((BaseActivity)getActivity()).getTokenClient();
    }

    /**
     * Used to post notifyDataSetChanged, so the adapter refresh runs after the current callback
     * returns.
     */
    Handler handler = new Handler();

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ((TopicContentActivity)getActivity()).shouldIntercept(AttachUtil.isAdapterViewAttach(recyclerView));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent.
        View view = inflater.inflate(R.layout.fragment_topic_latest, null);
        tid = getArguments().getLong("tid");
        // A recreated view starts again from the first page.
        cursor = 0;
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_layout);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // recyclerView is assigned further down but before any pull can happen; a refresh
                // is allowed only when it can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down requests an UP load, which resets cursor to 0 and replaces the list.
                loadData(DataLoader.LoadType.UP);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.topic_recommend_recycler);
        adapter = new TopicLatestAdapter();

        loadMoreRecyclerViewContainer = new LoadMoreRecyclerViewContainer(recyclerView);

        loadMoreRecyclerViewContainer.setAdapter(adapter);
        loadMoreRecyclerViewContainer.useDefaultHeader();
        loadMoreRecyclerViewContainer.setAutoLoadMore(true);

        GridLayoutManager layoutManager = new GridLayoutManagerQuirksFixed(getActivity(), 2, GridLayoutManagerQuirksFixed.VERTICAL, false);
        // With 2 spans, items take one column each and the footer type takes the full row.
        layoutManager.setSpanSizeLookup(adapter.new FooterSpanSizeLookup(layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadMoreRecyclerViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Auto load-more requests the next page; loadData ends at once if mHasMore is
                // false.
                loadData(DataLoader.LoadType.NEXT);
            }
        });
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // When the frame reports a finished refresh, the load-more container learns
                // whether more pages exist, and the grid is then refreshed from a posted task.
                loadMoreRecyclerViewContainer.loadMoreFinish(false, mHasMore, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter position from the holder and indexes the adapter's item
                // list directly.
                SubstanceForm sf = adapter.getItem(position);
                TimelineDetailPageActivity.show(getActivity(), sf, 1, position, 0, 0);
            }
        });

        recyclerView.setDrawingCacheEnabled(false);

        mWaitingBar = (FrameLayout) view.findViewById(R.id.waiting_bar);
        mParentLayout = (FrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The no-data view is inflated separately and laid over the grid inside mParentLayout,
        // filling it. It starts hidden with pulling disabled; showNoData and showError switch it
        // to PULL_FROM_START.
        mNoDataView = (PullToRefreshScrollView) View.inflate(view.getContext(), R.layout.list_no_data_view, null);
        mNoDataView.setOnRefreshListener(listener);
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mNoDataView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mParentLayout.addView(mNoDataView, layoutParams);

        recyclerView.addOnScrollListener(onScrollListener);
        // Runs last because showWaiting and the load callbacks use the views found above.
        innerInit();
        return view;
    }

    private void innerInit() {
        // Without a token manager yet, the first load is deferred to the activity's callback;
        // otherwise it starts immediately.
        if (tokenClient != null) {
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        showWaiting();
                        Log.d("DynLoader", "innerInit");
                        initVideoList();
                    }
                });
            } else {
                showWaiting();
                Log.d("DynLoader", "innerInit");
                initVideoList();
            }
        }
    }

    /**
     * The first request uses the loader's untyped loadData(), with tid and cursor 0 set as its
     * arguments, also when a kept loader last paged further.
     */
    private void initVideoList() {
        if (topicLatestLoader == null) {
            initTopicRecommendLoader();
        } else {
            List<Object> args = new ArrayList<Object>();
            args.add(tid);
            args.add(cursor);
            topicLatestLoader.init(loadListener, null, args);
        }
        // This first load goes through the loader's loadData() without a type, unlike the UP and
        // NEXT requests.
        topicLatestLoader.loadData();
    }

    private void loadData(DataLoader.LoadType type) {
        if (topicLatestLoader != null) {
            if (DataLoader.LoadType.NEXT == type) {
                // When the last page is already loaded, NEXT only closes the refresh and sends no
                // request.
                if (!mHasMore) {
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
            } else if (DataLoader.LoadType.UP == type) {
                cursor = 0;
            }
            List<Object> args = new ArrayList<Object>();
            args.add(tid);
            args.add(cursor);
            // The loader is re-initialised before every request so that it carries the current
            // cursor.
            topicLatestLoader.init(loadListener, null, args);
            topicLatestLoader.loadData(type);
        }
    }

    private void initTopicRecommendLoader() {
        topicLatestLoader = new TopicLatestLoader(tokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(tid);
        args.add(cursor);
        topicLatestLoader.init(loadListener, null, args);
    }

    private LoadListenner loadListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // The waiting bar is hidden and the grid shown before any branch, so a later
            // showNoData can hide the grid again.
            cancelWaiting();
            TopicModel recommendModel = (TopicModel) data;
            if (recommendModel != null) {
                // The cursor is taken even from an empty response.
                cursor = recommendModel.cursor;
                if (recommendModel.data != null && recommendModel.data.size() > 0) {
                    // For example, a cursor of -1 clears mHasMore, and a cursor of 20 keeps paging
                    // on.
                    if (cursor < 0) {
                        mHasMore = false;
                    } else {
                        mHasMore = true;
                    }
                    mPtrFrameLayout.refreshComplete();
                    hideNoData();
                    // RELOAD and UP replace the list and NEXT appends to it; any other type leaves
                    // the list as it is, although a refresh is still posted.
                    if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                        adapter.clear();
                        adapter.setData(recommendModel.data);
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        adapter.setData(recommendModel.data);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // An empty page shows the no-data view only for RELOAD or UP; an empty NEXT
                    // keeps the current items and mHasMore.
                    mPtrFrameLayout.refreshComplete();
                    if (operation == DataLoader.LoadType.RELOAD) {
                        showNoData();
                    } else if (operation == DataLoader.LoadType.UP) {
                        showNoData();
                    }
                }
            } else {
                // A null result is handled the same way as an empty page.
                mPtrFrameLayout.refreshComplete();
                if (operation == DataLoader.LoadType.RELOAD) {
                    showNoData();
                } else if (operation == DataLoader.LoadType.UP) {
                    showNoData();
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            cancelWaiting();
            handError(errorCode, obj, operation);
        }
    };

    /**
     * A failed RELOAD always shows the no-data view. For UP and NEXT, code 0 shows a network
     * toast, 40056 shows the no-data view, and 40054 stops paging; each of these also closes the
     * refresh. Other codes and load types get no handling beyond cancelWaiting.
     */
    private void handError(int errorCode, Object message, DataLoader.LoadType operation) {
        if (operation == DataLoader.LoadType.RELOAD) {
            showNoData();
        } else {
            if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
                if (errorCode == 0) {
                    ToastUtil.showToast(getActivity(), R.string.str_network_unavailable);
                    mPtrFrameLayout.refreshComplete();
                } else if (errorCode == 40056) {
                    showNoData();
                    mPtrFrameLayout.refreshComplete();
                } else if (errorCode == 40054) {
                    mHasMore = false;
                    mPtrFrameLayout.refreshComplete();
                }
            }
        }


    }

    protected void onError() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling the no-data view calls onError, which has an empty body here.
            TopicLatestFragment.this.onError();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    /**
     * Shows the no-data view with the given string resource and enables pulling; unlike
     * showNoData, it leaves the grid's visibility and the error image unchanged.
     */
    private void showError(int rsid) {
        mNoDataView.onRefreshComplete();
        mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mNoDataView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) mNoDataView.findViewById(R.id.error_text);
        textView.setText(rsid);
    }


    private void showWaiting() {
        mWaitingBar.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        // bringToFront raises the waiting bar above its siblings, so it covers the grid.
        mWaitingBar.bringToFront();
    }

    private void cancelWaiting() {
        mWaitingBar.setVisibility(View.GONE);
        mNoDataView.onRefreshComplete();
        mNoDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Raises the grid back above the waiting bar.
        recyclerView.bringToFront();
    }

    private void showNoData() {
        // Returns early when the views from onCreateView do not exist.
        if (mParentLayout == null || mNoDataView == null)
            return;
        mNoDataView.onRefreshComplete();
        mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        TextView textView = (TextView) mNoDataView.findViewById(R.id.error_text);
        ImageView imageView = (ImageView) mNoDataView
                .findViewById(R.id.error_img);
        mNoDataView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        textView.setText(getResources().getString(R.string.str_hint_nodata));
        imageView.setImageResource(R.drawable.empty_icon);
    }

    private void hideNoData() {
        if (mParentLayout == null || mNoDataView == null)
            return;
        mNoDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void flushData() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
