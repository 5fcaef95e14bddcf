/*
 * Shows a horizontal, paged list of users with inline video that plays automatically, snaps to the
 * item most in view and fetches the next page near the end. onStart builds the adapter, play
 * helper and page loader once a token manager is available, then requests the first page; the
 * loader's listener feeds each result into the adapter. The scroll listeners share mIsLoading and
 * mHasMore with the loader callbacks so that only one next-page request is outstanding at a time.
 * onPause cancels the request and stops playback, and onResume resumes playback and asks for the
 * first page again if it never arrived.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FunnyUserListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.RecyclerViewAutoPlayScrollHelper;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a BaseActivity, since onCreate and innerInit cast getActivity() to it.
 */
public class FunnyUserFragment extends Fragment {

    private String TAG = "FunnyUserFragment";

    private RecyclerView recyclerView;
	private RecyclerViewAutoPlayScrollHelper autoPlayHelper;
    FunnyUserAdapter2 adapter;
    private TokenClient tokenClient;
    private Context mContext;

    /**
     * [拍同款]加载更多
     */
    private boolean mIsLoading;

    /**
     * Created once by initmFunnyUserListLoader and kept across stop and start; while it is null
     * each onStart runs innerInit again, and loadData must not be called.
     */
    private FunnyUserListLoader mFunnyUserListLoader = null;
    private LinearLayoutManager layoutManager;
    /**
     * Cleared when the loader reports the last page or error 40054, and set again only by an UP
     * result that is not the last page; while it is false performLoadMore requests nothing.
     */
    private boolean mHasMore = true;
    /**
     * Set by any finished RELOAD, even an empty one, but not by a failed one; with
     * mFirstPageCancelled it decides whether onResume requests the first page again.
     */
    private boolean mFirstPageLoaded;
    private boolean mFirstPageCancelled;

    /**
     * The fragment reads no arguments, so none are set.
     */
    public static FunnyUserFragment newInstance() {
        FunnyUserFragment fragment = new FunnyUserFragment();
        return fragment;
    }

    @Override
    public void onStop(){
        Log.d("Cancel","Cancel:onStop--out");
        // Only the in-flight request is cancelled. The loader is kept, so the next onStart skips
        // innerInit; an unfinished first page is requested again in onResume.
        if(this.mFunnyUserListLoader != null){
            Log.d("Cancel","Cancel:onStop--in");
            mFunnyUserListLoader.cancel();
        }
        super.onStop();
    }

