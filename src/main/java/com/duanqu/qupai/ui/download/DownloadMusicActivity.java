/*
 * Shows a pull-up-to-load-more grid of downloadable music behind a blocking loading dialog.
 * initData waits until the token client has a token manager, then shows the dialog, creates the
 * loader, requests the first page and builds the grid. Each page delivered to
 * downloadMusicListener is appended to mMusiclist, the list the adapter displays. On leaving,
 * result code 105 is set if the adapter reports a download, and the adapter's music player is
 * released when the activity stops or is destroyed.
 */
package com.duanqu.qupai.ui.download;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.DownloadMusicLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.DownloadMusicAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.DefineProgressDialog;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicActivity extends BaseActivity {

    /**
     * The adapter holds this same instance, so appending here and calling notifyDataSetChanged is
     * how new pages reach the grid.
     */
    private List<SysResourceForm> mMusiclist = new ArrayList<SysResourceForm>();
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mMusicGridView;
    private DownloadMusicAdapter mMusicAdapter;
    /**
     * Set on the first pull-up and never cleared, so every load completion after that also scrolls
     * the grid forward.
     */
    private boolean isPullRefresh = false;

    private TokenClient tokenClient;
    private DownloadMusicLoader musicLoader;

    private ProgressDialog mDialog;
	private static final int GET_MUSIC = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Immersive mode needs KitKat; the second call replaces the first, so fullscreen together
        // with sticky immersive is what stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        FontUtil.applyFontByContentView(this, R.layout.download_music_activity);
        
        initData();
    }
    
    private void initData() {

        tokenClient = getTokenClient();
        // Loading needs the token manager; when it is not yet available the whole setup is
        // deferred to the callback, so until then no loader, grid or adapter exists.
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {

                @Override
                public void onTokenManagerAvailable() {
                    startShowDialog();
                    //加载数据
                    initMusicInfo();

                    // init runs after the load is started, yet it must finish before
                    // downloadMusicListener fires, since that callback uses mPullRefreshGridView
                    // and mMusicAdapter.
                    init();
                }
            });
        } else {
            startShowDialog();
            //加载数据
            initMusicInfo();

            init();
        }
    }

    private void init() {
		((TextView)findViewById(R.id.music_download_title_text)).setText(R.string.download_music_more);
		ImageView backBtn = ((ImageView)findViewById(R.id.music_download_title_back_btn));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.download_music_grid);
        //设置上拉加载
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isPullRefresh = true;
				musicLoader.loadData(DataLoader.LoadType.NEXT);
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
				mMusicAdapter.isItemVisible(firstVisibleItem, visibleItemCount);
			}
		});
        mMusicGridView.setSelector(new ColorDrawable(0));
    }

	private void initMusicInfo() {

        List<Object> paramsList = new ArrayList<Object>();
        paramsList.add(1);
        paramsList.add(1);

        musicLoader = new DownloadMusicLoader(tokenClient);

        musicLoader.init(downloadMusicListener, null, paramsList);
        // RELOAD fetches the first page once here; later pages come through NEXT from pull-up and
        // are appended, not substituted.
        musicLoader.loadData(DataLoader.LoadType.RELOAD);
	}

    private LoadListenner downloadMusicListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            stopShowDialog();
            // The refresh state is ended whether or not data came back, so the pull-up indicator
            // is released either way.
            mPullRefreshGridView.onRefreshComplete();
            if(data != null){
                List<SysResourceForm> dataList = (List<SysResourceForm>) data;
                mMusiclist.addAll(dataList);
                mMusicAdapter.notifyDataSetChanged();

                if (isPullRefresh) {
                    // Scrolls down by the loading-row height over 100 ms so the newly appended
                    // items come into view, e.g. a 120 px dimension moves the grid 120 px.
                    int screenHegiht = getResources().getDimensionPixelSize(R.dimen.gird_view_loading_height);
                    mMusicGridView.smoothScrollBy(screenHegiht, 100);
                }

            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            stopShowDialog();
            mPullRefreshGridView.onRefreshComplete();
            String message = getResources().getString(R.string.slow_network);
            ToastUtil.showToast(getApplication(), message);
        }
    };

    @Override
    public void onBackPressed() {
        finishActivity();

        super.onBackPressed();
    }
    
    private void finishActivity() {
        // The null check covers a back press before init ran, which happens while the token
        // manager is still pending; without a reported download the caller gets the default
        // result.
        if (mMusicAdapter != null && mMusicAdapter.isDownload()) {
            setResult(105);
        }
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    @Override
    protected void onDestroy() {
        if (mMusicAdapter != null) {
            mMusicAdapter.releaseMusicPlayer();
        }
        super.onDestroy();
    }
    
    @Override
    public void onStop() {
        if (mMusicAdapter != null) {
            // The player is released in both onStop and onDestroy, so releaseMusicPlayer runs
            // twice on a normal exit.
            mMusicAdapter.releaseMusicPlayer();
        }
        super.onStop();
    }

	
	private void startShowDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog = new DefineProgressDialog(this,"正在加载中...");
		mDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
		mDialog.setCancelable(false);//关闭取消键

		// Because neither touch nor back closes it, the dialog stays until onLoadEnd or
		// onLoadError calls stopShowDialog.
		mDialog.show();
		
	}
	
	private void stopShowDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
    
    @Override
    public void bindComplete() {
    	super.bindComplete();
    }

}
