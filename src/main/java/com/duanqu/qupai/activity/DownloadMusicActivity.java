/*
 * Shows a grid of downloadable music resources that loads more pages on pull-up, and reports back
 * whether anything was downloaded. onCreate shows a blocking progress dialog, starts the first
 * load through a DownloadMusicLoader, and then builds the grid, whose adapter is backed by
 * mMusiclist. Each result, whether the first page or a pull-up page, is appended to that list by
 * the listener, which also dismisses the dialog and ends the pull-up spinner. Going back sets
 * result code 105 when the adapter reports a download. Stopping or destroying the activity
 * releases the adapter's music player.
 */
package com.duanqu.qupai.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.DownloadMusicAdapter;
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
 * 下载更多音乐 Activity
 */
public class DownloadMusicActivity extends BaseActivity {
    private static final String TAG = DownloadMusicActivity.class
            .getSimpleName();

    private GridView mMusicGridView;

    private DownloadMusicAdapter mMusicAdapter;

    private DownloadMusicLoader musicLoader;

    /**
     * Backing list given to the adapter; the listener only appends pages to it and then calls
     * notifyDataSetChanged.
     */
    private List<SysResourceForm> mMusiclist = new ArrayList<SysResourceForm>();

    private PullToRefreshGridView mPullRefreshGridView;

    private ProgressDialog mDialog;

    /**
     * Operation code passed to reload for the first page.
     */
    private static final int GET_MUSIC = 1;

    // 是否通过上拉加载了更多数据
    private boolean isPullRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_music_activity);
        // The dialog goes up before the load starts, so the screen is blocked until the first page
        // or an error arrives; it cannot be cancelled by touch or back.
        startShowDialog();
        // The loader starts before init() builds the grid and adapter, yet its listener uses both,
        // so init() must have run before any callback arrives.
        initMusicInfo();
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.music_download_title_text);
        title.setText(R.string.download_music_more);
        ImageView backBtn = (ImageView) findViewById(R.id.music_download_title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.download_music_grid);
        // Only pull-up is enabled, so the grid loads further pages but never reloads from the top;
        // onPullDownToRefresh is left empty for that reason.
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
                        // after the first pull-up every further result also triggers the scroll in
                        // onLoadEnd.
                        isPullRefresh = true;
                        musicLoader.getNext();
                    }
                });
        mMusicGridView = mPullRefreshGridView.getRefreshableView();
        mMusicAdapter = new DownloadMusicAdapter(this, mMusiclist);
        mMusicGridView.setAdapter(mMusicAdapter);
        mMusicGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Tells the adapter which range is on screen; for example, first 4 and count 6
                // means items 4 to 9.
                mMusicAdapter
                        .isItemVisible(firstVisibleItem, visibleItemCount);
            }
        });
        // An ARGB value with zero alpha, so the pressed-item selector is fully transparent.
        mMusicGridView.setSelector(new ColorDrawable(0x000000));
    }

    private void initMusicInfo() {
        musicLoader = new DownloadMusicLoader(
                QupaiApplication.getTokenManager(this));
        musicLoader.setLoadListener(downloadMusicListener);
        musicLoader.reload(GET_MUSIC);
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
            stopShowDialog();
            // The pull-up spinner is ended on failure too; otherwise the footer would stay in its
            // loading state.
            mPullRefreshGridView.onRefreshComplete();
            String content = getResources().getString(R.string.slow_network);
            ToastUtil.showToast(getApplication(), content);
        }

        @Override
        public void onLoadEnd(Object data, Object other, int operation) {
            stopShowDialog();
            mPullRefreshGridView.onRefreshComplete();
            if (data != null) {
                // Expects the loader to deliver a List of SysResourceForm; a null result leaves
                // the list and grid unchanged.
                List<SysResourceForm> dataList = (List<SysResourceForm>) data;
                mMusiclist.addAll(dataList);
                mMusicAdapter.notifyDataSetChanged();
                if (isPullRefresh) {
                    int hegiht = getResources().getDimensionPixelSize(
                            R.dimen.gird_view_loading_height);
                    // Scrolls down by the loading-footer height over 100 ms so the newly appended
                    // rows come into view.
                    mMusicGridView.smoothScrollBy(hegiht, 100);
                }
            }
        }

    };

    @Override
    public void onBackPressed() {
        // finishActivity sets the result before finishing, so the caller receives 105 only if the
        // adapter reports a download; otherwise the default result is kept.
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        if (mMusicAdapter.isDownload()) {
            setResult(105);
        }
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }

    @Override
    public void onStop() {
        // The null check covers a stop before init() created the adapter; playback is released as
        // soon as the screen is hidden, not only on destroy.
        if (mMusicAdapter != null) {
            mMusicAdapter.releaseMusicPlayer();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mMusicAdapter != null) {
            mMusicAdapter.releaseMusicPlayer();
        }
        super.onDestroy();
    }

    private void startShowDialog() {
        // Dismisses any dialog still showing so repeated calls never stack two dialogs, then
        // always creates a new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new DefineProgressDialog(this, "正在加载中...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void stopShowDialog() {
        // Does nothing when no dialog exists or it is already hidden, so both the error and
        // success callbacks can call it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
