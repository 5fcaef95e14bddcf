/*
 * Shows a checkable list of friends that the user can @-mention, drawn from one of three sources
 * picked by the "requesttype" argument: Qupai users, Sina open friends or Tencent Weibo open
 * friends. onCreateView reads the arguments and loads the previous @ lists from the local database
 * into atFriendListFrom. It copies the application-wide atFriend lists into the hosting
 * AtFriendsActivity, builds the adapter and list, and then starts a DataLoader for the chosen
 * type. Loader results flow through onLoadEnd into handleData, which fills fItemList or oItemList,
 * reapplies selections and refreshes the adapter. Taps toggle a row's checkbox, the adapter's
 * selection and the activity's per-type chosen list together, and empty results show a no-data
 * view or, for an unbound Sina or Tencent account, a prompt that opens the binding screen.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.AtFriendsActivity;
import com.duanqu.qupai.activity.SinaBindEntryActivity;
import com.duanqu.qupai.activity.TencentBindEntryActivity;
import com.duanqu.qupai.adapter.AtFriendAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtFriendListFrom;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.database.ImitateData;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.OpenFiendsLoader;
import com.duanqu.qupai.request.SimpleUserLoader;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.duanqu.qupai.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own loader listener, pull-to-refresh listener and adapter helper, so
 * mLoader, xListView and mAtFriendsAdapter all call back into this instance.
 */
@SuppressLint("ValidFragment")
public class AtFriendFragment extends BaseFragment implements DataLoader.LoadListenner,ScrollOverListView.OnPullDownListener,CommonAdapterHelper{
	/**
	 * Request codes for the two binding activities, matched again in onActivityResult.
	 */
	private static final int AT_Friend_SINA= 5001;
	private static final int AT_Friend_TX= 5002;
	
	public static int IS_MATCH = 0;
	public static int IS_MATCHED_NEW = 1;
	public static final String REQUESTTYPE = "requesttype";
	public static final int REQUEST_TYPE_QUPAI = 0;
	public static final int REQUEST_TYPE_SINA  = 1;
	public static final int REQUEST_TYPE_TXWEIBO = 2;
	public static final String RELEASE = "release";
	/**
	 * Stays -1 until getBundleData runs; every branch on the source type reads this field.
	 */
	private int requestType = -1; 

	private PinnedHeaderListView xListView;
	private AtFriendAdapter mAtFriendsAdapter;
	private FrameLayout mWaitingBar;
	private DataLoader mLoader;
	
	public Context mContext;
	private FrameLayout mParentLayout = null;
	private View mNoDataView;
	private List<BindForm> mBindList;
	/**
	 * Qupai users for type 0, while oItemList holds Sina or Tencent open friends; getItemList
	 * hands the adapter one of the two.
	 */
	ArrayList<SimpleUserForm> fItemList = new ArrayList<SimpleUserForm>();
	ArrayList<OpenFriend> oItemList = new ArrayList<OpenFriend>();
	AtFriendListFrom atFriendListFrom = new AtFriendListFrom();
	/**
	 * Copied from the "release" argument; a value above 0 makes scrolling re-tick visible rows
	 * from the activity's remembered @ lists.
	 */
	private int release = 0;
	/**
	 * end is true while the last row is on screen; the scroll listener sets it and reads it.
	 */
	boolean end,firstScroll = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				// Must come first because every later step branches on requestType.
				getBundleData();
				fItemList.clear();
				oItemList.clear();
				// mContext has to be set before getAtFriendsList, which passes it to the database
				// queries.
				mContext= getActivity();

				// Both lists must be loaded before the adapter is built, since atFriendListFrom
				// goes into its constructor.
				getAtFriendsList();	
				getAppAtFriendList();	
				mAtFriendsAdapter = new AtFriendAdapter(getActivity(),this, requestType, atFriendListFrom);
				View localview = inflater.inflate(R.layout.fragment_atfriend, null);
				mWaitingBar = (FrameLayout) localview.findViewById(R.id.waitingBar);
				xListView = (PinnedHeaderListView)localview.findViewById(R.id.at_friend_list);
				xListView.setAdapter(mAtFriendsAdapter);
				xListView.setVisibility(View.VISIBLE);
		
