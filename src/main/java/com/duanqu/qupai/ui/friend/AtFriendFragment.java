/*
 * Shows one list of friends the user can tick for an @-mention: the app's own users or the friends
 * of one of two linked external accounts, chosen by the "requesttype" argument. onCreateView reads
 * the arguments and copies earlier picks from a local database and from the application's shared
 * map into the host AtFriendsActivity. It then builds the adapter and the list and starts one
 * DataLoader, whose onLoadEnd and onLoadError callbacks feed handleData. A pick is recorded in
 * three places that clicks keep in step: the adapter's selected ids, the activity's list for that
 * source, and the checkboxes of the rows now on screen. The host must be an AtFriendsActivity and
 * the arguments must be set.
 */
package com.duanqu.qupai.ui.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtFriendListFrom;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.local.database.ImitateData;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.OpenFiendsLoader;
import com.duanqu.qupai.request.SimpleUserLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.adapter.AtFriendAdapter;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntryActivity;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntryActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.duanqu.qupai.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分别显示去拍,新浪,腾讯的好友列表
 */
@SuppressLint("ValidFragment")
public class AtFriendFragment extends BaseFragment implements
		DataLoader.LoadListenner, ScrollOverListView.OnPullDownListener,CommonAdapterHelper {

	
	/**
	 * Argument key; when the stored int is above 0, each scroll that leaves the list end out of
	 * view re-ticks visible rows from the activity's lists (getTypeFriends).
	 */
	public static final String RELEASE ="release";

	
	/**
	 * 请求类型
	 */
	public static final String REQUESTTYPE = "requesttype";

	/**
	 * 需要调转的请求类型为去拍
	 */
	public static final int REQUEST_TYPE_QUPAI = 0;

	/**
	 * 需要调转的请求类型为新浪
	 */
	public static final int REQUEST_TYPE_SINA = 1;
	
	/**
	 * 需要调转的请求类型为腾讯微博
	 */
	public static final int REQUEST_TYPE_TXWEIBO = 2;
	
	
	
	public static  int IS_MATCH = 0;
	
	public static int IS_MATCHED_NEW = 1;
	
	/**
	 * Request codes for the bind screens; bindClickListener passes the same values as literals,
	 * and onActivityResult matches them here.
	 */
	final static private int AT_Friend_SINA = 5001;
	
	final static private int AT_Friend_TX = 5002;

	/** 请求的类型,0:去拍.1:新浪,2:腾讯 */
	private int requestType = -1;

	/**
	 * The only loader for this fragment, made in initDataLoader; requestType must be 0, 1 or 2
	 * before onMore or onRefresh run, since only those values create it.
	 */
	private DataLoader mLoader;

	private FrameLayout mWaitingBar;

	private PinnedHeaderListView xListView;

	private AtFriendAdapter mAtFriendsAdapter;

	/**
	 * Bound external accounts, read once in onCreateView; isBind scans it to choose between the
	 * plain empty view and the bind prompt.
	 */
	private List<BindForm> mBindList;

	/** 没数据，空请求时显示 */
	private FrameLayout mParentLayout = null;

	/**
	 * Replaced with a new view by each empty-state call; hideDate only hides whichever view is
	 * current.
	 */
	private View mNoDataView = null;

	/**
	 * Set to the host activity in onCreateView and cast to AtFriendsActivity wherever the
	 * per-source lists are needed.
	 */
	public Context mContext;
	
	/**
	 * Set at the start of onCreateView; the database queries, the bind list and the loaders all
	 * dereference it.
	 */
	private TokenManager  mTokenManager;

	
	/**
	 * Set by onScroll when the last row is visible; the next scroll-state change then hands the
	 * list a bottom pull-up.
	 */
	boolean end;

	// QuPai好友集合
	ArrayList<SimpleUserForm> fItemList = new ArrayList<SimpleUserForm>();

	// 第三方好友集合
	ArrayList<OpenFriend> oItemList = new ArrayList<OpenFriend>();
	
	/**
	 * Holds the three lists read from the local database; the same instance is given to the
	 * adapter, so it sees them without a copy.
	 */
	AtFriendListFrom atFriendListFrom = new AtFriendListFrom();
	
	private int release = 0; 
	
	
	boolean firstScroll=true;

	/**
	 * The order of steps matters: requestType must be read before the adapter and loader are made,
	 * and mContext and mTokenManager must be set before the database read. mWaitingBar must exist
	 * before initDataLoader, since the app-user loader shows it at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		getBundleData();
		
		// Fields of a fragment instance outlive its view, so without these clears a second
		// onCreateView would append the new pages to the old rows.
		fItemList.clear();
		oItemList.clear();
		
        mContext=getActivity();
        mTokenManager = QupaiApplication.getTokenManager(mContext);
        
		getAtFriendsList();
		
		getAppAtFriendList();

		// The fragment passes itself as the CommonAdapterHelper, so the adapter pulls its rows
		// through getItemList.
		mAtFriendsAdapter = new AtFriendAdapter(getActivity(), this,
				requestType,atFriendListFrom);

		View rootView = FontUtil.applyFontByInflate(getActivity(),
				R.layout.fragment_atfriend, null, false);

		/** 加载progressbar */
		mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waitingBar);
		
		xListView = (PinnedHeaderListView) rootView
				.findViewById(R.id.at_friend_list);

		xListView.setAdapter(mAtFriendsAdapter);
		xListView.setVisibility(View.VISIBLE);
		xListView.setOnPullDownListener(this);
		xListView.setScrollingCacheEnabled(false);
		xListView.setDrawingCacheEnabled(false);
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (end) {
					((ScrollOverListView)view).onListViewBottomAndPullUp(0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first 10, visible 8, total 18 gives 18 >= 18, so the end is
				// reached; with total 30 the else branch runs and ticks newly bound rows.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					end = true;
				} else {
					
					if(view instanceof ScrollOverListView){
						((ScrollOverListView)view).setFirstItemIndex(firstVisibleItem);
					}
					end = false;
					getTypeFriends();
				}

			}

		});
		
		// A section click passes -1 as the item position; both handlers look the item up with
		// getItemAtPosition before toggling it.
		xListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int sectionIndex, int position, long id) {
            	Object itemObject = adapterView.getItemAtPosition(sectionIndex);
    			onListItemClick(itemObject, view, -1, sectionIndex);
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int sectionIndex, int itemIndex, int position, long id) {
            	Object itemObject = adapterView.getItemAtPosition(itemIndex);
    			onListItemClick(itemObject, view, itemIndex, sectionIndex);
            }
        });
		

		// 绑定好友，Listview visibility为Gone
		mParentLayout = (FrameLayout) rootView
				.findViewById(R.id.at_friends_parentLayout);

		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
				R.string.no_data);
		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);

		mBindList = mTokenManager.getBindList();

		initDataLoader();

		return rootView;
	}

	
	/**
	 * getArguments must not be null; a missing key gives 0 from getInt, so an absent type falls
	 * back to the app-user source.
	 */
	private void getBundleData(){

		Bundle bundle = getArguments();
		requestType = bundle.getInt(REQUESTTYPE);
		release = bundle.getInt(RELEASE); 
		
	}
	
	
	/**
	 * Toggles the checkbox in the tapped row and does nothing if the row has none. For the current
	 * source it flips the adapter's selection, adds the item to or removes it from the activity's
	 * list, and updates other visible rows tagged with the same id. The item is cast to
	 * SimpleUserForm for source 0 and to OpenFriend otherwise.
	 */
	private void onListItemClick(Object o, View view, int position,int section) {

		int Skey = 0;
		if (position == 0) {
			if(requestType==0){
				position = fItemList.size();
			}else{
				position =oItemList.size();
			}

			Skey = IS_MATCHED_NEW;
		}

		CheckBox cb_isInvite = (CheckBox) view.findViewById(R.id.cb_isInvite);

		if (cb_isInvite != null) {
			if (requestType == REQUEST_TYPE_QUPAI) {
				if (position == -1) {
					Skey = atFriendListFrom.qupaiMatch.size();
					
					Skey = IS_MATCH;
				}

				List<Object> qupaiUserList = ((AtFriendsActivity) mContext).getQupaiUserList();

				Object ff = o;
				// A checked box means the friend is already picked, so this tap removes the pick.
				if (cb_isInvite.isChecked()) {
					cb_isInvite.setChecked(false);
					
					if (ff != null) {
						
						mAtFriendsAdapter.unSelect(String.valueOf(((SimpleUserForm) ff).getUid()));
						
						// The entry is found by uid instead of by reference, so a copy of the same
						// user restored from the application map is still removed.
						int j = isContainToRemove(qupaiUserList, ff, 0);
						if (j >= 0) {
							qupaiUserList.remove(j);
						}

						checkCurrent(String.valueOf(((SimpleUserForm) ff).getUid()), false);
					}
				} else {
					cb_isInvite.setChecked(true);

					if (ff != null) {
						
						mAtFriendsAdapter.select(String.valueOf(((SimpleUserForm) ff).getUid()));
						
						qupaiUserList.add(ff);
						
						checkCurrent(String.valueOf(((SimpleUserForm) ff).getUid()), true);
					}

				}
			} else if (requestType == REQUEST_TYPE_SINA) {
				if (position == -1) {
					Skey = atFriendListFrom.sinaMatch.size();
					Skey = IS_MATCH;
				}

				ArrayList<Object> sinaUserList = ((AtFriendsActivity) mContext).getSinaUserList();

				Object of = o;
				if (cb_isInvite.isChecked()) {
					cb_isInvite.setChecked(false);

					if (of != null) {
						mAtFriendsAdapter.unSelect(((OpenFriend) of).getOpenUserId());
						int j = isContainToRemove(sinaUserList, of, 1);
						if (j >= 0) {
							sinaUserList.remove(j);
						}

						checkCurrent(String.valueOf(((OpenFriend) of).getOpenUserId()), false);
					}
				} else {
					cb_isInvite.setChecked(true);

					if (of != null) {
						mAtFriendsAdapter.select(((OpenFriend) of).getOpenUserId());
						sinaUserList.add(of);
						checkCurrent(String.valueOf(((OpenFriend) of).getOpenUserId()), true);
					}
				}
			}else if (requestType == REQUEST_TYPE_TXWEIBO) {
				
				if (position == -1) {
					Skey = atFriendListFrom.txMatch.size();
					Skey = IS_MATCH;
				}
				
				
				// getActivity() here is the same object as mContext, which onCreateView took from
				// it.
				AtFriendsActivity activity=(AtFriendsActivity) getActivity();
				
				ArrayList<Object> txUserList =activity.getTxUserList();

				Object of = o;
				if (cb_isInvite.isChecked()) {
					cb_isInvite.setChecked(false);

					if (of != null) {
						mAtFriendsAdapter.unSelect(((OpenFriend) o).getOpenUserId());

						int j = isContainToRemove(txUserList, of, 2);
						if (j >= 0) {
							txUserList.remove(j);
						}
						
						checkCurrent(String.valueOf(((OpenFriend) of).getOpenUserId()), false);
					}
				} else {
					cb_isInvite.setChecked(true);

					if (of != null) {
						mAtFriendsAdapter.select(((OpenFriend) o).getOpenUserId());
						txUserList.add(of);
						checkCurrent(String.valueOf(((OpenFriend) of).getOpenUserId()), true);
					}
				}
			}
			
			
			
			
		}
	}

	/** 根据当前选择的好友,遍历当前list组件中的CheckBox */
	private void checkCurrent(String id,boolean isCheck) {
		
		// Only views now attached to the list are touched; rows off screen are covered by the
		// adapter's select and unSelect calls made just before.
		int count = xListView.getChildCount();
		for (int j = 0; j < count; j++) {
			
			View vv = xListView.getChildAt(j).findViewById(R.id.cb_isInvite);
			if (vv != null) {
				// String.valueOf never returns null, so a row with no tag yields the text "null"
				// and matches only that id.
				String uuid = String.valueOf(vv.getTag());
				if (uuid != null&& uuid.equals(id)) {
					((CheckBox) vv).setChecked(isCheck);
				}
			}
		}
	}

	
	/** 如果选中的好友在@列表中已经存在，返回其位置，否则返回-1 */
	private int  isContainToRemove(List<Object> list, Object f,int type) {//0,1,2
		for (int i = 0; i < list.size(); i++) {
			if (type == 0) {
				if (((SimpleUserForm) list.get(i)).getUid() == ((SimpleUserForm) f).getUid()) {
					return i;
				}
			}else {
				String fa = ((OpenFriend) f).getOpenUserId();
				String a = ((OpenFriend) list.get(i)).getOpenUserId();
				if (a.equals(fa)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/** 判断选择发布分享，渲染当前的UI */
	private void getTypeFriends() {

		if (release > 0) {
			AtFriendsActivity activity = (AtFriendsActivity) getActivity();

			if (requestType == REQUEST_TYPE_QUPAI) {
				checkAtFriends(activity.atQupaiUserList);
			} else if (requestType == REQUEST_TYPE_SINA) {
				checkAtFriends(activity.atSinaUserList);
			}else if (requestType == REQUEST_TYPE_TXWEIBO) {
				checkAtFriends(activity.atTxUserList);
			}
		}
	}

	/** 判断选择发布分享，渲染已选中的好友 */
	private void  setTypeFriends() {
		
		// Marks every id from all three activity lists as selected in the adapter, whatever the
		// current source; it runs after each load so new rows show earlier picks.
		AtFriendsActivity activity = (AtFriendsActivity) getActivity();
		
		for (int i = 0; i < activity.atQupaiUserList.size(); i++) {
			mAtFriendsAdapter.select(String.valueOf(((SimpleUserForm)activity.atQupaiUserList.get(i)).getUid()));
		}
		
		for (int i = 0; i < activity.atSinaUserList.size(); i++) {
			mAtFriendsAdapter.select(String.valueOf(((OpenFriend)activity.atSinaUserList.get(i)).getOpenUserId()));
		}
		
		for (int i = 0; i < activity.atTxUserList.size(); i++) {
			mAtFriendsAdapter.select(String.valueOf(((OpenFriend)activity.atTxUserList.get(i)).getOpenUserId()));
		}
		
	}
	
	/** 渲染当前UI,判断勾选的好友 */
	private void checkAtFriends(ArrayList<Object> List) {
		
		// Only ever checks boxes, never clears them; a null list or a row without a checkbox is
		// skipped, and each visible row is compared against every picked friend.
		int count = xListView.getChildCount();

		for (int j = 0; j < count; j++) {
			
			View vv = xListView.getChildAt(j).findViewById(R.id.cb_isInvite);
			
			if (vv != null && List != null) {
				
				String uuid = (String) vv.getTag();
				for (int c = 0; c < List.size(); c++) {
					
					if (requestType == 0) {
						String uid = String.valueOf(((SimpleUserForm) List.get(c)).getUid());
						if (uuid != null&& uuid.equals(uid)) {
							Log.e("uid", uid);
							if (!((CheckBox) vv).isChecked())
								((CheckBox) vv).setChecked(true);
						}
					} else {
						String uid = ((OpenFriend) List.get(c)).getOpenUserId();
						if (uuid != null&& uuid.equals(uid)) {
							if (!((CheckBox) vv).isChecked())
								((CheckBox) vv).setChecked(true);
						}
					}

				}
			}
		}
	}

	/**
	 * 添加到@的好友列表中
	 * 
	 * @param key 0 去拍
	 *            1 新浪
	 *            2 腾讯
	 */
	private void addAtList(List<Object> mList, int pos, int key) {

		// Appends the item at pos to the activity list for the key only if that list does not
		// already contain it by equals; a pos outside mList throws.
		if (key == 0) {
			ArrayList<Object> qupaiUserList = ((AtFriendsActivity) mContext).getQupaiUserList();
			if (!qupaiUserList.contains(mList.get(pos)))
						qupaiUserList.add(mList.get(pos));
		} else if(key == 1) {
			ArrayList<Object> sinaUserList = ((AtFriendsActivity) mContext).getSinaUserList();
			if (!sinaUserList.contains(mList.get(pos)))
				 sinaUserList.add(mList.get(pos));
		}else if(key == 2){
			   ArrayList<Object> txUserList = ((AtFriendsActivity) mContext).getTxUserList();
				if (!txUserList.contains(mList.get(pos)))
					txUserList.add(mList.get(pos));
		}

	}

	
	/** 从数据库获取@好友  */
	private void getAtFriendsList() {

		// Keys 0, 1 and 2 pick the source, matching the request types, and each query is limited
		// to the signed-in user's uid.
		atFriendListFrom.qupaiMatch = ImitateData.queryAtFriendList(0,mContext,
				"atFriend", mTokenManager.getUserForm().getUid());
		atFriendListFrom.sinaMatch = ImitateData.queryOpenFriendList(1,mContext,
				"atFriend", mTokenManager.getUserForm().getUid());
		atFriendListFrom.txMatch = ImitateData.queryOpenFriendList(2,mContext, 
				"atFriend", mTokenManager.getUserForm().getUid());
		
	}
	
	/** 从Application中读取已@的好友 */
	private void getAppAtFriendList(){
		// Each source present in the application map replaces the activity's list instead of
		// merging into it; a missing source leaves that list as it is.
		AtFriendsActivity activity=(AtFriendsActivity) getActivity();
		
		QupaiApplication app=(QupaiApplication) getActivity().getApplication();
		if (app.atFriend.get("qupai")!=null) {
			activity.atQupaiUserList.clear();
			ArrayList<Object> list =(ArrayList<Object>) app.atFriend.get("qupai");
			activity.atQupaiUserList.addAll(list);
		}
		
		if (app.atFriend.get("sina")!=null) {
			activity.atSinaUserList.clear();
			ArrayList<Object> list =(ArrayList<Object>) app.atFriend.get("sina");
			activity.atSinaUserList.addAll(list);
		}
		
		if (app.atFriend.get("tx")!=null) {
			activity.atTxUserList.clear();
			ArrayList<Object> list =(ArrayList<Object>) app.atFriend.get("tx");
			activity.atTxUserList.addAll(list);
		}
	}

	private void initDataLoader() {

		// A type other than 0, 1 or 2 starts no load and leaves mLoader null.
		switch (requestType) {
		case 0:
			initQupaiLoader();
			break;
		case 1:
			initSinaLoader();
			break;
		case 2:
			initTxLoader();
			break;
		default:
			break;
		}
	}

	/** 读取去拍的好友 */
	private void initQupaiLoader() {
		// Only the app-user path shows the waiting bar; onLoadEnd and onLoadError hide it.
		ShowWaiting();

		mLoader = new SimpleUserLoader(mTokenManager, 0L, 1);
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	/** 读取新浪的好友 */
	private void initSinaLoader() {

		// Both external sources use the same loader class and differ only in the string argument,
		// which matches their request type.
		mLoader = new OpenFiendsLoader(mTokenManager, 1, "1", "0");
		mLoader.init(this, null, null);
		mLoader.reload();

	}

	/** 腾讯的好友*/
	private void initTxLoader(){
		mLoader = new OpenFiendsLoader(mTokenManager, 1, "2", "0");
		mLoader.init(this, null, null);
		mLoader.reload();
	}
	
	
	/** 显示等待进度条 */
	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
			// Brought to the front because a FrameLayout draws its later children on top.
			mWaitingBar.bringToFront();
		}
	}

	/** 取消等待进度条 */
	public void CancelWaiting() {

		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}
	}


	/**
	 * 
	 * 没数据时显示
	 */
	private void showNoData() {
		// The app-user source always gets the plain empty view; an external source gets the bind
		// prompt only when no BindForm has its open type.
		if (requestType == 0) {
			haveNoData();
		} else {
			if (requestType == 1) {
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
	}

	/**
	 * Linear scan; an empty bind list returns false.
	 */
	public boolean isBind(int openType) {
		boolean isBind = false;
		for (BindForm bind : mBindList) {
			if (bind.getOpenType() == openType) {
				isBind = true;
				break;
			}
		}
		return isBind;
	}

	/**
	 * Every child of the parent layout is removed first, so repeated calls leave a single empty
	 * view.
	 */
	private void haveNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			
			mParentLayout.removeAllViews();
			
			mNoDataView =NoDataViewUtil.getNoDataView(getActivity(), null, R.string.no_data);
			
			// The no-data layout must contain no_data_button, or setTextColor throws.
			Button bindButton=(Button) mNoDataView.findViewById(R.id.no_data_button);
			bindButton.setTextColor(Color.WHITE);
			
			mParentLayout.addView(mNoDataView);
			
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);
			
		}
	}

	/** 没有绑定时，显示绑定提示 */
	private void haveNoDataListener() {
		// Unlike haveNoData, nothing is removed first, so each call adds another view on top of
		// the previous ones.
		if (mParentLayout != null && mNoDataView != null) {

			mNoDataView =NoDataViewUtil.getNoDataView(getActivity(), bindClickListener,
					"先绑定再@好友吧.", "立即绑定");

			Button bindButton=(Button) mNoDataView.findViewById(R.id.no_data_button);
			bindButton.setTextColor(Color.WHITE);

			mParentLayout.addView(mNoDataView);

			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);

		}
	}

	/**
	 * 
	 * 没有绑定，显示提示
	 * right:绑定
	 */
	View.OnClickListener bindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the bind screen for the current external source; onActivityResult refreshes
			// the list when it returns RESULT_OK.
			if (requestType != 0) {
				if (requestType == REQUEST_TYPE_SINA) {
					// 跳转到sina绑定界面
					Intent sinaIn = new Intent();
					sinaIn.setClass(mContext, SinaBindEntryActivity.class);
					startActivityForResult(sinaIn, 5001);
				}else if(requestType == REQUEST_TYPE_TXWEIBO){
					// 跳转到腾讯绑定界面
					Intent tenwbIn = new Intent();
					tenwbIn.setClass(mContext, TencentBindEntryActivity.class);
					startActivityForResult(tenwbIn, 5002);
				}
			} 
		}
	};
	
	/** 1:加载更多, 2:刷新, 0:首次加载 */
	private void handlerNoMoreData(int LoadType) {
		// Load type 1 ends paging with a notice, 2 hides the empty view and ends the refresh with
		// a message, and 0 shows the empty or bind view. For example, a refresh that returns
		// nothing takes the type-2 branch.
		if (LoadType == 1) {
			xListView.notifyNoMoreData("已加载全部");
		} else if (LoadType == 2) {
			hideDate();
			xListView.refreshError("沒有更新了的了喲---");
			xListView.refreshComplete();
		}else if (LoadType == 0){
			showNoData();
		}
	}

	/** 隐藏无数据视图，显示列表 */
	private void hideDate() {
		mNoDataView.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
		xListView.bringToFront();
	}

	/**
	 * For source 0 the data is a list of SimpleUserForm; for the others it is an
	 * OpenFriendListFrom whose noMatch list alone is shown, and it must not be null. Load type 1
	 * appends, 2 replaces, and 0 appends to the first page; a null or empty result goes to
	 * handlerNoMoreData. Either way the adapter selection is rebuilt and the list is redrawn.
	 */
	private void handleData(Object obj, int requsetType, Object object,
			int loadType) {

		if (requsetType == 0) {
			ArrayList<SimpleUserForm> mList = (ArrayList<SimpleUserForm>) obj;

			if (mList != null && mList.size() > 0) {
				if (loadType == 1) {
					xListView.notifyLoadMoreComplete();
					fItemList.addAll(mList);
				} else if (loadType == 2) {
					xListView.refreshComplete();
					fItemList.clear();
					fItemList.addAll(mList);
				}else if (loadType == 0) {
					fItemList.addAll(mList);
				}
			} else {
				handlerNoMoreData(loadType);
			}
		} else {
			
			OpenFriendListFrom contactList = (OpenFriendListFrom) obj;
			
			if (contactList.getNoMatch() != null && contactList.getNoMatch().size() > 0) {
				
				if (loadType == 1) {
					xListView.refreshComplete();
					xListView.notifyLoadMoreComplete();
					oItemList.addAll(contactList.getNoMatch());
				} else if (loadType == 2) {
					// The refresh branch hides the empty or bind view, so friends fetched after
					// binding become visible.
					hideDate();
					xListView.setVisibility(View.VISIBLE);
					mNoDataView.setVisibility(View.GONE);
					xListView.refreshComplete();
					oItemList.clear();
					oItemList.addAll(contactList.getNoMatch());
				} else if (loadType == 0) {
					oItemList.addAll(contactList.getNoMatch());
				}
			} else {
				handlerNoMoreData(loadType);
			}
		}
		
		setTypeFriends();
		
		mAtFriendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadEnd(Object data, Object page,
			int type) {
		CancelWaiting();
		// The fragment's own requestType chooses how the data is parsed; the callback's type
		// argument is the load type.
		handleData(data, requestType, page, type);
	}

	@Override
	public void onLoadError(Object data, int type, int message) {
		CancelWaiting();
		// Both the refresh and the load-more indicators are ended, since the error does not say
		// which one was running.
		xListView.refreshComplete();
		xListView.notifyLoadMoreComplete();
	}

	@Override
	public void onLoadStart(int type) {

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == AT_Friend_SINA
				|| requestCode ==AT_Friend_TX) {
			getActivity();
			// Only a successful return from a bind screen reloads; a cancelled one leaves the bind
			// prompt shown.
			if (resultCode == Activity.RESULT_OK) {
				onRefresh();
			}
		}
	}

	@Override
	public void onMore() {
		if (requestType == REQUEST_TYPE_QUPAI) {
			// The app-user list is not paged here: the footer is hidden and no request is sent.
			xListView.setHideFooter();
		} else {
			mLoader.getNext();
		}
	}

	@Override
	public void onRefresh() {
		// Results come back through onLoadEnd, where handleData applies them.
		mLoader.getUp();

	}


	@Override
	public int deleteItem(int position) {
		return 0;
	}

	@Override
	public void deleteItem(Object item) {

	}


	@Override
	public Object getItemList() {
		if (requestType == REQUEST_TYPE_QUPAI) {
			return fItemList;
		} else {
			return oItemList;
		}
	}

	@Override
	public void notifyChange() {

	}


}
