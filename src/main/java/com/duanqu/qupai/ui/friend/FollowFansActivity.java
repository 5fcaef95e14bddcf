/*
 * Shows a three-column grid of either a user's fans or the accounts that user follows, as chosen
 * by the intent extras that show() writes. onCreate reads the extras and builds the action bar,
 * the views and the adapter, and leaves the waiting overlay visible. The loader is created only in
 * bindComplete, which also starts the first RELOAD. Pull-to-refresh sends UP loads and auto
 * load-more sends NEXT loads through that same loader. The shared hasMore flag decides both
 * whether load-more may fire and whether the "no more" footer is shown.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.UserFansLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.FriendGridIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class FollowFansActivity extends BaseActivity {
	/**
	 * Column count used by the grid layout manager and by the decoration's column arithmetic, so
	 * both stay in step.
	 */
	private static final int FRIENT_SPAN = 3;
	protected static final String EXTRA_REQUEST_TYPE = "request_type";
	protected static final String EXTRA_UID = "uid";
	/**
	 * Any request type other than REQUEST_TYPE_FANS gets the follow loader and title, but only
	 * exactly REQUEST_TYPE_FOLLOW sets the intermediary flag. A value of 3, for example, gets the
	 * follow list with that flag false.
	 */
	public static final int REQUEST_TYPE_FANS = 1;
	public static final int REQUEST_TYPE_FOLLOW = 2;
	private PtrFrameLayout mPullToRefreshView;
	private LoadMoreRecyclerView mRecyclerView;
	private GridLayoutManagerQuirksFixed mFriendLayoutManager;
	private RecyclerViewHeaderFooterAdapter mAdapter;
	private FrameLayout mfLayoutWaiting;
	/**
	 * Shared by reference with mIntermediary; the loader callbacks change it in place and then
	 * notify the adapter, so it must never be reassigned.
	 */
	private List<FollowFansForm> mDataList;
	private HttpLoader mLoader;
	private int mRequestType;
	/**
	 * Defaults to 0 when the extra is absent, and is the only argument handed to the loader.
	 */
	private long mUid;
	private FriendGridIntermediary mIntermediary; // recycler view渲染工具
	/**
	 * Inflated in initData and attached only by addFooter in the load callbacks; it is null before
	 * initData, hence the null checks.
	 */
	private View noMoreView;
	private boolean hasMore = true; // 是否还能加载更多
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the extras must be read before initActionBar and initData, which use
		// mRequestType. initView must run before initData, which needs the recycler, the layout
		// manager and the waiting overlay.
		super.onCreate(savedInstanceState);
		View root = FontUtil.applyFontByInflate(this, R.layout.fragment_friend_list, null, false);
        setContentView(root);
        retrieveIntentExtra();
		initActionBar();
		initView();
		initData();
	}
	
	@Override
	public void bindComplete() {
		super.bindComplete();
		// The loader is built once, but each call to bindComplete still issues a fresh RELOAD.
		if (mLoader == null) {
			this.initLoader();
		}
       	this.loadData(LoadType.RELOAD);
	}
	
	private void initData() {
		mDataList = new ArrayList<FollowFansForm>();
		// The third argument is true only for REQUEST_TYPE_FOLLOW.
		mIntermediary = new FriendGridIntermediary(mDataList, this, mRequestType == REQUEST_TYPE_FOLLOW);
		mRecyclerView.addItemDecoration(new FriendGridItemDecoration());
		mAdapter = new RecyclerViewHeaderFooterAdapter(mFriendLayoutManager, mIntermediary);
		mRecyclerView.setLayoutManager(mFriendLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        noMoreView = FontUtil.applyFontByInflate(this, R.layout.loadmore_no_anymore, mRecyclerView, false);
        // Stays visible until the first onLoadEnd or onLoadError hides it.
        mfLayoutWaiting.setVisibility(View.VISIBLE);
	}
	
	/**
	 * init相关view
	 */
	private void initView() {
		mPullToRefreshView = (PtrFrameLayout) findViewById(R.id.friend_list_refresh);
		mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.friend_list_recycler);
		mFriendLayoutManager = new GridLayoutManagerQuirksFixed(this, FRIENT_SPAN, LinearLayoutManager.VERTICAL, false);
		mfLayoutWaiting = (FrameLayout)findViewById(R.id.layout_loading);
		refreshSetup(); // 下拉刷新
		loadMoreSetup(); // 上拉加载更多
	}
	
	/**
	 * 加载更多功能
	 */
	private void loadMoreSetup() {
		mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
			@Override
			public void onAutoLoadMore() {
				// The "no more" footer is taken off while the next page loads; onLoadEnd adds it
				// back once no more pages remain (and takes it off after a refresh), and
				// onLoadError adds it back.
				if (noMoreView != null) {
					mAdapter.removeFooter(noMoreView);
				}
				loadData(LoadType.NEXT);
			}

			@Override
			public void onAutoLoadComplete() {
				if (noMoreView != null) {
		        	 if (!hasMore) {
		        		 mAdapter.addFooter(noMoreView);
		        	 } else {
		        		 mAdapter.removeFooter(noMoreView);
		        	 }
				}
			}

			@Override
			public boolean onCanLoadMore() {
				// hasMore starts true, handleError sets it false, and a pull refresh sets it
				// back to true.
				return hasMore;
			}
		});
	}
	
	/**
	 * 刷新功能
	 */
	private void refreshSetup() {
		mPullToRefreshView.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Re-arms paging, so a list that already reached its end can load further pages
				// after a refresh.
				hasMore = true;
				// On success, UP clears the list before adding the returned page.
				loadData(LoadType.UP);
			}
		});
	}
	
	/***
	 * 设置Action bar
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		// Only an exact REQUEST_TYPE_FANS gets the fans title; every other value gets the follow
		// title.
		actionBar.setTitle(mRequestType == REQUEST_TYPE_FANS ? R.string.fans : R.string.follow);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The home/up arrow acts like back.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed(View v) {
		finish();
		super.onBackPressed(v);
	}
	
	private void retrieveIntentExtra() {
		Intent intent = getIntent();
		// A missing extra falls back to the fans list.
		mRequestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_FANS);
		mUid = intent.getLongExtra(EXTRA_UID, 0);
	}
	
	/**
	 * Forwards to the loader that initLoader created in bindComplete.
	 */
	private void loadData(LoadType lt) {
		mLoader.loadData(lt);
	}
	
	/**
	 * 初始化对应的loader。
	 */
	private void initLoader() {
		TokenClient mTokenClient = getTokenClient();
		if (mRequestType == REQUEST_TYPE_FANS) { // 当前为粉丝列表
			mLoader = new UserFansLoader(mTokenClient);
		} else { // 当前为关注列表
			mLoader = new UserFollowListLoader(mTokenClient);
		}
    	// The loader's only argument is the uid.
    	List<Object> args = new ArrayList<Object>();
    	args.add(mUid);
    	mLoader.init(new LoadListenner() {
			@SuppressWarnings("unchecked")
			@Override
			public void onLoadEnd(Object data, int statecode, LoadType operation) {
				// The refresh indicator is stopped for every load type, not only for UP.
				mPullToRefreshView.refreshComplete();
				// Null data leaves the list unchanged, but the UI cleanup below still runs.
				if (data != null) {
					switch (operation) {
					case UP:
					case RELOAD:
						// UP and RELOAD replace the list, while NEXT (the default branch) appends.
						// With 30 items shown, a NEXT page of 30 gives 60 items; an UP page of 30
						// gives 30.
						mDataList.clear();
						break;
					default:
						break;
					}
					// The loader has to deliver a List<FollowFansForm>, or this unchecked cast
					// fails when the items are read.
					List<FollowFansForm> topics = (List<FollowFansForm>)data;
					mDataList.addAll(topics);
				}
				
				mfLayoutWaiting.setVisibility(View.GONE);
				// Clears the recycler's loading state so the next scroll can trigger another auto
				// load.
				mRecyclerView.loadMoreComplete();
				if (noMoreView != null) {
					if (!hasMore) {
						mAdapter.addFooter(noMoreView);
					} else {
						mAdapter.removeFooter(noMoreView);
					}
				}
				// Notified after the footer changes so one pass picks up both the data and the
				// footer.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadError(int errorCode, Object obj,
					LoadType operation) {
				// Mirrors the success cleanup, except that the footer is always shown here.
				mPullToRefreshView.refreshComplete();
				mfLayoutWaiting.setVisibility(View.GONE);
				handleError(errorCode);
				mRecyclerView.loadMoreComplete();
				if (noMoreView != null) {
					mAdapter.addFooter(noMoreView);
				}
			}
		}, null, args);
	}
	
	private void handleError(int errorCode) {
		// Only this code clears hasMore; any other error leaves it true, so load-more can try
		// again.
		if (errorCode == 40054) { // 无更多数据
			hasMore = false;
			if (noMoreView != null) {
				mAdapter.addFooter(noMoreView);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending request when the activity leaves the foreground.
		if (!mLoader.isCancel()) {
			mLoader.cancel();
		}
	}
	
	/**
	 * Builds the intent with the uid and the request type that retrieveIntentExtra reads back.
	 */
	public static void show(Context context, long uid, int type) {
		Intent intent = new Intent(context, FollowFansActivity.class);
		intent.putExtra(FollowFansActivity.EXTRA_UID, uid);
		intent.putExtra(FollowFansActivity.EXTRA_REQUEST_TYPE, type);
		context.startActivity(intent);
	}
	
	/**
	 * Adds spacing around grid cells, using FRIENT_SPAN to find each cell's column from its
	 * adapter position.
	 */
	class FriendGridItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Every cell gets the top gap.
			outRect.top = getResources().getDimensionPixelOffset(R.dimen.friend_divider_size);
			int position = parent.getChildAdapterPosition(view);
			int count = state.getItemCount();
			// First-column cells (positions 0, 3, 6, and so on) get a left gap unless they are the
			// last item. With 7 items, position 6 is in the first column and is last, so it gets a
			// bottom gap and no left gap.
			if (((position + 1) % FRIENT_SPAN == 1) && (position != count - 1)) {
				outRect.left = getResources().getDimensionPixelOffset(R.dimen.friend_divider_horizontal);
			}
			// Third-column cells (positions 2, 5, 8, and so on) get a right gap.
			if ((position + 1) % FRIENT_SPAN == 0) {
				outRect.right = getResources().getDimensionPixelOffset(R.dimen.friend_divider_horizontal);
			}
			if (position == count - 1) {
				outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.friend_divider_horizontal);
			}
		}
		
	}
}
