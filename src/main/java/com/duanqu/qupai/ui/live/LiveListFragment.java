/*
 * Shows a pull-to-refresh, auto-paging list of live broadcasts and routes each row's buttons to
 * playback, recording, profile, like and a bottom share/delete sheet. Results from LiveListLoader
 * arrive in onLoadEnd. It keeps only status 0 or 1 rows, replaces the list on UP or RELOAD and
 * appends on NEXT. mItemList is shared with LiveListIntermediary, so adapter notifications redraw
 * it. List and like requests wait through registerOnTokenManagerAvailable while the token manager
 * is absent. A Handler hides the watch tip 3 s after a like and redraws all rows every 60 s, and
 * onStop cancels both loaders and both message types.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.DeleteHeraldContent;
import com.duanqu.qupai.dao.http.loader.LiveLikeLoader;
import com.duanqu.qupai.dao.http.loader.LiveListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.LiveListIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.MessageDialog;
import com.duanqu.qupai.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoadListenner for the list loader only; delete and like requests each get their own
 * anonymous listener.
 */
public class LiveListFragment extends Fragment implements LoadListenner {

    private LiveListIntermediary mIntermediary;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout mRefreshLayout;
    private LinearLayout mNoDataLayout;//无数据时占位布局

    private LiveListLoader mLiveListLoader;
    private LiveLikeLoader mLikeBtnLoader;//关注按钮点击后网络提交
    private TokenClient mTokenClient;
    private MessageSingleDialog mTrailerDialog;

    /**
     * The same list object is handed to LiveListIntermediary in initRecyclerView and is only
     * changed in place (clear, addAll, remove), never reassigned.
     */
    private List<NewLiveForm> mItemList = new ArrayList<NewLiveForm>();
    /**
     * Read by onCanLoadMore to gate paging; set false by an empty NEXT page or error 40054, and
     * back to true by any load whose filtered result is non-empty.
     */
    private boolean mHasMore = true;
    private static final String TAG = "LiveListFragment";
    private static final int MSG_DISAPPEAR_WATCH_TIPS = 16;
    private static final int MSG_REFRESH_HERALD_TIME = 17;//定时刷新直播发布时间
    private static final int TIME_DISAPPEAR_DELAY = 3*1000;//观看文字提示消失时间
    private static final int TIME_REFRESH_DELAY = 60*1000;//刷新直播发布时间间隔
    /**
     * Set by any item click, even one that launches nothing, and by opening the recorder; onStart
     * reloads with UP when it is set and then clears it.
     */
    private boolean isLiveClick;
    private SinaBindEntry sinaBind = new SinaBindEntry();
    private BottomEntity bottomEntity = new BottomEntity();

    /**
     * Every callback receives a position that is used as an index into mItemList.
     */
    public interface LiveBtnListener {
        void onItemClick(int position);
        void onUserBtnClick(int position);
        void onStartLiveClick(int position);
        void onLikeBtnClick(int position);
        void onShareBtnClick(int position);
    }

