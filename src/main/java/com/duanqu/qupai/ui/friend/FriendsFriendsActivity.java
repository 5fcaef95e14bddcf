/*
 * Shows the users returned by FetchAllFriends for the uid passed in the intent, in a list with
 * pull-to-refresh and load-more paging. onCreate builds the views, then initData waits for the
 * token manager before initFetchFriends creates the loader once and starts a RELOAD. A pull starts
 * UP and scrolling to the end starts NEXT. Every result comes back through listener, which
 * branches on the LoadType. The listener fills dataList, the same list object the adapter reads,
 * and sets mHasMore, which the refresh-complete handler passes to the load-more footer. onStop
 * cancels loading, and onRestart starts the first load again if it never ended.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.FamiliarForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.FetchAllFriends;
import com.duanqu.qupai.services.TokenClient;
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
 * 关注的人的关注列表
 */
public class FriendsFriendsActivity extends BaseActivity {

    /**
     * Intent extra keys; a missing uid reads as 0 in getUid, and a missing name gives null in
     * getUserName.
     */
    private static final String USER_FRIENDS_UID_TXT = "user_friends_friends_uid";
    private static final String USER_FRIENDS_NAME_TXT = "user_friends_friends_username";

    private ListView mPullToRefreshListView;
    private FrameLayout waiting;
    private ProgressBar waitingBar;
    private TextView waitingText;
    private View alreadyAddAll;
    /**
     * Handed to the adapter by reference in setData, so every clear or addAll here changes what
     * the list shows and must be followed by notifyDataSetChanged.
     */
    private List<SubscriberForm> dataList = new ArrayList<SubscriberForm>();
    private FriendsFriendsAdapter mAdapter;
    private TokenClient tokenClient;
    private HttpLoader mLoader;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Starts true; RELOAD and NEXT can only set it false, while UP sets it from isLastPage both
     * ways, so a pull can turn paging back on after the last page.
     */
    private boolean mHasMore = true;
    //首次加载是否尚未完成
    private boolean mReloadPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, because findViewById only finds views once
        // it exists.
        FontUtil.applyFontByContentView(this,R.layout.activity_friends);
        initActionBar();
        initView();
        initData();
    }

    private long getUid(){
        return  getIntent().getLongExtra(USER_FRIENDS_UID_TXT,0);
    }

    private String getUserName(){
        return getIntent().getStringExtra(USER_FRIENDS_NAME_TXT);
    }

    private void initView() {
        mPullToRefreshListView = (ListView) findViewById(R.id.listview);
        waiting = (FrameLayout) findViewById(R.id.friends_waiting);
        waitingBar = (ProgressBar) findViewById(R.id.friends_progressbar);
        waitingText = (TextView) findViewById(R.id.friends_waiting_txt);
        alreadyAddAll = FontUtil.applyFontByInflate(this,R.layout.list_item_waiting, null,false);
        mAdapter = new FriendsFriendsAdapter();
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.loadrefresh);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull check is made against the list view instead of the content view passed
                // in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullToRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoader.loadData(DataLoader.LoadType.UP);
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mLoader.loadData(DataLoader.LoadType.NEXT);
            }
        });

        mPullToRefreshListView.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());

        // Runs after refreshComplete, reporting whatever mHasMore holds at that moment to the
        // load-more footer; this is why the success branches of listener update mHasMore before
        // they call refreshComplete.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "mHasMore:" +mHasMore);
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                mAdapter.notifyDataSetChanged();
            }
        });

        mPullToRefreshListView.setAdapter(mAdapter);
    }

    private void initData() {
        tokenClient = getTokenClient();
        // The token manager may not be bound yet, so the fetch is deferred to the callback rather
        // than building the loader with no token manager.
        if (tokenClient.getTokenManager()==null){
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initFetchFriends();
                }
            });
        } else {
            initFetchFriends();
        }
    }

    private void initFetchFriends(){
        showWaiting();
        // The loader and its arguments (the uid as a string and a fixed "1") are built once; a
        // later call from onRestart reuses them and only issues RELOAD again.
        if (mLoader==null){
            mLoader = new FetchAllFriends(getTokenClient());
            List<Object> args = new ArrayList<>();
            args.add(String.valueOf(getUid()));
            args.add(String.valueOf(1));
            mLoader.init(listener, null, args);
        }
        // Set before loadData, so that a result arriving during the call still clears it in
        // listener instead of being overwritten afterwards.
        mReloadPending = true;
        mLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A first load that onStop cancelled before it ended is started again once the token
        // manager, dropped in onStop, is bound again.
        if (mReloadPending) {
            initData();
        }
    }

    @Override
    public void onStop() {
        if (mLoader!=null) {
            // Stops any load still running while the activity is stopped; if that load was the
            // first RELOAD, mReloadPending stays true and onRestart starts it again.
            mLoader.cancel();
        }
        super.onStop();
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
    }

    private final LoadListenner listener = new LoadListenner() {

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // The refresh indicator is ended for every failed operation; a failed RELOAD also
            // shows the network error text in the waiting panel; NEXT stops paging only on error
            // code 40054; an UP error changes nothing else.
            mPtrFrameLayout.refreshComplete();
            if (operation == DataLoader.LoadType.RELOAD) {
                mReloadPending = false;
                showError(R.string.no_useable_network);
            } else if (operation == DataLoader.LoadType.NEXT){
                if (errorCode==40054){
                    mHasMore = false;
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // The first load hides the spinner; a null or empty result shows the error text in
            // place of the list, and the refresh is not completed on that path.
            if (operation == DataLoader.LoadType.RELOAD) {
                mReloadPending = false;
                cancelWaiting();
                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs == null || ffs.size() == 0) {
                    showError(R.string.no_useable_network);
                } else {
                    // 处理分页
                    if (mLoader.isLastPage()) {
                        mHasMore = false;
                    }

                    mPtrFrameLayout.refreshComplete();

                    List<SubscriberForm> list = transform(ffs);
                    dataList.clear();
                    dataList.addAll(list);
                    mAdapter.setData(dataList);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (operation == DataLoader.LoadType.UP) {
                // A pull replaces the whole list with the first page returned; an empty or null
                // result keeps the rows already shown.
                if (mLoader.isLastPage()) {
                    mHasMore = false;
                } else {
                    mHasMore = true;
                }
                mPtrFrameLayout.refreshComplete();

                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs != null && ffs.size() != 0) {
                    List<SubscriberForm> list = transform(ffs);
                    dataList.clear();
                    dataList.addAll(list);
                    mAdapter.setData(dataList);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // 处理分页
                if (mLoader.isLastPage()) {
                    mHasMore = false;
                }

                mPtrFrameLayout.refreshComplete();

                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs != null && ffs.size() != 0) {
                    List<SubscriberForm> list = transform(ffs);
                    dataList.addAll(list);
                    mAdapter.setData(dataList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Copies each wrapper's friend count onto the SubscriberForm it returns from getUser, changing
     * that object, and keeps the input order: a list of two FamiliarForm entries gives the two
     * users with their counts set. An empty input gives an empty list.
     */
    private List<SubscriberForm> transform(List<FamiliarForm> list){
        List<SubscriberForm> fms = new ArrayList<>();
        for (FamiliarForm ff : list){
            SubscriberForm user = ff.getUser();
            int friendNum = ff.getFriendNum();
            user.setFriendNum(friendNum);
            fms.add(user);
        }
        return fms;
    }

    /**
     * Three states of the waiting panel: showWaiting shows the spinner only, cancelWaiting hides
     * the whole panel, and showError shows the message text only.
     */
    private void showWaiting() {
        waiting.setVisibility(View.VISIBLE);
        waitingBar.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);
    }

    private void cancelWaiting() {
        waiting.setVisibility(View.GONE);
        waitingBar.setVisibility(View.GONE);
        waitingText.setVisibility(View.GONE);
    }

    private void showError(int resid) {
        waiting.setVisibility(View.VISIBLE);
        waitingBar.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
        waitingText.setText(resid);
    }

    /**
     * init Actionbar
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayUseLogoEnabled(true);
        // The title is the name from the intent followed by the string resource text.
        actionbar.setTitle(getUserName()+getResources().getString(R.string.user_friends_friends_txt));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // The action bar home button behaves the same as the back key.
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending load before the activity finishes, so no listener callback is
        // delivered to a closing screen.
        if (mLoader!=null){
            mLoader.cancel();
        }

        finish();
        super.onBackPressed();
    }
}
