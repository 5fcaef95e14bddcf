/*
 * Shows a pull-to-refresh grid of either hot items or talent users, and an integer request type in
 * the fragment arguments chooses the loader and what a tap does. onCreateView builds the grid, the
 * adapter and a hidden no-data view, then innerInit creates a DataLoader for that type and starts
 * reload with a waiting bar shown. The loader reports back through onLoadEnd and onLoadError with
 * an operate code. That code decides whether mItemlist is replaced or appended and which pull
 * directions stay enabled. Pull gestures call getUp or getNext on the same loader.
 */
package com.duanqu.qupai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.activity.TagActivity;
import com.duanqu.qupai.adapter.HotTopAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.TalentForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.TopDaranLoader;
import com.duanqu.qupai.request.TopHotLoader;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HottestGridViewFragment extends Fragment implements DataLoader.LoadListenner,CommonAdapterHelper {
	/**
	 * These are the values of the REQUESTTYPE argument; for any other value innerInit creates no
	 * loader.
	 */
	public static final int	REQUEST_TYPE_HOT = 0;
	public static final int REQUEST_TYPE_DARAN = 1;
	public static final String REQUESTTYPE = "requesttype";
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridview;
	HotTopAdapter mAdapter;
	DataLoader mLoader;
	/**
	 * Backing list for the grid: replaced on the initial load and on refresh, appended on the next
	 * page, returned by getItemList, and handed to the application when a hot item is tapped.
	 */
	List<Object> mItemlist = new ArrayList<Object>();
	private int mRequestType;
	private FrameLayout	mWaitingBar;
	private View mNoDataView;
	private FrameLayout mParentLayout;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		 // The type is saved so it survives recreation; onCreateView reads it back under the same
		 // key, overriding the argument value.
		 if(outState!=null){
			 outState.putInt("request_type", mRequestType);
		 }
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super, so the fragment must be created with an arguments bundle;
		// getArguments returns null when none was set.
		mRequestType = getArguments().getInt(REQUESTTYPE);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 120 with result code 60 refreshes the adapter; result code 40 is just
		// logged.
		if(requestCode == 120){
			if(resultCode == 60){
				notifyChange();
			}else if(resultCode == 40){
				Log.d("HottestActivity", requestCode+":"+resultCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 if(savedInstanceState!=null){
			 mRequestType = savedInstanceState.getInt("request_type");
		 }
		View rootView = inflater.inflate(R.layout.fragment_hottest_layout, null);
		mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.hot_fragment_gridview);
		// Pulling stays off until the first load finishes, because both pull handlers call
		// mLoader, which innerInit creates later in this method.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mLoader.getUp();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					mLoader.getNext();
			}
		});
		mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waitingBar);
		mGridview = mPullRefreshGridView.getRefreshableView();
		mParentLayout =(FrameLayout) rootView.findViewById(R.id.parentLayout);
		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, R.string.no_content);
		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);
		mAdapter = new HotTopAdapter(getActivity(), this,mRequestType);
		mGridview.setAdapter(mAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Hot items hand the whole list to the application object and open TagActivity for
				// the tapped position, with the result coming back to onActivityResult.
				if(mRequestType == REQUEST_TYPE_HOT){
					QupaiApplication application = ((QupaiApplication)getActivity().getApplication());
					application.setSharelist(mItemlist);
					TagActivity.showForResult(HottestGridViewFragment.this, position,"最火",4);
				}else if(mRequestType == REQUEST_TYPE_DARAN){
					// Talent items open the profile screen with the user's id and nickname inside
					// a nested bundle stored under the key bundle.
					Intent intent = new Intent(getActivity(), ProfileActivitys.class);
					intent.setClass(getActivity(), ProfileActivitys.class);
					Bundle bundle = new Bundle();
					bundle.putLong("UID", ((TalentForm)(mItemlist.get(position))).getUid());
					bundle.putString("NickName", ((TalentForm)(mItemlist.get(position))).getNickName());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}

			}
		});
		innerInit();
		return rootView;
	}
	private void innerInit(){
		if(mRequestType == REQUEST_TYPE_DARAN){
			initTopDaran();
		}else if(mRequestType ==REQUEST_TYPE_HOT ){
			initTopHotData();
		}
	}

	private void initTopDaran() {
		mLoader = new TopDaranLoader(QupaiApplication.getTokenManager(getActivity()));
		mLoader.init(this,null , null);
		// The waiting bar stays visible until onLoadEnd or onLoadError reports operate 0.
		ShowWaiting();
		mLoader.reload();
	}

	private void initTopHotData() {
		mLoader = new TopHotLoader(QupaiApplication.getTokenManager(getActivity()));
		mLoader.init(this,null , null);
		ShowWaiting();
		mLoader.reload();
	}
	public void CancelWaiting(){
		if(mWaitingBar!=null){
			mWaitingBar.setVisibility(View.GONE);
		}
	}
	private void ShowWaiting(){
		if(mWaitingBar!=null){
			mWaitingBar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void deleteItem(Object action) {

	}
	@Override
	public int deleteItem(int position) {
		return 0;
	}
	@Override
	public ListView getListView() {
		return null;
	}
	@Override
	public void notifyChange() {
		// The null check covers calls made before onCreateView has built the adapter.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void flushNewData() {
		// Refreshes from the top through the same loader call as a pull-down.
		if(mLoader!=null){
			mLoader.getUp();
		}
	}
	@Override
	public Object getItemList() {
		return mItemlist;
	}
	@Override
	public void onLoadStart(int operate) {
	}
	// operate: 0 = initial load, 1 = next page, 2 = refresh from top
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadEnd(Object result, Object output, int operate) {
		// This is an unchecked cast, applied whatever the request type; a null or empty result
		// goes to handlerNoMoreData.
		ArrayList<ActionForm> datalist = (ArrayList<ActionForm>) result;
		if (datalist != null && datalist.size() > 0) {
			// Example: a next page of 12 items is appended after the current ones, then the grid
			// scrolls down by the gird_view_loading_height dimension over 100 ms.
			if (operate == 1) {
				mPullRefreshGridView.onRefreshComplete();
				mItemlist.addAll(datalist);
				mAdapter.notifyDataSetChanged();
				int screenHeight = getResources().getDimensionPixelSize(R.dimen.gird_view_loading_height);
				mGridview.smoothScrollBy(screenHeight, 100);
				
			} else if (operate == 0) {
				// First load: hides the waiting bar and only now enables both pull directions.
				CancelWaiting();
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				mItemlist.clear();
				mItemlist.addAll(datalist);
				mAdapter.notifyDataSetChanged();
			}else if (operate == 2) { 
				// A refresh also undoes showNoData, bringing the grid back after an empty or
				// failed first load.
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullRefreshGridView.onRefreshComplete();
				mNoDataView.setVisibility(View.GONE);
				mPullRefreshGridView.setVisibility(View.VISIBLE);
				mItemlist.clear();
				mItemlist.addAll(datalist);
				mAdapter.notifyDataSetChanged(); 
			} 
		} else {
			handlerNoMoreData(operate);
		}
	}
	private void handlerNoMoreData(int operate){
		// For an empty next page, mode PULL_FROM_START turns off further pull-up; a later refresh
		// sets BOTH again.
		if (operate == 1) {
			mPullRefreshGridView.onRefreshComplete();
			ToastUtil.showToast(getActivity(), "已经加载全部");
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (operate == 2) {
			mPullRefreshGridView.onRefreshComplete();
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			ToastUtil.showToast(getActivity(), "没有更新");
		} else if (operate == 0) {
			// An empty first load shows the no-data view but still enables pulling.
			CancelWaiting();
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			showNoData();
		} 
	}
	@Override
	public void onLoadError(Object result, int operate, int output) {
		// Failures on paging or refresh only stop the refresh indicator and keep the list and
		// mode; only a failed first load swaps in the no-data view.
		if (operate == 1) {
			mPullRefreshGridView.onRefreshComplete();
		} else if (operate == 2) {
			mPullRefreshGridView.onRefreshComplete();
		} else if (operate == 0) {
			CancelWaiting();
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			showNoData();
		}
	}

	private void showNoData(){
		// bringToFront keeps the no-data view above the grid inside mParentLayout, and the grid is
		// hidden; only the refresh branch of onLoadEnd makes it visible again.
		if(mParentLayout!=null&&mNoDataView!=null){
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			mPullRefreshGridView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}
}
