/*
 * Shows a pull-up list of MV items for one type id, read either from a serialized cache file or
 * from the network. On the network path, onCreateView calls initData, then firstLoadData, which
 * may wait for the token manager, and then loadData, which starts a DownloadIMVLoader with RELOAD.
 * IMVDataListener merges each page into mIMVList and writes a RELOAD result to the cache file. It
 * pushes the list to the adapter only once setQueryData has also run. The host must be an
 * IMVDownloadActivity, which supplies the downloaded and recently downloaded ids, and setTypeId
 * must run before the view is created.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.IMVItemForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.DownloadIMVLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMVDownloadFragment extends Fragment {
	/**
	 * Compared with mLoadType. initData treats 0 as cache and any other value as network, so only
	 * the zero value is checked exactly.
	 */
	private static final int LOADER_TYPE_CACHE = 0;
	private static final int LOADER_TYPE_NET = 1;
	/**
	 * The Message.what that mHandler answers by ending the pull-to-refresh spinner.
	 */
	private static final int PULL_TO_REFRESH_ON_COMPLETE = 1000;
	private ListView mIMVListView;
	private List<IMVItemForm> mIMVList = new ArrayList<IMVItemForm>();
	private List<IMVItemForm> mIMVCacheList = new ArrayList<IMVItemForm>();
	private IMVListAdapter mIMVAdapter;
	private HttpLoader loader;
	private PullToRefreshListView mPullRefreshListView;
	private int mTypeId;
	private int mLoadType;
	private Context mContext;
	/**
	 * Resources from the host that the adapter treats as usable; it receives them through
	 * setIdList and checks them in isJustDownLoad.
	 */
	private List<VideoEditResources> idList = new ArrayList<VideoEditResources>();
	private static final int REQUEST_RESOURCE_MANAGER_CODE = 1;
	/**
	 * isLoader becomes true after any network load finishes, and isQuery after setQueryData. The
	 * list is rendered only when both are true, whichever arrives second.
	 */
	private boolean isLoader;
	private boolean isQuery;
	private TokenClient mTokenClient;
	 private LoadListenner IMVDataListener = new LoadListenner() {

		    @SuppressLint("UseSparseArrays")
		    @Override
		    public void onLoadEnd(final Object data, final int statecode, final DataLoader.LoadType operation) {

		    	// Set before merging, so a setQueryData call that arrives later can render the
		    	// list.
		    	isLoader = true;
		    	
		        mPullRefreshListView.onRefreshComplete();
		        List<IMVItemForm> imvList = (List<IMVItemForm>) data;

		        // RELOAD replaces the list, while NEXT, from pull-up, appends to it.
		        if (operation == DataLoader.LoadType.RELOAD) {
		            mIMVList.clear();
		        }
		    
		        mIMVList.addAll(imvList);
		        if(operation == DataLoader.LoadType.RELOAD){
		            // Only a RELOAD result is cached, so the file holds the first page. If no
		            // cache path exists, the write is skipped.
		            if(FileUtil.getDEFAULT_SAVE_IMV_PATH(getActivity(),mTypeId)!=null){
		            SerializeObject.WriteSettings(mIMVList, new File(FileUtil.getDEFAULT_SAVE_IMV_PATH(getActivity(),mTypeId)));
			        }
		        }
		        
		        // isLoader was just set to true, so this effectively waits for setQueryData to
		        // have run.
		        if(isLoader && isQuery){
		        	notifyIMVAdapter(LOADER_TYPE_NET);
		        }
		   
		    }

		    @Override
		    public void onLoadError(final int errorCode, final Object obj, final DataLoader.LoadType operation) {
		        // Only these two codes show a toast; any other error fails silently. The spinner
		        // is ended in every case.
		        if (errorCode == 40056) 
		        {
		            ToastUtil.showToast(mContext, R.string.no_network);
		        }else if(errorCode == 40054)
		        {
		        	ToastUtil.showToast(mContext, R.string.service_error);
		        }
		        mPullRefreshListView.onRefreshComplete();
		        
		    }

		};
		

	 private Handler mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        // Only PULL_TO_REFRESH_ON_COMPLETE is handled; any other message falls through.
		        switch (msg.what){
		            case PULL_TO_REFRESH_ON_COMPLETE:
		                mPullRefreshListView.onRefreshComplete();
		                break;

		            default:
		                break;
		        }
		        super.handleMessage(msg);
		    }
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

	/**
	 * 用作fragment 加载数据类型 LOADER_TYPE_CACHE--> 从缓存获取 LOADER_TYPE_NET --> 从网络获取
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate. A missing "loadType" key yields 0, which is the
		// cache mode.
		mLoadType = getArguments().getInt("loadType");
		Log.e("IMVDownload", " mLoadType = "+mLoadType);
	}

	/**
	 * 可见时通知数据更新
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The adapter is null until the first onCreateView, so visibility changes before then are
		// ignored.
		if (isVisibleToUser && mIMVAdapter != null) {
			mIMVAdapter.notifyDataSetChanged();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * set mv type id
	 * 
	 * @param id
	 */
	public void setTypeId(int id) {
		// Read by loadData and by the cache path lookups, so it must be set before the view is
		// created.
		mTypeId = id;
	}
	
	@SuppressLint("UseSparseArrays")
	public void setQueryData(List<VideoEditResources> list) {
		// The flag is set even for a null list, but rendering happens only with a non-null list.
		isQuery = true;
		if (list != null) {
			idList = list;
			if(isLoader && isQuery){
				Log.e("IMVDownload", " data4...");
				notifyIMVAdapter(LOADER_TYPE_NET);
			}
		}

	}
	
	public void setDeleteResList(List<VideoEditResources> list) {
	    if ( list != null && mIMVAdapter != null ) {
	        // The adapter drops these ids from its downloaded map, so their rows show the download
	        // button again.
	        mIMVAdapter.setDelIdList(list);
	    }
	}

	/**
	 * Replaces the in-use list and redraws the rows without reloading the item data.
	 */
	public void flushDownloadData(List<VideoEditResources> list) {
		if (list != null) {
			idList = list;
			if (mIMVAdapter != null) {
				mIMVAdapter.setIdList(idList);
				mIMVAdapter.notifyDataSetChanged();
			}
		}

	}

	public void setCacheDate(List<VideoEditResources> list) {
		if (list != null) {
			idList = list;
			if (mIMVAdapter != null) {
				mIMVAdapter.setIdList(idList);
				mIMVAdapter.notifyDataSetChanged();
			}
		}

	}


	/**
	 * 此方法通知数据改变
	 * 
	 * @param type
	 *            加载数据类型 LOADER_TYPE_NET or LOADER_TYPE_CACHE
	 */
	@SuppressLint("UseSparseArrays")
	private void notifyIMVAdapter(int type) {
		// getActivity() returns null while the fragment is detached, in which case nothing is
		// updated.
		if (getActivity() != null) {
			if (type == LOADER_TYPE_CACHE ) {
			    // With no cache path the adapter is left completely untouched, including its
			    // download states.
			    if(FileUtil.getDEFAULT_SAVE_IMV_PATH(mContext,mTypeId)==null)
	            {
	                return;
	            }
			    // If reading the file yields null, the previous item data stays, but the state
			    // lists below are still refreshed.
			    mIMVCacheList = (List<IMVItemForm>) SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_IMV_PATH(mContext,mTypeId)));
				if(mIMVCacheList != null){
					mIMVAdapter.setData(mIMVCacheList);
				}
			} else {
				mIMVAdapter.setData(mIMVList);
			}
			// This cast requires the host activity to be an IMVDownloadActivity.
			mIMVAdapter.setDownList(((IMVDownloadActivity) getActivity()).getDownIdList());
			mIMVAdapter.setNearDownList(((IMVDownloadActivity)getActivity()).getNearDownLoadList());
			mIMVAdapter.setIdList(idList);
			mIMVAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The host must be a BaseActivity; the token client is needed later by loadData.
		mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
		View layout = FontUtil.applyFontByInflate(getActivity(),R.layout.download_fragment_imv_layout,container,false);
		initView(layout);
		// The view can be rebuilt after a load has finished. In that case the new adapter is
		// refilled from the existing lists instead of loading again.
		if(!isLoader)
		{
			initData(mLoadType);
		}else
		{
			notifyIMVAdapter(mLoadType);
		}
		return layout;
	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_gridview);
		// Only pull-up paging is enabled, which is why onPullDownToRefresh is empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
                // loader is null in cache mode or while the token manager is still pending. The
                // user then gets a no-network toast, and the spinner is ended 500 ms later through
                // mHandler.
                if(loader!=null)
                {
                    loader.loadData(DataLoader.LoadType.NEXT);
                }else
                {
                    String content = mContext.getResources().getString(R.string.no_network);
                    ToastUtil.showToastCanCancel(mContext, content, Toast.LENGTH_SHORT, Gravity.CENTER);   
                    mHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH_ON_COMPLETE, 500);
                }
			}
		});
		mIMVListView = mPullRefreshListView.getRefreshableView();
		// A new adapter is created on every view creation, so notifyIMVAdapter must refill it.
		mIMVAdapter = new IMVListAdapter(getActivity());
		mIMVListView.setAdapter(mIMVAdapter);
	}

	private void initData(int type) {
		if (type == LOADER_TYPE_CACHE) {
			notifyIMVAdapter(LOADER_TYPE_CACHE);
		} else {
			// mContext is the activity set in onCreateView, so this cast is valid only after that
			// point.
			firstLoadData((BaseActivity)mContext);
		}
	}

	@Override
	public void onStop() {
	    // Cancels any in-flight request. The adapter's onStop clears the image caches.
	    if ( loader != null ) {
	        loader.cancel();
	    }
	    if ( mIMVAdapter != null ) {
	        mIMVAdapter.onStop();
	    }
	    
		super.onStop();
	}

	/**
	 * Besides clearing the caches, this cancels the task of the open preview dialog.
	 */
	public void stopPalyImv() {
		if (mIMVAdapter != null) {
			mIMVAdapter.onStop();
			mIMVAdapter.cancelTask();
		}
	}
	
	private void firstLoadData(BaseActivity activity){
		// Until the token manager exists, loading is deferred to a callback that runs loadData
		// once it becomes available.
		if (mTokenClient.getTokenManager() == null) {
			activity.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
						@Override
						public void onTokenManagerAvailable() {
							loadData();
						}
			});
		} else {
			loadData();
		}
	}

	/**
	 * Builds a fresh loader every time and replaces the field, so later pull-ups page through this
	 * loader with NEXT.
	 */
	public void loadData() {
	    Log.e("IMVDownload", "loadData...");
		ArrayList<Object> paramsList = new ArrayList<Object>();
		// The parameters are positional: type id, then MV_VERSION_CODE, then 1.
		paramsList.add(mTypeId);
		paramsList.add(SceneFactory.MV_VERSION_CODE);
		paramsList.add(1);
		loader = new DownloadIMVLoader(mTokenClient);
		loader.init(IMVDataListener, null, paramsList);
		loader.loadData(DataLoader.LoadType.RELOAD);
	}
}
