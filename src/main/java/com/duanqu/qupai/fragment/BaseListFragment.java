/*
 * Shows a pull-to-refresh list of users. The list's source is chosen by an integer request type
 * passed in the fragment arguments. onCreate reads the type and its keyword; onCreateView builds
 * the list, then initHome creates the matching DataLoader and starts its first load with this
 * fragment as listener. Loader results arrive in onLoadEnd and pass through handleData into one of
 * three item lists, chosen by type, which the adapter can read back through getItemList. A row tap
 * either returns the user to the calling activity or opens a profile, and a separate authenticated
 * request fills the friend-count label.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.FriendsRecomendActivity;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.adapter.FriendsAdapter;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.bean.UserDetailForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.FansLoader;
import com.duanqu.qupai.request.FollowsLoader;
import com.duanqu.qupai.request.MasterLoader;
import com.duanqu.qupai.request.NewFriendsLoader;
import com.duanqu.qupai.request.OperationLoader;
import com.duanqu.qupai.request.RecommendFriendsLoader;
import com.duanqu.qupai.request.RecommendLoader;
import com.duanqu.qupai.request.SearchUserLoader;
import com.duanqu.qupai.request.SearchUserRecommentLoader;
import com.duanqu.qupai.request.SimpleUserLoader;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.ChannelListViewListener;
import com.duanqu.qupai.widget.ScrollOverListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the pull listener, the loader callback and the adapter helper in one object, so the
 * list view, the loader and the adapter created in onCreateView all call back into the same
 * fields.
 */
