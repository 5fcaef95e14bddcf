/*
 * Shows a list of users for one of six request types read from the fragment's arguments:
 * recommendations, a keyword search, three block-list views and featured users. onCreate stores
 * the type and its parameters, and onCreateView builds the list, the pull-to-refresh frame and the
 * load-more footer. initData then waits for a token manager if needed, and initHome creates the
 * loader matching the type and issues a RELOAD. Loader callbacks hide the waiting bar and go to
 * handleData or handError. These merge pages into sItemList or fItemList, switch between the list
 * and a no-data view, update mHasMore and end the refresh. The refresh-complete handler passes
 * mHasMore to the footer, and the adapter reads rows back through getItemList.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.BlackListManagerLoader;
import com.duanqu.qupai.dao.http.loader.FunnyUserFollowLoader;
import com.duanqu.qupai.dao.http.loader.SearchRecommendLoader;
import com.duanqu.qupai.dao.http.loader.SearchUserLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.FriendsAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements CommonAdapterHelper so FriendsAdapter can fetch the current rows via getItemList;
 * notifyChange and both deleteItem methods do nothing here.
 */
public class BaseFriendsFragment extends BaseFragment implements
		CommonAdapterHelper {

	/**
	 * Values stored under REQUESTTYPE; the default requestType of 0 matches none of them, so
	 * initHome starts no loader and the list stays empty.
	 */
	public static final int REQUEST_TYPE_RECOMMEND = 1;
	public static final int REQUEST_TYPE_SEARCH = 2;
	public static final int REQUEST_TYPE_BLACK_MANAGER = 3;// 黑名单管理
	public static final int REQUEST_TYPE_NOTOTHER_LOOK_MANAGER = 4;//不让他看的管理
	public static final int REQUEST_TYPE_NOTLOOK_OTHER_MANAGER = 5;//不看他的管理
	public static final int REQUEST_TYPE_FUNNY_USER = 6;// 有趣用户

	private String TAG = "BaseListFragment";

	/**
	 * initHome creates at most one of these loaders, and refreshSearchData can create a new search
	 * loader; the others stay null, which the null checks in handleData and hasMoeData depend on.
	 */
	private SearchUserLoader mSearchUserLoader;// 搜索用户
	private SearchRecommendLoader mSearchRecommendLoader;
	private BlackListManagerLoader mBlackListManagerLoader;
	private FunnyUserFollowLoader mFunnyUserFollowLoader;

	/**
	 * showNoData and showData act only when both this and mNoDataView are set, so before
	 * onCreateView they do nothing.
	 */
	private FrameLayout mParentLayout = null;
	private View mNoDataView = null;

	// 什么请求：
	public int requestType = 0;
	private String keyword;// 关键字
	/**
	 * Read only for RECOMMEND and SEARCH and otherwise left at 0; passed to FriendsAdapter when it
	 * is constructed.
	 */
	private long userId;// 关注好友人的id
	/**
	 * Passed to BlackListManagerLoader as the single element of its parameter list in
	 * initBlackManager.
	 */
	private int black_manager_type = 0;

	/** 请求类型 **/
	public static final String REQUESTTYPE = "requesttype";
	/** 搜索的关键字 **/
	public static final String KEYWORD = "keyword";
	/** 好友的id **/
	public static final String UID = "uid";
	/** 黑名单 **/
	public static final String BLACKTYPE = "blackmanager";


	private TokenClient mTokenClient;
	private FriendsAdapter mFriendsAdapter;
	public Context mContext;

	private ListView xListView;
	/**
	 * sItemList holds SimpleUserForm rows for RECOMMEND. fItemList holds rows for every other
	 * type: getUser casts them to SubscriberForm, and the click handler casts FUNNY_USER rows to
	 * FunnyUserForm.
	 */
	ArrayList<Object> sItemList = new ArrayList<>();
	ArrayList<Object> fItemList = new ArrayList<>();
	private FrameLayout mWaitingBar;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Starts true and is only cleared once the loader reports its last page, a next page comes
	 * back empty or error code 40054 arrives.
	 */
	private boolean mHasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so requestType and its parameters are ready when the adapter
		// is built there.
		initRequestState(getArguments());
	}

	/**
	 * Without arguments every field keeps its default. Missing keys read as 0 or null from the
	 * Bundle; FUNNY_USER reads nothing beyond the type.
	 */
	private void initRequestState(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		requestType = bundle.getInt(REQUESTTYPE);
		switch (requestType) {
			case REQUEST_TYPE_FUNNY_USER:
				break;
			case REQUEST_TYPE_RECOMMEND:
				userId = bundle.getLong(UID);
				break;
			case REQUEST_TYPE_SEARCH:
				keyword = bundle.getString(KEYWORD);
				userId = bundle.getLong(UID);
				break;
			case REQUEST_TYPE_BLACK_MANAGER://黑名单管理
			case REQUEST_TYPE_NOTLOOK_OTHER_MANAGER://我不看他的管理
			case REQUEST_TYPE_NOTOTHER_LOOK_MANAGER://不让他看的管理
				black_manager_type = bundle.getInt(BLACKTYPE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		// The host activity must be a BaseActivity; the cast fails otherwise.
		mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
		mFriendsAdapter = new FriendsAdapter(getActivity(), this, requestType,
				userId);

		View rootView = FontUtil.applyFontByInflate(mContext,
				R.layout.qupai_contect_friends_new, null, false);

		mWaitingBar = (FrameLayout) rootView
				.findViewById(R.id.wating_view);
		mWaitingBar.setBackgroundResource(R.drawable.wating_bg);

		xListView = (ListView) rootView.findViewById(R.id.qupai_friends_lv);

		xListView.setVisibility(View.VISIBLE);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
									long id) {
				// getUser is called twice and, for RECOMMEND, builds a fresh SubscriberForm each
				// time. For FUNNY_USER it returns null, so control reaches the else branch, which
				// opens the uid of the wrapped user.
				if (getUser(requestType, position) != null) {
					ProfileActivity.show(getActivity(),
							getUser(requestType, position).getUid());
				}else if (requestType == REQUEST_TYPE_FUNNY_USER) {
					FunnyUserForm user = (FunnyUserForm) fItemList.get(position);
					ProfileActivity.show(getActivity(), user.getUser().getUid());
				}
			}
		});

		mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.test_lv_frame);
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Search and recommend lists can never be pulled down; the other types defer to
				// the default check, which allows a pull only when the list is scrolled to the
				// top.
				if(requestType==REQUEST_TYPE_SEARCH||requestType==REQUEST_TYPE_RECOMMEND){
					return false;
				}
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, xListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Only the block-list and funny-user types reach here, because checkCanDoRefresh
				// blocks the other two; an UP load replaces the rows on success.
				if (requestType == REQUEST_TYPE_BLACK_MANAGER||
					requestType == REQUEST_TYPE_NOTLOOK_OTHER_MANAGER||
					requestType == REQUEST_TYPE_NOTOTHER_LOOK_MANAGER) {
					mBlackListManagerLoader.loadData(DataLoader.LoadType.UP);
				} else if (requestType == REQUEST_TYPE_FUNNY_USER) {
					mFunnyUserFollowLoader.loadData(DataLoader.LoadType.UP);
				}

			}
		});
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.sport_load_more_list_view_container);
		// 设置加载更多默认样式
		loadMoreListViewContainer.useDefaultHeader();
		// 下一页按钮
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// RECOMMEND has no branch, so reaching the end of that list starts no
						// request.
						if (requestType == REQUEST_TYPE_BLACK_MANAGER||
							requestType == REQUEST_TYPE_NOTLOOK_OTHER_MANAGER||
							requestType == REQUEST_TYPE_NOTOTHER_LOOK_MANAGER) {
							mBlackListManagerLoader
									.loadData(DataLoader.LoadType.NEXT);
						} else if (requestType == REQUEST_TYPE_SEARCH) {
							mSearchUserLoader
									.loadData(DataLoader.LoadType.NEXT);
						} else if (requestType == REQUEST_TYPE_FUNNY_USER) {
							mFunnyUserFollowLoader
									.loadData(DataLoader.LoadType.NEXT);
						}
					}
				});
		// The container's own scroll listener detects the end of the list and calls the onLoadMore
		// handler above.
		xListView
				.setOnScrollListener(loadMoreListViewContainer
						.getLoadMoreOnScrollListener());

		// In the shown code this is the only place mHasMore reaches the footer: each
		// refreshComplete call in handleData, handlerNoMoreData and handError ends up here.
		mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				Log.d("SmsLoadMore", "mHasMore:" + mHasMore);
				loadMoreListViewContainer.loadMoreFinish(false,
						mHasMore,-1);
				mFriendsAdapter.notifyDataSetChanged();
			}
		});
		xListView.setDrawingCacheEnabled(false);
		xListView.setAdapter(mFriendsAdapter);
		mParentLayout = (FrameLayout) rootView
				.findViewById(R.id.qupai_friends_fragment_parent);

		// Added hidden; showNoData and showData toggle it against the list and bring the visible
		// one to the front.
		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, R.string.qupai_list_no_data_friends, true);
		mNoDataView.setBackgroundColor(Color.WHITE);
		mNoDataView.setVisibility(View.GONE);

		mParentLayout.addView(mNoDataView);

		// Called last because the loader callbacks use the views, adapter and refresh frame set up
		// above.
		initData();

		return rootView;
	}

	/**
	 * For RECOMMEND, copies uid, avatar and signature from the SimpleUserForm row into a new
	 * SubscriberForm. For search and block-list types it casts the fItemList row directly.
	 * FUNNY_USER and unknown types return null.
	 */
	private SubscriberForm getUser(int requestType, int position) {
		SubscriberForm user = null;
		switch (requestType) {
			case REQUEST_TYPE_FUNNY_USER:
				break;
			case REQUEST_TYPE_RECOMMEND:
				user = new SubscriberForm();
				user.setUid(((SimpleUserForm) sItemList.get(position)).getUid());
				user.setAvatar(((SimpleUserForm) sItemList.get(position))
						.getAvatar());
				user.setSignature(((SimpleUserForm) sItemList.get(position))
						.getSignature());
				break;
			case REQUEST_TYPE_SEARCH:
			case REQUEST_TYPE_BLACK_MANAGER:
			case REQUEST_TYPE_NOTLOOK_OTHER_MANAGER:
			case REQUEST_TYPE_NOTOTHER_LOOK_MANAGER:
				user = (SubscriberForm) fItemList.get(position);
				break;
		}
		return user;
	}

	/**
	 * 请求返回的数据
	 */
	@SuppressWarnings("unchecked")
	private void handleData(Object datalist, int requestType,
							DataLoader.LoadType operation) {
		// RECOMMEND path. NEXT appends, so 20 rows plus a page of 20 makes 40; UP replaces the
		// rows without switching views; RELOAD also brings the list forward before replacing them.
		if (requestType == REQUEST_TYPE_RECOMMEND) {
			List<Object> friendlist = (List<Object>) datalist;
			if (datalist == null || friendlist.size() <= 0) {
				handlerNoMoreData(operation);
				mFriendsAdapter.notifyDataSetChanged();
				return;
			}
			if (operation == DataLoader.LoadType.NEXT) {//加载更多
				sItemList.addAll(friendlist);
			} else if (operation == DataLoader.LoadType.UP) {//刷新
				sItemList.clear();
				sItemList.addAll(friendlist);
			} else if (operation == DataLoader.LoadType.RELOAD) {
				showData();
				sItemList.clear();
				sItemList.addAll(friendlist);
			}
			// This branch can only clear mHasMore, never set it back to true.
			if(mSearchRecommendLoader.isLastPage()){
				mHasMore = false;
			}
			mPtrFrameLayout.refreshComplete();
			mFriendsAdapter.notifyDataSetChanged();
		}else if (requestType == REQUEST_TYPE_SEARCH
				|| requestType == REQUEST_TYPE_BLACK_MANAGER
				|| requestType == REQUEST_TYPE_NOTLOOK_OTHER_MANAGER
				|| requestType == REQUEST_TYPE_NOTOTHER_LOOK_MANAGER
				|| requestType == REQUEST_TYPE_FUNNY_USER) {
			List<Object> friendlist = (List<Object>) datalist;
			// A null or empty page is handled as no more data: see handlerNoMoreData. Casting null
			// is harmless because the null test runs before size().
			if (datalist == null || friendlist.size() <= 0) {
				handlerNoMoreData(operation);
				mFriendsAdapter.notifyDataSetChanged();
				return;
			}
			if (operation == DataLoader.LoadType.NEXT) {
				fItemList.addAll(friendlist);
			} else if (operation == DataLoader.LoadType.UP) {
				showData();
				fItemList.clear();
				fItemList.addAll(friendlist);
			} else if (operation == DataLoader.LoadType.RELOAD) {
				showData();
				if (mSearchUserLoader != null) {
					if(mSearchUserLoader.isLastPage()){
						mHasMore = false;
					}else{
						mHasMore = true;
					}
				}
				fItemList.clear();
				fItemList.addAll(friendlist);
			}
			// Runs after the merge, so the footer state reflects the page that just arrived.
			hasMoeData(operation);
			mPtrFrameLayout.refreshComplete();
			mFriendsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks the loaders in order and can only clear mHasMore. Only the search check also tests
	 * requestType; the block-list and funny-user checks depend on those loaders being non-null
	 * only for their own types.
	 */
	private void hasMoeData(DataLoader.LoadType operation) {
		if (mSearchUserLoader != null
				&& mSearchUserLoader.isLastPage()
				&& requestType == REQUEST_TYPE_SEARCH) {
			mHasMore = false;
		} else if (mBlackListManagerLoader != null
				&& mBlackListManagerLoader.isLastPage()) {
			mHasMore = false;
		} else if (mFunnyUserFollowLoader != null
				&& mFunnyUserFollowLoader.isLastPage()) {
			mHasMore = false;
		}
	}

	/**
	 * 列表没有下一页数据的处理方式
	 */
	private void handlerNoMoreData(DataLoader.LoadType operation) {
		// An empty NEXT page keeps the rows already shown, turns off paging and ends the refresh.
		if (operation == DataLoader.LoadType.NEXT) {
			mHasMore = false;
			mPtrFrameLayout.refreshComplete();
		} else if (operation == DataLoader.LoadType.UP) {
			// An empty UP or RELOAD swaps in the no-data view. RELOAD skips refreshComplete, since
			// it was not started by a pull.
			showNoData();
			mPtrFrameLayout.refreshComplete();
		} else if (operation == DataLoader.LoadType.RELOAD) {
			showNoData();
		}
	}

	/**
	 * 没有数据的情况下展示NoDataView
	 */
	private void showNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.bringToFront();
			xListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 数据不为空展示数据
	 */
	private void showData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
			xListView.bringToFront();
		}
	}

	/**
	 * 取消loading图片
	 */
	public void CancelWaiting() {
		if (mWaitingBar == null)
			return;
		mWaitingBar.setVisibility(View.GONE);
	}

	/**
	 * 首页(搜索好友界面)信息
	 */
	private void initRecommend() {
		// Only the recommend and search paths show the waiting bar, but every loader callback
		// hides it.
		ShowWaiting();
		mSearchRecommendLoader = new SearchRecommendLoader(mTokenClient);
		// The third argument carries request parameters; recommend and funny-user pass null,
		// search passes the keyword and the block list passes its type.
		mSearchRecommendLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int statecode, Object message,
									DataLoader.LoadType operation) {
				CancelWaiting();
				handError(statecode, message, operation);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
								  DataLoader.LoadType operation) {
				CancelWaiting();
				handleData(data, requestType, operation);
			}
		}, null, null);
		mSearchRecommendLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	private void initData() {
		// If the token manager is not ready, loading waits until the activity reports that it is
		// available.
		if (mTokenClient.getTokenManager() == null) {
			((BaseActivity) getActivity())
					.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

						@Override
						public void onTokenManagerAvailable() {
							initHome();
						}
					});
		} else {
			initHome();
		}

	}

	/**
	 * 按请求类型开始加载数据
	 */
	private void initHome() {
		switch (requestType) {
			case REQUEST_TYPE_FUNNY_USER:
				initFunnyUserFlower();
				break;
			case REQUEST_TYPE_RECOMMEND:
				initRecommend();
				break;
			case REQUEST_TYPE_SEARCH:
				initSearchUser();
				break;
			case REQUEST_TYPE_BLACK_MANAGER:
			case REQUEST_TYPE_NOTLOOK_OTHER_MANAGER:
			case REQUEST_TYPE_NOTOTHER_LOOK_MANAGER:
				initBlackManager();
				break;
		}
	}

	/**
	 * 显示加载界面
	 */
	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
			mWaitingBar.bringToFront();
		}
	}

	@Override
	public void notifyChange() {

	}

	@Override
	public Object getItemList() {
		// Returns the list that handleData fills for the current type, or null for an unknown
		// type.
		if (requestType == REQUEST_TYPE_SEARCH
				|| requestType == REQUEST_TYPE_BLACK_MANAGER
				|| requestType == REQUEST_TYPE_NOTLOOK_OTHER_MANAGER
				|| requestType == REQUEST_TYPE_NOTOTHER_LOOK_MANAGER
				|| requestType == REQUEST_TYPE_FUNNY_USER) {
			return fItemList;
		} else if (requestType == REQUEST_TYPE_RECOMMEND) {
			return sItemList;
		}
		return null;
	}

	@Override
	public int deleteItem(int position) {
		return 0;
	}

	@Override
	public void deleteItem(Object item) {

	}

	public void flushNewData() {
		// Requires initRecommend to have run; for other types mSearchRecommendLoader is null.
		mSearchRecommendLoader.loadData(DataLoader.LoadType.UP);
	}

	/**
	 * 有趣用户推荐
	 */
	private void initFunnyUserFlower() {
		mFunnyUserFollowLoader = new FunnyUserFollowLoader(mTokenClient);
		mFunnyUserFollowLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int statecode, Object message,
									DataLoader.LoadType operation) {
				CancelWaiting();
				handError(statecode, message, operation);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
								  DataLoader.LoadType operation) {
				CancelWaiting();
				handleData(data, requestType, operation);
			}
		}, null, null);
		mFunnyUserFollowLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	private void initBlackManager() {
		mBlackListManagerLoader = new BlackListManagerLoader(mTokenClient);
		List<Object> managers = new ArrayList<Object>();
		// The int is boxed to an Integer as the loader's only parameter.
		managers.add(black_manager_type);
		mBlackListManagerLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int statecode, Object message,
					DataLoader.LoadType operation) {
				CancelWaiting();
				handError(statecode, message, operation);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				CancelWaiting();
				handleData(data, requestType, operation);
			}
		}, null, managers);
		mBlackListManagerLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * 搜索用户
	 */
	private void initSearchUser() {
		ShowWaiting();
		mSearchUserLoader = new SearchUserLoader(mTokenClient);
		List<Object> fl = new ArrayList<Object>();
		// The keyword is the loader's only parameter; initSearchUser builds a new loader on every
		// call.
		fl.add(keyword);
		mSearchUserLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int statecode, Object message,
									DataLoader.LoadType operation) {
				CancelWaiting();
				handError(statecode, message, operation);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
								  DataLoader.LoadType operation) {
				CancelWaiting();
				handleData(data, requestType, operation);
			}
		}, null, fl);
		mSearchUserLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	private void handError(int errorCode, Object message,
						   DataLoader.LoadType operation) {
		// A failed first load shows the no-data view. For UP or NEXT, code 0 shows a network-error
		// toast, 40054 stops paging, and any other code only ends the refresh.
		if (DataLoader.LoadType.RELOAD == operation) {
			showNoData();
		} else if (DataLoader.LoadType.UP == operation
				|| DataLoader.LoadType.NEXT == operation) {
			if (errorCode == 0) {
				ToastUtil.showToast(mContext, mContext.getResources()
						.getString(R.string.qupai_net_error));
			} else if (errorCode == 40054) {
				mHasMore = false;
			}
			mPtrFrameLayout.refreshComplete();
		}
	}

	/**
	 * 用新的关键字重新搜索用户
	 */
	public void refreshSearchData(String testSTring) {
		// An empty keyword, or one equal to the current one, is ignored, so repeating a search
		// does not reload.
		if (TextUtils.isEmpty(testSTring) || testSTring.equals(keyword)) {
			return;
		}
		this.keyword = testSTring;
		// Rows are cleared before the new load, but the adapter is only notified when handleData
		// runs.
		fItemList.clear();
		if (mTokenClient.getTokenManager() == null) {
			((BaseActivity) getActivity())
					.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

						@Override
						public void onTokenManagerAvailable() {
							initSearchUser();
						}
					});
		} else {
			initSearchUser();
		}
	}

	/**
	 * 随机取数组中的对象
	 */
	public static ArrayList<Object> getRandomNum(ArrayList<Object> list, int num) {
		// Picks distinct elements at random by removing each pick from the input, so the caller's
		// list shrinks. With 5 items and num 2, nextInt runs on sizes 5 then 4, returns 2 and
		// leaves 3. If num is at least the size, every element is returned in random order and the
		// list is left empty.
		ArrayList<Object> relist = new ArrayList<>();
		Random random = new Random();
		if (list.size() > num) {
			for (int i = 0; i < num; i++) {
				int temp = random.nextInt(list.size());
				relist.add(list.get(temp));
				list.remove(temp);
			}
		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int temp = random.nextInt(list.size());
				relist.add(list.get(temp));
				list.remove(temp);
			}
		}
		return relist;

	}
}