    /**
     * Passed to BottomOp as its helper so the bottom sheet can remove an entry from this
     * fragment's list after the server confirms the delete.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper{

        @Override
        public void deleteListViewItem(Context context, final int position, int recomend, final long liveId) {
            MyDialogFragment dialog = MyDialogFragment.newInstance(
                    -1, R.string.tip, "", R.string.dialog_sure, -1, R.string.dialog_cancel, null, true);

            dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is fetched when the user confirms and later removed by object
                    // rather than by index, so a shift in positions while the request runs does
                    // not remove a different row.
                    final NewLiveForm item = mItemList.get(position);
                    DeleteHeraldContent del = new DeleteHeraldContent(mTokenClient);
                    List<Object> args = new ArrayList<Object>();
                    // The live id is sent as a string, unlike the like request, which sends the
                    // raw long.
                    args.add(String.valueOf(liveId));
                    del.init(new LoadListenner() {
                        @Override
                        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                            ToastUtil.showToast(getActivity(),R.string.delete_fail);
                        }

                        @Override
                        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                            ToastUtil.showToast(getActivity(),R.string.delete_success);
                            mItemList.remove(item);
                            mAdapter.notifyDataSetChanged();
                        }
                    },null,args);
                    // The delete request is issued with the RELOAD load type.
                    del.loadData(DataLoader.LoadType.RELOAD);
                }
            });

            dialog.setNegativeClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }

        @Override
        public void rePlay() {

        }
    }


    /**
     * A Handler created with the fragment. Its two message types are removed in onStop, so neither
     * fires while the fragment is stopped.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISAPPEAR_WATCH_TIPS:
                    // arg1 is the position recorded when the like was clicked; the tip for that
                    // row is turned off and only that row is redrawn.
                    mIntermediary.setWatchState(msg.arg1, false);
                    mAdapter.notifyItemChanged(msg.arg1);
                    break;
                case MSG_REFRESH_HERALD_TIME:
                    // A full redraw lets rows recompute their displayed publish times.
                    mAdapter.notifyDataSetChanged();
                    if(mHandler != null){
                        // The message reschedules itself, so once started it repeats every 60 s
                        // until onStop removes it.
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity, otherwise this cast throws; the token client
        // is reused by every loader made here.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        sinaBind = new SinaBindEntry();
    }

    private int getLiveListType() {
        // Reads the list type from the fragment arguments, falling back to 0 when the key is
        // absent.
        return getArguments().getInt("live_list_type_arguments", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_list_live, null, false);
        mRecyclerView = (LoadMoreRecyclerView) mRoot.findViewById(R.id.rv_live_items);
        mRefreshLayout = (PtrFrameLayout) mRoot.findViewById(R.id.fragment_live_refresh_layout);
        mNoDataLayout = (LinearLayout) mRoot.findViewById(R.id.live_nolive_place_layout);
        initRecyclerView();
        // Starts a refresh, which the handler set in initRecyclerView answers with loadData(UP),
        // so the first page comes from here.
        mRefreshLayout.autoRefresh();
        return mRoot;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        // Row clicks reach the fragment through this listener. Each handler indexes mItemList
        // directly with the given position.
        mIntermediary = new LiveListIntermediary(mItemList, new LiveBtnListener() {
            @Override
            public void onShareBtnClick(int position) {
                NewLiveForm newLiveForm = mItemList.get(position);
                broComFrameOp(position, newLiveForm);
            }

            @Override
            public void onUserBtnClick(int position) {
                NewLiveForm itemForm = mItemList.get(position);
                ProfileActivity.show(getActivity(), itemForm.getAnchor().getUid(), position);
            }

            @Override
            public void onItemClick(int position) {
                isLiveClick = true;
                // The bounds check drops stale positions. Playback opens only for status 1 and
                // only when the anchor is not the current user.
                if (position >= 0 && position < mItemList.size()) {
                    NewLiveForm itemForm = mItemList.get(position);
                    if (mTokenClient.getUid() != itemForm.getAnchor().getUid() && itemForm.getStatus() == 1) {
                        LivePlayActivity.show(getActivity(), itemForm);
                    }
                }
            }

            @Override
            public void onStartLiveClick(int position) {
                if (MobileUtil.isNetWorkEnable(getActivity())) {
                    int netType = MobileUtil.getNetworkTypeClass(getActivity());
                    // Only network type classes 3 and 4 reported by MobileUtil open the recorder;
                    // any other class, or no network at all, shows the notice dialog.
                    if (netType == 3 || netType == 4) {
                        isLiveClick = true;
                        NewLiveForm itemForm = mItemList.get(position);
                        LiveRecordActivity.show(getActivity(), itemForm,
                                false);
                    } else {
                        showNetWorkDialog();
                    }
                } else {
                    showNetWorkDialog();
                }
            }

            @Override
            public void onLikeBtnClick(int position) {
                // The same request, carrying only the live id, is sent whether the user is liking
                // or unliking. Its result is ignored, so the button state is flipped locally at
                // once.
                initLikeBtnLoader(mItemList.get(position).getId());
                boolean isSetLiked = mIntermediary.getLikeBtnState(position);
                if (isSetLiked) {
                    mIntermediary.setLikeBtnState(position, false);
                    mIntermediary.setWatchState(position, false);
                } else {
                    mIntermediary.setLikeBtnState(position, true);
                    mIntermediary.setWatchState(position, true);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_DISAPPEAR_WATCH_TIPS;
                    msg.arg1 = position;
                    // Turning the like on shows the watch tip, and this message hides it again
                    // after TIME_DISAPPEAR_DELAY (3000 ms).
                    mHandler.sendMessageDelayed(msg, TIME_DISAPPEAR_DELAY);
                }
                mAdapter.notifyItemChanged(position);
            }
        });
        // The header/footer adapter wraps the intermediary, and all list notifications in this
        // class go through it.
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, mIntermediary);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always reloads from the top with UP; paging uses NEXT through the
                // auto-load listener below.
                loadData(DataLoader.LoadType.UP);
            }
        });

        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                loadData(DataLoader.LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {

            }

            @Override
            public boolean onCanLoadMore() {
                // Returning false stops further NEXT loads until a later load sets mHasMore back
                // to true.
                return mHasMore;
            }
        });
    }

    private void showNetWorkDialog() {
        // The dialog is built once and reused on later calls; its button only dismisses it.
        if (mTrailerDialog == null) {
            mTrailerDialog = new MessageSingleDialog.Builder().setMessage(getActivity().getString(R.string.live_net_work))
                    .setPositiveText(getActivity().getString(R.string.live_know)).setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, int buttonType) {
                            mTrailerDialog.dismiss();
                        }
                    }).build();
        }
        mTrailerDialog.show(getActivity().getSupportFragmentManager(),
                TAG + MessageDialog.class.getName());
    }

    /**
     * Both branches do the same work. If the token manager is not ready yet, the work is deferred
     * to a callback. The loader is created lazily on first use, and the current uid is pushed to
     * the intermediary before every load.
     */
    private void loadData(final DataLoader.LoadType type) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if (mLiveListLoader == null) {
                        initLoader();
                    }
                    mIntermediary.setUid(mTokenClient.getUid());
                    mLiveListLoader.loadData(type);
                }
            });
        } else {
            if (mLiveListLoader == null) {
                initLoader();
            }
            mIntermediary.setUid(mTokenClient.getUid());
            mLiveListLoader.loadData(type);
        }
    }

    public static LiveListFragment newInstance(){
        return new LiveListFragment();
    }

    private void initLoader() {
        mLiveListLoader = new LiveListLoader(mTokenClient);
        // List type 1 selects URL type 1; any other value, including the default 0, selects URL
        // type 0.
        mLiveListLoader.setUrlType(getLiveListType() == 1 ? 1 : 0);
        // This fragment receives every list result, so all load types end in onLoadEnd or
        // onLoadError.
        mLiveListLoader.init(this, null, null);
    }

    @Override
    public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {

        // Both indicators are stopped before the data is examined, so null or empty responses do
        // not leave a spinner running.
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();

        if (data != null) {
            // The raw data is filtered first, so a page whose rows all have other statuses counts
            // as empty. For example, 20 rows with 5 of status 2 yield 15 rows, while 20 rows all
            // of status 2 yield 0.
            List<NewLiveForm> liveList = getLiveSupportData((List<NewLiveForm>) data);
            if (liveList.size() > 0) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoDataLayout.setVisibility(View.GONE);
                // RELOAD and UP replace the whole list; NEXT appends. Any other load type shows
                // the views but leaves the list unchanged.
                if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                    mItemList.clear();
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                } else if (operation == DataLoader.LoadType.NEXT) {
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                }
                // A non-empty page re-enables paging.
                setHasMore(true);
                if(mHandler != null){
                    mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
                    // The 60 s redraw timer is restarted from this load rather than stacked on top
                    // of an earlier one.
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
                }
            } else {
                // An empty NEXT page only ends paging and keeps the rows already shown; an empty
                // first page or refresh clears the list and shows the placeholder.
                if (operation == DataLoader.LoadType.NEXT) {
                    setHasMore(false);
                } else {
                    mItemList.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoDataView();
                }
            }
        } else if (operation != DataLoader.LoadType.NEXT) {
            // A null result shows the empty view for refresh and reload loads.
            showNoDataView();
        }
    }

    /**
     * Only the false case is forwarded to the view through noMoreData; setting true just changes
     * the flag read by onCanLoadMore.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }

    private void showNoDataView() {
        // The pull-to-refresh layout is hidden as well. Both are shown again once a load returns
        // data.
        mRefreshLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps rows with status 0 or 1 in their original order and returns a new list. An empty input
     * gives an empty list.
     */
    private List<NewLiveForm> getLiveSupportData(List<NewLiveForm> originalList) {
        List<NewLiveForm> supportList = new ArrayList<NewLiveForm>();
        if (originalList.size() > 0) {
            for (NewLiveForm form : originalList) {
                if (form.getStatus() == 0 || form.getStatus() == 1) {//只显示直播中和回播的视频
                    supportList.add(form);
                }
            }
        }

        return supportList;
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Error 40054 stops paging. Other errors leave mHasMore and the current rows unchanged.
        if (errorCode == 40054) {
            setHasMore(false);
        }
    }

    /**
     * Like requests are deferred until the token manager is available, the same way loadData
     * defers list loads.
     */
    private void initLikeBtnLoader(final long liveId) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    // the loader carries the live id, so it is rebuilt for every click
                    loadLikeBtnValue(liveId);
                    mLikeBtnLoader.loadData();
                }
            });
        } else {
            loadLikeBtnValue(liveId);
            mLikeBtnLoader.loadData();
        }
    }

    /**
     * A new LiveLikeLoader replaces the field on each call, so onStop cancels only the most recent
     * like request.
     */
    private void loadLikeBtnValue(long liveId) {
        List<Object> args = new ArrayList<Object>();
        args.add(liveId);
        mLikeBtnLoader = new LiveLikeLoader(mTokenClient);
        mLikeBtnLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            }
        }, null, args);
    }

    private void broComFrameOp(int position, NewLiveForm newLiveForm) {
        // Negative positions open nothing. Any exception while building or showing the sheet is
        // printed and swallowed, so a failure here does not crash the list.
        if (position > -1) {
            try {
                // BottomOp receives bottomEntity, so a delete chosen in the sheet goes through
                // deleteListViewItem above.
                BottomOp bottomOp = new BottomOp(mTokenClient, null, null, newLiveForm, position, getActivity(), bottomEntity,sinaBind, 3);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                TimelineBottomOpDialog timelineBottomOpFragment = TimelineBottomOpDialog.newInstance();
                timelineBottomOpFragment.setmDialogFragmentHelper(bottomOp);
                timelineBottomOpFragment.setmList(bottomOp.mList);
                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                timelineBottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning after opening playback or recording (isLiveClick) refreshes the list with UP.
        // The flag is cleared either way.
        if (isLiveClick) {
            loadData(DataLoader.LoadType.UP);
        }
        isLiveClick = false;
        if(mHandler != null){
            // Removing before resending keeps a single pending redraw message, however often
            // onStart runs.
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps responses from reaching the fragment while it is stopped. Each
        // loader may still be null if it was never used.
        if (mLiveListLoader != null)
            mLiveListLoader.cancel();
        if (mLikeBtnLoader != null)
            mLikeBtnLoader.cancel();
        if(mHandler != null){
            mHandler.removeMessages(MSG_DISAPPEAR_WATCH_TIPS);
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
        }
    }

}
