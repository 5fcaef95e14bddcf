/*
 * Shows a pull-to-refresh, load-more list of video content whose playback is driven by an
 * AutoPlayController. The view is built in onCreateView, but loading starts in onStart through
 * innerInit. If the host activity's token manager is not ready yet, innerInit waits for it before
 * creating the FunnyContentLoader. Loader results come back through one listener and are routed by
 * load type into mItemlist, the same list the VideoAdapter reads through commentAdapterHelper.
 * Pull-down triggers an UP load and load-more a NEXT load, while mHasMore, taken from the loader's
 * last-page flag, tells the load-more footer whether more pages remain.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.FunnyContentLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.friend.AtFriendsDialogFragment;
import com.duanqu.qupai.ui.home.AutoPlayController;
import com.duanqu.qupai.ui.home.VideoAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FunnyContentFragment extends BaseFragment {

    /**
     * Holds the rows the adapter shows. It is only cleared, refilled or appended and never
     * reassigned, so getItemList always hands out the same list object.
     */
    public ArrayList<Object> mItemlist = new ArrayList<Object>();
    public VideoAdapter adapter = null;
    private AutoPlayController autoPlayController = new AutoPlayController();
    private FunnyContentLoader mContentLoader;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private FrameLayout mParentLayout;
    private FrameLayout mWaitingBar;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView listView;
    /**
     * Passed unchanged to autoPlayController.setInit.
     */
    private int mShowIndex = 1;
    private PullToRefreshScrollView mNoDataView = null;
    /**
     * Starts true. Each data handler updates it before calling refreshComplete, and the
     * refresh-complete handler passes it to the load-more container.
     */
    private boolean mHasMore = true;
    private TokenClient tokenClient;
    private LikeModel mLikeModel;
    public SinaBindEntry sinaBind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity or this cast throws ClassCastException. The token client
        // is needed later by the adapter and the loader.
        tokenClient = ((BaseActivity) getActivity()).getTokenClient();
    }

    public void stopPlay() {
        if (null != autoPlayController) {
            autoPlayController.stopAllPlay();
        }
    }

    public void resumePlay() {
        if (null != autoPlayController) {
            autoPlayController.resumePlay();
        }
    }

    @Override
    public void onResume() {
        // The lifecycle event reaches the controller first, and then resumePlay restarts playback.
        if (null != autoPlayController) {
            autoPlayController.onReume();
        }
        Log.w("AUTOPLAY", "当onResume时回复正在播放的视频.");
        resumePlay();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The controller hears of the pause before all playback is stopped, and both happen before
        // the fragment's own onPause.
        if (null != autoPlayController) {
            autoPlayController.onPause();
        }
        Log.w("AUTOPLAY", "当onPause时停止正在播放的视频.");
        stopPlay();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_page, null);
        mLikeModel = LikeModel.newInstance();
        sinaBind = new SinaBindEntry();
        // The adapter gets this fragment's helper, so it reads mItemlist and calls back here to
        // refresh the list.
        adapter = new VideoAdapter(commentAdapterHelper, autoPlayController, tokenClient, mLikeModel, sinaBind, null);
        autoPlayController.setIsVisibleToUser(true);

        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check is made against listView rather than the content view the frame passes
                // in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The loader exists only after innerInit has created it, so a pull before that
                // starts no load.
                if (null != mContentLoader) {
                    mContentLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        });
        listView = (ListView) rootView.findViewById(R.id.collectVideoList);

        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // As with pull-down, no NEXT load can start until the loader has been created.
                if (null != mContentLoader) {
                    mContentLoader.loadData(DataLoader.LoadType.NEXT);
                }
            }
        });

        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");
                // Passes mHasMore to the load-more container as the outcome of the last load, then
                // redraws the list.
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                adapter.notifyDataSetChanged();
            }
        });

        listView.setDrawingCacheEnabled(false);

        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.mainWaiting);
        mParentLayout = (FrameLayout) rootView.findViewById(R.id.mainLayout);

        // The empty-data view is added over the parent layout in a hidden state, and showWaiting
        // and cancelWaiting keep it hidden.
        mNoDataView = (PullToRefreshScrollView) View.inflate(rootView.getContext(), R.layout.pull_nodata_layout, null);
        mNoDataView.setOnRefreshListener(listener);
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mNoDataView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParentLayout.addView(mNoDataView, lp);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mContentLoader also serves as the "already initialised" flag, so returning to the
        // fragment does not restart loading. While it is still null, every onStart tries again.
        if (null == mContentLoader) {
            innerInit();
        }
    }

    private void innerInit() {
        // With no token client nothing is set up and mContentLoader stays null.
        if (tokenClient != null) {
            // When the token manager is not ready, the same setup is deferred to a callback from
            // the activity; otherwise it runs at once.
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

                    @Override
                    public void onTokenManagerAvailable() {
                        showWaiting();
                        // The isInit check keeps the controller from being set up twice, and the
                        // load-more container is given the same controller.
                        if (!autoPlayController.isInit()) {
                            autoPlayController.setInit(getActivity(), tokenClient.getUid(), mShowIndex, listView, autoPlayHelper);
                            loadMoreListViewContainer.setmAutoPlayController(autoPlayController);
                        }
                        Log.d("DynLoader", "innerInit");
                        intFunnyContentLoader();
                    }
                });
            } else {
                showWaiting();
                // Same setup as the deferred path, run immediately because the token manager is
                // already available.
                if (!autoPlayController.isInit()) {
                    autoPlayController.setInit(getActivity(), tokenClient.getUid(), mShowIndex, listView, autoPlayHelper);
                    loadMoreListViewContainer.setmAutoPlayController(autoPlayController);
                }
                Log.d("DynLoader", "innerInit");
                intFunnyContentLoader();
            }
        }
    }

    /**
     * Attaches the adapter, then starts the first RELOAD. onLoadError only hides the waiting bar
     * and ends the refresh, so only onLoadEnd reaches handleData.
     */
    private void intFunnyContentLoader() {

        listView.setAdapter(adapter);

        // The loader is assigned before its first load, so the pull and load-more handlers, which
        // check it for null, can use it from here on.
        mContentLoader = new FunnyContentLoader(tokenClient);

        mContentLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                cancelWaiting();
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                handleData(data, operation);
            }
        }, null, null);

        mContentLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Links the auto-play controller to image loading and the adapter. Universal Image Loader's
     * shared instance is paused and resumed at the controller's request, and autoPlay moves
     * playback to the given row.
     */
    private final AutoPlayController.AutoPlayListViewHelper autoPlayHelper = new AutoPlayController.AutoPlayListViewHelper() {

        @Override
        public void resumeGetImage() {
            ImageLoader.getInstance().resume();
        }

        @Override
        public void pauseGetImage() {
            ImageLoader.getInstance().pause();
        }

        @Override
        public void autoPlay(int position) {

            if (position >= 0) {
                // Any adapter item at a non-negative position must be a SubstanceForm, or this
                // cast throws.
                SubstanceForm substance = (SubstanceForm) adapter.getItem(position);
                if (substance != null && autoPlayController != null) {
                    autoPlayController.moveToScreen(position);
                    Log.d("AUTOPLAY", "----------movetoscreen parent------------" + position);
                }
            }
        }
    };

    private void showWaiting() {
        mWaitingBar.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        // Bringing the bar to the front keeps it above the list while a load runs.
        mWaitingBar.bringToFront();
    }

    private void cancelWaiting() {
        mWaitingBar.setVisibility(View.GONE);
        // Also ends the empty view's own refresh state before hiding it.
        mNoDataView.onRefreshComplete();
        mNoDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.bringToFront();
    }

    protected void handleData(Object data, DataLoader.LoadType operation) {
        // Hiding the waiting bar comes first, so the list is shown for every result. A load type
        // other than these three changes nothing else.
        cancelWaiting();
        if (operation == DataLoader.LoadType.RELOAD) {
            firstEnterHomeData(data);
        } else if (operation == DataLoader.LoadType.NEXT) {
            nextHomeData(data);
        } else if (operation == DataLoader.LoadType.UP) {
            upHomeData(data);
        }
    }

    private void firstEnterHomeData(Object data) {
        // The loader's result is cast without a check, so a result that is not a List throws
        // ClassCastException here.
        final List<Object> datalist = (List<Object>) data;

        // For example, if the first page is also the last, mHasMore becomes false and the footer
        // stops asking for more.
        if (mContentLoader.isLastPage()) {
            mHasMore = false;

        } else {
            mHasMore = true;
        }

        mPtrFrameLayout.refreshComplete();
        // A full reload replaces the rows instead of appending to them.
        mItemlist.clear();
        mItemlist.addAll(datalist);

        adapter.notifyDataSetChanged();
    }

    private void nextHomeData(Object data) {

        final List<Object> datalist = (List<Object>) data;

        if (null != mContentLoader) {
            // This only turns mHasMore off; a later NEXT page never turns it back on, and only
            // RELOAD or UP do.
            if (mContentLoader.isLastPage()) {
                mHasMore = false;
            }
        }

        mPtrFrameLayout.refreshComplete();

        // New page items are placed after the rows already shown.
        mItemlist.addAll(datalist);
        adapter.notifyDataSetChanged();
    }

    PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling down on the empty view retries with an UP load through onError.
            onError();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    private void upHomeData(Object data) {

        final List<Object> datalist = (List<Object>) data;

        // UP refreshes from the top and, like RELOAD, replaces the rows rather than prepending to
        // them.
        if (mContentLoader.isLastPage()) {
            mHasMore = false;

        } else {
            mHasMore = true;
        }

        mPtrFrameLayout.refreshComplete();
        mItemlist.clear();
        mItemlist.addAll(datalist);

        adapter.notifyDataSetChanged();

    }

    protected void onError() {
        // A reload is attempted only once the loader exists and the token manager is available.
        if (null != mContentLoader && tokenClient.getTokenManager() != null) {
            mContentLoader.loadData(DataLoader.LoadType.UP);
        }
    }

    public static FunnyContentFragment newInstance() {
        FunnyContentFragment fragment = new FunnyContentFragment();
        return fragment;
    }

    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {

        @Override
        public void deleteItem(Object obj) {
        }

        @Override
        public int deleteItem(int position) {
            return 0;
        }

        @Override
        public Object getItemList() {
            return mItemlist;
        }

        @Override
        public void notifyChange() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result reaches sinaBind's SSO handler first, before the request code is checked.
        if (sinaBind != null && sinaBind.mSsoHandler != null) {
            sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Request 10 returns the at-friend selection plus the video's details, which are used
            // to open the AtFriendsDialogFragment.
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<SubscriberForm> atSelectList = (ArrayList<SubscriberForm>) data.getSerializableExtra("at_friend_select_list");
                    String video_thumbnail_url = data.getStringExtra("video_url");
                    String video_desc = data.getStringExtra("video_desc");
                    // If these extras are missing, the id falls back to -1 and the content type to
                    // 0.
                    long mCid = data.getLongExtra("mCid", -1);
                    int type = data.getIntExtra("contentType", 0);

                    AtFriendsDialogFragment dialog = AtFriendsDialogFragment.newInstance(video_thumbnail_url, video_desc, type, atSelectList, mCid);
                    dialog.setmAtFriendsListener(new AtFriendsDialogFragment.AtFriendsListener() {
                        @Override
                        public void onAtloadFailed(int stateCode) {
                            // State code 30001 selects the no-friends message, and any other
                            // failure shows the generic one.
                            if (stateCode == 30001) {
                                ToastUtil.showToast(getActivity(), getResources().getString(R.string.nofriend_cannot_atlist));
                            } else {
                                ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_at_failed));
                            }
                        }

                        @Override
                        public void onAtCompleted(int stateCode) {
                            ToastUtil.showToast(getActivity(), getResources().getString(R.string.At_finish_text_pull));
                        }
                    });
                    dialog.show(getActivity().getFragmentManager(), null);
                }
                break;

            case 15:
                // Request 15 is handled only for result code 20 with non-null data.
                if (resultCode == 20 && data != null) {
                    handlerBackFromDetailPage(data);
                }
                break;
            default:
                break;
        }
    }

    public void handlerBackFromDetailPage(Intent data) {
        // The default of -1 means the position extra was absent, in which case nothing changes.
        int position = data.getIntExtra("EXTRA_POSITION", -1);
        if (position >= 0) {
            boolean delete = data.getBooleanExtra("IS_DELETE", false);
            List<Object> list = mItemlist;
            // Positions past the end are ignored; for example, position 5 in a 5-item list returns
            // without changes.
            if (list == null || list.size() == 0 || position >= list.size()) {
                return;
            }
            SubstanceForm substance = (SubstanceForm) data.getSerializableExtra("EXTRA_SOURCE");
            if (delete) {
                commentAdapterHelper.deleteItem(position);
            } else {
                // Removing and then inserting at the same index swaps the edited item in place.
                // With 5 items and position 2, the size stays 5 and only index 2 changes.
                list.remove(position);
                list.add(position, substance);
            }
            // One refresh call covers both the delete and the replace paths.
            commentAdapterHelper.notifyChange();
        }
    }
}