				xListView.setOnPullDownListener(this);
				xListView.setScrollingCacheEnabled(false);
				xListView.setDrawingCacheEnabled(false);
				xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (end) {

							 ((ScrollOverListView) view).onListViewBottomAndPullUp(0);
									
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					// Example: firstVisibleItem 10, visibleItemCount 8 and totalItemCount 18 give
					// 18 >= 18, so end becomes true; any later scroll-state change then calls
					// onListViewBottomAndPullUp(0).
					if (firstVisibleItem+visibleItemCount >= totalItemCount) {
							end = true;
						}else{
							if(view instanceof ScrollOverListView){
								((ScrollOverListView) view).setFirstItemIndex(firstVisibleItem);
							}
							
							end =false;
							// Reapplies the ticks because rows scrolled into view may show friends
							// chosen earlier.
							getTypeFriends();
						}
					}
				});
		
				xListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener(){
					
					@Override
					public void onSectionClick(AdapterView<?> adapterView, View view,
							int section, int rawPosition, long id) {
						Object o = adapterView.getItemAtPosition(rawPosition);
						// A section header click passes position -1, which onListItemClick keeps
						// apart from row clicks.
						onListItemClick(o, view, -1, section);						
					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, int rawPosition,
							long id) {
						Object o = (Object) adapterView.getItemAtPosition(rawPosition);
						onListItemClick(o, view, position, section);
					}
				});

				//初始化nodata
				
				mParentLayout = (FrameLayout) localview
						.findViewById(R.id.at_friends_parentLayout);
				mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
						R.string.no_data);
				mNoDataView.setVisibility(View.GONE);
				mParentLayout.addView(mNoDataView);

				// A snapshot taken once at creation; isBind reads only this list.
				mBindList = UserContext.getInstance().getBindList();
				// Started last, so the waiting bar and list exist before the loader's callbacks
				// touch them.
				initDataLoader();
				return localview;
			}
	

	/**
	 * For type 1 or 2, opens the matching binding activity with a request code; type 0 has nothing
	 * to bind, so a click does nothing.
	 */
	View.OnClickListener bindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 判断用户是否已经绑定sina和tx微博账号，未绑定前往绑定。
			if (requestType != 0) {
				if (requestType == 1 ) {
					// 未绑定新浪微博
					Intent sinaIn = new Intent();
					sinaIn.setClass(mContext,
							SinaBindEntryActivity.class);
					startActivityForResult(sinaIn, AT_Friend_SINA);
				} else if (requestType == 2) {
					Intent tenwbIn = new Intent();
					tenwbIn.setClass(mContext,
							TencentBindEntryActivity.class);
					startActivityForResult(tenwbIn, AT_Friend_TX);

				}
			}
		}
	};
		