    /**
     * 不使用视频列表时暂停播放;
     */
    public void stopPlay() {
        // autoPlayHelper exists only after initAdapter, so before the token manager is ready both
        // play calls do nothing.
        if (autoPlayHelper != null) {
            autoPlayHelper.stopLastPlay();
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        if (autoPlayHelper != null) {
            autoPlayHelper.resumePlay();
        }
    }
    @Override
	public void onResume() {
		Log.w("AUTOPLAY", "当onResume时回复正在播放的视频.");
		resumePlay();
		// A first page that still arrived after the cancel is not requested again.
		if (mFirstPageCancelled && !mFirstPageLoaded) {
			mFirstPageCancelled = false;
			loadData(DataLoader.LoadType.RELOAD);
		}
		super.onResume();
	}

    @Override
    public void onPause() {
        Log.w("AUTOPLAY", "当onPause时停止正在播放的视频.");
        stopPlay();
        Log.d("Cancel","Cancel:onPause--out");
        if(this.mFunnyUserListLoader != null){
            Log.d("Cancel","Cancel:onPause--in");
            mFunnyUserListLoader.cancel();
            // Only a first page still outstanding is marked; once mFirstPageLoaded is true nothing
            // is repeated on resume.
            mFirstPageCancelled = !mFirstPageLoaded;
            // Clearing the flag keeps a cancelled NEXT request from leaving load-more blocked
            // after resume.
            mIsLoading = false;
        }
        MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tokenClient may be null here; innerInit then builds nothing and the list stays empty.
        tokenClient = ((BaseActivity) getActivity()).getTokenClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for the toast shown in handError.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.funny_fragment, null);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setDrawingCacheEnabled(false);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Item count at the moment a load was requested. This listener clears the loading flag
            // only once the count grows past it.
            int previousTotal;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //屏幕中可见子项的数量
                int visibleItemCount = layoutManager.getChildCount();
                //列表总项数
                int totalItemCount = layoutManager.getItemCount();
                //当前屏幕中第一个可见子项的position
                int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                if (mIsLoading) {
                    // A load that succeeds but adds no items leaves mIsLoading set, so scrolling
                    // asks for nothing more.
                    if (totalItemCount > previousTotal) {
                        mIsLoading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Fires when the items after the visible ones number no more than the first
                // visible position, e.g. 10 items, 2 visible, first visible 8: 10 - 2 = 8 <= 8, so
                // the next page is asked for. mIsLoading is set even when performLoadMore skips
                // the request because mHasMore is false, which stops further checks until the
                // count grows.
                if (!mIsLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                    //滑动到底部时加载更多数据
                    performLoadMore();
                    mIsLoading = true;
                    previousTotal = totalItemCount;
                }
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (autoPlayHelper != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Listeners run in the order they were added, so this callback, posted 200
                        // ms after the list settles, runs after the snap listener below has
                        // requested its scroll in the same idle event.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoPlayHelper.onScroll();
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滑动时对齐到可见面积较大的一项
                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    int pos = lm.findFirstVisibleItemPosition();
                    View first = lm.findViewByPosition(pos);
                    View second = lm.findViewByPosition(pos + 1);
                    // Both items must be laid out; with one item visible or none there is nothing
                    // to choose and no snap happens.
                    if (first == null || second == null) {
                        return;
                    }

                    Rect rectFirst = new Rect();
                    Rect rectSecond = new Rect();
                    first.getGlobalVisibleRect(rectFirst);
                    // Areas come from the part of each item that is on screen, so an item partly
                    // scrolled off counts only its visible part.
                    int firstArea = rectFirst.width() * rectFirst.height();
                    second.getGlobalVisibleRect(rectSecond);
                    int secondArea = rectSecond.width() * rectSecond.height();


                    int left = 0;

                    // Half of 17 dp in pixels; if dip2px(17) gives 51, this is 25 by integer
                    // division.
                    int gradientStartLen = DensityUtil.dip2px(17.0F) / 2;

                    // Equal areas keep the first item.
                    if (firstArea < secondArea) {
                        pos = pos + 1;
                        // Centres the chosen item, then shifts it left by gradientStartLen: with a
                        // 1080 px list, an 800 px item and gradientStartLen 25, left = (1080 -
                        // 800) / 2 - 25 = 115.
                        left = (recyclerView.getWidth() - second.getMeasuredWidth()) / 2
                                - gradientStartLen;
                    } else {
                        // Item 0 is aligned to the start edge rather than centred.
                        if (pos == 0) {
                            left = 0;
                        } else {
                            left = (recyclerView.getWidth() - first.getMeasuredWidth()) / 2
                                    - gradientStartLen;
                        }
                    }

                    lm.scrollToPositionWithOffset(pos, left);


                }
            }

            boolean isScrollToLeft;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                isScrollToLeft = (dx < 0);
            }
        });


        return view;
    }

    private void performLoadMore() {
        // Blocks a second request while one is outstanding and any request after the last page.
        if (!mIsLoading && mHasMore) {
            mIsLoading = true;
            loadData(DataLoader.LoadType.NEXT);
        }
    }

    /**
     * Re-requests the list as an UP load, whose result replaces the adapter's contents; it needs a
     * non-null tokenClient and does nothing before the loader exists.
     */
    protected void onError() {
        if (mFunnyUserListLoader != null) {
            if (tokenClient.getTokenManager() != null) {
                //需要重新加载数据
                mFunnyUserListLoader.loadData(DataLoader.LoadType.UP);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup runs while no loader exists; once created, the loader is kept across stop and
        // start.
        if (mFunnyUserListLoader == null) {
            innerInit();
        }
    }

    /**
     * 真正的初始化
     */
    private void innerInit() {

        // Without a token client nothing is built, and the next onStart tries again.
        if (tokenClient != null) {
            // When the token manager is not ready, setup is deferred to the activity's callback;
            // in both branches initAdapter comes first because the loader's results go into
            // adapter.
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        FunnyUserFragment.this.showWaiting();

                        FunnyUserFragment.this.initAdapter();
                        Log.d("DynLoader", "innerInit");
                        FunnyUserFragment.this.initFunnyUserList();
                    }
                });
            } else {
                FunnyUserFragment.this.showWaiting();
                FunnyUserFragment.this.initAdapter();
                Log.d("DynLoader", "innerInit");
                FunnyUserFragment.this.initFunnyUserList();
            }
        }
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {

        // Items run horizontally; the snap and load-more listeners cast to LinearLayoutManager and
        // rely on this.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        autoPlayHelper = new RecyclerViewAutoPlayScrollHelper(recyclerView);
        autoPlayHelper.init(getActivity(), tokenClient.getUid());
        adapter = new FunnyUserAdapter2(tokenClient, autoPlayHelper);
        recyclerView.setAdapter(adapter);
    }

    /**
     * TODO 显示loading
     */
    private void showWaiting() {

    }

    /**
     * TODO 取消loading
     */
    private void cancelWaiting() {

    }

    /**
     * 初始化视频流
     */
    private void initFunnyUserList() {
        // 初始化拍同款loader
        if (mFunnyUserListLoader == null) {
            initmFunnyUserListLoader();
        }
        loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * 加载视频流
     */
    private void loadData(DataLoader.LoadType loadType) {
        // Requires the loader to exist.
        mFunnyUserListLoader.loadData(loadType);
    }

    /**
     * 拍同款loader的封装
     */
    private void initmFunnyUserListLoader() {
        if (mFunnyUserListLoader == null) {
            mFunnyUserListLoader = new FunnyUserListLoader(tokenClient);
            // The app version is the only extra argument handed to the loader's init.
            List<Object> args = new ArrayList<Object>();
            args.add(DataUtils.getVersion(getActivity()));
            mFunnyUserListLoader.init(new LoadListenner() {

                @Override
                public void onLoadError(int errorType, Object message,
                                        DataLoader.LoadType operation) {
                    cancelWaiting();
                    handError(errorType, message, operation);
                }

                @Override
                public void onLoadEnd(Object data, int statecode,
                                      DataLoader.LoadType operation) {
                    cancelWaiting();
                    // Marked before the empty check, so an empty first page also counts as loaded.
                    if (operation == DataLoader.LoadType.RELOAD) {
                        mFirstPageLoaded = true;
                    }
                    List<FunnyUserForm> datalist = (List) data;
                    if (datalist != null && datalist.size() > 0) {
                        // RELOAD and NEXT hand the page to setData without clearing, while UP
                        // below clears first and also resets mHasMore to true when more pages
                        // follow.
                        if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.NEXT) {
                            if (mFunnyUserListLoader != null) {
                                if (mFunnyUserListLoader.isLastPage()) {
                                    mHasMore = false;
                                    adapter.removeFooter();
                                } else {
                                    adapter.addFooter();
                                }
                            }
                            adapter.setData(datalist);
                        } else if (operation == DataLoader.LoadType.UP) {
                            if (FunnyUserFragment.this.mFunnyUserListLoader.isLastPage()) {
                                mHasMore = false;
                                adapter.removeFooter();
                            } else {
                                mHasMore = true;
                                adapter.addFooter();
                            }

                            adapter.clear();
                            adapter.setData(datalist);
                        }
                        /** 列表有数据，隐藏空数据提示界面。 **/
                        hideNoData();

                        adapter.clearPalyPositionWhenInit();
                        adapter.notifyDataSetChanged();
                    } else {
                        /** 列表数据为空，显示空数据提示界面。 **/
                        if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                            showNoData();
                        }
                    }
                }
            }, null, args);
        }
    }

    /**
     * 处理loader的错误信息
     */
    private void handError(int errorCode, Object message, DataLoader.LoadType operation) {
        // A failed first page leaves mFirstPageLoaded false.
        if (operation == DataLoader.LoadType.RELOAD) {
            showNoData();
        } else if (operation == DataLoader.LoadType.UP ||
                operation == DataLoader.LoadType.NEXT) {
            if (operation == DataLoader.LoadType.NEXT) {
                // Clearing the flag lets the next scroll near the end retry the page.
                mIsLoading = false;
            }
            if (errorCode == 0) {
                ToastUtil.showToast(mContext, R.string.http_error_exception);
            } else if (errorCode == 40056) {
                /** 错误码40056 表示无数据 **/
                showNoData();
            } else if (errorCode == 40054) {
                //没有更多数据
                mHasMore = false;
                adapter.removeFooter();
                adapter.clearPalyPositionWhenInit();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * TODO 显示nodata的view
     */
    private void showNoData() {

    }

    /**
     * TODO 隐藏nodata的view
     */
    private void hideNoData() {

    }

}
