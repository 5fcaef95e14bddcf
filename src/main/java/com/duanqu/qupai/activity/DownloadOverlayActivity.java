/*
 * Shows a grid of downloadable overlay resources that loads more pages on pull-up, reusing the
 * music download layout and the DownloadMusicLoader class with a different operation code.
 * onCreate requests a managed progress dialog by id, starts the first load, and then builds the
 * grid over mOverlayList. On every result the listener dismisses that dialog and ends the pull-up
 * spinner, and it appends each delivered page to the list. Going back sets result code 106 when
 * the adapter reports a download.
 */
package com.duanqu.qupai.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.DownloadOverlayAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.DownloadMusicLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.DefineProgressDialog;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshGridView;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载更多贴纸 Activity
 */
public class DownloadOverlayActivity extends BaseActivity {
    private static final String TAG = DownloadOverlayActivity.class
            .getSimpleName();

    private GridView mMusicGridView;

    private DownloadOverlayAdapter mOverlayAdapter;

    private DownloadMusicLoader musicLoader;

    /**
     * Backing list given to the adapter; the listener only appends pages to it and then calls
     * notifyDataSetChanged.
     */
    private List<SysResourceForm> mOverlayList = new ArrayList<SysResourceForm>();

    private PullToRefreshGridView mPullRefreshGridView;

    /**
     * Operation code 4 passed to reload for the first page, where the music screen passes 1 to the
     * same loader class.
     */
    private static final int GET_OVERLAY = 4;

    private ProgressDialog mDialog;

    /**
     * Id of the managed progress dialog; showDialog, onCreateDialog and dismissDialog must all use
     * this same id.
     */
    private static final int DLG_LOAD_PROGRESS = 1;

    // 是否通过上拉加载了更多数据
    private boolean isPullRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_music_activity);
        // The first showDialog for this id makes the activity call onCreateDialog, and the
        // activity then keeps that dialog, so the dismissDialog calls in the listener act on this
        // instance.
        showDialog(DLG_LOAD_PROGRESS);
        // The loader starts before init() builds the grid and adapter that its listener uses, so
        // init() must have run before any callback arrives.
        initMusicInfo();
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.music_download_title_text);
        title.setText(R.string.download_overlay_more);
        ImageView backBtn = (ImageView) findViewById(R.id.music_download_title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.download_music_grid);
        // Only pull-up is enabled, so further pages are appended and the list is never reloaded
        // from the top.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Marks that a later page was requested; the flag is never cleared, so
                        // every result after the first pull-up also scrolls in onLoadEnd.
                        isPullRefresh = true;
                        musicLoader.getNext();
                    }
                });
        mMusicGridView = mPullRefreshGridView.getRefreshableView();
        mOverlayAdapter = new DownloadOverlayAdapter(this, mOverlayList);
        mMusicGridView.setAdapter(mOverlayAdapter);
        mMusicGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Unlike the music screen, the visible range is not passed on to the adapter here.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        // An ARGB value with zero alpha, so the pressed-item selector is fully transparent.
        mMusicGridView.setSelector(new ColorDrawable(0x000000));
    }

    private void initMusicInfo() {
        musicLoader = new DownloadMusicLoader(
                QupaiApplication.getTokenManager(this));
        musicLoader.setLoadListener(downloadMusicListener);
        musicLoader.reload(GET_OVERLAY);
    }

    /**
     * Initialized as a field, so it already exists when initMusicInfo registers it with the
     * loader.
     */
    private DataLoader.LoadListenner downloadMusicListener = new DataLoader.LoadListenner() {

        @Override
        public void onLoadStart(int operation) {
        }

        @Override
        public void onLoadError(Object data, int ex, int operation) {
            // Closes the managed dialog shown in onCreate and ends the pull-up spinner so the
            // footer does not stay loading.
            dismissDialog(DLG_LOAD_PROGRESS);
            mPullRefreshGridView.onRefreshComplete();
            String content = getResources().getString(operation);
            ToastUtil.showToast(getApplication(), content);
        }

        @Override
        public void onLoadEnd(Object data, Object other, int operation) {
            dismissDialog(DLG_LOAD_PROGRESS);
            mPullRefreshGridView.onRefreshComplete();
            if (data != null) {
                // Expects a List of SysResourceForm from the loader; a null result leaves the list
                // and grid unchanged.
                List<SysResourceForm> dataList = (List<SysResourceForm>) data;
                mOverlayList.addAll(dataList);
                mOverlayAdapter.notifyDataSetChanged();
                if (isPullRefresh) {
                    int hegiht = getResources().getDimensionPixelSize(
                            R.dimen.gird_view_loading_height);
                    // Scrolls down by the loading-footer height over 100 ms so the appended rows
                    // come into view.
                    mMusicGridView.smoothScrollBy(hegiht, 100);
                }
            }
        }

    };

    @Override
    public void onBackPressed() {
        // finishActivity sets the result before finishing, so the caller receives 106 only if the
        // adapter reports a download.
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        if (mOverlayAdapter.isDownload()) {
            setResult(106);
        }
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DLG_LOAD_PROGRESS:
            dialog = startShowDialog();
            break;

        default:
            break;
        }

        return dialog;
    }

    /**
     * Only builds and configures the dialog, which cannot be cancelled by touch or back; showing
     * it is left to the showDialog call that led to onCreateDialog.
     */
    private ProgressDialog startShowDialog() {
        mDialog = new DefineProgressDialog(this,
                getResources().getString(R.string.loading_resource_text));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }
}
