/*
 * Shows the viewers of one live broadcast as a paged list inside a dialog. The live and anchor ids
 * come in through the newInstance arguments and are read in onCreate, and onStart then loads the
 * first page, waiting for the token manager if it is not ready yet. Pull-to-refresh loads with UP
 * and the RecyclerView's auto-load-more loads with NEXT. Every result or error comes back through
 * onLoadEnd or onLoadError, which update the list and close both loading indicators. The shared
 * mHasMore flag decides whether auto-loading may continue, and tapping a viewer opens either an
 * anchor info dialog or that user's profile.
 */
package com.duanqu.qupai.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.Interface.OnItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.dao.http.loader.LiveViewerListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.LiveViewerDialogIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class LiveViewerDialogFragment extends BaseDialogFragment implements View.OnClickListener, OnItemClickListener, LoadListenner, LoadMoreRecyclerView.AutoLoadMoreListener {
    public static final String TAG = LiveViewerDialogFragment.class.getName();
    private static final String EXTRA_LIVE_ID = "live_id";
    private static final String EXTRA_ANCHOR_ID = "anchor_id";

    private LoadMoreRecyclerView mRvViewer;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private LiveViewerDialogIntermediary mIntermediary;
    private ImageView mIvClose;
    private LiveViewerListLoader mLiveViewerLoader;
    private TokenClient mTokenClient;
    private long mLiveId;
    private long mAnchorId;
    private PtrFrameLayout mPullToRefreshView;
    /**
     * onCanLoadMore returns this flag to gate auto-loading. It starts true, becomes true after any
     * non-null page, and becomes false after a null page or error code 40054.
     */
    private boolean mHasMore = true;
    /**
     * Created on the first qualifying item tap; later taps show this same instance again.
     */
    private AnchorInfoDialog mAnchorInfoDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be a BaseActivity; any other host fails on this cast.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        // Requires the Bundle written by newInstance, which carries both ids.
        Bundle args = getArguments();
        mLiveId = args.getLong(EXTRA_LIVE_ID);
        mAnchorId = args.getLong(EXTRA_ANCHOR_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_lives_viewer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvViewer = (LoadMoreRecyclerView) view.findViewById(R.id.rv_viewer);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mPullToRefreshView = (PtrFrameLayout) view.findViewById(R.id.pull_to_refresh_layout);
        // The same layout manager goes to both the header/footer adapter and the RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mIntermediary = new LiveViewerDialogIntermediary(getActivity());
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, mIntermediary);
        mRvViewer.setAdapter(mAdapter);
        mRvViewer.setLayoutManager(layoutManager);
        mRvViewer.setAutoLoadMoreListener(this);
        mIntermediary.setOnItemClickListener(this);
        mIvClose.setOnClickListener(this);
        // Pulling down reloads from the top with UP, and onLoadEnd replaces the whole list with
        // that result.
        mPullToRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadViewerList(DataLoader.LoadType.UP);
            }
        });
    }

    /**
     * Builds the loader on first use only, so later calls reuse it with the same arguments and
     * only the load type changes. Its argument list is the live id followed by the fixed value 1.
     */
    private void loadViewerList(DataLoader.LoadType loadType) {
        if (mLiveViewerLoader == null) {
            mLiveViewerLoader = new LiveViewerListLoader(mTokenClient);
            List<Object> args = new ArrayList<Object>();
            args.add(mLiveId);
            args.add(1);
            mLiveViewerLoader.init(this, null, args);
        }
        mLiveViewerLoader.loadData(loadType);
    }

    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        if (data != null) {
            switch (operation) {
                case NEXT:
                    processMoreData((List < LiveViewerForm >) data);
                    break;
                case UP:
                case RELOAD:
                    mIntermediary.setViewerFormList((List < LiveViewerForm >) data);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            mHasMore = true;
        } else {
            mHasMore = false;
        }
        mRvViewer.loadMoreComplete();
        mPullToRefreshView.refreshComplete();
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the dialog reloads the first page. If the token
        // manager is missing, the load is deferred to the availability callback.
        super.onStart();
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadViewerList(DataLoader.LoadType.UP);
                }
            });
        } else {
            loadViewerList(DataLoader.LoadType.UP);
        }
    }

    /**
     * Appends a NEXT page to the list the intermediary already holds, changing it in place. If no
     * list is held yet, nothing is added, but the adapter is still refreshed.
     */
    private void processMoreData(List < LiveViewerForm > dataList) {
        List < LiveViewerForm > viewerFormList = mIntermediary.getViewerFormList();
        if (viewerFormList != null) {
            viewerFormList.addAll(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        // Only this code turns off auto-loading. Any other error leaves mHasMore as it was, so
        // onCanLoadMore can still allow a later attempt.
        if (errorCode == 40054) {
            mHasMore = false;
        }
        mPullToRefreshView.refreshComplete();
        mRvViewer.loadMoreComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onAutoLoadMore() {
        loadViewerList(DataLoader.LoadType.NEXT);
    }

    @Override
    public void onAutoLoadComplete() {

    }

    @Override
    public boolean onCanLoadMore() {
        return mHasMore;
    }

    /**
     * Puts both ids into the argument Bundle that onCreate reads back.
     */
    public static LiveViewerDialogFragment newInstance(long liveId, long anchorId) {
        LiveViewerDialogFragment dialogFragment = new LiveViewerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIVE_ID, liveId);
        args.putLong(EXTRA_ANCHOR_ID, anchorId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Positions whose item is not a LiveViewerForm are ignored. If the signed-in uid equals
        // the anchor id, the viewer's uid goes to an AnchorInfoDialog, which is shown before this
        // dialog is dismissed. Otherwise the viewer's profile opens and this dialog stays.
        Object itemObj = mIntermediary.getItem(position);
        if (itemObj != null && itemObj instanceof LiveViewerForm) {
            LiveViewerForm viewerForm = (LiveViewerForm) itemObj;
            long uid = viewerForm.getUser().getUid();
            if (mAnchorId == mTokenClient.getUid()) {
                if (mAnchorInfoDialog == null) {
                    mAnchorInfoDialog = AnchorInfoDialog.newInstance(-1, uid, mAnchorId);
                }
                mAnchorInfoDialog.show(getFragmentManager(), AnchorInfoDialog.TAG);
                dismiss();
            } else {
                ProfileActivity.show(getActivity(), uid);
            }
        }
    }
}
