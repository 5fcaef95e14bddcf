/*
 * Full-screen dialog that searches the user's friends on one open platform and lets the user tick
 * friends to invite. The arguments give the first query and the platform type. The view is then
 * built and a fetch starts, which waits for the token manager if the host does not have one yet.
 * Results go through friendListener into mItemList, which the adapter reaches through getItemList.
 * Friends already in the host activity's selection list are ticked again. Tapping an unmatched row
 * either moves that friend out of the selection into the host's unselect list, or adds a copy to
 * the selection and closes the dialog. The action-bar search box is wired up in onResume, and
 * every non-empty edit runs the fetch again.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.local.loader.FetchOpenFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.OpenFriendSearchAdapter;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class InviteFriendSearchFragment extends DialogFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, CommonAdapterHelper {
	/**
	 * Argument keys: SEARCH_STR holds the first query text and REQUEST_TYPE holds the platform
	 * code.
	 */
	public static final String SEARCH_STR = "SEARCH_CONTENT";
	public static final String REQUEST_TYPE = "REQUEST_TYPE";
	/**
	 * The platform codes that requestType is compared with when a row is tapped; with any other
	 * code, tapping a row does nothing.
	 */
	public static final int REQUEST_TYPE_SINA = 1;
	public static final int REQUEST_TYPE_TXWEIBO = 6;
	private OpenFriendSearchAdapter mOpenFriendSearchAdapter;
	/**
	 * Live list behind the adapter: onLoadEnd and an emptied query clear it, and getItemList
	 * returns this same object.
	 */
	private ArrayList<Object> mItemList = new ArrayList<Object>();
	private FetchOpenFriends mFriendLoader;
	private TokenClient mTokenClient;
	private IndexableListView mListView;
	public EditText mSearchTxt;
	private ImageButton mIBtnClear;
	private View noDataView;
	private FrameLayout parentLayout;
	private DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * Stays 0 unless the arguments set it, and 0 matches neither platform branch.
	 */
	private int requestType = 0;

	/**
	 * Called from onDismiss after the framework's own dismiss handling.
	 */
	public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
		this.mOnDismissListener = mOnDismissListener;
	}

	/**
	 * Sets no arguments, so callers must call setArguments before the view is created, because
	 * getBundleData reads the bundle without a null check.
	 */
	public static InviteFriendSearchFragment newInstance() {
		InviteFriendSearchFragment fragment = new InviteFriendSearchFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate because the style must be set before the dialog is built.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.SearchDialogFullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = FontUtil.applyFontByInflate(this.getActivity(),
				R.layout.fragment_invite_friend_search, null, false);
		// Must come before fechFriendList, which needs search and requestType as well as the list
		// and parent views that initView creates.
		getBundleData();
		initView(rootView);
		fechFriendList();
		return rootView;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(mOnDismissListener != null){
			mOnDismissListener.onDismiss(dialog);
		}
	}
	private void getBundleData(){
		Bundle bundle = getArguments();
		search = bundle.getString(SEARCH_STR);
		// Bundle.getInt returns 0 when the key is absent.
		requestType = bundle.getInt(REQUEST_TYPE);
	}

	/**
	 * Reapplies the host activity's current selection to a fresh result: the adapter marks each
	 * friend as selected, and checkCurrent ticks that friend's row if it is on screen.
	 */
	private void setSelectList() {
		ArrayList<OpenFriend> selectList = ((InviteSingleActivity) getActivity()).getUserSelectList();
		for (int i = 0; i < selectList.size(); i++) {
			OpenFriend friend = selectList.get(i);
			mOpenFriendSearchAdapter.select(String.valueOf(friend.getOpenUserId()));
			checkCurrent(String.valueOf(friend.getOpenUserId()), true);
		}
	}

	private void initView(View view) {
		parentLayout = (FrameLayout) view
				.findViewById(R.id.search_friend_parent);
		// A tap on the background layout, outside any list row, closes the dialog.
		parentLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		mListView = (IndexableListView) view.findViewById(R.id.friend_list);
		// listview没数据时显示暂无数据
		noDataView = NoDataViewUtil
				.getNoDataView(getActivity(), null, "暂无数据",
						"立即绑定");
		noDataView.setVisibility(View.GONE);
		// Overlays the list inside parentLayout; it stays hidden until a load returns nothing or
		// the query is cleared.
		parentLayout.addView(noDataView);
		mOpenFriendSearchAdapter = new OpenFriendSearchAdapter(getActivity(),this);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mOpenFriendSearchAdapter);
		mListView.setVisibility(View.VISIBLE);
		mListView.setScrollingCacheEnabled(false);
		mListView.setDrawingCacheEnabled(false);
		mListView.setOnScrollListener(this);
		// Only rows that contain chk_is_invite are cast to OpenFriendForm. Rows whose friend is
		// already matched are ignored, and the platform code then picks the toggle handler.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Object object = mOpenFriendSearchAdapter.getItem(position);
				ArrayList<OpenFriend> userList = ((InviteSingleActivity)getActivity()).getUserSelectList();	
				CheckBox cb_isInvite = (CheckBox) view
						.findViewById(R.id.chk_is_invite);
				if (cb_isInvite != null) {
					OpenFriendForm friendForm = (OpenFriendForm) object;
					    if(!friendForm.isMatched()){
							if (requestType == REQUEST_TYPE_SINA) {
								checkSina(cb_isInvite,friendForm,userList);
								
						    } else if (requestType == REQUEST_TYPE_TXWEIBO) {
						    	checkTencent(cb_isInvite, friendForm, userList);
						   }
				 }
					
				}
			}
		});

	}
	
	/**
	 * Toggles the row based on its checkbox's current state. Unchecking removes every selection
	 * entry with the same openUserId and moves it to the unselect list. Checking appends a new
	 * OpenFriend copied from five fields of the form, then closes the dialog.
	 */
	private void checkSina(CheckBox cb_isInvite, OpenFriendForm friendForm, ArrayList<OpenFriend> userList){
		if (cb_isInvite.isChecked()) {
			cb_isInvite.setChecked(false);
			if (friendForm != null) {
				mOpenFriendSearchAdapter.unSelect(String
						.valueOf(friendForm.getOpenUserId()));
				ArrayList<OpenFriend> unSelectList = ((InviteSingleActivity) getActivity()).getUserUnSelectList();
				for (int j = 0; j < userList.size(); j++) {
					OpenFriend selectedFriend = userList.get(j);
					// After remove, the next entry shifts down into index j, so j-- makes the loop
					// check it. For example, with [A, B, B], removing B at index 1 leaves [A, B],
					// and the loop then finds the second B at index 1.
					if (selectedFriend.getOpenUserId().equals(friendForm.getOpenUserId())) {
						userList.remove(selectedFriend);
						unSelectList.add(selectedFriend);
						j--;
					}

				}
				checkCurrent(String.valueOf(friendForm.getOpenUserId()), false);
			}
		} else {
			cb_isInvite.setChecked(true);
			mOpenFriendSearchAdapter.select(String.valueOf(friendForm.getOpenUserId()));
			OpenFriend openFriend = new OpenFriend();
			openFriend.setId(friendForm.getId());
			openFriend.setUid(friendForm.getUid());
			openFriend.setOpenUserId(friendForm.getOpenUserId());
			openFriend.setOpenNickName(friendForm.getOpenNickName());
			openFriend.setOpenUserName(friendForm.getOpenUserName());
			userList.add(openFriend);
			checkCurrent(String.valueOf(friendForm.getOpenUserId()), true);
			dismiss();
		}
	}

	/**
	 * Follows the same unselect and select steps as checkSina, for the REQUEST_TYPE_TXWEIBO
	 * platform.
	 */
	private void checkTencent(CheckBox cb_isInvite, OpenFriendForm friendForm, ArrayList<OpenFriend> userList){
		if (cb_isInvite.isChecked()) {
			cb_isInvite.setChecked(false);
			if (friendForm != null) {
				mOpenFriendSearchAdapter.unSelect(String
						.valueOf(friendForm.getOpenUserId()));
				ArrayList<OpenFriend> unSelectList = ((InviteSingleActivity) getActivity()).getUserUnSelectList();
				for (int j = 0; j < userList.size(); j++) {
					OpenFriend selectedFriend = userList.get(j);
					if (selectedFriend.getOpenUserId().equals(
							friendForm.getOpenUserId())) {
						userList.remove(selectedFriend);
						unSelectList.add(selectedFriend);
						j--;
					}
				}
				checkCurrent(String.valueOf(friendForm.getOpenUserId()), false);
			}
		} else {
			cb_isInvite.setChecked(true);
			mOpenFriendSearchAdapter.select(String.valueOf(friendForm.getOpenUserId()));
			OpenFriend openFriend = new OpenFriend();
			openFriend.setId(friendForm.getId());
			openFriend.setUid(friendForm.getUid());
			openFriend.setOpenUserId(friendForm.getOpenUserId());
			openFriend.setOpenNickName(friendForm.getOpenNickName());
			openFriend.setOpenUserName(friendForm.getOpenUserName());
			userList.add(openFriend);
			checkCurrent(String.valueOf(friendForm.getOpenUserId()), true);
			dismiss();
		}
	}
	
	/**
	 * The loader calls this back. onLoadEnd replaces mItemList with the result list; an empty list
	 * shows the no-data view and hides the list.
	 */
	private LoadListenner friendListener = new LoadListenner() {

		@SuppressWarnings("unchecked")
		public void onLoadEnd(Object data,int statecode, DataLoader.LoadType operation) {
			mListView.setVisibility(View.VISIBLE);
			mItemList.clear();
			ArrayList<Object> friendlist = (ArrayList<Object>) data;
			if (friendlist.size() > 0){
				mItemList.addAll(friendlist);
				// The adapter is refreshed before setSelectList so that the ticks are applied to
				// rows built from the new data.
				mOpenFriendSearchAdapter.notifyDataSetChanged();
				setSelectList();
				noDataView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}else {
				noDataView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}

		// Does nothing, so a failed search leaves the earlier results on screen.
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

		}
	};

	/**
	 * Needs a host that is a BaseActivity. If the token manager is not ready, initData is put off
	 * until the registered callback fires; otherwise it runs at once.
	 */
	private void fechFriendList() {
		mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
		if (mTokenClient.getTokenManager() == null)
			((BaseActivity) getActivity())
					.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
						public void onTokenManagerAvailable() {
							initData();
						}
					});
		else
			initData();
	}

	
	/**
	 * Current query. The arguments set it first, then the search box's text watcher updates it.
	 */
	private String search = "";

	/**
	 * A non-empty query builds a new FetchOpenFriends for this user and platform and starts a
	 * SEARCH load. An empty or null query hides the list and shows the empty-search background.
	 */
	private void initData() {
		if (search != null && !search.equals("")) {
			mFriendLoader = new FetchOpenFriends(getActivity(), mTokenClient,
					mTokenClient.getUid(), requestType);
			mFriendLoader.initSearch(friendListener, null, search);
			mFriendLoader.loadData(DataLoader.LoadType.SEARCH);
		} else {
			mListView.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.search_empty_background));
		}
	}

	/**
	 * Repeats the SEARCH load on the last loader, so initData must have started a search before
	 * this is called.
	 */
	protected void onError() {
		mFriendLoader.loadData(DataLoader.LoadType.SEARCH);
	}

	/**
	 * Goes only through the row views currently attached to the list. A row matches when the tag
	 * of its checkbox view, converted to a String, equals id. Rows off screen take their state
	 * from the adapter's select and unSelect.
	 */
	private void checkCurrent(String id, boolean check) {
		int count = mListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View checkView = mListView.getChildAt(i).findViewById(R.id.checkbox);
			if (checkView != null) {
				String uuid = String.valueOf(checkView.getTag());
				if (uuid != null && uuid.equals(id)) {
					((CheckBox) checkView).setChecked(check);
				}
			}
		}
	}
	/**
	 * Refreshes the adapter only when position is inside mItemList; nothing is removed, and the
	 * method always returns 0.
	 */
	@Override
	public int deleteItem(int position) {
		if (mItemList != null && mItemList.size()>position) {
		   if(mOpenFriendSearchAdapter != null)
			   mOpenFriendSearchAdapter.notifyDataSetChanged();
		}
		return 0;
	}

	@Override
	public void deleteItem(Object item) {

	}

	@Override
	public Object getItemList() {
		return mItemList;
	}

	@Override
	public void notifyChange() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Runs on every resume: it sets the dialog's action bar to the custom search layout and
		// looks up that layout's views from the dialog.
		Dialog dialog = getDialog();
		ActionBar actionBar = dialog.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_search_custom_view);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.actionbar_background)));

		mSearchTxt = (EditText) dialog.findViewById(R.id.search_keywords_txt);
		mIBtnClear = (ImageButton) dialog.findViewById(R.id.del_search_txt);
		Button btnCancel = (Button) dialog.findViewById(R.id.search_cancel_btn);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 清除文字
		mIBtnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSearchTxt.setText("");
			}
		});

		mSearchTxt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// A non-empty query switches to the results background and fetches again. Empty text
			// shows the no-data view and clears the list without a fetch.
			public void afterTextChanged(Editable s) {
				search = mSearchTxt.getText().toString();
				if (!TextUtils.isEmpty(search)) {
					parentLayout
							.setBackgroundColor(getActivity().getResources()
									.getColor(R.color.search_result_background));
					fechFriendList();
				} else {
					noDataView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mItemList.clear();
					mOpenFriendSearchAdapter.notifyDataSetChanged();
				}
			}
		});
		showSoftInput();
		// Restores the text saved in onStop. Setting it fires afterTextChanged, so non-empty
		// restored text runs the search again. The cursor is then moved to the end.
		mSearchTxt.setText(searchCotent);
		if(mSearchTxt.getText().length()>0)
		    Selection.setSelection(mSearchTxt.getText(), mSearchTxt.getText().length());
		super.onResume();
	}
	
	/**
	 * Empty on the first resume; onStop fills it so that the next onResume can restore the query.
	 */
	private String searchCotent = "";
	@Override
	public void onStop() {
		searchCotent = mSearchTxt.getText().toString();	
		super.onStop();
	}

	/**
	 * Requests focus now and shows the keyboard 200 ms later on a Timer thread. The task cancels
	 * its timer so the thread ends, and it skips the call if the fragment has lost its activity.
	 */
	private void showSoftInput() {
		mSearchTxt.setFocusable(true);
		mSearchTxt.setFocusableInTouchMode(true);
		mSearchTxt.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSearchTxt, 0);
				}
			}
		}, 200);
	}

	/**
	 * getCurrentFocus must be non-null here, because its window token is used directly.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only the home id closes the dialog; all other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			dismiss();
		}
	}
}
