/*
 * Shows a user list with a search row as the list header, pull-to-refresh and load-more paging,
 * all fed by one FansLoader that reports back through onLoadEnd and onLoadError. The first RELOAD
 * starts once the host's token manager exists. Pulling down and setSelectSigleTop issue UP loads,
 * and reaching the list end issues NEXT loads. mHasMore carries the "more pages" state from load
 * results into the load-more footer each time a refresh completes. Tapping the header opens
 * FansDialogFragment, removing the header and hiding the activity's indicator until the dialog is
 * dismissed. mReloadPending and mReloadCancelled restart a first load that onStop cut short.
 */
package com.duanqu.qupai.ui.daren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FansForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.FansLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注和粉丝主界面
 */
public class FansFragment extends Fragment implements LoadListenner {

    /**
     * Created once, in the first initFetchFriends, and reused by every later RELOAD, UP and NEXT
     * load.
     */
    private HttpLoader mLoader; //加载器
    private TokenClient tokenClient;
    private ListView mPullToRefreshListView; //界面相关
    private PtrFrameLayout mPtrFrameLayout; //界面刷新
    private LoadMoreListViewContainer loadMoreListViewContainer; //加载控件
    private Context mContext; //上下文
    private FrameLayout waiting; //错误显示相关布局
    //加载等待和错误界面相关
    private ProgressBar waitingBar;
    private TextView waitingText;
    /**
     * Starts true and is cleared when the loader reports its last page; the refresh-complete
     * handler passes it to the load-more footer.
     */
    private boolean mHasMore = true; //是否获取更多
    private View mSearchView; //要加载的头文件

    public static FansFragment newInstance() {
        return new FansFragment();
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_fetch_people,
                null, false);
        mContext = getActivity();

