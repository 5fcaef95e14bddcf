/*
 * Shows a checkable list of friends and keeps the checked friends in userlist. onCreateView builds
 * the list, the adapter and a hidden no-data view, then calls initHome. For the default
 * requestType 0, initHome creates a RegisterLoader, shows the waiting bar and starts a reload. The
 * loader reports back through onLoadEnd or onLoadError, and both hide the waiting bar. Loaded
 * friends go into fItemList, which getItemList returns. On the initial load every friend is also
 * preselected, both in the adapter (by uid string) and in userlist; row taps then toggle both
 * together.
 */
package com.duanqu.qupai.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.CheckFriendsAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.RegisterLoader;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class BaseCheckListFragment extends BaseFragment implements
		ScrollOverListView.OnPullDownListener, DataLoader.LoadListenner, CommonAdapterHelper {

	private String TAG = "BaseListFragment";

	public Context mContext;;

	private FrameLayout mParentLayout = null;
	public DataLoader mLoader;

	private View mNoDataView = null;

	private FrameLayout mWaitingBar;

	// ============================
	public final static int REQUST_TYPE_RECOMMEND = 0;

	/**
	 * Only value 0 is handled: it alone creates the loader, fills the list and lets getItemList
	 * return data.
	 */
	public int requestType = REQUST_TYPE_RECOMMEND;

	/**
	 * Holds the checked friends. It is filled on the initial load and changed by row taps, and
	 * removal matches entries by uid.
	 */
	public ArrayList<FriendForm> userlist;

	private CheckFriendsAdapter mCheckFriendsAdapter;

	private ListView xListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		userlist = new ArrayList<FriendForm>();

		mCheckFriendsAdapter = new CheckFriendsAdapter(getActivity(),
				this, requestType);

		View rootView = inflater.inflate(R.layout.fragment_first_recommend,
				null);

		mWaitingBar = (FrameLayout) rootView
				.findViewById(R.id.waitingBar);

		xListView = (ListView) rootView.findViewById(R.id.first_friend_list);
		xListView.setVisibility(View.VISIBLE);
		xListView.setAdapter(mCheckFriendsAdapter);

		xListView.setDivider(null);
		xListView.setDividerHeight(0);

		// This call replaces the null divider set just above, so the list shows the home_line_2
		// drawable between rows.
		xListView.setDivider(getResources().getDrawable(R.drawable.home_line_2));

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Object listdata = adapterView.getItemAtPosition(position);
				CheckBox cb_isInvite = (CheckBox) view.findViewById(R.id.cb_isInvite);
				FriendForm ff = (FriendForm) listdata;
				// The tapped row's checkbox decides the toggle. The adapter tracks selection by
				// uid string, so a recycled row can show the right state again.
				if (cb_isInvite.isChecked()) {
					cb_isInvite.setChecked(false);
				
					mCheckFriendsAdapter.unSelect(String.valueOf(ff.getUser().getUid()));
					
			
					// Finds the entry by uid rather than by object, and removes only the first
					// match.
					int j = isContainToRemove(userlist, ff);
					if (j >= 0) {
						userlist.remove(j);
					}
				} else {
					cb_isInvite.setChecked(true);;
					mCheckFriendsAdapter.select(String.valueOf(ff.getUser().getUid()));
					userlist.add(ff);
				}

			}
		});

		mParentLayout = (FrameLayout) rootView
				.findViewById(R.id.friends_parentLayout);
		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
				R.string.no_data);

		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);

		initHome();

		return rootView;

	}

	/**
	 * Returns the index of the first element whose user uid equals f's, or -1 when there is none
	 * or the list is empty; e.g. uids [5, 9, 5] with f uid 5 gives 0.
	 */
	private int isContainToRemove(List<FriendForm> list, Object f) {
		int i = -1;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).getUser().getUid() == ((FriendForm) f).getUser()
					.getUid()) {
				return i;
			}
		}
		return -1;
	}

	// op: 1 = load more, 2 = refresh, 0 = initial load
	private void handleData(Object data, int type, Object pageInfo, int op) {
		// Data is applied only for request type 0. Load more appends, refresh replaces, and the
		// initial load replaces and also preselects every friend, e.g. 3 loaded friends give 3
		// rows, 3 userlist entries and 3 selected uids.
		if (requestType == 0) {

			ArrayList<FriendForm> friendlist = (ArrayList<FriendForm>) data;
			if (null != friendlist && friendlist.size() > 0) {
				if (op == 1) {
					fItemList.addAll(friendlist);
				} else if (op == 2) {
					fItemList.clear();
					fItemList.addAll(friendlist);
				} else if (op == 0) {
					fItemList.clear();
					fItemList.addAll(friendlist);
					userlist.addAll(fItemList);
					for (FriendForm ff : friendlist) {
						mCheckFriendsAdapter.select(String.valueOf(ff.getUser().getUid()));
					}
				}
			} else {
				// A null or empty result goes here, and only the initial load reacts to it.
				handlerNoMoreData(op);

			}
		}
		// Runs on every load end, including empty results.
		mCheckFriendsAdapter.notifyDataSetChanged();
	}

	private void handlerNoMoreData(int op) {
		if (op == 1) {

		} else if (op == 2) {

		} else if (op == 0) {
			showNoData();

		}
	}

	/**
	 * Does nothing unless both the parent layout and the no-data view exist. It hides the list so
	 * the no-data view is shown alone.
	 */
	private void showNoData() {
		if (mParentLayout != null) {
			if (mNoDataView != null) {
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.bringToFront();
				xListView.setVisibility(View.GONE);

			}
		}
	}

	public void CancelWaiting() {
		if (null != mWaitingBar) {
			mWaitingBar.setVisibility(View.GONE);
		}
	}

	// ============================

	@Override
	public void deleteItem(Object obj) {
		
	}

	/**
	 * mLoader is set only by initFollows, so this and onRefresh need the type 0 setup to have run
	 * first.
	 */
	public void flushNewData() {
		mLoader.getUp();
	}

	@Override
	public int deleteItem(int pos) {
		return 0;
	}

	@Override
	public void notifyChange() {

	}

	@Override
	public Object getItemList() {
		if (requestType == 0) {// 关注
			return fItemList;
		} else {

			return null;
		}

	}

	public ListView getListView() {
		return xListView;
	}

	// ===================================================

	@Override
	public void onLoadStart(int op) {

	}

	@Override
	public void onLoadEnd(Object data, Object pageInfo, int op) {
		// Hides the waiting bar before handling the data; onLoadError hides it too, so it never
		// stays up after a load ends.
		CancelWaiting();
		handleData(data, requestType, pageInfo, op);
	}

	@Override
	public void onLoadError(Object err, int code, int op) {
		CancelWaiting();
	}

	@Override
	public void onMore() {

		// With the default type 0 this branch is skipped, so load more requests no next page.
		if (requestType != 0) {
			mLoader.getNext();
		}

	}

	@Override
	public void onRefresh() {
		mLoader.getUp();
		
	}

	// ============================
	ArrayList<FriendForm> fItemList = new ArrayList<FriendForm>();// 关注

	private String uid = ""; // 用户uid

	private void initFollows() {

		// The loader gets this fragment as its listener in init; reload then starts the first
		// fetch, whose result comes back through onLoadEnd.
		mLoader = new RegisterLoader(QupaiApplication
				.getTokenManager(getActivity()));

		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	private void initHome() {

		switch (requestType) {

		case 0: {// 关注
			initFollows();
		}
			break;
		default:
			break;

		}

	}

	private void ShowWaiting() {
		if (null != mWaitingBar) {
			mWaitingBar.setVisibility(View.VISIBLE);
			// Raised so the bar draws above the list while loading.
			mWaitingBar.bringToFront();
		}
	}

}