//选中，取消选中
	private void onListItemClick(Object o, View view, int position, int section) {
	// A row at position 0 gets the current item count of its type as its position and
	// IS_MATCHED_NEW as its section.
	if(position == 0){
		if(requestType == REQUEST_TYPE_QUPAI){
			position = fItemList.size();
		}else{
			position = oItemList.size();
		}
		section = IS_MATCHED_NEW;
	 }
		// Rows without the cb_isInvite checkbox are ignored.
		CheckBox cb_isInvite =  (CheckBox)view.findViewById(R.id.cb_isInvite);
		if(cb_isInvite!=null){
		if(requestType == REQUEST_TYPE_QUPAI){
			int removeIndex = 0;
			if(position == -1){
				removeIndex = atFriendListFrom.qupaiMatch.size();
				removeIndex = IS_MATCH;
			}
				// The activity owns the chosen-user lists, so mContext must be an
				// AtFriendsActivity or this cast throws.
				List<Object> qupaiUserList = ((AtFriendsActivity)mContext).getQupaiUserList();
				SimpleUserForm ff =(SimpleUserForm)o;
				if(cb_isInvite.isChecked()){
					cb_isInvite.setChecked(false);
					if(ff != null){
						mAtFriendsAdapter.unSelect(String.valueOf(ff.getUid()));
						// Removes by uid match rather than by object, so an equal user loaded as a
						// different instance is still removed.
						int j=isContainToRemove(qupaiUserList,ff,0);
						if(j>=0){qupaiUserList.remove(j);}
						// Other visible rows with the same uid are brought to the same state.
						checkCurrent(String.valueOf(ff.getUid()),false);
					}
				}else{
					cb_isInvite.setChecked(true);
					if(ff != null){
						mAtFriendsAdapter.select(String.valueOf(ff.getUid()));
						// Added without a duplicate check; the unchecked-to-checked guard above is
						// what keeps repeats out.
						qupaiUserList.add(ff);
						checkCurrent(String.valueOf(ff.getUid()),true);
					}
					
				}
		}else if(requestType == REQUEST_TYPE_SINA){
			int removeIndex = 0;
			if(position == -1){
				removeIndex = atFriendListFrom.sinaMatch.size();
				removeIndex = IS_MATCH;
			}
				ArrayList<Object> sinaUserList = ((AtFriendsActivity)mContext).getSinaUserList();
				OpenFriend of = (OpenFriend)o;
				if(cb_isInvite.isChecked()){
					cb_isInvite.setChecked(false);
					
					if(of != null){
						// Sina and Tencent friends are keyed by their open user id, not by a Qupai
						// uid.
						mAtFriendsAdapter.unSelect(((OpenFriend)o).getOpenUserId());
						int j  =isContainToRemove(sinaUserList,of,1);
						if(j>=0){
							sinaUserList.remove(j);
						}
					
						checkCurrent(String.valueOf(of.getOpenUserId()),false);
					}
					
				}else{
					cb_isInvite.setChecked(true);
					if(of != null){
						mAtFriendsAdapter.select(of.getOpenUserId());
						sinaUserList.add(of);
						checkCurrent(String.valueOf(of.getOpenUserId()),true);
					}
				}
			
		}else if(requestType == REQUEST_TYPE_TXWEIBO){
			int removeIndex = 0;
			if(position == -1){
				removeIndex = atFriendListFrom.txMatch.size();
				removeIndex = IS_MATCH;
			}

			// Unlike the other two branches this one reaches the activity through getActivity,
			// which must be an AtFriendsActivity.
			AtFriendsActivity activity = (AtFriendsActivity)getActivity();
			ArrayList<Object> txUserList = activity.getTxUserList();
			  OpenFriend of = (OpenFriend)o;
			if(cb_isInvite.isChecked()){
				cb_isInvite.setChecked(false);
				

				if(of != null){
					mAtFriendsAdapter.unSelect(((OpenFriend)o).getOpenUserId());
					int j =isContainToRemove(txUserList,of,2); 
					if(j>=0){
						txUserList.remove(j);}
					 checkCurrent(String.valueOf(of.getOpenUserId()),false);
				}
				
			}else{
				cb_isInvite.setChecked(true);
				if(of != null){
					mAtFriendsAdapter.select(((OpenFriend)o).getOpenUserId());
					
					txUserList.add(of);
					 checkCurrent(String.valueOf(of.getOpenUserId()),true);
				}
				
			}
		}
	  }
	}
	

	/**
	 * Checkbox tags hold id strings; each visible row whose tag string equals id is set to check,
	 * keeping duplicates of one friend in step.
	 */
	private void checkCurrent(String id, boolean check) {
		int count = xListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View vv = xListView.getChildAt(i).findViewById(R.id.cb_isInvite);
			if(vv!=null){
				String uuid = String.valueOf(vv.getTag());
				if(uuid!=null&&uuid.equals(id)){
					((CheckBox)vv).setChecked(check);
				}
			}
		}
	}
		/**
		 * Returns the index of the first matching entry, or -1 if there is none. Type 0 compares
		 * uids. Other types test whether the entry's open user id equals the target's.
		 */
		private int isContainToRemove(List<Object> list,Object f,int type){
	 		// Casts each entry to the type given by type, so a list holding another class throws
	 		// ClassCastException.
	 		for(int j = 0,len = list.size();j<len;j++){
	 			if(type==0){
	 				if(((SimpleUserForm)list.get(j)).getUid()==((SimpleUserForm)f).getUid()){
	 					return 	j;
	 				}
	 			}else{
	 				// equals is called on the entry's id, so an entry with a null open user id
	 				// throws NullPointerException.
	 				if(((OpenFriend)list.get(j)).getOpenUserId().equals(((OpenFriend)f).getOpenUserId())){
	 					return 	j;
	 				}
	 			}
	 		}
	 		return -1;
	 	}
	private void getBundleData() {
		// Bundle.getInt returns 0 for a missing key, so arguments without "requesttype" select the
		// Qupai source and a missing "release" disables scroll re-ticking.
		Bundle bundle = getArguments();
		requestType = bundle.getInt(REQUESTTYPE);
		release = bundle.getInt(RELEASE);
	}
	
	private void getTypeFriends() {
		// Only fragments opened with a positive release value re-tick rows while scrolling.
		if(release>0){
			AtFriendsActivity activity = (AtFriendsActivity)getActivity();
			if(requestType == 0){
				checkAtFriends(activity.atQupaiUserList);
			}else if(requestType == 1 ){
				checkAtFriends(activity.atSinaUserList);
			}else if(requestType == 2){
				checkAtFriends(activity.atTxUserList);
			}
		}

	}
	/**
	 * Marks every id from all three of the activity's lists as selected in the adapter, whatever
	 * the current type; handleData calls it after each load.
	 */
	private void setTypeFriends() {
		AtFriendsActivity activity = (AtFriendsActivity)getActivity();
			for(int i = 0;i<activity.atQupaiUserList.size();i++){
				mAtFriendsAdapter.select(String.valueOf(((SimpleUserForm)activity.atQupaiUserList.get(i)).getUid()));
			}
			for(int i = 0;i<activity.atSinaUserList.size();i++){
				mAtFriendsAdapter.select(String.valueOf(((OpenFriend)activity.atSinaUserList.get(i)).getOpenUserId()));
			}
			for(int i = 0;i<activity.atTxUserList.size();i++){
				mAtFriendsAdapter.select(String.valueOf(((OpenFriend)activity.atTxUserList.get(i)).getOpenUserId()));
			}
	}
	//非首次进入时
	private void checkAtFriends(ArrayList<Object> List ) {
		// Only children currently attached to the list are scanned, so off-screen rows are handled
		// when scrolling reaches them.
		int count = xListView.getChildCount();
		
		for (int i = 0; i < count; i++) {
			View vv = xListView.getChildAt(i).findViewById(R.id.cb_isInvite);
			if(vv!=null&&List!=null){
				// Direct cast, unlike checkCurrent, so a non-String tag throws ClassCastException.
				String uuid = (String)vv.getTag();
				
				for(int j = 0;j<List.size();j++){
					if(requestType == 0){
						String uid = String.valueOf(((SimpleUserForm)List.get(j)).getUid());
						if(uuid!=null&&uuid.equals(uid)){
							Log.e("uid", uid);
							// Rows are only ever ticked here, never unticked.
							if(!((CheckBox)vv).isChecked()){
								((CheckBox)vv).setChecked(true);
							}
						}
					}else{
						String uid = ((OpenFriend)List.get(j)).getOpenUserId();
						if(uuid!=null&&uuid.equals(uid)){
							if(!((CheckBox)vv).isChecked()){
								((CheckBox)vv).setChecked(true);
							}
						}
					}

				}
			}
		}
		
	}
	
	/**
	 * Copies list entry j into the activity list for type 0, 1 or 2; contains uses equals, so an
	 * equal entry already present is not added again.
	 */
	private void addAtList(List<Object> list, int j, int type) {
		if(type == 0){
			ArrayList<Object> qupaiUserList = ((AtFriendsActivity)mContext).getQupaiUserList();
			if(!qupaiUserList.contains(list.get(j))){
				qupaiUserList.add(list.get(j));
			}
		}else if(type == 1){
			ArrayList<Object> sinaUserList = ((AtFriendsActivity)mContext).getSinaUserList();
			if(!sinaUserList.contains(list.get(j))){
				sinaUserList.add(list.get(j));
			}
		}else if(type == 2){
			ArrayList<Object> txUserList = ((AtFriendsActivity)mContext).getTxUserList();
			if(!txUserList.contains(list.get(j))){
				txUserList.add(list.get(j));
			}
		}
		
	}
	//获取数据库中上次@好友列表
	private void getAtFriendsList() {
			// Source codes 0, 1 and 2 match the request types; the results become the adapter's
			// previously-@ sections.
			atFriendListFrom.qupaiMatch = ImitateData.queryAtFriendList(0,mContext,"atFriend");
			atFriendListFrom.sinaMatch = ImitateData.queryOpenFriendList(1,mContext,"atFriend");
			atFriendListFrom.txMatch = ImitateData.queryOpenFriendList(2,mContext,"atFriend");

	}
	
	
	private void getAppAtFriendList() {
		AtFriendsActivity activity = (AtFriendsActivity)getActivity();
		QupaiApplication app = ((QupaiApplication)getActivity().getApplication());
		
		// A missing key leaves that activity list as it was; a present one replaces its contents
		// completely.
		if((ArrayList<Object>) app.atFriend.get("qupai")!=null){
			activity.atQupaiUserList.clear();
			ArrayList<Object> list = (ArrayList<Object>) app.atFriend.get("qupai");
			activity.atQupaiUserList.addAll(list);
		}
		if((ArrayList<Object>) app.atFriend.get("sina")!=null){
			activity.atSinaUserList.clear();
			ArrayList<Object> list =  (ArrayList<Object>) app.atFriend.get("sina");
			activity.atSinaUserList.addAll(list);
		}
		if((ArrayList<Object>) app.atFriend.get("tx")!=null){
			activity.atTxUserList.clear();
			ArrayList<Object> list =  (ArrayList<Object>) app.atFriend.get("tx");
			activity.atTxUserList.addAll(list);
		}
		
		
	}
	
	

	
	
	/**
	 * An unknown requestType creates no loader, so mLoader stays null and no request starts.
	 */
	private void initDataLoader() {
		switch (requestType) {
		case REQUEST_TYPE_TXWEIBO:
			initTxLoader();
			break;
		case REQUEST_TYPE_SINA:
			initSinaLoader();
			break;
		case REQUEST_TYPE_QUPAI:
			initQupaiLoader();
			break;	
		default:
			break;

		}
	}

	private void initQupaiLoader() {
		// Only the Qupai loader shows the waiting bar; Sina and Tencent load without it.
		ShowWaiting();
		mLoader = new SimpleUserLoader(QupaiApplication.getTokenManager(getActivity()),
				0L, 1);
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	private void initSinaLoader() {
		mLoader = new OpenFiendsLoader(QupaiApplication.getTokenManager(getActivity()), 1,
				"1", "0");
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	private void initTxLoader() {
		mLoader = new OpenFiendsLoader(QupaiApplication.getTokenManager(getActivity()), 1,
				"2", "0");
		mLoader.init(this, null, null);
		mLoader.reload();
	}
	
	@Override
	public void onLoadStart(int operation) {
		
	}

	@Override
	public void onLoadEnd(Object data, Object pageinfo, int operation) {
		// Hidden before dispatching so it closes even when the result turns out empty.
		CancelWaiting();
		handleData(data, requestType, pageinfo,operation);
		
	}

	@Override
	public void onLoadError(Object data, int errorCode, int message) {
		CancelWaiting();
		// Both indicators are ended because an error may answer either a refresh or a load-more.
		xListView.refreshComplete();
		xListView.notifyLoadMoreComplete();
	}
	@Override
	public void onMore() {
		// The Qupai list does not page: pulling up only hides the footer.
		if(requestType == REQUEST_TYPE_QUPAI ){
			xListView.setHideFooter();
		}else{
			mLoader.getNext();
		}
	}

	@Override
	public void onRefresh() {
		// Also called after a successful binding so the newly linked friends load.
		mLoader.getUp();

	}
	
	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
			mWaitingBar.bringToFront();
		}
	
	}

	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}

	}

	private void showNoData() {
		// Qupai always gets the plain empty view; Sina and Tencent get it only when bound,
		// otherwise the bind prompt.
		if (requestType == 0) {

			haveNoData();
		} else if (requestType == 1 ) {
			if (isBind(1)) {
				haveNoData();
			} else {
				haveNoDataListener();
			}
		} else if (requestType == 2) {
			if (isBind(2)) {
				haveNoData();
			} else {
				haveNoDataListener();
			}
		}

	}


	/* 判断用户是否已经绑定sina和tx微博账号 */
	public boolean isBind(int openType) {
		// Linear scan; an account counts as bound if any entry has the requested open type.
		for (BindForm bind : mBindList) {
			if (bind.getOpenType() == openType) {
				return true;
			}
		}
		return false;
	}

	// 设置有数据无数据的界面风格
	private void haveNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			// Clears the parent layout before adding a fresh no-data view, so repeated empty loads
			// do not pile up views.
			mParentLayout.removeAllViews();
			mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
					R.string.no_data);
			Button btn = (Button) mNoDataView.findViewById(R.id.no_data_button);
			btn.setTextColor(0xffffffff);
			mParentLayout.addView(mNoDataView);
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);
		}
	}

	// 设置有数据无数据并且添加监听事件
	private void haveNoDataListener() {
		if (mParentLayout != null && mNoDataView != null) {
			// Replaces the empty view with one whose button runs bindClickListener, so tapping it
			// starts the binding flow.
			mNoDataView = NoDataViewUtil.getNoDataView(getActivity(),
					bindClickListener, 4, "先绑定再@好友吧.", "立即绑定");
			Button btn = (Button) mNoDataView.findViewById(R.id.no_data_button);
			btn.setTextColor(0xffffffff);
			mParentLayout.addView(mNoDataView);
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);
		}
	}

	// 处理是否已经加载所有数据情况
	private void handlerNoMoreData(int operation) {
		// As in handleData, 1 ends a load-more, 2 ends a refresh and 0 is the plain load that
		// falls back to the empty view.
		if (operation == 1) {
			xListView.notifyNoMoreData("已加载全部");
		} else if (operation == 2) {
			hideDate();
			xListView.refreshError("沒有更新了的了喲---");
			xListView.refreshComplete();
		} else if (operation == 0) {
			showNoData();
		}
	}
	
	private void hideDate() {
		// Undoes haveNoData so a refresh that now returns items shows the list again.
		mNoDataView.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
		xListView.bringToFront();

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 if (requestCode == AT_Friend_SINA || requestCode == AT_Friend_TX) {
			// Cancelled or failed binding leaves the list unchanged; only RESULT_OK triggers a
			// reload.
			if (resultCode == getActivity().RESULT_OK) {
					onRefresh();
			}
		}
	}

	// 对加载完的数据进行处理
	private void handleData(Object datalist, int type, Object pageinfo, int operation) {
		// Operation 1 appends a page, 2 replaces the list after a refresh and 0 appends the
		// initial load; an empty result goes to handlerNoMoreData.
		if (type == 0){
			// 对趣拍好友数据进行处理
			ArrayList<SimpleUserForm> friendlist = (ArrayList<SimpleUserForm>) datalist;
			if (friendlist != null && friendlist.size() > 0){
				if (operation == 1) {
					xListView.notifyLoadMoreComplete();
					fItemList.addAll(friendlist);
				}else if(operation == 2){
					xListView.refreshComplete();
					fItemList.clear();
					fItemList.addAll(friendlist);
				}else if (operation == 0)
					fItemList.addAll(friendlist);
			}else {
				handlerNoMoreData(operation);
			}
		}else{
			// 对sina和tx好友数据进行处理
			OpenFriendListFrom contactList = (OpenFriendListFrom) datalist;
			// Only the noMatch part of the open-friend result is listed here.
			if (contactList.getNoMatch() != null && contactList.getNoMatch().size() > 0){
					if (operation == 1){
						// Both indicators are ended on a Sina or Tencent page load, unlike the
						// Qupai branch.
						xListView.refreshComplete();
						xListView.notifyLoadMoreComplete();
						oItemList.addAll(contactList.getNoMatch());
					}else if(operation == 2){
						// 刷新时隐藏无数据提示
						this.hideDate();
						xListView.setVisibility(View.VISIBLE);
						mNoDataView.setVisibility(View.GONE);
						xListView.refreshComplete();
						oItemList.clear();
						oItemList.addAll(contactList.getNoMatch());
					}else if (operation == 0){
						
						oItemList.addAll(contactList.getNoMatch());
					}
				}else{
					handlerNoMoreData(operation);
				}
		}
		// Runs even after an empty result, so chosen friends stay marked in the adapter.
		setTypeFriends();
		mAtFriendsAdapter.notifyDataSetChanged();
	}

	/**
	 * No-op adapter-helper callbacks; the list is refreshed only from handleData.
	 */
	@Override
	public void flushNewData() {
		
	}

	@Override
	public ListView getListView() {
			return xListView;
	}

	@Override
	public Object getItemList() {
		// The adapter reads rows through this, so the list it gets depends on requestType.
		return (requestType == REQUEST_TYPE_QUPAI ? fItemList : oItemList);
	}

	@Override
	public void notifyChange() {
		
	}

	@Override
	public void deleteItem(Object item) {
		
	}

	@Override
	public int deleteItem(int position) {
		// Always reports 0; nothing is removed from either list.
		return 0;
	}


}