        initView(view);
        // Runs after initView because the load callbacks write to the views it sets up.
        initFansData();
        return view;
    }


    /**
     * 控件相关初始化
     * @param view
     */
    private void initView(View view) {
        mPullToRefreshListView = (ListView) view.findViewById(R.id.pull_refresh_list);
        waiting = (FrameLayout) view.findViewById(R.id.waiting);
        waitingBar = (ProgressBar) view.findViewById(R.id.waiting_bar);
        waitingText = (TextView) view.findViewById(R.id.waiting_text);
        //加载顶部搜索栏
        mSearchView = FontUtil.applyFontByInflate(getActivity(), R.layout.layout_fans_search, mPullToRefreshListView, false);
        mPullToRefreshListView.addHeaderView(mSearchView);
        mAdapter = new FansAdapter();
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.fans_frame);
        // Keeps the refresh header shown for at least 1000 ms, even when a load returns sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list can no longer scroll up, that is, when it sits
                // at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullToRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The UP result lands in onLoadEnd's UP branch, which replaces the rows and ends
                // the refresh.
                mLoader.loadData(DataLoader.LoadType.UP);
            }
        });
        //设置加载更多控件
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The NEXT result lands in onLoadEnd's last branch, which appends to dataList.
                mLoader.loadData(DataLoader.LoadType.NEXT);//加载更多数据
            }
        });
        //设置刷新结束后监听
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "mHasMore:" + mHasMore);
                // Runs after each refresh ends, so the footer's "has more" state follows mHasMore
                // as set by the load that just finished.
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                mAdapter.notifyDataSetChanged();
            }
        });

        mPullToRefreshListView.setAdapter(mAdapter);
        //搜索栏点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the header is attached, position 0 is the search row; isClickFlag blocks a
                // second dialog until the dismiss listener clears it.
                if (position == 0) {//0是搜索那块
                    if (isClickFlag) {
                        return;
                    }
                    isClickFlag = true;
                    showDialogFragment();
                    //隐藏滑动指示器
                    ((QupaiActivity)getActivity()).getIndicator().setVisibility(View.GONE);
                    mSearchView.setVisibility(View.GONE);
                    mPullToRefreshListView.removeHeaderView(mSearchView);
                }
            }
        });
    }

    //适配器
    private FansAdapter mAdapter;
    //关注和粉丝实体类
    private List<FansForm> dataList = new ArrayList<>();

    /**
     * 初始化粉丝数据
     */
    private void initFansData() {
        // If the token manager is not ready, the first load is deferred through a callback on the
        // host activity.
        tokenClient = ((QupaiActivity)getActivity()).getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity())
                    .registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            initFetchFriends();
                        }
                    });
        } else {
            initFetchFriends();
        }
    }

    /**
     * 开始加载数据
     */
    private void initFetchFriends() {
        // Stops if the token manager is still missing. Otherwise the spinner is shown and the
        // loader is created once with this fragment as its listener. mReloadPending is set before
        // loading so that onStop can tell the first RELOAD has not finished.
        if (tokenClient.getTokenManager() == null) {
            return;
        }
        showWaiting();
        if (mLoader == null) {
            mLoader = new FansLoader(tokenClient);
            mLoader.init(this, null, null);
        }
        mReloadPending = true;
        mLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    //顶部搜索栏是否点击
    private boolean isClickFlag;

    /**
     * 设置滚动到顶部方法
     * @param isFlush
     */
    public void setSelectSigleTop(boolean isFlush) {
        // The smooth scroll may stop short, so after 100 ms the list jumps to position 0 if it is
        // not yet at the top. With isFlush the refresh header is shown and an UP load is started
        // directly.
        mPullToRefreshListView.smoothScrollToPosition(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.getFirstVisiblePosition() > 0) {
                    mPullToRefreshListView.setSelection(0);
                }
            }
        }, 100);
        if (isFlush) {
            mPtrFrameLayout.autoRefresh(false);
            mLoader.loadData(DataLoader.LoadType.UP);
        }
    }

    //首次加载是否尚未完成
    private boolean mReloadPending;
    //首次加载是否在停止时被取消
    private boolean mReloadCancelled;

    @Override
    public void onStart() {
        super.onStart();
        // A first reload that was cancelled in onStop is started again once the token service,
        // unbound at stop, is bound again.
        if (mReloadCancelled && mLoader != null) {
            // Cleared before restarting so the restart happens once per cancellation;
            // initFetchFriends sets mReloadPending again.
            mReloadCancelled = false;
            initFansData();
        }
    }

    @Override
    public void onStop() {
        if (mLoader != null) {
            // The cancel applies to whatever load is running, but only an unfinished RELOAD is
            // remembered for restart; cancelled UP or NEXT loads are not retried.
            mReloadCancelled = mReloadPending;
            mLoader.cancel();
        }
        super.onStop();
    }

    private FansDialogFragment mFansDialog;

    /**
     * 显示搜索dialog
     */
    private void showDialogFragment(){
        // A new dialog is made each time. On dismiss the click flag is cleared, the indicator is
        // shown again if the activity is still attached, and the search header is re-added to the
        // list.
        mFansDialog = new FansDialogFragment();
        mFansDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isClickFlag = false;
                if (getActivity() != null && ((QupaiActivity)getActivity()).getIndicator() != null) {
                    ((QupaiActivity)getActivity()).getIndicator().setVisibility(View.VISIBLE);
                }
                mSearchView.setVisibility(View.VISIBLE);
                mPullToRefreshListView.addHeaderView(mSearchView);
            }
        });
        // Shown through the fragment manager under the tag "dialog".
        mFansDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * RELOAD and UP replace dataList, and any other type, such as NEXT, appends to it. A null or
     * empty result hides the header and list and shows the no-data message, except when an
     * appended page is empty while rows are already shown. RELOAD can
     * only clear mHasMore, while UP sets it from isLastPage either way.
     */
    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        if (operation == DataLoader.LoadType.RELOAD) {
            // Cleared here and in onLoadError, so once the first RELOAD reports back, a later stop
            // no longer schedules a restart.
            mReloadPending = false;
            cancelWaiting();
            List<FansForm> fansList = (List<FansForm>) data;
            if (fansList == null || fansList.size() == 0) {
                mSearchView.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.GONE);
                // 显示没有数据
                showError(R.string.fetch_friends_nodata);

            } else {
                mSearchView.setVisibility(View.VISIBLE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);

                // Example: a first page of 20 rows that is not the last page leaves mHasMore at
                // its earlier value, true at start.
                if (mLoader.isLastPage()) {//已经加载到最后一页
                    mHasMore = false;
                }

                // mHasMore is already set here, before refreshComplete, so the refresh-complete
                // handler passes the up-to-date value to the footer.
                mPtrFrameLayout.refreshComplete();

                // The same dataList object is cleared and refilled rather than replaced, and it is
                // handed to the adapter again each time.
                dataList.clear();
                dataList.addAll(fansList);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
        } else if (operation == DataLoader.LoadType.UP) {
            cancelWaiting();
            // Unlike RELOAD, UP can set mHasMore back to true, so paging resumes after a refresh
            // that is not on the last page.
            if (mLoader.isLastPage()) {
                mHasMore = false;
            } else {
                mHasMore = true;
            }
            mPtrFrameLayout.refreshComplete();
            List<FansForm> fansList = (List<FansForm>) data;
            if (fansList == null || fansList.size() == 0) {
                mSearchView.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.GONE);
                showError(R.string.fetch_friends_nodata);
            } else {
                mSearchView.setVisibility(View.VISIBLE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                dataList.clear();
                dataList.addAll(fansList);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            cancelWaiting();
            if (mLoader.isLastPage()) {
                mHasMore = false;
            }
            mPtrFrameLayout.refreshComplete();
            List<FansForm> fansList = (List<FansForm>) data;
            // Example: with 20 rows shown, a NEXT page of 0 rows keeps all 20 on screen and only
            // mHasMore may change; the no-data message appears only when dataList is empty.
            if (fansList == null || fansList.size() == 0) {
                if (dataList.isEmpty()) {
                    mSearchView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                    showError(R.string.fetch_friends_nodata);
                }
            } else {
                mSearchView.setVisibility(View.VISIBLE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                // Example: 20 rows shown plus a NEXT page of 10 gives 30 rows in dataList and in
                // the adapter.
                dataList.addAll(fansList);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        // The refresh is ended for every error type so the pull header closes. A failed RELOAD
        // shows the no-data text; a NEXT error with code 40054 stops paging; any other error
        // leaves the list and mHasMore unchanged.
        mPtrFrameLayout.refreshComplete();
        if (operation == DataLoader.LoadType.RELOAD) {
            mReloadPending = false;
            showError(R.string.fetch_friends_nodata);
        } else if (operation == DataLoader.LoadType.NEXT) {
            //没下一页了
            if (errorCode == 40054) {
                mHasMore = false;
            }
        }
    }


    /**
     * 显示加载相关布局
     */
    private void showWaiting() {
        // showWaiting, cancelWaiting and showError share one frame: the spinner while loading, the
        // message text on an empty result or error, and the whole frame hidden otherwise.
        waiting.setVisibility(View.VISIBLE);
        waitingBar.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);
    }

    private void cancelWaiting() {
        waiting.setVisibility(View.GONE);
        waitingBar.setVisibility(View.GONE);
        waitingText.setVisibility(View.GONE);
    }

    /**
     * 显示错误信息
     *
     * @param resid
     */
    private void showError(int resid) {
        waiting.setVisibility(View.VISIBLE);
        waitingBar.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
        waitingText.setText(resid);
    }
}