@SuppressLint("ValidFragment")
public class BaseListFragment extends BaseFragment implements
		ScrollOverListView.OnPullDownListener, DataLoader.LoadListenner,
		CommonAdapterHelper {

	private String TAG = "BaseListFragment";

	/**
	 * Set from getActivity in onCreateView; the toasts in loadUserInfo use it, so they depend on
	 * onCreateView having run.
	 */
	public Context mContext;
	private ScrollOverListView xListView;
	private FriendsAdapter mFriendsAdapter;
	private FrameLayout mParentLayout = null;
	private View mNoDataView = null;
	/**
	 * Set by onRefresh and read after a friends or master load to fetch the friend count again;
	 * only that branch of handleData resets it.
	 */
	private boolean refresh = false;
	// 请求类型 好友、关注、粉丝、搜索
	public static final String REQUESTTYPE = "requesttype";

	/**
	 * Argument whose meaning depends on the type. It holds a user id for friends, follow, fans and
	 * similar-user recommendations, the search text for search, and a numeric category id for
	 * operation lists.
	 */
	public static final String KEYWORD = "keyword";

	public static final int REQUEST_TYPE_FRIENDS = 0;

	public static final int REQUEST_TYPE_FOLLOW = 1;

	public static final int REQUEST_TYPE_FANS = 2;

	public static final int REQUEST_TYPE_SEARCH = 3;
	// 请求类型 默认
	public static final int REQUEST_TYPE_DEFAULT = 4;
	// 请求类型 新人
	public static final int REQUEST_TYPE_NEWFRIENS = 5;
	// 请求类型 明星大V
	public static final int REQUEST_TYPE_MASTER = 6;
	// 请求类型 运营推荐
	public static final int REQUEST_TYPE_OPERATION = 7;
	// 请求类型 达人推荐
	public static final int REQUEST_TYPE_RECOMMEND = 9;
	// 请求类型 相似用户推荐
	public static final int REQUEST_TYPE_RECOMMEND_ATT = 11;
	/**
	 * Defaults to friends and is overwritten from the arguments in onCreate; click handling,
	 * loading, paging and data handling all switch on it.
	 */
	public int requestType = REQUEST_TYPE_FRIENDS;
	private FrameLayout mWaitingBar;
	private String keyword;
	public DataLoader mLoader;
	/**
	 * Parsed from the keyword only for the operation type and passed to its loader.
	 */
	private Long cid;

	private TextView friendCount;
	private FrameLayout friend_counts;

	/**
	 * Items for every type except friends, master and new-friend; getListUid and getListNikename
	 * reach the user through getUser().
	 */
	ArrayList<FriendForm> fItemList = new ArrayList<FriendForm>();
	/**
	 * Items for the friends and master types.
	 */
	ArrayList<SimpleUserForm> sItemList = new ArrayList<SimpleUserForm>();
	/**
	 * Items for the new-friend type.
	 */
	ArrayList<SystemRmdUserForm> sruItemList = new ArrayList<SystemRmdUserForm>();
	/**
	 * An empty string means no user id was given; the init methods then pass 0 to the loader
	 * instead of parsing it.
	 */
	private String uid = "";

	/**
	 * Reads the type and its keyword from the arguments; with null arguments the defaults stay, so
	 * the type is friends and uid is empty.
	 */
	private void initRequestState(Bundle mBundle) {
		if (mBundle != null) {
			requestType = mBundle.getInt(REQUESTTYPE);
			switch (requestType) {
			case REQUEST_TYPE_FRIENDS:
				uid = mBundle.getString(KEYWORD);
				break;
			case REQUEST_TYPE_FOLLOW:
				uid = mBundle.getString(KEYWORD);
				break;
			case REQUEST_TYPE_FANS:
				uid = mBundle.getString(KEYWORD);
				break;
			case REQUEST_TYPE_SEARCH:
				keyword = mBundle.getString(KEYWORD);
				break;
			case REQUEST_TYPE_OPERATION:
				keyword = mBundle.getString(KEYWORD);
				// The operation keyword must be a decimal string that Long.valueOf accepts,
				// otherwise NumberFormatException ends onCreate; e.g. "3" gives cid 3, and keyword
				// keeps "3" for the unread check in handleData.
				cid = Long.valueOf(mBundle.getString(KEYWORD));
				break;
			case REQUEST_TYPE_RECOMMEND_ATT://关注推荐
				uid = mBundle.getString(KEYWORD);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the adapter built there already has the type and uid from
		// the arguments.
		initRequestState(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The adapter receives this fragment as its helper, together with the type and uid.
		this.mFriendsAdapter = new FriendsAdapter(getActivity(), this,
				this.requestType, uid);
		View view = inflater.inflate(R.layout.fragment_friends, null);
		mWaitingBar = (FrameLayout) view.findViewById(R.id.waitingBar);
		mWaitingBar.setBackgroundResource(R.color.home_background);
		xListView = (ScrollOverListView) view.findViewById(R.id.friend_list);
		xListView.setVisibility(View.VISIBLE);
		xListView.setOnPullDownListener(this);
		xListView.setScrollingCacheEnabled(false);
		xListView.setDrawingCacheEnabled(false);
		xListView.setAdapter(mFriendsAdapter);
		xListView.setOnScrollListener(new ChannelListViewListener());
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (AppConfig.isRelease && (requestType == REQUEST_TYPE_FRIENDS || requestType == REQUEST_TYPE_MASTER)) {
					Intent i = new Intent();
					// The tapped position minus one is used as the index into sItemList; the
					// profile branch below shifts the position the same way.
					SimpleUserForm su = sItemList.get(position-1);
					i.putExtra("qupaifriends", su);
					// In release builds a tap on a friends or master row returns the user to the
					// caller under the "qupaifriends" extra and closes the screen. It does not open
					// the profile; the other types keep their rows in other lists and open it.
					getActivity().setResult(500, i);
					getActivity().finish();
				} else if (isLastItem(requestType,position-1)) {
					ProfileActivitys.show(getActivity(), getListUid(requestType,position-1),getListNikename(requestType,position-1));
				}
			}
			
		});
		

		mParentLayout = (FrameLayout) view
				.findViewById(R.id.friends_parentLayout);

		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
				R.string.no_data);
		// 搜索时更改背景为白色
		if (requestType == REQUEST_TYPE_SEARCH) {
			mNoDataView.setBackgroundColor(Color.WHITE);
		}
		// The empty view starts hidden on top of the parent layout; showNoData reveals it only
		// when a first load returns nothing.
		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);

		friend_counts = (FrameLayout) view.findViewById(R.id.friend_counts);
		friendCount = (TextView) view.findViewById(R.id.tv_friend_count);

		// Loading starts only after the list, the waiting bar and the empty view exist, because
		// ShowWaiting and the loader callbacks touch them.
		initHome();
		// 加载用户简介信息
		loadUserInfo();

		return view;
	}

	/**
	 * Returns true when the index falls inside the list used by the type. For new-friend, an index
	 * inside sruItemList returns true; otherwise control continues into the default case and the
	 * size of fItemList decides.
	 */
	private boolean isLastItem(int requestType, int position) {
		switch (requestType) {
		case REQUEST_TYPE_FRIENDS:
		case REQUEST_TYPE_MASTER:
			if (sItemList.size() <= position)
				return false;
			else
				return true;
		case REQUEST_TYPE_NEWFRIENS:
			if (sruItemList.size() > position)
				return true;
		default:
			if (fItemList.size() <= position)
				return false;
			else 
				return true;
		}
	}

	/**
	 * Picks the user id from the list that matches the type; callers check the index with
	 * isLastItem first.
	 */
	private Long getListUid(int requestType, int position) {
		switch (requestType) {
		case REQUEST_TYPE_FRIENDS:
		case REQUEST_TYPE_MASTER:
			return sItemList.get(position).getUid();
		case REQUEST_TYPE_NEWFRIENS:
			return sruItemList.get(position).getUid();
		default:
			return fItemList.get(position).getUser().getUid();
		}
	}
	
	/**
	 * Same list choice as getListUid, returning the nickname instead.
	 */
	private String getListNikename(int requestType, int position) {
		switch (requestType) {
		case REQUEST_TYPE_FRIENDS:
		case REQUEST_TYPE_MASTER:
			return sItemList.get(position).getNickName();
		case REQUEST_TYPE_NEWFRIENS:
			return sruItemList.get(position).getNickName();
		default:
			return fItemList.get(position).getUser().getNickName();
		}
	}

	/**
	 * Merges one loader result into the list for the current type: action 1 appends, 2 clears and
	 * replaces, 0 switches to the list view and adds; error_code is not read. The object is cast
	 * unchecked to the branch's list type, so each loader must deliver that element type. Null or
	 * empty results go to handlerNoMoreData, and the adapter is notified in every case.
	 */
	private void handleData(Object mItems, int requestType, Object error_code,
			int action) {// 处理数据,选择合理的数据格式
		if (this.requestType == REQUEST_TYPE_FRIENDS|| this.requestType == REQUEST_TYPE_MASTER) {
			ArrayList<SimpleUserForm> friendlist = (ArrayList<SimpleUserForm>) mItems;
			if (friendlist != null && friendlist.size() > 0) {
				// Appending keeps earlier pages, e.g. 20 held plus 10 new gives 30 rows.
				if (action == 1) {
					xListView.notifyLoadMoreComplete();
					sItemList.addAll(friendlist);
				} else if (action == 2) {
					xListView.refreshComplete();
					// A refresh replaces the list, so refreshing 30 rows with a 20-item result
					// leaves 20.
					sItemList.clear();
					sItemList.addAll(friendlist);
				} else if (action == 0) {
					// 第一次加载数据
					showData();
					sItemList.addAll(friendlist);

				}
			} else {
				handlerNoMoreData(action);
			}

			// After a pull-down refresh the friend count is requested again, once per refresh.
			if (refresh) {
				loadUserInfo();
				refresh = false;
			}
		} else if (this.requestType == REQUEST_TYPE_NEWFRIENS) {
			ArrayList<SystemRmdUserForm> friendlist = (ArrayList<SystemRmdUserForm>) mItems;
			if (friendlist != null && friendlist.size() > 0) {
				if (action == 1) {
					xListView.refreshComplete();
					xListView.notifyLoadMoreComplete();
					sruItemList.addAll(friendlist);
				} else if (action == 2) {
					xListView.refreshComplete();
					sruItemList.clear();
					sruItemList.addAll(friendlist);
				} else if (action == 0) {
					showData();
					sruItemList.addAll(friendlist);
				}
			} else {
				handlerNoMoreData(action);
			}
		} else if (this.requestType > REQUEST_TYPE_FRIENDS
				|| this.requestType <= REQUEST_TYPE_SEARCH
				|| this.requestType == REQUEST_TYPE_RECOMMEND
				|| requestType == REQUEST_TYPE_OPERATION
				|| this.requestType == REQUEST_TYPE_DEFAULT
				|| this.requestType == REQUEST_TYPE_RECOMMEND_ATT) {
			// All remaining types deliver FriendForm items into fItemList.
			ArrayList<FriendForm> friendlist = (ArrayList<FriendForm>) mItems;
			if (this.requestType == REQUEST_TYPE_DEFAULT) {
				// For the default type at most 20 random items of the result are kept, and the
				// rest are dropped.
				friendlist = getRandomNum(friendlist, 20);
			}
			if (friendlist != null && friendlist.size() > 0) {
				if (action == 1) {
					xListView.refreshComplete();
					xListView.notifyLoadMoreComplete();
					fItemList.addAll(friendlist);
				} else if (action == 2) {
					xListView.refreshComplete();
					fItemList.clear();
					// Refreshing an operation list also clears an unread count in the hosting
					// activity: slot 0 for keyword "3" and slot 1 for keyword "6". The cast
					// requires that activity to be FriendsRecomendActivity.
					fItemList.addAll(friendlist);
					// 将运营通知的未读消息清零
					if (this.requestType == REQUEST_TYPE_OPERATION && "3".equals(keyword)) {
						((FriendsRecomendActivity) getActivity()).clearUnreadMessageNumber(requestType,0 );
					}else if(this.requestType == REQUEST_TYPE_OPERATION && "6".equals(keyword)){
						((FriendsRecomendActivity) getActivity()).clearUnreadMessageNumber(requestType,1 );
					}
					
				} else if (action == 0) {
					showData();
					// Unlike the other two branches, the first load here clears fItemList before
					// adding.
					fItemList.clear();
					fItemList.addAll(friendlist);
				}
			} else {
				handlerNoMoreData(action);
			}
		}
		mFriendsAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理列表已全部加载
	 * 
	 * @param action
	 *            加载的类型
	 */
	private void handlerNoMoreData(int action) {
		// Action 1 shows the end-of-list footer, 2 ends the pull-down with a message, and 0
		// replaces the list with the empty view.
		if (action == 1) {
			xListView.notifyNoMoreData("已加载全部");
		} else if (action == 2) {
			xListView.refreshError("沒有更新了的了喲---");
			xListView.refreshComplete();
		} else if (action == 0) {
			showNoData();
		}
	}

	/**
	 * Hides the list and shows the empty view; does nothing before onCreateView has created the
	 * views.
	 */
	private void showNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverse of showNoData, called on a first load that returned items.
	 */
	private void showData() {
		if (mParentLayout != null && mNoDataView != null) {

			mNoDataView.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
			xListView.bringToFront();
		}
	}

	/**
	 * Hides the waiting bar; both the success and the error callbacks call it.
	 */
	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);

		}
	}

	@Override
	public void onLoadEnd(Object data, Object params, int code) {
		CancelWaiting();
		handleData(data, requestType, params, code);
	}

	@Override
	public void onLoadError(Object param, int statusCode, int error) {
		// On failure both the refresh and the load-more indicators are closed so the list does not
		// stay in a loading state; the item lists are left unchanged.
		CancelWaiting();
		xListView.refreshComplete();
		xListView.notifyLoadMoreComplete();
	}

	@Override
	public void onLoadStart(int code) {
	}

	// 上拉加载
	@Override
	public void onMore() {
		// These types load one page only, so pull-up just hides the footer; every other type pages
		// through mLoader.getNext.
		if (requestType == REQUEST_TYPE_FRIENDS
				|| requestType == REQUEST_TYPE_MASTER
				|| requestType == REQUEST_TYPE_RECOMMEND
				|| requestType == REQUEST_TYPE_DEFAULT
				|| requestType == REQUEST_TYPE_NEWFRIENS) {
			xListView.setHideFooter();
		} else {
			mLoader.getNext();
		}

	}

	@Override
	public void onRefresh() {
		// Requests fresh data from the loader made by initHome and marks the refresh, so
		// handleData fetches the friend count again for friends and master.
		mLoader.getUp();
		refresh = true;
	}

	// 初始化数据

	// 好友
	private void initFriends() {
		// An empty uid loads with id 0; otherwise uid must be a decimal int, or Integer.parseInt
		// throws.
		if (uid.equals("")) {
			mLoader = new SimpleUserLoader(
					QupaiApplication.getTokenManager(getActivity()), 0L, 1);
		} else {
			mLoader = new SimpleUserLoader(
					QupaiApplication.getTokenManager(getActivity()), Integer.parseInt(uid),
					1);
		}
		// The waiting bar is shown before reload, and onLoadEnd or onLoadError hides it again.
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	// 关注
	private void initFollows() {
		// Same uid handling as initFriends.
		if (uid.equals("")) {
			mLoader = new FollowsLoader(
					QupaiApplication.getTokenManager(getActivity()), 0L, 1);
		} else {
			mLoader = new FollowsLoader(
					QupaiApplication.getTokenManager(getActivity()),
					Integer.parseInt(uid), 1);
		}

		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	// 粉丝
	private void initFans() {
		// Same uid handling as initFriends.
		if (uid.equals("")) {
			mLoader = new FansLoader(
					QupaiApplication.getTokenManager(getActivity()), 0L, 1);
		} else {
			mLoader = new FansLoader(
					QupaiApplication.getTokenManager(getActivity()),
					Integer.parseInt(uid), 1);
		}

		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	// 搜索
	private void initSearchUser() {
		// The search text goes to the loader as its only parameter.
		mLoader = new SearchUserLoader(
				QupaiApplication.getTokenManager(getActivity()));
		ShowWaiting();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(keyword);
		mLoader.init(this, params, null);
		mLoader.reload();
	}
	/**
	 * Used for the default type; handleData cuts its result to 20 random items.
	 */
	private void initSearchRecommend(){
		mLoader = new SearchUserRecommentLoader(
				QupaiApplication.getTokenManager(getActivity()));
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}
	
	private void initNewFriend() {
		mLoader = new NewFriendsLoader(
				QupaiApplication.getTokenManager(getActivity()));
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	private void initMaster() {
		mLoader = new MasterLoader(
				QupaiApplication.getTokenManager(getActivity()));
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	private void initRecommendDaran() {
		mLoader = new RecommendLoader(
				QupaiApplication.getTokenManager(getActivity()));
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	/**
	 * Uses the cid parsed from the keyword in initRequestState.
	 */
	private void initOperation() {
		mLoader = new OperationLoader(
				QupaiApplication
				.getTokenManager(getActivity()),
				cid);
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}
	
	//相似用户推荐 关注
	private void initRecommend() {
		// Unlike the friends, follow and fans loaders, this one gets the uid as a loader parameter
		// rather than a constructor argument.
		ShowWaiting();
		mLoader = new RecommendFriendsLoader(
				QupaiApplication
				.getTokenManager(getActivity()));
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(uid);
		mLoader.init(this, params, null);
		mLoader.reload();
	}

	/**
	 * Creates mLoader for the current type and starts its first load; types with no case here
	 * create no loader.
	 */
	private void initHome() {
		switch (this.requestType) {
		case REQUEST_TYPE_FRIENDS:
			initFriends();
			break;
		case REQUEST_TYPE_FOLLOW:
			initFollows();
			break;
		case REQUEST_TYPE_FANS:
			initFans();
			break;
		case REQUEST_TYPE_SEARCH:
			initSearchUser();
			break;
		case REQUEST_TYPE_DEFAULT:
			initSearchRecommend();
			break;
		case REQUEST_TYPE_NEWFRIENS:
			initNewFriend();
			break;
		case REQUEST_TYPE_MASTER:
			initMaster();
			break;
		case REQUEST_TYPE_RECOMMEND:
			initRecommendDaran();
			break;
		case REQUEST_TYPE_OPERATION:
			initOperation();
			break;
		case REQUEST_TYPE_RECOMMEND_ATT:
			initRecommend();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the waiting bar above the list; skipped when called before the view exists.
	 */
	private void ShowWaiting() {
		if (mWaitingBar == null) {
			return;
		}
		mWaitingBar.setVisibility(View.VISIBLE);
		mWaitingBar.bringToFront();
	}

	@Override
	public int deleteItem(int adapterPosition) {
		// Removes nothing, and the return is always 0.
		return 0;
	}

	@Override
	public void flushNewData() {
		// Same request as onRefresh, but without setting the refresh flag.
		mLoader.getUp();
	}

	@Override
	public Object getItemList() {
		// Hands out the list for the current type. Both branches of the fItemList size check
		// return the same list, and a type with no list gets null.
		if (requestType == REQUEST_TYPE_FRIENDS
				|| requestType == REQUEST_TYPE_MASTER)
			return sItemList;
		if (requestType == REQUEST_TYPE_DEFAULT
				|| requestType == REQUEST_TYPE_FANS
				|| requestType == REQUEST_TYPE_FOLLOW
				|| requestType == REQUEST_TYPE_SEARCH
				|| requestType == REQUEST_TYPE_RECOMMEND
				|| requestType == REQUEST_TYPE_OPERATION
				|| requestType == REQUEST_TYPE_RECOMMEND_ATT)
			if (fItemList.size() > 0)
				return fItemList;
			else
				return fItemList;
		if (requestType == REQUEST_TYPE_NEWFRIENS)
			return sruItemList;
		return null;
	}

	@Override
	public void deleteItem(Object adapterPosition) {

	}

	@Override
	public void notifyChange() {

	}

	@Override
	public ListView getListView() {
		return xListView;
	}

	/**
	 * Ignores empty text and text equal to the current keyword. Otherwise it clears all three
	 * lists and reloads through initSearchUser, which builds a new search loader.
	 */
	public void refreshSearchData(String keyword2) {
		if (TextUtils.isEmpty(keyword2) || keyword2.equals(keyword)) {
			return;
		}

		keyword = keyword2;
		sItemList.clear();
		fItemList.clear();
		sruItemList.clear();
		initSearchUser();

	}

	// 传入一个List的集合 ,判断随机几个
	public static ArrayList<FriendForm> getRandomNum(
			ArrayList<FriendForm> datalist, int nums) {
		// Draws items without replacement by removing each pick from datalist, so the caller's
		// list loses every chosen item. With 25 items and nums 20, 20 distinct items come back and
		// 5 remain in datalist; with 12 items all 12 come back in random order and datalist ends
		// empty.
		ArrayList<FriendForm> relist = new ArrayList<FriendForm>();
		Random mRandom = new Random();
		if (datalist.size() > nums) {
			int tempInt;
			for (int i = 0; i < nums; i++) {
				tempInt = mRandom.nextInt(datalist.size());
				relist.add(datalist.get(tempInt));
				datalist.remove(tempInt);
			}
		} else {
			int list_size = datalist.size();
			for (int i = 0; i < list_size; i++) {
				int index = mRandom.nextInt(datalist.size());
				relist.add(datalist.get(index));
				datalist.remove(index);
			}
		}
		return relist;
	}

	// 加载用户简介信息

	public void loadUserInfo() {
		// Fetches the signed-in user's details with an authenticated GET, whatever type or uid the
		// fragment shows, and writes that user's friend count into friendCount.
		String apiName = "/user/center";
		RequestParams params = new RequestParams();
		params.put("uid", UserContext.getInstance().getUserForm().getUid() + "");
		MicroChannelHttpClient.getWithAuth(apiName, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int errorType, Throwable throwable,
							String error_msg) {
						super.onFailure(errorType, throwable, error_msg);
					}

					@Deprecated
					@Override
					public void onSuccess(String string) {
						super.onSuccess(string);
						// A null body, a non-200 code, missing data or any parse failure each end
						// in a toast; only a parsed UserDetailForm updates the label.
						if (string == null) {
							ToastUtil.showToast(mContext, "服务器错误");
						} else {
							try {
								JSONObject jsonObject = JSONObject
										.parseObject(string);
								int code = jsonObject.getInteger("code");
								if (code == 200) {
									// 从json 中 得到data
									String data = jsonObject.getString("data");

									UserDetailForm userDetails = null;
									if (data != null) {
										try {
											userDetails = JSON.parseObject(
													data, UserDetailForm.class);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (userDetails != null) {
											// For the friends type the count container is hidden,
											// though its text is still set below.
											if (requestType == REQUEST_TYPE_FRIENDS) {
												friend_counts
														.setVisibility(View.GONE);
											}
											friendCount.setText("全部好友"+ userDetails.getFriendsCount()+ "人");
										} else {
											ToastUtil.showToast(mContext, "获取参数失败");
										}

									} else {
										ToastUtil.showToast(mContext, "服务器错误");
									}
								} else {

									ToastUtil.showToast(mContext, "服务器错误");
								}

							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.showToast(mContext, "服务器错误");
							}
						}
					}
				});
	}
}
