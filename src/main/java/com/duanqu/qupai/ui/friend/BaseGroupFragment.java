/*
 * Shows a sectioned list of the user's friends on the external platform named by the request-type
 * argument, loaded page by page, and lets the user tick friends to invite. onCreateView reads the
 * type, builds the search header and adapter, then initData waits for the token manager if needed,
 * checks the bind list, and either starts OpenFriendsLoader or shows a no-data or bind prompt.
 * Each loaded page is merged into sItemList, which the adapter reads through getItemList. After
 * each merge, tick state from the host InviteSingleActivity's select and unselect lists is
 * reapplied. Bind callbacks show and dismiss a progress dialog and then restart loading.
 */
package com.duanqu.qupai.ui.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.OpenFriendsLoader;
import com.duanqu.qupai.dao.local.loader.FetchOpenFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.GroupFriendsAdapter;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity.OnTokenManagerAvailable;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.widget.ChannelListViewListener;
import com.duanqu.qupai.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseGroupFragment extends BaseFragment implements CommonAdapterHelper, BaseBind {


	/**
	 * Platform code read from the arguments under REQUESTTYPE; it picks the search label, the bind
	 * check, the loader's first argument and which bind entry a prompt button starts.
	 */
	public int  requestType=0;
	public static final String REQUESTTYPE = "requesttype";
	private GroupFriendsAdapter mGroupFriendsAdapter;
	private PinnedHeaderListView mPinnedHeaderListView;

	public Context mContext;
	private FrameLayout mParentLayout = null;
	private View mNoDataView = null;
	private FrameLayout mWaitingBar;

	private SinaBindEntry sinaBind;
	private TencentBindEntry tencentBind;

	private List<BindForm> mBindList;
	private TokenClient tokenClient;
	/**
	 * Set by initContact and reset to null once paging stops or fails; onLoadEnd only requests the
	 * next page while it is non-null.
	 */
	public OpenFriendsLoader mOpenFriendsLoader;

	/**
	 * Merged result of every page loaded so far; the adapter gets this same object through
	 * getItemList, so edits here show up after notifyDataSetChanged.
	 */
	OpenFriendListFrom sItemList = new OpenFriendListFrom();

	private static final int AT_FRIEND_SINA_SINGLE = 6001;
	private static final int AT_FRIEND_TX_SINGLE = 6002;
	private static final int AT_FRIEND_CONTACT = 6003;

	/**
	 * Values compared with requestType; 2 is absent here, but isBind treats a bind entry of open
	 * type 2 as matching REQUEST_TYPE_TXWEIBO.
	 */
	public static final int REQUEST_TYPE_DEFAULT = 0;
	public static final int REQUEST_TYPE_SINA = 1;
	public static final int REQUEST_TYPE_TXWEIBO = 6;
	public static final int REQUEST_TYPE_CONTACT = 3;
	public static final int REQUEST_TYPE_WEIXIN = 4;

	public static final int INVITE_MATH = 0;
	public static final int INVITE_NOMATH = 1;

	public static final String BKEY_SEARCH_HINT = "search_hint";

	public static final int GET_CONTACT_SUCCESS = 0;

	public static final int UPLOAD_CONTACT_SUCCESS = 1;

	private TextView mTvSearch;

	private View searchView;

	public FetchOpenFriends mFetchOpenFriends;

	/** 弹出层 */
	private ProgressDialog mBindDialog;
	public InviteFriendSearchFragment searchfragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns on the up arrow and custom view in the host activity's action bar.
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init  soft mode
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Kept for later use in the bind click handler and in the load-error path, which checks
		// whether the host is an InviteSingleActivity.
		mContext = getActivity();

		// The host is cast to BaseActivity, so this fragment only works inside one.
		tokenClient = ((BaseActivity) getActivity()).getTokenClient();

		getBundleData();

		// init  data
		sItemList.setMatch(new ArrayList<SystemRmdUserForm>());
		// Both lists start empty so that handleData can call addAll on them from the first page
		// onward.
		sItemList.setNoMatch(new ArrayList<OpenFriend>());

		searchView = FontUtil.applyFontByInflate(mContext,
				R.layout.view_friend_search, null, false);

		mTvSearch = (TextView) searchView.findViewById(R.id.search_text);

		// Only types 1 and 6 get a platform label; other types keep the layout's own search text.
		if (this.requestType == 1) {
			mTvSearch.setText(getString(R.string.sina));
		} else if(this.requestType == 6){
			mTvSearch.setText(getString(R.string.qq));
		}

		mGroupFriendsAdapter = new GroupFriendsAdapter(getActivity(), this,this.requestType,false);

		View rootView = FontUtil.applyFontByInflate(mContext,
				R.layout.fragment_inviteall_list, null, false);

		mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waitingbar);

		mPinnedHeaderListView = (PinnedHeaderListView) rootView
				.findViewById(R.id.messageListView);

		// The header is added before setAdapter, which older ListView versions require; the list
		// then wraps the adapter in a HeaderViewListAdapter, which onSelectOnlick unwraps.
		mPinnedHeaderListView.addHeaderView(searchView);
		mPinnedHeaderListView.setAdapter(mGroupFriendsAdapter);
		mPinnedHeaderListView.setVisibility(View.VISIBLE);

		mPinnedHeaderListView.setDrawingCacheEnabled(false);// 把代码写到setAdapter之后

		mPinnedHeaderListView.setOnScrollListener(new ChannelListViewListener());

		// Tapping the search header opens InviteFriendSearchFragment with an empty query and this
		// request type; when it closes, ticks made there are copied back through setSelectList and
		// the list is redrawn.
		searchView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				searchfragment = new InviteFriendSearchFragment();
				searchfragment.setmOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						setSelectList();
						mGroupFriendsAdapter.notifyDataSetChanged();
					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("SEARCH_CONTENT", "");
				bundle.putInt("REQUEST_TYPE", requestType);
				searchfragment.setArguments(bundle);

				searchfragment.show(getFragmentManager(), "dialog");
			}
		});

		mPinnedHeaderListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// ListView passes -1 when no row matches the click; such clicks are
						// ignored.
						if (position != -1) {

							try {

				                    Object sbf = parent.getItemAtPosition(position);
									ArrayList<OpenFriend> userList = ((InviteSingleActivity) getActivity()).getUserSelectList();

			                        CheckBox cb_isInvite = (CheckBox) view.findViewById(R.id.check_item_isInvite);

			                    	// Friend rows toggle their invite tick; any other item is
			                    	// treated as an entry of the match list and opens that user's
			                    	// profile.
			                    	if(sbf instanceof OpenFriend){
			                    		
			                    		onSelectOnlick(parent, position,cb_isInvite, userList);
			                    		
			                    	}else{

									Log.d("onItemClick", "position" + position);

			                        // The row position is shifted by three before indexing the
			                        // match list, so row 3 reads match entry 0 and row 5 reads
			                        // entry 2; an out-of-range index is caught below.
			                        position = position - 3 ;

									SubscriberForm sub = new SubscriberForm();

			                    	sub.setUid(sItemList.getMatch().get(position).getUid());
									sub.setAvatar(sItemList.getMatch().get(position).getAvatar());
									sub.setNickName(sItemList.getMatch().get(position).getNickName());
									sub.setSignature(sItemList.getMatch().get(position).getSignature());
									sub.setRelation(sItemList.getMatch().get(position).getRelation());
									sub.setRemark(sItemList.getMatch().get(position).getRemark());
									sub.setSex(sItemList.getMatch().get(position).getSex());
									ProfileActivity.show(getActivity(), sub.getUid());

			                    	}
								}catch (Exception e){

									e.printStackTrace();

								}
							}
						}
				});


		mParentLayout = (FrameLayout) rootView
				.findViewById(R.id.friend_parent_framelayout);
		// Placeholder view added hidden; the showNoData helpers later replace the field with newly
		// built views.
		mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, "暂无数据",
				"立即绑定");
		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);

		// Loading may finish later, after the token manager becomes available, so the view is
		// returned before any data arrives.
		initData(getActivity());

		return rootView;
	}

	// 设置当前邀请列表
	private void setSelectList() {

		ArrayList<OpenFriend> selectList = ((InviteSingleActivity) getActivity()).getUserSelectList();

		ArrayList<OpenFriend> unSelectList = ((InviteSingleActivity) getActivity()).getUserUnSelectList();

		for (int i = 0; i < selectList.size(); i++) {
			OpenFriend sbf = selectList.get(i);
			mGroupFriendsAdapter.select(String.valueOf(sbf.getOpenUserId()));
			checkCurrent(String.valueOf(sbf.getOpenUserId()), true);
		}

		for (int i = 0; i < unSelectList.size(); i++) {
			OpenFriend sbf = unSelectList.get(i);
			mGroupFriendsAdapter.unSelect(String.valueOf(sbf.getOpenUserId()));
			checkCurrent(String.valueOf(sbf.getOpenUserId()), false);

		}
		unSelectList.clear();
	}

	/**
	 * Toggles one friend row. The list's adapter is unwrapped from HeaderViewListAdapter when
	 * headers are present. The clicked position is shifted by two to index the sectioned adapter,
	 * so row 4 reads adapter item 2. Unticking removes every entry in userList that is equal to
	 * the friend or has the same open user id. Ticking adds the friend once. In both cases the
	 * adapter's selection and the visible checkboxes with that id are updated.
	 */
	private void onSelectOnlick(AdapterView<?> adapterView, int position,
			CheckBox cb_isInvite, ArrayList<OpenFriend> userList) {

		SectionedBaseAdapter adapter;

		if (adapterView.getAdapter().getClass()
				.equals(HeaderViewListAdapter.class)) {

			HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) adapterView
					.getAdapter();

			adapter = (SectionedBaseAdapter) wrapperAdapter.getWrappedAdapter();

		} else {

			adapter = (SectionedBaseAdapter) adapterView.getAdapter();

		}

		position = position - 2;

		try {

			OpenFriend ff = (OpenFriend) adapter.getItem(position);

			if (cb_isInvite.isChecked()) {

				cb_isInvite.setChecked(false);
				if (ff != null) {
					mGroupFriendsAdapter.unSelect(String.valueOf(ff.getOpenUserId()));
					for (int i = 0; i < userList.size(); i++) {
						// 获取当前异步查询集合数据
						OpenFriend sf = userList.get(i);
						// 判断所在地址是否相同
						if (sf.equals(ff)
								|| sf.getOpenUserId().equals(ff.getOpenUserId())) {
							userList.remove(sf);
							// Steps the index back after a removal, so the element that moved into
							// slot i is checked too.
							i--;
						}
					}
					checkCurrent(String.valueOf(ff.getOpenUserId()), false);
				}

			} else {
				cb_isInvite.setChecked(true);
				mGroupFriendsAdapter.select(String.valueOf(ff.getOpenUserId()));
				userList.add(ff);
				checkCurrent(String.valueOf(ff.getOpenUserId()), true);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Reads the bind list from the token manager, then decides what to show. If the manager is not
	 * ready, the work is deferred to a callback registered on the host activity. Otherwise it runs
	 * at once. bindSuccess calls this again to reload after binding.
	 */
	private void initData(final Context context) {

		if (tokenClient.getTokenManager() == null) {

			((BaseActivity) getActivity())
					.registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {

						@Override
						public void onTokenManagerAvailable() {

							mBindList = tokenClient.getTokenManager()
									.getBindList();

							initHome();

						}
					});

		} else {

			mBindList = tokenClient.getTokenManager().getBindList();

			initHome();

		}
	}

	private void getBundleData() {
		this.requestType = getArguments().getInt(REQUESTTYPE);
	}
	/**
	 * Type 4 always gets the invite prompt and never loads. Other types load friends only when a
	 * matching bind entry exists, and show the bind prompt otherwise.
	 */
	private void initHome() {

		if (this.requestType == BaseGroupFragment.REQUEST_TYPE_WEIXIN) {

			showNoData();

		} else {

			if (isBind(this.requestType, mBindList)) {

				initContact();

			} else {

				showNoData();

			}
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Stops any paging in progress while the fragment is paused; nothing restarts it here on
		// resume.
		if(mOpenFriendsLoader != null){
			mOpenFriendsLoader.cancel();
		}
	}
	
	/**
	 * Starts paging with arguments (requestType, "1"). A RELOAD request is followed by a NEXT
	 * request after each non-empty page, until the loader returns null or is cleared. Status 40054
	 * takes a separate path: the collected sItemList is handed to FetchOpenFriends.insert, and the
	 * host's sendRequestIDs is cleared. Any other error ends paging and shows the no-data state.
	 */
	private void initContact() {
		ShowWaiting();

		List<Object> args = new ArrayList<Object>();
		args.add(this.requestType);
		args.add("1");
		
		mOpenFriendsLoader = new OpenFriendsLoader(this.tokenClient);
		mOpenFriendsLoader.init(new LoadListenner() {

			@Override
			public void onLoadError(int statusCode, Object error,
					LoadType operation) {
				if(statusCode == 40054){
					CancelWaiting();
					mOpenFriendsLoader = null;
					
					mFetchOpenFriends = new FetchOpenFriends(getActivity(), tokenClient, tokenClient.getUid(), BaseGroupFragment.this.requestType);
					
					mFetchOpenFriends.insert(sItemList);
					
	                if(mContext instanceof InviteSingleActivity){
	                	
						((InviteSingleActivity) mContext).sendRequestIDs.clear();
						
	                }
					
					
				}else{
					mOpenFriendsLoader = null;
					CancelWaiting();
					handlerNoMoreData(LoadType.RELOAD);
				}

				
			}

			@Override
			public void onLoadEnd(Object obj, int statusCode, LoadType operation) {

				CancelWaiting();
				if (obj == null) {
					mOpenFriendsLoader = null;
					handlerNoMoreData(operation);
				} else {
					OpenFriendListFrom openList = (OpenFriendListFrom) obj;
					mPinnedHeaderListView.setVisibility(View.VISIBLE);
					handleData(openList, BaseGroupFragment.this.requestType, null,
							operation);
					// Reapplies ticks after each page so rows that just arrived reflect earlier
					// selections.
					setSelectList();
					Log.d("BaseGroup", "onLoadEnd"+openList);
					if (mOpenFriendsLoader != null) {
						mOpenFriendsLoader.loadData(LoadType.NEXT);
					}
				}
			}
		}, null, args);
		mOpenFriendsLoader.loadData(LoadType.RELOAD);
	}

	/**
	 * Only rows currently attached to the ListView are touched. A checkbox's tag is turned into a
	 * string and compared with the id, so a null tag becomes "null" and never matches a numeric
	 * id. Off-screen rows rely on the adapter's own selection state when they are bound.
	 */
	private void checkCurrent(String id, boolean check) {

		int count = mPinnedHeaderListView.getChildCount(); // 所有见到的ListView元素

		for (int i = 0; i < count; i++) {
			View vv = mPinnedHeaderListView.getChildAt(i).findViewById(
					R.id.check_item_isInvite);
			if (vv != null) {
				String uuid = String.valueOf(vv.getTag());
				if (uuid != null && uuid.equals(id)) {
					((CheckBox) vv).setChecked(check);
				}
			}
		}

	}

	/**
	 * Hides the list behind the waiting bar; CancelWaiting shows the list again even when the bar
	 * is missing.
	 */
	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
			mWaitingBar.bringToFront();
			mPinnedHeaderListView.setVisibility(View.GONE);
		}
	}

	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}
		mPinnedHeaderListView.setVisibility(View.VISIBLE);
	}

	@Override
	public int deleteItem(int position) {

		return 0;
	}

	@Override
	public void deleteItem(Object item) {

	}

	/**
	 * Supplies the shared sItemList to the adapter, which holds this fragment as its helper.
	 */
	@Override
	public Object getItemList() {

		Log.e("getItemList", sItemList.toString());

		return sItemList;
	}

	@Override
	public void notifyChange() {
		
	}

	/**
	 * Merges one page into sItemList. A page with both lists null hides the invite counter and
	 * goes to the no-more-data handling. RELOAD appends both lists. UP replaces both. NEXT appends
	 * the match list only while isMatch is still true, and appends non-empty no-match lists. For
	 * example, RELOAD with 2 matches, then NEXT with 2 matches and 10 others, then NEXT with 0
	 * others gives 4 matches and 10 others, and the last page triggers the no-more-data handling.
	 */
	private void handleData(Object datalist, int type, Object page,
			LoadType operation) {

		OpenFriendListFrom object = (OpenFriendListFrom) datalist;
		if (object.getMatch() == null && object.getNoMatch() == null) {
			((InviteSingleActivity) getActivity()).showInviteTop(View.GONE); // 自己控制邀请人数显示
			getActivity().getWindow().invalidatePanelMenu(
					Window.FEATURE_OPTIONS_PANEL);
			handlerNoMoreData(operation);
		} else {
			((InviteSingleActivity) getActivity()).showInviteTop(View.VISIBLE); // 自己控制邀请人数显示
			getActivity().getWindow().invalidatePanelMenu(
					Window.FEATURE_OPTIONS_PANEL);
			if (operation == LoadType.NEXT) {

				if (isMatch) {
					sItemList.getMatch().addAll(object.getMatch());
					isMatch = false;
				}

				if (object.getNoMatch().size() > 0) {
					sItemList.getNoMatch().addAll(object.getNoMatch());
				} else {
					handlerNoMoreData(operation);
				}

			} else if (operation == LoadType.UP) {
				hideDate();
				sItemList.getMatch().clear();
				sItemList.getNoMatch().clear();
				sItemList.getMatch().addAll(object.getMatch());
				sItemList.getNoMatch().addAll(object.getNoMatch());
			} else if (operation == LoadType.RELOAD) {

				sItemList.getMatch().addAll(object.getMatch());
				sItemList.getNoMatch().addAll(object.getNoMatch());

			}

		}

		mGroupFriendsAdapter.notifyDataSetChanged();

	}

	/**
	 * Allows the match list to be appended by only one NEXT page; this code sets it to false and
	 * never back to true.
	 */
	private Boolean isMatch = true;

	/**
	 * NEXT results need no visible change because earlier pages stay on screen. UP shows the list.
	 * RELOAD and QUERY show the no-data state.
	 */
	private void handlerNoMoreData(LoadType operation) {

		if (operation != LoadType.NEXT) {
			if (operation == LoadType.UP) {
				hideDate();
			} else if (operation == LoadType.RELOAD) {
				showNoData();
			} else if (operation == LoadType.QUERY) {
				showNoData();
			}
		}
	}

	/**
	 * Brings the list forward and hides only the no-data view the field currently points to.
	 */
	private void hideDate() {

		getActivity().getWindow()
				.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		mNoDataView.setVisibility(View.GONE);
		mPinnedHeaderListView.setVisibility(View.VISIBLE);
		mPinnedHeaderListView.bringToFront();

	}

	/**
	 * Builds the empty-state view for the current type. Type 4 gets the invite prompt wired to
	 * bindClickListener. That listener does nothing for type 4. Bound types get a plain no-data
	 * message. Unbound types get the bind prompt. Each helper builds a new view and adds it to the
	 * parent, then stores it in mNoDataView.
	 */
	private void showNoData() {

		if (this.requestType == BaseGroupFragment.REQUEST_TYPE_WEIXIN) {

			if (mParentLayout != null) {

				if (mNoDataView != null) {

					mNoDataView = NoDataViewUtil.getNoDataView(getActivity(),
							bindClickListener, "邀请微信好友玩趣拍", "邀请微信好友");

					Button viewById = (Button) mNoDataView
							.findViewById(R.id.fun_btn);
					viewById.setTextColor(0xffffffff);

					mParentLayout.addView(mNoDataView);
					mNoDataView.setVisibility(View.VISIBLE);
					mNoDataView.bringToFront();
					mPinnedHeaderListView.setVisibility(View.GONE);
				}
			}

		} else {

			if (isBind(this.requestType, mBindList)) {

				haveNoData();

			} else {

				haveNoDataListener();

			}

		}
		getActivity().getWindow()
				.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	public boolean isBind(int requestType, List<BindForm> bindList) {

		for (BindForm bf : bindList) {
			// A bind entry with open type 2 also counts for REQUEST_TYPE_TXWEIBO.
			// Otherwise the open type must equal the request type, and an empty list gives false.
			if ((bf.getOpenType() == 2 && requestType == REQUEST_TYPE_TXWEIBO)
					|| bf.getOpenType() == requestType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Type 1 creates a new SinaBindEntry on each tap, while type 6 reuses TencentBindEntry's
	 * shared instance. In both cases this fragment receives the bind callbacks. Other types do
	 * nothing.
	 */
	View.OnClickListener bindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (requestType == REQUEST_TYPE_SINA) {
				sinaBind = new SinaBindEntry();
				sinaBind.setBindSuccess(BaseGroupFragment.this);
				sinaBind.onCreate((Activity) mContext, tokenClient);
			} else if (requestType == REQUEST_TYPE_TXWEIBO) {
				tencentBind = TencentBindEntry.getInstance();
				tencentBind.setBindSuccess(BaseGroupFragment.this);
				tencentBind.onCreate((Activity) mContext, tokenClient);
			}

		}

	};

	/**
	 * Runs only once onCreateView has created the parent layout and the first placeholder; the new
	 * prompt covers the list, and its button starts binding.
	 */
	private void haveNoDataListener() {

		if (mParentLayout != null) {
			if (mNoDataView != null) {

				mNoDataView = NoDataViewUtil.getNoDataView(getActivity(),
						bindClickListener, "先绑定再邀请吧", "立即绑定");

				Button viewById = (Button) mNoDataView
						.findViewById(R.id.fun_btn);
				viewById.setTextColor(0xffffffff);

				mParentLayout.addView(mNoDataView);
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.bringToFront();
				mPinnedHeaderListView.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * Same layout swap as the bind prompt, but with a resource message and no click handler.
	 */
	private void haveNoData() {
		if (mParentLayout != null) {

			if (mNoDataView != null) {

				mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
						R.string.no_data);

				Button viewById = (Button) mNoDataView
						.findViewById(R.id.fun_btn);

				viewById.setTextColor(0xffffffff);

				mParentLayout.addView(mNoDataView);
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.bringToFront();
				mPinnedHeaderListView.setVisibility(View.GONE);

			}
		}

	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == AT_FRIEND_SINA_SINGLE
				|| requestCode == AT_FRIEND_TX_SINGLE
				|| requestCode == AT_FRIEND_CONTACT) {

			getActivity();

		}

	}

    /**
     * The argument is placed in the smsto: URI as the recipient. The message body comes from the
     * sms_content format filled with InviteSingleActivity.code.
     */
    private void sendSMS(String smsBody) {
		Uri smsToUri = Uri.parse("smsto:" + smsBody);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		String format = getResources().getString(R.string.sms_content);
		intent.putExtra("sms_body",
				String.format(format, InviteSingleActivity.code));
		startActivity(intent);

	}

	@Override
	public void onStop(){
		Log.d("Cancel", "Cancel:onStop--out");
		// Both loaders are cancelled here; onDestroy repeats only the FetchOpenFriends cancel.
		if(mFetchOpenFriends != null){
			Log.d("Cancel", "Cancel:onStop--in");
			mFetchOpenFriends.cancel();
		}
		if(mOpenFriendsLoader != null){
			mOpenFriendsLoader.cancel();
		}
		super.onStop();
	}

	@Override
	public void onDestroy(){
		Log.d("Cancel", "Cancel:onDestroy--out");
		if(mFetchOpenFriends != null){
			Log.d("Cancel", "Cancel:onDestroy--in");
			mFetchOpenFriends.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Creates the progress dialog on first use, then shows it for the duration of binding.
	 */
	@Override
	public void bindStart() {

		if(mBindDialog != null){
			mBindDialog.show();
		}else{
			startShowDialog();
			mBindDialog.show();
		}

	}

	@Override
	public void bindSuccess(BindSubmit bindSubmit) {

	}

	/**
	 * After a successful bind the dialog is dismissed, the list is shown, and initData re-reads
	 * the bind list, so the new binding now passes isBind and loading starts.
	 */
	@Override
	public void bindSuccess(int plat) {

		if(mBindDialog != null){
			mBindDialog.dismiss();
			hideDate();
			initData(getActivity());
		}else{
			startShowDialog();
			mBindDialog.dismiss();
			hideDate();
			initData(getActivity());
		}

	}

	@Override
	public void bindFailed() {

		if(mBindDialog != null){
			mBindDialog.dismiss();
		}else{
			startShowDialog();
			mBindDialog.dismiss();
		}

	}

	/**
	 * Builds the dialog and stores it in mBindDialog, which callers use directly; touching outside
	 * it does not dismiss it.
	 */
	private ProgressDialog startShowDialog(){

		mBindDialog = new ProgressDialog(getActivity());
		mBindDialog.setMessage(getResources().getText(R.string.higher_binding));
		mBindDialog.setCanceledOnTouchOutside(false);
		return mBindDialog;

	}


}
