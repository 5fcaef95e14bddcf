/*
 * Lists downloadable overlay resources in a pull-up-to-load-more grid behind a blocking loading
 * dialog. onCreate shows the dialog, starts the first load through a DownloadMusicLoader with the
 * token manager taken from the application, then builds the grid; each page delivered to
 * downloadMusicListener is appended to mOverlayList, the list the adapter displays. Leaving
 * through back sets result code 106 when the adapter reports a download.
 */
package com.duanqu.qupai.ui.download;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.DownloadMusicLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.adapter.DownloadOverlayAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.DefineProgressDialog;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class DownloadOverlayActivity extends BaseActivity {

	/**
	 * Same instance the adapter shows; appending and then notifying is how pages reach the grid.
	 */
	private List<SysResourceForm> mOverlayList = new ArrayList<SysResourceForm>();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mMusicGridView;
	private DownloadOverlayAdapter mOverlayAdapter;
	private boolean isPullRefresh = false;

	private TokenManager tokenManager;
	private DownloadMusicLoader musicLoader;

	private ProgressDialog mDialog;

	private static final int GET_OVERLAY = 4;

	private static final String TAG = DownloadOverlayActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.download_music_activity);

		// The load is started before init builds the grid and adapter, so init has to complete
		// before the listener's callbacks run, since they use mPullRefreshGridView and
		// mOverlayAdapter.
		startShowDialog();
		// 加载数据
		initMusicInfo();
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.music_download_title_text)).setText(R.string.download_overlay_more);
		ImageView backBtn = ((ImageView) findViewById(R.id.music_download_title_back_btn));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.download_music_grid);
		// 设置上拉加载
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isPullRefresh = true;
				// getNext continues from the previous request; results are appended in onLoadEnd,
				// not substituted.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mMusicGridView.setSelector(new ColorDrawable(0));
	}

	private void initMusicInfo() {

		tokenManager = QupaiApplication.getTokenManager(this);
		musicLoader = new DownloadMusicLoader(tokenManager);
		musicLoader.setLoadListener(downloadMusicListener);
		// GET_OVERLAY is passed to reload and the first page is requested; later pages come from
		// getNext on pull-up.
		musicLoader.reload(GET_OVERLAY);
	}

	private DataLoader.LoadListenner downloadMusicListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {
		}

		@Override
		public void onLoadError(Object data, int type, int operation) {
			stopShowDialog();
			// The refresh state ends on error as well as success, so the pull-up indicator is
			// released either way.
			mPullRefreshGridView.onRefreshComplete();
			String message = getResources().getString(operation) ;
			ToastUtil.showToast(getApplication(), message);
		}

		@Override
		public void onLoadEnd(Object data, Object pageinfo, int operation) {
			stopShowDialog();
			mPullRefreshGridView.onRefreshComplete();
			// A null result leaves the list untouched; otherwise all items are appended after the
			// existing ones.
			if(data != null){
				List<SysResourceForm> dataList = (List<SysResourceForm>)data;
				mOverlayList.addAll(dataList);
				mOverlayAdapter.notifyDataSetChanged();

				// isPullRefresh is never cleared, so after the first pull-up every completed load
				// scrolls down by the loading-row height over 100 ms.
				if (isPullRefresh) {
					int screenHegiht = getResources().getDimensionPixelSize(R.dimen.gird_view_loading_height);
					mMusicGridView.smoothScrollBy(screenHegiht, 100);
				}

			}
		}
	};

	@Override
	public void onBackPressed() {
		finishActivity();
		super.onBackPressed();
	}

	private void finishActivity() {
		// No null check is needed here because init runs synchronously in onCreate and creates the
		// adapter.
		if (mOverlayAdapter.isDownload()) {
			setResult(106);
		}
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new DefineProgressDialog(this, "正在加载中...");
		mDialog.setCanceledOnTouchOutside(false);// 点击外部不关闭
		mDialog.setCancelable(false);// 关闭取消键

		// Neither an outside touch nor the back key closes the dialog, so it stays until a
		// listener callback calls stopShowDialog.
		mDialog.show();
	}

	private void stopShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
	}

}
