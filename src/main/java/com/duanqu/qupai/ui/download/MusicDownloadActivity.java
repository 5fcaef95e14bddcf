/*
 * Lists downloadable music for the editor, pages it with pull-up refresh and returns a result when
 * the user leaves. Startup waits until the token manager exists, then builds the views, starts the
 * first network load and a background database query for local downloads. These two results can
 * arrive in either order, so the flags isLoader and isQuery make the adapter refresh only after
 * both have arrived. Leaving by the back button or back key releases the player and returns
 * EditorAction.scrollToMusic with the last id in downIdList, or -1. Returning from the manager
 * screen removes deleted ids and reruns the query, with isBackFlag making it rebind the data.
 */
package com.duanqu.qupai.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.MusicListForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.http.loader.DownloadMusicLoader;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDownloadActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the manager screen's result.
     */
    private final static int REQUEST_RESOURCE_MANAGER_CODE = 1;
    /**
     * Sent as the showCurrentFragment extra when the manager screen opens.
     */
    private static final int CURRENT_FRAGMENT_MUSIC = 2;

    private MusicListAdapter mMusicAdapter;
    private ListView mMusicListView;

    private PullToRefreshListView mPullRefreshListView;

    private TokenClient tokenClient;
    /**
     * Both RELOAD and NEXT results are appended here before the whole list is handed to the
     * adapter.
     */
    private List<MusicListForm> mMusiclist = new ArrayList<MusicListForm>();

	private List<VideoEditResources> idList = new ArrayList<VideoEditResources>(); // 本地存储
	/**
	 * Replaced by the delResIdList extra the manager screen returns.
	 */
	private List<VideoEditResources> delList = new ArrayList<VideoEditResources>();
	/**
	 * Handed to the adapter as its near-download list; its last element becomes the scroll target
	 * on exit.
	 */
	private List<Long> downIdList = new ArrayList<Long>();

    private DownloadMusicLoader musicLoader;
    private boolean isLoader;
    private boolean isQuery;
    private boolean isBackFlag;

    /**
     * Runs the refresh when the page load finishes, since the database query may already be done.
     */
    private LoadListenner downloadMusicListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int row, DataLoader.LoadType operation) {
            // Set even when data is null, so a later query result can still trigger a refresh.
            isLoader = true;
            mPullRefreshListView.onRefreshComplete();
            if (data != null) {
                @SuppressWarnings("unchecked")
                List<MusicListForm> tempList = (List<MusicListForm>) data;
                // A new empty map on each RELOAD, so earlier download marks are not carried over.
                Map<Long, Boolean> downList = new HashMap<Long, Boolean>();
                if (operation == DataLoader.LoadType.RELOAD) {		
                    mMusiclist.addAll(tempList);
                    mMusicAdapter.setData(mMusiclist);
                    mMusicAdapter.setDownList(downList);
                    mMusicAdapter.setNearDownList(downIdList);
                } else if (operation == DataLoader.LoadType.NEXT) {
                    mMusiclist.addAll(tempList);
                    mMusicAdapter.setData(mMusiclist);
                }
                // isLoader is already true here, so the refresh depends only on whether the query
                // has finished.
                if (isLoader && isQuery) {
					mMusicAdapter.notifyDataSetChanged();
				}
            }
        }

        @Override
        public void onLoadError(int error, Object obj, DataLoader.LoadType operation) {
            mPullRefreshListView.onRefreshComplete();
            // Error 40054 gets the bad-response message; every other error gets the no-network
            // message.
            if (error == 40054) {
                String content = getResources().getString(R.string.qupai_net_error_response);
                ToastUtil.showToast(MusicDownloadActivity.this, content);
            } else {
                String content = getResources().getString(R.string.qupai_network_no_available);
                ToastUtil.showToast(MusicDownloadActivity.this, content);
            }
        }
    };


    // 查询时排除推荐资源
    private int RESOURCE_RECOMMEND = 2;
    /**
     * Matched against the isLocal column in QueryResIdTask.
     */
    private int RESOURE_IS_DOWNLOAD = 1;
    /**
     * Matched against the resourceType column in QueryResIdTask.
     */
    private int RESOURE_TYPE_DOWNLOAD = 1;

    /**
     * Only the ID column is read back from the database.
     */
    private String[] columns = new String[] { "ID" };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = ThemeUtils.getCurrentThemeById(this, 1);
        setTheme(theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 19 and above the second call replaces the first with full screen plus sticky
        // immersive mode.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        FontUtil.applyFontByContentView(this, R.layout.activity_music_download);
        initData();
    }

    /**
     * Both branches run the same three steps, either at once or from the callback once the token
     * manager exists.
     */
    private void initData() {
        tokenClient = getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

                @Override
                public void onTokenManagerAvailable() {
                    initView();
                    initMusicInfo();
					QueryResIdTask task = new QueryResIdTask();
					task.execute();
                }
            });
        } else {
            initView();
            initMusicInfo();
			QueryResIdTask task = new QueryResIdTask();
			task.execute();

        }
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.download_back_imag);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMusicAdapter != null) {
                    mMusicAdapter.releaseMusicPlayer();
                }
                Intent mIntent = new Intent();
                mIntent.setData(EditorAction.scrollToMusic(getNearDownLoadId()));
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        TextView managerBtn = (TextView) findViewById(R.id.download_manager_txt);
        managerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mItent = new Intent();
                mItent.setClass(MusicDownloadActivity.this, FaceAndMusicManagerActivity.class);
                mItent.putExtra("showCurrentFragment", CURRENT_FRAGMENT_MUSIC);
                startActivityForResult(mItent, REQUEST_RESOURCE_MANAGER_CODE);
            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.download_list_res);
        // Only pull-up paging is enabled, so the pull-down callback stays empty.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page; the result arrives in downloadMusicListener as NEXT.
                musicLoader.loadData(DataLoader.LoadType.NEXT);
            }
        });
        mMusicListView = mPullRefreshListView.getRefreshableView();
        mMusicAdapter = new MusicListAdapter(this, tokenClient);
        mMusicListView.setAdapter(mMusicAdapter);
        mMusicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mMusicAdapter != null) {
                    // The adapter receives the visible range on each scroll event.
                    mMusicAdapter.stopPlayer(firstVisibleItem, visibleItemCount);
                }
            }
        });

    }

	/**
	 * Returns the most recently added id, or -1 when there is none. For example, [3, 9] gives 9.
	 */
	private long getNearDownLoadId() {
		long nearId = -1;
		if (this.downIdList.size() > 0) {
			nearId = this.downIdList.get(this.downIdList.size() - 1);
		}
		return nearId;
	}
	/**
	 * Drops the ids of resources deleted in the manager, so the scroll target cannot point at a
	 * deleted item.
	 */
	private void clearDelDownId() {
		if (this.delList.size() > 0 && this.downIdList.size() > 0) {
			for (VideoEditResources res : this.delList) {
				this.downIdList.remove(res.getId());
			}
		}
	}

	/**
	 * Queries on a background thread and applies the results on the UI thread in onPostExecute.
	 */
	private class QueryResIdTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper<VideoEditResources> db = new DBHelper<VideoEditResources>(MusicDownloadActivity.this);
			// Selects non-recommended rows whose resourceType and isLocal both equal 1.
			WhereNode where = new WhereNode.WhereBuilder().ne("recommend", RESOURCE_RECOMMEND)
					.eq("resourceType", RESOURE_TYPE_DOWNLOAD)
					.eq("isLocal", RESOURE_IS_DOWNLOAD).build();
			// Assigned on the background thread and first read in onPostExecute.
			idList = db.query(VideoEditResources.class, columns, where, null, null, null, null, null, false);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			isQuery = true;
			mMusicAdapter.setIdList(idList);
			// Set only by flushNewData, so the data is rebound only after the manager screen
			// returns; the flag is cleared so later queries skip it.
			if (isBackFlag) {
				isBackFlag = false;
				Map<Long, Boolean> downList = new HashMap<Long, Boolean>();
				mMusicAdapter.setData(mMusiclist);
				mMusicAdapter.setDownList(downList);
				mMusicAdapter.setNearDownList(downIdList);
			}
			if (isLoader && isQuery) {
				mMusicAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
    /**
     * Creates the loader with the token client and requests the first page as RELOAD.
     */
    private void initMusicInfo() {
        ArrayList<Object> param = new ArrayList<Object>();
        param.add(1);
        musicLoader = new DownloadMusicLoader(tokenClient);
        musicLoader.init(downloadMusicListener, null, param);
        musicLoader.loadData(DataLoader.LoadType.RELOAD);
    }

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the manager is handled, and data is then expected to carry the
		// delResIdList extra.
		if (requestCode == REQUEST_RESOURCE_MANAGER_CODE && resultCode == Activity.RESULT_OK) {
			this.delList = (List<VideoEditResources>) data.getSerializableExtra("delResIdList");
			clearDelDownId();
			flushNewData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks the rebind before starting the query, so onPostExecute sees the flag.
	 */
	private void flushNewData() {
		isBackFlag = true;
		QueryResIdTask task = new QueryResIdTask();
		task.execute();
	}

    /**
     * Sets the same result as the back button before super finishes the activity, so the result is
     * delivered.
     */
    @Override
    public void onBackPressed() {
        if (mMusicAdapter != null) {
            mMusicAdapter.releaseMusicPlayer();
        }
        Intent mIntent = new Intent();
        mIntent.setData(EditorAction.scrollToMusic(getNearDownLoadId()));
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also ended without back (home, then the system ends it); the adapter waits for the token manager.
        if (mMusicAdapter != null) {
            mMusicAdapter.releaseMusicPlayer();
        }
        super.onDestroy();
    }

}
