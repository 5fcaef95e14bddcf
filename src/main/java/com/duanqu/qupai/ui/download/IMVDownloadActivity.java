/*
 * Shows downloadable IMV categories as tabs, each backed by an IMVDownloadFragment in a pager, and
 * returns a scroll-to id and the deleted resource ids to the caller when it closes. On creation, a
 * background database query for locally downloaded resource ids starts alongside the category list
 * load. Once a token manager is available, the list is read first from a serialized cache file and
 * then from the network. Because the query and the loaders finish in either order, the flags
 * isLoadCache, isLoadEnd and isQuery decide whether query results go to fragments as they are
 * built or afterwards from onPostExecute.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.IMVTypeForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.http.loader.DownloadIMVTypeLoader;
import com.duanqu.qupai.dao.local.client.ConditionRelation;
import com.duanqu.qupai.dao.local.client.Conditions;
import com.duanqu.qupai.dao.local.client.WhereItem;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PagerSlidingTabStripMv;
import com.duanqu.qupai.widget.ViewPagerNoScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMVDownloadActivity extends BaseActivity {
	/**
	 * Index of the selected pager page, updated in onPageSelected and reset to 0 when pages are
	 * rebuilt; onBackPressed uses it to find the visible fragment.
	 */
	private int	mCurrentFragmentName = 0;
	private PagerSlidingTabStripMv mPagerSlidingTabStrip;
	private ViewPagerNoScroll mViewPager;
	private TokenClient mClient;
	public static final String DELETED_MV_LIST = "DELETED_MV_LIST";
	private IMVDownloadFragment mIMVDownloadFragment;
	private DownloadIMVTypeLoader mIMVTypeLoader;
	/**
	 * Key passed to FileUtil to derive the file path where the category list is cached.
	 */
	private static final int IMV_TYPE_FILE_ID = -1000;
	private List<IMVTypeForm> dataList = new ArrayList<IMVTypeForm>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> Title = new ArrayList<String>();
	private int screenWidth;
	/**
	 * True while the pages come from the cached list; the network result sets it back to false.
	 */
	private boolean isLoadCache;
	/**
	 * True once the network category list has arrived with data.
	 */
	private boolean isLoadEnd;
	private boolean isQuery;
	/**
	 * Set after the resource manager returns, so the next query result refreshes fragments with
	 * deletions instead of only seeding them.
	 */
	private boolean isFlushData;
	/**
	 * Records that onStop interrupted a running query, so onRestart starts a new one.
	 */
	private boolean isQueryStopped;
	/**
	 * Result of the latest QueryResIdTask, assigned on the background thread and read on the main
	 * thread afterwards.
	 */
	private List<VideoEditResources> idList = new ArrayList<VideoEditResources>();
	private List<VideoEditResources> delList = new ArrayList<VideoEditResources>();
	private Map<Long,Boolean> downList = new HashMap<Long,Boolean>();
	private List<Long> downIdList = new ArrayList<Long>();

	private static final int LOADER_TYPE_CACHE = 0;
	private static final int LOADER_TYPE_NET = 1;

	private QueryResIdTask mQueryTask;
	private static final int REQUEST_RESOURCE_MANAGER_CODE = 1;
	private static final int CURRENT_FRAGMENT_IMV = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int theme = ThemeUtils.getCurrentThemeById(this, 1);
		setTheme(theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置系统UI标志
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			// setSystemUiVisibility replaces rather than adds flags, so this second call's
			// combined value is the one that stays.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | 0x00001000);
		}
		//view默认字体
		FontUtil.applyFontByContentView(this, R.layout.qupai_activity_imv_download);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// The query starts before the list load, so it may finish before any fragment exists;
		// initFragment then hands idList over itself.
		initAsyncTask();
		initData();
	}

	private void initAsyncTask() {
		mQueryTask = new QueryResIdTask();
		mQueryTask.execute();
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	private void initData() {
		mClient = getTokenClient();
		// Without a token manager the network loader cannot be built, so setting up views and
		// loading data waits for the callback.
		if(mClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {
					initView();
					//初始化缓存数据
					initCacheData();
					//初始化列表
					initIMVInfo();
				}
			});
		}else{
			initView();
			//初始化缓存数据
			initCacheData();
			//初始化列表
			initIMVInfo();
		}
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 */
	private void initView() {
		//返回按钮
		ImageView mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengTrackingAgent.getInstance(IMVDownloadActivity.this.getApplication()).sendEvent("mv_more_preview_backbtn");
				Intent in = new Intent();
				// The caller receives the most recently listed download id (-1 if none) and the
				// deleted ids narrowed to int.
				in.setData(EditorAction.scrollToMV(getNearDownLoadId()));
				ArrayList<Integer> deleteIds = new ArrayList<>();
				if(delList != null){
					for (VideoEditResources ver : delList) {
						deleteIds.add((int)ver.getId());
					}
					in.putIntegerArrayListExtra(DELETED_MV_LIST, deleteIds);
				}
				setResult(RESULT_OK, in);
				finish();
			}
		});
		//管理按钮
		TextView mManagerBtn = (TextView) findViewById(R.id.edit_btn);
		mManagerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(IMVDownloadActivity.this, FaceAndMusicManagerActivity.class);
				in.putExtra("showCurrentFragment",CURRENT_FRAGMENT_IMV);
				startActivityForResult(in, REQUEST_RESOURCE_MANAGER_CODE);
			}
		});
	}
	/**
	 * @Title: initCacheData
	 * @Description: 初始化缓存数据
	 */
	private void initCacheData() {
		if(FileUtil.getDEFAULT_SAVE_IMV_PATH(this, IMV_TYPE_FILE_ID) != null){
			File tmpFile = new File(FileUtil.getDEFAULT_SAVE_IMV_PATH(this, IMV_TYPE_FILE_ID));
			// If the read yields null or an empty list, isLoadCache stays false and no pages are
			// built until the network load finishes.
			dataList = (List<IMVTypeForm>) SerializeObject.ReadSetting(tmpFile);
			if(dataList != null && dataList.size() > 0){
				isLoadCache = true;
				//初始化适配器
				initPagerView();
			}
		}
	}

	/**
	 * @Title: initPagerView
	 * @Description: 初始化适配器、顶部指示器
	 */
	private void initPagerView() {
		mViewPager = (ViewPagerNoScroll) findViewById(R.id.broup_downlaod_pager);
		//初始化gragment
		initFragment();
		int imvTypeSize = dataList.size();
		mViewPager.setOffscreenPageLimit(0);
		PagerAdapter mPagerAdapter = new MvDownlaodAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mPagerSlidingTabStrip = (PagerSlidingTabStripMv) findViewById(R.id.download_sliding_tabs);
		// Fewer than 6 categories stretch to fill the strip; with 6 or more, tabs keep their own
		// width and scroll, which needs the screen width.
		if(imvTypeSize < 6){
			mPagerSlidingTabStrip.setShouldExpand(true);
		}else{
			mPagerSlidingTabStrip.setShouldExpand(false);
			mPagerSlidingTabStrip.setDeviceWidth(screenWidth);
		}
		mPagerSlidingTabStrip.setAllCaps(false);
		mPagerSlidingTabStrip.setTextSize(DataUtils.sp2px(this, 20f));
		mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.broup_download_fragment_text));
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentFragmentName = position;
				// Selecting a tab clears its unread badge.
				mPagerSlidingTabStrip.clearTabNumber(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		setUnreadTab();
	}

	/**
	 * @Title: initFragment
	 * @Description: 初始化切换页面的Fragment
	 */
	private void initFragment() {
		// Appends one fragment and one title per category, so callers must clear both lists before
		// building them again.
		int imvTypeSize = dataList.size();
		if(imvTypeSize > 0){
			for(int i = 0;i < imvTypeSize;i++){
				mIMVDownloadFragment = null;
				if(isLoadCache){
					mIMVDownloadFragment = new IMVDownloadFragment();
					Bundle bundle = new Bundle();
					// Pages built from the cache tell their fragment to load from the cache;
					// otherwise from the network.
					bundle.putInt("loadType", LOADER_TYPE_CACHE);
					mIMVDownloadFragment.setArguments(bundle);
				}else{
					mIMVDownloadFragment = new IMVDownloadFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("loadType", LOADER_TYPE_NET);
					mIMVDownloadFragment.setArguments(bundle);
				}
				mIMVDownloadFragment.setTypeId(dataList.get(i).getId());
				// Only when the query has already finished are the ids handed over here; otherwise
				// onPostExecute delivers them later. Network-built pages use setQueryData,
				// cache-built ones setCacheDate.
				if(isLoadEnd && isQuery){
					mIMVDownloadFragment.setQueryData(idList);
				}else if(isLoadCache && isQuery){
					mIMVDownloadFragment.setCacheDate(idList);
				}
				fragments.add(mIMVDownloadFragment);
				Title.add(dataList.get(i).getName());
			}
		}
	}

	/**
	 * @Title: setUnreadTab
	 * @Description: 设置未读红点
	 */
	private void setUnreadTab(){
		int imvTypeSize = dataList.size();
		for(int i = 0;i < imvTypeSize;i++){
			int isNew = dataList.get(i).getIsNew();
			// A category whose isNew equals 1 gets an unread badge on tab i.
			mPagerSlidingTabStrip.setUnreadTabNumber(isNew == 1 ? true : false, i);
		}
	}
	@Override
	public void onStop() {
		if(mIMVTypeLoader != null){
			mIMVTypeLoader.cancel();
		}
		//暂停查询任务
		if(mQueryTask != null){
			// Status is read before cancel, so only a query that was still pending or running is
			// marked for a restart.
			isQueryStopped = mQueryTask.getStatus() != AsyncTask.Status.FINISHED;
			mQueryTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Loads the list again only if a loader was created but the network result never arrived,
		// e.g. because onStop cancelled it.
		if(mIMVTypeLoader != null && !isLoadEnd){
			initIMVInfo();
		}
		if(isQueryStopped){
			isQueryStopped = false;
			mQueryTask = new QueryResIdTask();
			mQueryTask.execute();
		}
	}

	/**
	 * 用于下载列表预览数据获取
	 * @Title: getDownIdList
	 */
	public Map<Long, Boolean> getDownIdList() {
		return downList;
	}

	public List<Long> getNearDownLoadList() {
		return downIdList;
	}

	/**
	 * Takes the last element, e.g. [12, 40] gives 40; an empty list gives -1.
	 */
	private long getNearDownLoadId(){
		long nearDownLoadId = -1;
		if(downIdList.size() > 0){
			nearDownLoadId = downIdList.get(downIdList.size() - 1);
		}
		return nearDownLoadId;
	}

	/**
	 * 清除在下载列表中已被删除的ID
	 */
	private void clearDelDownId(){
		if(delList.size() > 0 && downIdList.size() > 0){
			for(VideoEditResources res : delList){
				for(int i = 0;i < downIdList.size();i++){
					// The Long element is unboxed, so ids are compared by value; break removes
					// only the first match for each deleted resource, which also keeps the index
					// valid after the removal.
					if(downIdList.get(i) == res.getId()){
						downIdList.remove(i);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		if(requestCode == REQUEST_RESOURCE_MANAGER_CODE && resultCode == RESULT_OK){
			//刷新数据
			isFlushData = true;
			// Deleted resources are kept so the fragments and the returned intent can both reflect
			// them.
			delList = (List<VideoEditResources>) data.getSerializableExtra("delResIdList");
			//清除已删除资源IDID
			clearDelDownId();
			//查询资源ID
			mQueryTask = new QueryResIdTask();
			// Queries the downloaded ids again, since the manager may have removed some of them.
			mQueryTask.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		UmengTrackingAgent.getInstance(IMVDownloadActivity.this.getApplication()).sendEvent("mv_more_preview_back");
		if(fragments.size() > 0){
			// If the selected fragment exists, back stops its preview and the activity stays open;
			// the result intent is set and the activity closed only in the other branches.
			IMVDownloadFragment currentFragment = (IMVDownloadFragment) fragments.get(mCurrentFragmentName);
			if(currentFragment != null){
				currentFragment.stopPalyImv();
			}else{
				Intent in = new Intent();
				in.setData(EditorAction.scrollToMV(getNearDownLoadId()));
				ArrayList<Integer> deleteIds = new ArrayList<>();
				if(delList != null){
					for (VideoEditResources ver : delList) {
						deleteIds.add((int)ver.getId());
					}
					in.putIntegerArrayListExtra(DELETED_MV_LIST, deleteIds);
				}
				setResult(RESULT_OK, in);
				super.onBackPressed();
			}
		}else{
			Intent in = new Intent();
			in.setData(EditorAction.scrollToMV(getNearDownLoadId()));
			ArrayList<Integer> deleteIds = new ArrayList<>();
			if(delList != null){
				for (VideoEditResources ver : delList) {
					deleteIds.add((int)ver.getId());
				}
				in.putIntegerArrayListExtra(DELETED_MV_LIST, deleteIds);
			}
			setResult(RESULT_OK, in);
			super.onBackPressed();
		}
	}

	/**
	 * 下载IMV添加页面监听
	 */
	private LoadListenner downloadIMVListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			// A null result is ignored, leaving any cached pages in place.
			if(data != null){
				isLoadEnd = true;
				isLoadCache = false;
				dataList = (List<IMVTypeForm>) data;
				//写入缓存
				if(FileUtil.getDEFAULT_SAVE_IMV_PATH(IMVDownloadActivity.this, IMV_TYPE_FILE_ID) != null){
					// Saves the fresh list so the next launch can show pages straight away from
					// the cache.
					SerializeObject.WriteSettings(dataList, new File(FileUtil.getDEFAULT_SAVE_IMV_PATH(IMVDownloadActivity.this, IMV_TYPE_FILE_ID)));
				}
				if(dataList.size() > 0){
					// Clears the old pages and titles first because initFragment appends;
					// selection goes back to the first tab.
					fragments.clear();
					Title.clear();
					mCurrentFragmentName = 0;
					initPagerView();
				}
			}
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			// Error code 40054 shows the add-failure message; any other code shows the generic
			// load-failure message.
			if(errorCode == 40054){
				String content = getResources().getString(R.string.qupai_resource_select_download_add_err);
				ToastUtil.showToast(IMVDownloadActivity.this, content);
			}else{
				String content = getResources().getString(R.string.qupai_resource_select_download_load_err);
				ToastUtil.showToast(IMVDownloadActivity.this, content);
			}
		}

	};

	/**
	 * @Title: initIMVInfo
	 * @Description: 加载IMV 详情
	 */
	private void initIMVInfo() {
		// A fresh loader is created on each call and kept in mIMVTypeLoader so onStop can cancel
		// it.
		mIMVTypeLoader = new DownloadIMVTypeLoader(mClient);
		mIMVTypeLoader.init(downloadIMVListener,null,null);
		mIMVTypeLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * Serves pages and titles straight from the activity's fragments and Title lists, which are
	 * filled together; the page count comes from Title.
	 */
	class MvDownlaodAdapter extends FragmentStatePagerAdapter {
		public MvDownlaodAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Title.get(position);
		}

		@Override
		public int getCount() {
			return Title.size();
		}
	}
	/**
	 * Only the ID column is fetched; the three values below are the compared values in the query's
	 * where clause.
	 */
	private String[] columns = { "ID" };
	private int RESOURCE_RECOMMEND = 2;
	private int RESOURE_IS_DOWNLOAD = 1;
	private int RESOURE_TYPE_DOWNLOAD = 7;
	private class QueryResIdTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// The where clause is a tree: leaf nodes hold a WhereItem, inner nodes join their left
			// and right children with AND.
			DBHelper<VideoEditResources> db=new DBHelper<VideoEditResources>(getApplicationContext());
			// (resourceType = 7 AND recommend != 2) AND isLocal = 1
			WhereNode where = new WhereNode();
			where.relation = ConditionRelation.AND;
			WhereNode left = new WhereNode();
			left.relation = ConditionRelation.AND;
			WhereNode leftR = new WhereNode();
			leftR.item = new WhereItem(Conditions.NE,"recommend",RESOURCE_RECOMMEND);
			WhereNode leftL = new WhereNode();
			leftL.item = new WhereItem("resourceType", RESOURE_TYPE_DOWNLOAD);
			left.left = leftL;
			left.right = leftR;
			WhereNode right = new WhereNode();
			right.item = new WhereItem("isLocal",RESOURE_IS_DOWNLOAD);
			where.left = left;
			where.right = right;
			// Replaces idList rather than filling it, so fragments that got the previous list keep
			// their own reference.
			idList = db.query(VideoEditResources.class,columns,where,null, null,null, null, null,false);
			return null;
		}

		@SuppressLint("UseSparseArrays")
		@Override
		protected void onPostExecute(Void result) {
			// Results are applied only if the task held in mQueryTask wasn't cancelled.
			if(!mQueryTask.isCancelled()){
				isQuery = true;
				// For network-built pages: after a manager return, each fragment gets the deleted
				// list and the fresh ids; otherwise it gets the first query data.
				if(isQuery && isLoadEnd){
					if(fragments.size() > 0){
						for(int i = 0;i < fragments.size();i++){
							IMVDownloadFragment currentFragment = (IMVDownloadFragment) fragments.get(i);
							if(currentFragment != null){
								if(isFlushData){
									currentFragment.setDeleteResList(delList);
									currentFragment.flushDownloadData(idList);
								}else{
									currentFragment.setQueryData(idList);
								}
							}
						}
						// Resets the refresh flag once the network-built fragments are updated.
						isFlushData = false;
					}
				}else if(isQuery && isLoadCache){
					if(fragments.size() > 0){
						for(int i = 0;i < fragments.size();i++){
							IMVDownloadFragment currentFragment = (IMVDownloadFragment) fragments.get(i);
							if(currentFragment != null){
								if(isFlushData){
									currentFragment.setDeleteResList(delList);
									currentFragment.flushDownloadData(idList);
								}else{
									currentFragment.setCacheDate(idList);
								}
							}
						}
					}
				}
				super.onPostExecute(result);
			}
		}
	}
}
