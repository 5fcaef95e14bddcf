/*
 * Shows a paged list of either the fans or the followed users of one user, chosen by the
 * request-type and uid extras that show() puts into the launching Intent. onCreate reads the
 * extras, sets the title, wires pull-to-refresh and auto load-more, and binds a shared list to the
 * adapter. No data is requested until bindComplete creates the loader and asks for the first page.
 * Each result comes back through the LoadListenner callbacks, which replace (UP) or extend (NEXT)
 * the shared list, hide the waiting layout and toggle the no-more footer. The hasMore flag links
 * the error handler to the load-more listener, and onStop cancels any unfinished load.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.UserFansLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class FansFollowListActivity extends BaseActivity {

    /**
     * The two list kinds; any request type other than REQUEST_TYPE_FANS is treated as the follow
     * list, both for the title and for the choice of loader.
     */
    public static final int REQUEST_TYPE_FANS         = 1;
    public static final int REQUEST_TYPE_FOLLOW       = 2;
    protected static final String EXTRA_REQUEST_TYPE    = "request_type";
    protected static final String EXTRA_UID             = "uid";
    protected static final String EXTRA_USER_FRIENDS_NAME = "user_name";

    private RecyclerViewHeaderFooterAdapter mAdapter;

    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout mPullToRefreshView;
    private LinearLayoutManager mFriendLayoutManager;
    private FrameLayout mfLayoutWaiting;

    private HttpLoader mLoader;
    private List<FollowFansForm> mDataList;//数据源
    /**
     * The intermediary is built on the same mDataList instance, so changing that list and then
     * calling notifyDataSetChanged is how rows change.
     */
    private FriendListIntermediary mIntermediary;

    private int mRequestType;
    private long mUid;
    private String mUserName;
    /**
     * Drives both onCanLoadMore and whether the no-more footer is added or removed after each
     * load.
     */
    private boolean hasMore = true;
    /**
     * Footer shown below the list when no more pages are expected or a load fails; it is inflated
     * once in initData.
     */
    private View noMoreView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = FontUtil.applyFontByInflate(this, R.layout.qupai_activity_fans_follow_list,null,false);
        setContentView(contentView);
        // Extras must be read before initActionBar, which builds the title from mRequestType and
        // mUserName. initView must run before initData, which uses the recycler view, layout
        // manager and waiting layout that initView looks up.
        retrieveIntentExtra();
        initActionBar();
        initView();
        initData();

    }

    @Override
    public void bindComplete() {
        super.bindComplete();
        // The loader is created only once; later calls reuse it and just trigger another
        // first-page (UP) load, which clears and refills the list.
        if (mLoader == null) {
            initLoader();
        }

        loadData(DataLoader.LoadType.UP);
    }


    /**
     * 初始化数据
     */
    private void initData(){
        mDataList = new ArrayList<>();

        mIntermediary = new FriendListIntermediary(mDataList, this);

        mRecyclerView.setLayoutManager(mFriendLayoutManager);
        mAdapter = new RecyclerViewHeaderFooterAdapter(mFriendLayoutManager,mIntermediary);
        mRecyclerView.setAdapter(mAdapter);

        // Inflated with the recycler view as parent for its layout params but not attached; it
        // only appears when added as an adapter footer.
        noMoreView = FontUtil.applyFontByInflate(this,R.layout.qupai_view_empty_recyclerview,mRecyclerView,false);
        // The waiting layout stays visible until the first onLoadEnd or onLoadError hides it.
        mfLayoutWaiting.setVisibility(View.VISIBLE);

    }

    private void initView() {
        mPullToRefreshView = (PtrFrameLayout) findViewById(R.id.qupai_ptr_frame_layout);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.rv_follow_fans_list);
        mFriendLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mfLayoutWaiting      = (FrameLayout) findViewById(R.id.layout_waiting);

        refreshSetup();   //下拉刷新
        loadMoreSetup();  //上滑加载下一页
    }



    /**
      *  上滑加载下一页的事件
      */
    private void loadMoreSetup() {
        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                if (noMoreView != null){
                    // The footer is dropped before the next page is requested, so it is not shown
                    // while that page loads.
                    mAdapter.removeFooter(noMoreView);
                }
                loadData(DataLoader.LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {
                if (noMoreView != null) {
                    if(!hasMore)
                        mAdapter.addFooter(noMoreView);
                    else
                        mAdapter.removeFooter(noMoreView);
                }
            }

            @Override
            public boolean onCanLoadMore() {
                // hasMore starts true. It is cleared by error code 40054 in handleError and set
                // back by a refresh that returns data.
                return hasMore;
            }
        });
    }

    /**
      *  下拉刷新的事件
      */
    private void refreshSetup() {
        mPullToRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can start only when PtrDefaultHandler decides the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads from the first page; onLoadEnd then clears the list before adding
                // the result.
                loadData(DataLoader.LoadType.UP);
            }
        });
    }

    /**
     * 初始化 actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        // The title is the user name followed by the fans suffix string for REQUEST_TYPE_FANS, or
        // by the follow suffix string for any other type.
        actionBar.setTitle(mRequestType == REQUEST_TYPE_FANS ? mUserName + getResources().getString(R.string.friends_follow_list_fans_title) : mUserName+ getResources().getString(R.string.friends_follow_list_follow_title));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(View controller) {
        finish();
        super.onBackPressed(controller);
    }

    private void retrieveIntentExtra(){
        Intent intent = getIntent();
        // Defaults: a missing request type means fans, a missing uid is 0, and a missing name
        // gives null.
        mRequestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_FANS);
        mUid = intent.getLongExtra(EXTRA_UID, 0);
        mUserName = intent.getStringExtra(EXTRA_USER_FRIENDS_NAME);
    }

    private void loadData(DataLoader.LoadType loadType){
        // Uses mLoader, which exists only after bindComplete has run.
        mLoader.loadData(loadType);
    }

    private void initLoader(){
        TokenClient mTokenClient = getTokenClient();

        // The fans list uses UserFansLoader and every other request type uses
        // UserFollowListLoader, both with the activity's TokenClient.
        if(mRequestType == REQUEST_TYPE_FANS){
            mLoader = new UserFansLoader(mTokenClient);
        }else{
            mLoader = new UserFollowListLoader(mTokenClient);
        }

        // The uid is the single loader argument, autoboxed to a Long.
        List<Object> args = new ArrayList<>();
        args.add(mUid);
        mLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int operationResultCode, DataLoader.LoadType operation) {
                mPullToRefreshView.refreshComplete(); //停止刷新动画

                // Null data leaves the list untouched, but the waiting layout, load-more state and
                // footer are still updated below.
                if (data != null) {
                    switch (operation) {
                        case UP:
                            // UP replaces the list and re-enables paging; NEXT only appends. For
                            // example, 20 shown rows plus a 20-row NEXT page give 40 rows, while a
                            // 20-row UP result gives 20.
                            mDataList.clear();
                            hasMore = true;
                            break;
                        case NEXT:
                            break;
                    }
                    // The result is cast to List<FollowFansForm> without a check, so the loader
                    // has to deliver that type.
                    mDataList.addAll((List<FollowFansForm>) data);
                    mAdapter.notifyDataSetChanged();
                }
                mfLayoutWaiting.setVisibility(View.GONE);
                mRecyclerView.loadMoreComplete();

                if (noMoreView != null) {
                    if (!hasMore)
                        mAdapter.addFooter(noMoreView);
                    else
                        mAdapter.removeFooter(noMoreView);
                }
            }

            @Override
            public void onLoadError(int code, Object data, DataLoader.LoadType operation) {
                mPullToRefreshView.refreshComplete(); //停止刷新动画
                mfLayoutWaiting.setVisibility(View.GONE);

                // handleError runs before the footer step. For code 40054 it clears hasMore, which
                // makes onCanLoadMore stop further NEXT loads.
                handleError(code);
                mRecyclerView.loadMoreComplete();

                // Any error, not only the last-page code, leaves the footer shown.
                if (noMoreView != null) {
                    mAdapter.addFooter(noMoreView);
                }
            }
        },null,args);

    }

    /**
     * 处理错误的
     * @param code
     */
    private void handleError(int code) {
        // Only code 40054 is handled; other codes change no state here.
        switch (code) {
            case 40054: // no more pages
                hasMore = false;
                if (noMoreView != null) {
                    mAdapter.addFooter(noMoreView);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Cancels only a load that has not already been cancelled; mLoader has to have been
        // created in bindComplete.
        if(!mLoader.isCancel())
            mLoader.cancel(); //取消未加载完成的数据loader
    }

    /**
     * Starts the activity with the three extras that retrieveIntentExtra reads back; requestType
     * is expected to be REQUEST_TYPE_FANS or REQUEST_TYPE_FOLLOW.
     */
    public static void show(Context context, String userName, long uid ,int requestType) {
        Intent intent = new Intent(context, FansFollowListActivity.class);

        intent.putExtra(EXTRA_USER_FRIENDS_NAME, userName);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        context.startActivity(intent);
    }
}
