/*
 * Shows the user's friends in a three-column grid, with search, navigation and hot-topic headers
 * on top, a letter index bar, and a footer that shows either the friend count or a no-friends
 * view. Loading starts from onStart, or when the fragment becomes visible, through initData.
 * initData waits until the token manager exists, then posts a delayed runnable. That runnable
 * creates the friend and follow/fans loaders once and starts every load. Friend results come back
 * through onLoadEnd into handData, which sorts the items, rebuilds the section index and pushes it
 * into mFriendIntermediary. A "fans" property listener on the notice form is added in onCreate and
 * removed in onDestroy.
 */
package com.duanqu.qupai.ui.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FollowFansNumForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.http.loader.FollowFansNumLoader;
import com.duanqu.qupai.dao.local.loader.FetchFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.FriendListRecyclerIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.home.WaitingMeditor;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.ContactsSectionIndexer;
import com.duanqu.qupai.widget.FriendGridItemDecoration;
import com.duanqu.qupai.widget.GestureRecyclerView;
import com.duanqu.qupai.widget.RecordButtonGestureDetectorListener;
import com.duanqu.qupai.widget.SectionView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends Fragment implements LoadListenner {

	/**
	 * Column count for the grid, passed to both the layout manager and the item decoration so
	 * spacing follows the same column count.
	 */
	private static final int FRIEND_SPAN = 3;

	private DataLoader loader;

	private SectionView mSectionView;
	FriendListRecyclerIntermediary mFriendIntermediary;
	private TokenClient tokenClient;
	private WaitingMeditor mNoDataView;
	private FollowFansNumLoader mFollowFansNumLoader;
	private FriendHotTopicView mHotTopicMeditor;
	private FriendListNavigateView mNavigateMeditor;
	private GestureRecyclerView mFriendRecycler;
	private GridLayoutManagerQuirksFixed mFriendLayoutManager;
	private RecyclerViewHeaderFooterAdapter mAdapter;
	private View mSearchView;
	private FriendGridItemDecoration mItemDecoration;
	private View mNoFriendsView;
	private TextView mFriendsNum;
	private View mFriendsNumView;
	/**
	 * True once the list cannot scroll further down; written by onScrolled and by the gesture
	 * listener, and read when scrolling stops to decide whether the action button is hidden or
	 * shown.
	 */
	private boolean mIsEnd;

	/**
	 * Replaced on every successful friend load in handData; mSectionPoi and mSections below are
	 * derived from it.
	 */
	private ContactsSectionIndexer indexer = null;
	private List<Integer> mSectionPoi;
	private String mSections;
	/**
	 * Holds the raw items of the last friend load and is handed out by commentAdapterHelper, so
	 * handData sorts this same list in place.
	 */
	private List<Object> mItemList = new ArrayList<Object>();

	public static FriendsFragment newInstance() {
		return new FriendsFragment();
	}

	public ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag is added to the host activity's whole window, not to this
		// fragment's views.
		getActivity()
				.getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 始终隐藏软键盘
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		NoticeForm noticeForm = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity());
		// The listener is a field so that onDestroy can remove this same instance; a new anonymous
		// listener there would not match.
		noticeForm.addPropertyChangeListener("fans",newFansChangeListener);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from XML are not applied; this is
		// what the lint suppression above covers.
		View rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_frinds_recycler_view, null, false);
		initView(rootView);
		// mNavigateMeditor is only created inside initView, so this call must come after it.
		mNavigateMeditor.onCreateView();
		return rootView;
	}

	private void initView(View v) {
		mFriendRecycler = (GestureRecyclerView) v.findViewById(R.id.friend_recycler);
		mSectionView = (SectionView) v.findViewById(R.id.friendsSectionView);

		mFriendLayoutManager = new GridLayoutManagerQuirksFixed(getActivity(), FRIEND_SPAN,
				LinearLayoutManager.VERTICAL, false);
		mFriendRecycler.setLayoutManager(mFriendLayoutManager);
		int lineSpace = (int) getResources().getDimension(R.dimen.friend_line_space);
		int topPadding = (int) getResources().getDimension(R.dimen.friend_top_padding);
		mItemDecoration = new FriendGridItemDecoration(
				lineSpace, topPadding, FRIEND_SPAN, 5, DensityUtil.dip2px(10.0F));
		mFriendRecycler.addItemDecoration(mItemDecoration);

		mNoDataView = new WaitingMeditor(v.findViewById(R.id.no_data_view));
		mNoDataView.setmErrorRefresh(new WaitingMeditor.ErrorRefresh() {
			@Override
			public void onErrorRefresh() {
				onError();
			}
		});
		mSearchView = FontUtil.applyFontByInflate(getActivity(), R.layout.search_found_friend_view, null);
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("explore_search");
				showDialogFragment();
			}
		});
		mNavigateMeditor = new FriendListNavigateView(getActivity());
		mHotTopicMeditor = new FriendHotTopicView((ViewGroup) v.getParent(), getActivity());
		// mSectionPoi and mSections are still null on first creation; handData supplies the real
		// values later through setters.
		mFriendIntermediary = new FriendListRecyclerIntermediary(getActivity(), null, mSectionPoi,
				mSections, true, null, null);
		mAdapter = new RecyclerViewHeaderFooterAdapter(mFriendLayoutManager, mFriendIntermediary);
		// Headers appear in the order they are added: search, then navigation, then hot topics,
		// all above the friend items.
		mAdapter.addHeader(mSearchView);
		mAdapter.addHeader(mNavigateMeditor.getView());
		mAdapter.addHeader(mHotTopicMeditor.getView());
		mFriendRecycler.setAdapter(mAdapter);

		// 默认隐藏快速获取字母栏
		mSectionView.setVisibility(View.GONE);
		// Binding ties the letter bar to the recycler, so picking a letter moves the list and
		// scrolling updates the bar.
		FriendSectionRecyclerViewWrapper wrapper = new FriendSectionRecyclerViewWrapper(mFriendIntermediary, mFriendRecycler, mSectionView);
		wrapper.bind();

		mFriendRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// When scrolling stops, the action
				// button is hidden at the bottom of the list and shown elsewhere. While dragging
				// or settling, it fades.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					((BaseActivity) getActivity()).resumeActionButton();
					// resumeActionButton restores the button from its faded state, then mIsEnd
					// picks hidden at the bottom and shown elsewhere.
					if (mIsEnd) {
						((BaseActivity) getActivity()).hideActionButton();
					} else {
						((BaseActivity) getActivity()).showActionButton();
					}
				} else {
					((BaseActivity) getActivity()).fadeActionButton();
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// canScrollVertically(1) is false when no more content lies below, which marks the
				// end of the list.
				mIsEnd = !mFriendRecycler.canScrollVertically(1);
			}
		});

		// 首页底部按钮滑动逻辑监听
		RecordButtonGestureDetectorListener mGestureDetectorListener = new RecordButtonGestureDetectorListener(
				mFriendRecycler, new RecordButtonGestureDetectorListener
				.HideShowListener() {
			@Override
			public void displayRecordButton(boolean show) {
				// Keeps mIsEnd in step with the last gesture decision, so the idle-scroll handler
				// does not override it.
				mIsEnd = !show;
				if (show) {
					((BaseActivity) getActivity()).showActionButton();
				} else {
					((BaseActivity) getActivity()).hideActionButton();
				}
			}
		}, 20);
		GestureDetector mGestureDetector = new GestureDetector(getActivity(),
				mGestureDetectorListener);
		mFriendRecycler.addGestureDetector(mGestureDetector);

		mNoFriendsView = FontUtil.applyFontByInflate(getActivity(), R.layout.no_friends_view, mFriendRecycler, false);
		mFriendsNumView = FontUtil.applyFontByInflate(getActivity(),
				R.layout.friend_number_view, mFriendRecycler, false);
		mFriendsNum = (TextView) mFriendsNumView.findViewById(R.id.num_tv);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// getActivity can be null when the hint arrives before the fragment is attached; in that
		// case the load waits for onStart.
		if (isVisibleToUser) {
			if (getActivity() != null) {
				((BaseActivity) getActivity()).showActionButton();
				initData();
			}
		} else {
			// On becoming invisible, all four loaders are cancelled and the letter bar is reset,
			// so no result arrives for a hidden page.
			cancelLoad();
			if (mSectionView != null) {
				mSectionView.reset();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		if (mSectionView != null) {
			mSectionView.reset();
		}
		super.onPause();
	}

	private void cancelLoad() {

		// The cast holds because loader is only ever created as a FetchFriends in
		// initFetchFriends.
		if (loader != null) {
			((FetchFriends) loader).cancel();
		}
		if (mFollowFansNumLoader != null) {
			mFollowFansNumLoader.cancel();
		}
		if (mNavigateMeditor != null) {
			mNavigateMeditor.cancelLoad();
		}
		if (mHotTopicMeditor != null) {
			mHotTopicMeditor.cancelLoader();
		}

	}

	/**
	 * 刷新界面数据
	 */
	@Override
	public void onStart() {
		initData();
		super.onStart();
	}

	/**
	 * 停止加载
	 */
	@Override
	public void onStop() {
		if (loader != null) {
			((FetchFriends) loader).cancel();
			// Clearing the field makes the next load build a new FetchFriends; cancelLoad only
			// cancels and keeps the instance for reuse.
			loader = null;
		}
		if (mHandler != null && mLoadCallbacks != null) {
			// Removes a pending delayed load so it cannot start after the fragment has stopped.
			mHandler.removeCallbacks(mLoadCallbacks);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		NoticeForm noticeForm = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity());
		noticeForm.removePropertyChangeListener("fans", newFansChangeListener);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		mNavigateMeditor.onDestroyView();
		super.onDestroyView();
	}

	public void setSelectSigleTop() {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one; the 100 ms delay lets pending layout finish before jumping to the top.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFriendRecycler.scrollToPosition(0);
			}
		}, 100);
	}

	private void initData() {
		tokenClient = ((QupaiActivity) getActivity()).getTokenClient();
		// Without a token manager, loading is deferred through a callback that runs
		// initFetchFriends once the manager becomes available.
		if (tokenClient.getTokenManager() == null) {
			((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {
					initFetchFriends();
				}
			});
		} else {
			initFetchFriends();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private Runnable mLoadCallbacks = null;
	private Handler mHandler = new Handler();
	/**
	 * The runnable runs 200 ms after posting. It loads nothing unless a user form exists. Loaders
	 * are created only when null and reused afterwards. Each run then starts the navigation,
	 * hot-topic, friend-query and follow/fans loads.
	 */
	private void initFetchFriends() {
		mLoadCallbacks = new Runnable() {
			@Override
			public void run() {
				if (tokenClient.getTokenManager().getUserForm() != null) {
					mNavigateMeditor.setTokenClient(tokenClient);
					mHotTopicMeditor.setTokenClient(tokenClient);
					if (loader == null) {
						loader = new FetchFriends(getActivity(),
								tokenClient,
								tokenClient.getUid());
						loader.init(FriendsFragment.this, null, null);
					}
					if (mFollowFansNumLoader == null) {
						mFollowFansNumLoader = new FollowFansNumLoader(tokenClient);
						mFollowFansNumLoader.init(new LoadListenner() {
							@Override
							public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
								// Only a FollowFansNumForm result updates the counts; any other
								// result, and any error, leaves them unchanged.
								if (data != null && data instanceof FollowFansNumForm) {
									FollowFansNumForm followFansNumForm = (FollowFansNumForm) data;
									if (mFriendIntermediary != null) {
										mFriendIntermediary.setFansNumber(followFansNumForm.getFansNum());
										mFriendIntermediary.setFollowNumber(followFansNumForm.getFollowsNum());
										mAdapter.notifyDataSetChanged();
									}
								}
							}

							@Override
							public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
							}
						}, null, null);
					}
					mNavigateMeditor.onLoad();
					mHotTopicMeditor.onLoad();
					loader.loadData(LoadType.QUERY);
					mFollowFansNumLoader.loadData();
				}
			}
		};
		mHandler.postDelayed(mLoadCallbacks, 200);
	}

	protected void onError() {
		// Called by the retry action of the no-data view; it uses RELOAD, which is the only load
		// type whose failure handleError shows in that view.
		loader.loadData(LoadType.RELOAD);
	}

	@Override
	public void onLoadEnd(final Object data, final int stateCode,
			LoadType operation) {
		handData(data, operation);
	}

	@Override
	public void onLoadError(final int errorCode, final Object message,
			LoadType operation) {
		handleError(errorCode, message, operation);
	}

	/**
	 * Both footers are removed first so that exactly one is added back. For example, 0 items adds
	 * mNoFriendsView, while 12 items formats 12 into friend_num and adds mFriendsNumView.
	 */
	private void handData(Object data, LoadType operation) {
		mAdapter.removeFooter(mFriendsNumView);
		mAdapter.removeFooter(mNoFriendsView);
		mItemList.clear();
		ArrayList<Object> friendList = (ArrayList<Object>) data;
		mItemList.addAll(friendList);

		// This is the same list object as mItemList, returned through commentAdapterHelper, so the
		// sort below reorders mItemList itself.
		List<ContactItemInterface> _items = (List<ContactItemInterface>) commentAdapterHelper.getItemList();

		Collections.sort(_items, new ContactItemComparator());
		// The indexer is built from the sorted list, so section positions match the order the
		// intermediary displays.
		setIndexer(new ContactsSectionIndexer(_items));
		mSections = arrayToString(indexer);
		mSectionPoi = indexer.getSectionsPosition();
		Map<String, List<ContactItemInterface>> friendsMap = indexer.getFriendSectionMap();
		mSectionView.setSections(indexer.getSectionList());

		mFriendIntermediary.setContacts(_items);
		mFriendIntermediary.setSectionsArray((String[]) indexer.getSections());
		mFriendIntermediary.setSectionMap(friendsMap);
		mFriendIntermediary.setSections(mSections);
		mFriendIntermediary.setSectionPoi(mSectionPoi);
		if (_items == null || _items.size() < 1) {
			mAdapter.addFooter(mNoFriendsView);
		} else {
			mFriendsNum.setText(String.format(getString(R.string.friend_num), _items.size()));
			mAdapter.addFooter(mFriendsNumView);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins the section labels into one string; for example, sections {"A","B","#"} give "AB#". A
	 * null indexer or a null section array gives null.
	 */
	private String arrayToString(ContactsSectionIndexer index) {
		if (index == null || index.getSections() == null)
			return null;
		String str = "";
		for (int i = 0; i < index.getSections().length; i++) {
			str = str + index.getSections()[i];
		}
		return str;
	}

	private void handleError(final int errorCode, final Object message, LoadType operation) {

		if (operation == LoadType.RELOAD) {
			// Error code 40012 selects the network_error text; any other code on RELOAD shows
			// not_follow.
			mNoDataView.showError(
					errorCode == 40012 ? R.string.network_error : R.string.not_follow);
		} else if (operation == LoadType.UP || operation == LoadType.NEXT) {
			if (errorCode == 40054) {}
		}
	}

	/**
	 * Exposes mItemList to handData; both deleteItem methods do nothing, and the int version
	 * always returns 0.
	 */
	private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {
		@Override
		public int deleteItem(int position) {
			return 0;
		}

		@Override
		public void deleteItem(Object item) {}

		@Override
		public Object getItemList() {
			return mItemList;
		}

		@Override
		public void notifyChange() {

		}
	};

	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(final ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}

	private void showDialogFragment() {

		Intent in = new Intent(getActivity(),
				FindSearchActivity.class);
		startActivity(in);

	}

	PropertyChangeListener newFansChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// The new value is unboxed as an Integer; any positive count turns the new-fans mark
			// on, and zero or less turns it off.
			int newFansNum = (Integer) event.getNewValue();
			if (newFansNum > 0) {
				mFriendIntermediary.setHasNewFans(true);
			} else {
				mFriendIntermediary.setHasNewFans(false);
			}
			// The Handler binds to the thread delivering the event, so the adapter refresh is
			// posted to that thread's Looper.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	public void hasNewNearUser (Object data) {
		if (mNavigateMeditor != null) {
			// Passes 1 and the data straight to the navigation view's indicator update.
			mNavigateMeditor.updateNewInfoIndicator(1, data);
		}
	}

	public void loadFunnyPeople () {
		// Does nothing if the view has not been created yet.
		if (mNavigateMeditor != null) {
			mNavigateMeditor.loadNewFunnyPeople();
		}
	}

}
