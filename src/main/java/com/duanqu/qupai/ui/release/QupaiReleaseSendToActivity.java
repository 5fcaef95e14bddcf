/*
 * Lets the user choose who a release is sent to: the "lw" header row, the "wx" header row, or any
 * number of individual friends, and hands that choice back to the caller. onCreate loads locally
 * stored friend entries into qupaiMatch, restores an earlier choice from the intent and starts a
 * SimpleUserLoader. Its results come back through onLoadEnd into fItemList, which getItemList
 * exposes. Clicks go through onListItemClick, which keeps both checkboxes, the
 * isLwSecret/isWxSecret flags, the adapter's selection and userList in step, then rebuilds the
 * strip of chosen users. Picking a header row clears the individual friends, and picking a friend
 * clears both header choices.
 */
package com.duanqu.qupai.ui.release;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.dao.local.database.ImitateData;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.SimpleUserLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.share.LWUtils;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.ui.adapter.CheckSecretAdapter;
import com.duanqu.qupai.ui.adapter.ReleaseFriendsAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.HSVLayout;
import com.duanqu.qupai.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QupaiReleaseSendToActivity extends BaseActivity implements DataLoader.LoadListenner ,CommonAdapterHelper{
	private static final String TAG="QupaiReleaseSendToActivity";

	/**
	 * Passed to setResult as the result code instead of RESULT_OK, so the caller must compare
	 * against this value.
	 */
	private static final int CHOOSE_SECRET_FRIENDS_CODE = 600;
	private CheckSecretAdapter mCheckSecretAdapter;
	private PinnedHeaderListView sendFriendsList;
	private ReleaseFriendsAdapter mReleaseFriendsAdapter;
	public List<Object> qupaiMatch = new ArrayList<Object>();
	// 操作的用户列表
	private HSVLayout operation_user_layout;
	private LinearLayout sendFriendsLayout;
	/**
	 * Chosen friends shown in the strip and returned on confirm. A header choice puts in one
	 * marker form with avatar "lw" or "wx" only while the strip is rebuilt, then empties the list
	 * again.
	 */
	private ArrayList<SimpleUserForm> userList = new ArrayList<SimpleUserForm>();
	// 是否选择了LW或微信发送
	private boolean isLwSecret=false;
	private boolean isWxSecret=false;
	// 微信和LW的列表头
	private View lwitem,wxitem;
	private CheckBox cb_isInvite_lw,cb_isInvite_wx;
	private List<Object> fItemList = new ArrayList<Object>();
	private TokenManager mTokenManager;
	private DataLoader mLoader;
	private int mRequestType = 0;
	private HorizontalScrollView hsv_layout;
	private Animation translate_up,translate_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view, which must happen before init looks up any views.
		FontUtil.applyFontByContentView(this, R.layout.send_to_friends_activity);
		Intent in = getIntent();
		initActionBar();
		initAnimation();
		mTokenManager = QupaiApplication.getTokenManager(this);
		// Needs mTokenManager from the line above, and must run before init so the adapter is
		// built on the queried qupaiMatch rather than the empty initial list.
		getCheckedFriendsList();
		init();
		initFriendsData();
		// Runs last because it drives the checkboxes, adapter and strip created in init.
		setSelectUserList(in);
	}

	/**
	 * The listeners change visibility only when an animation ends: sliding up leaves the
	 * chosen-users layout visible and sliding down leaves it gone.
	 */
	private void initAnimation() {
		translate_up=AnimationUtils.loadAnimation(this,R.anim.release_translate_up);
		translate_up.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {

			}
			public void onAnimationEnd(Animation animation) {
				sendFriendsLayout.setVisibility(View.VISIBLE);
			}
		});
		translate_down=AnimationUtils.loadAnimation(this,R.anim.release_translate_down);
		translate_down.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {

			}
			public void onAnimationEnd(Animation animation) {
				sendFriendsLayout.setVisibility(View.GONE);
			}
		});
	}

	private void init() {
		// Inflated without a parent and added as list headers; onListItemClick treats raw position
		// 1 as the wx row and raw position 2 as the lw row.
		lwitem = FontUtil.applyFontByInflate(this, R.layout.list_item_release_lw, null,false);
		wxitem = FontUtil.applyFontByInflate(this, R.layout.list_item_release_wx, null,false);
		sendFriendsLayout=(LinearLayout)findViewById(R.id.send_friends_layout);
		hsv_layout=(HorizontalScrollView)findViewById(R.id.hsv_layout);
		operation_user_layout =(HSVLayout) findViewById(R.id.check_secret_friends);
		cb_isInvite_lw = (CheckBox) lwitem.findViewById(R.id.cb_isInvite_lw);
		cb_isInvite_wx = (CheckBox) wxitem.findViewById(R.id.cb_isInvite_wx);
		sendFriendsList = (PinnedHeaderListView) findViewById(R.id.send_friends_list);
		sendFriendsList.setFastScrollEnabled(false);
		mReleaseFriendsAdapter = new ReleaseFriendsAdapter(this.getApplicationContext(),this, qupaiMatch, sendFriendsList);
		sendFriendsList.addHeaderView(wxitem);
		sendFriendsList.addHeaderView(lwitem);
		sendFriendsList.setAdapter(mReleaseFriendsAdapter);
		sendFriendsList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, int rawPosition, long id) {
				// A section header stands for no friend, so no item is passed.
				onListItemClick(null, view, -1, section, rawPosition);
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, int rawPosition, long id) {
				Object o = adapterView.getItemAtPosition(rawPosition);
				onListItemClick(o, view, position, section, rawPosition);
			}
		});
	}

	private void initFriendsData() {
		// This activity is passed to init as the listener, so the loaded pages arrive through
		// onLoadEnd.
		mLoader = new SimpleUserLoader(mTokenManager, 0L, 1);
		mLoader.init(this, null, null);
		mLoader.reload();
	}


     //添加选中的好友
	private void setSelectUserList(Intent intent) {
		// The caller must put this extra; its size is read without a null check.
		userList=(ArrayList<SimpleUserForm>)intent.getSerializableExtra("select_secret_friends");
		if (userList.size()>0){
			sendFriendsLayout.setVisibility(View.VISIBLE);
			// Scrolls the strip toward its end so the most recent entries are in view.
			hsv_layout.scrollBy(hsv_layout.getWidth(),50);
		}else {
			sendFriendsLayout.setVisibility(View.GONE);
		}
		for (int i=0;i<userList.size();i++) {
			SimpleUserForm ff=userList.get(i);
			// A marker form sets its checkbox and flag, shows itself in the strip and then clears
			// userList. With the extra [lw marker], the lw box ends checked, isLwSecret is true,
			// userList is empty and the loop stops because size() is now 0.
			if (ff.getAvatar().equals("lw") ){
				cb_isInvite_lw.setChecked(true);
				isLwSecret=true;
				isWxSecret=false;
				mReleaseFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
				userList.clear();
			}else if (ff.getAvatar().equals("wx")){
				cb_isInvite_wx.setChecked(true);
				isWxSecret=true;
				isLwSecret=false;
				mReleaseFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
				userList.clear();
			}else{
				// An ordinary friend is marked selected by its uid string and stays in userList.
				mReleaseFriendsAdapter.select(String.valueOf(ff.getUid()));
				mReleaseFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
			}

		}
	}

	private void onListItemClick(Object o,View view, int position, int section, int rawPosition) {
		if (rawPosition==2) {
			Log.e("QupaiReleaseSendToActivity",""+rawPosition);
			// The lw row toggles only when its app is installed and a network is present;
			// otherwise a toast is shown and no state changes.
			if(LWUtils.isLwInstall(this)){
				if(CommonDefine.hasNetwork(getApplicationContext())){
					// Unchecking drops the lw choice, rebuilds an empty strip and slides it away.
					if(cb_isInvite_lw.isChecked()){
						cb_isInvite_lw.setChecked(false);
						isLwSecret=false;
						userList.clear();
						addOprationUser();
						sendFriendsLayout.startAnimation(translate_down);
					}else{
						// Checking makes lw the only choice: wx and every selected friend are
						// cleared before the marker is shown.
						cb_isInvite_lw.setChecked(true);
						cb_isInvite_wx.setChecked(false);
						isLwSecret=true;
						isWxSecret=false;
						userList.clear();
						SimpleUserForm sf=new SimpleUserForm();
						sf.setAvatar("lw");
						userList.add(sf);
						mReleaseFriendsAdapter.unSelectAll();
						mReleaseFriendsAdapter.notifyDataSetChanged();
						addOprationUser();
						userList.clear();
						// Slides the strip in only if it is hidden, so a switch from wx to lw does
						// not animate again.
						if (sendFriendsLayout.getVisibility()==View.GONE){
							sendFriendsLayout.startAnimation(translate_up);
						}
					}

				}else{
					ToastUtil.showToast(this, getResources().getString(
							R.string.release_not_send_to_lw).toString());
				}

			}else{
				ToastUtil.showToast(this, getResources().getString(
						R.string.release_app_not_install).toString());
			}

		}else if (rawPosition== 1){
			Log.e("QupaiReleaseSendToActivity",""+rawPosition);
			// Same rules as the lw row above, applied to wx.
			if(WeChatEntity.isWxInstall(this)){
				if(CommonDefine.hasNetwork(getApplicationContext())){
					if(cb_isInvite_wx.isChecked()){
						cb_isInvite_wx.setChecked(false);
						isWxSecret=false;
						userList.clear();
						addOprationUser();
						sendFriendsLayout.startAnimation(translate_down);
					}else{
						cb_isInvite_wx.setChecked(true);
						cb_isInvite_lw.setChecked(false);
						isWxSecret=true;
						isLwSecret=false;
						userList.clear();
						SimpleUserForm sf=new SimpleUserForm();
						sf.setAvatar("wx");
						userList.add(sf);
						mReleaseFriendsAdapter.unSelectAll();
						mReleaseFriendsAdapter.notifyDataSetChanged();
						addOprationUser();
						userList.clear();
						if (sendFriendsLayout.getVisibility()==View.GONE){
							sendFriendsLayout.startAnimation(translate_up);
						}
					}
				}else{
					ToastUtil.showToast(this, getResources().getString(
							R.string.release_not_send_to_wx).toString());
				}

			}else{
				ToastUtil.showToast(this, getResources().getString(
						R.string.release_app_not_install).toString());
			}

		} else {
			// A friend row or section header click drops both header choices.
			cb_isInvite_wx.setChecked(false);
			cb_isInvite_lw.setChecked(false);
			isWxSecret=false;
			isLwSecret=false;
			if (position == 0) {
				position = fItemList.size();
			}
		    // Rows without this checkbox change no selection but still rebuild the strip and run
		    // the animation checks below.
		    CheckBox cb_isInvite=(CheckBox)view.findViewById(R.id.cb_invite_friends);
			if(cb_isInvite!=null){
				if (position == -1) {
					qupaiMatch.size();
				}
				// Null for section header clicks, so each branch guards on ff before touching the
				// selection.
				SimpleUserForm ff=(SimpleUserForm)o;

				// The clicked row's own checkbox state decides whether this is a deselect or a
				// select.
				if(cb_isInvite.isChecked()){
					cb_isInvite.setChecked(false);
					if(ff!=null){
						mReleaseFriendsAdapter.unSelect(String.valueOf(ff.getUid()));
						// Drops every entry matching the friend either by equals or by uid.
						for (int j=0;j<userList.size();j++){
							SimpleUserForm sf=userList.get(j);
							if(sf.equals(ff)||sf.getUid()==ff.getUid() ){
								userList.remove(sf);
							}
						}
						// Only rows currently attached to the list are scanned. Each checkbox
						// whose tag, as a string, equals the friend's uid is unchecked so every
						// visible row for that friend agrees.
						int count = sendFriendsList.getChildCount();
						for(int i=0;i<count;i++){
							View vv = sendFriendsList.getChildAt(i).findViewById(R.id.cb_invite_friends);
							if(vv!=null){
								String uuid=String.valueOf(vv.getTag());
								if(uuid!=null&&uuid.equals(String.valueOf(ff.getUid()))){
									((CheckBox)vv).setChecked(false);
								}
							}

						}
					}
				}else{
					cb_isInvite.setChecked(true);
					if(ff!=null){
						mReleaseFriendsAdapter.select(String.valueOf(ff.getUid()));
						userList.add(ff);
						// Same scan as in the deselect branch, checking matching visible rows.
						int count = sendFriendsList.getChildCount();
						for(int i=0;i<count;i++){
							View vv = sendFriendsList.getChildAt(i).findViewById(R.id.cb_invite_friends);
							if(vv!=null){
								String uuid=String.valueOf(vv.getTag());
								if(uuid!=null&&uuid.equals(String.valueOf(ff.getUid()))){
									((CheckBox)vv).setChecked(true);
								}
							}

						}
					}
				}
			}
				addOprationUser();
			// Going from 0 to 1 chosen friends while the strip is hidden slides it in; dropping to
			// 0 slides it out. Counts of 2 or more leave it as it is.
			if(userList.size()==1&&sendFriendsLayout.getVisibility()==View.GONE){
				sendFriendsLayout.startAnimation(translate_up);
				hsv_layout.scrollBy(hsv_layout.getWidth(),50);
			}else if(userList.size()==0){
				sendFriendsLayout.startAnimation(translate_down);
			}

		}
	}

    //添加操作好友
	private void addOprationUser() {
        // A new adapter is built over userList on every call, so the strip always mirrors the
        // list's current contents; its item click handler does nothing.
        mCheckSecretAdapter=new CheckSecretAdapter(this,userList);
		operation_user_layout.setAdapter(mCheckSecretAdapter);
		operation_user_layout.setOnitemClickListener(new HSVLayout.OnitemClickListener() {
			@Override
			public void onItemClick(View view,int position) {
			}
		});
	}
	private void getCheckedFriendsList(){
	    // Reads the stored "private" entries for the signed-in user's uid, so the token manager
	    // must already hold a user form.
	    qupaiMatch=ImitateData.queryAtFriendList(0, this, "private", mTokenManager.getUserForm().getUid());
	}

	/**
	 * Saves each chosen user as a "private" entry stamped with the current time. A user is skipped
	 * when a row with the same uid already exists, so repeated confirms do not add duplicates.
	 */
	private void addAtFriendData(){
		    for(SimpleUserForm fd:userList){
				AtFriendForm aff=new AtFriendForm();
				aff.setNickName(fd.getNickName());
				aff.setAvatar(fd.getAvatar());
				aff.setUid(fd.getUid());
				aff.setTime(new Date());
				aff.setType(0);
				aff.setAtType("private");
				aff.setUserId(mTokenManager.getUserForm().getUid());
				DBHelper<AtFriendForm> dbh=new DBHelper<AtFriendForm>(this);
				if(dbh.queryForExist(AtFriendForm.class, "uid", fd.getUid())){


				}else{
					dbh.create(aff);
				}
			}

	}

	@Override
	public void onLoadStart(int operation) {

	}

	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		// mRequestType is passed through unchanged.
		handData(data,mRequestType,pageInfo,operation);
	}

	@Override
	public void onLoadError(Object data, int errorCode, int operation) {

	}

	private void handData(Object datalist, int requestType, Object pageInfo, int operation) {
		// The loader is expected to deliver an ArrayList of SimpleUserForm; null or empty data
		// goes to handlerNoMoreData.
		ArrayList<SimpleUserForm> friendlist = (ArrayList<SimpleUserForm>) datalist;
		if (friendlist != null && friendlist.size() > 0) {
			sendFriendsList.showScroller();
			// Operation 1 appends a further page, 2 replaces the list after a refresh, and 0
			// appends the first load.
			if (operation == 1) {
				sendFriendsList.refreshComplete();
				sendFriendsList.notifyLoadMoreComplete();
				fItemList.addAll(friendlist);
			} else if (operation == 2) {
				sendFriendsList.refreshComplete();
				fItemList.clear();
				fItemList.addAll(friendlist);
			} else if (operation == 0) {
				fItemList.addAll(friendlist);
			}
		} else {
			handlerNoMoreData(operation);
		}
		// Runs on every path, including empty results.
		mReleaseFriendsAdapter.notifyDataSetChanged();
	}


	private void handlerNoMoreData(int operation) {

	}
	@Override
	public int deleteItem(int index) {
		return 0;
	}
	@Override
	public void deleteItem(Object item) {
	}
	@Override
	public Object getItemList() {
		// Returns the live fItemList field itself.
		return fItemList;
	}
	@Override
	public void notifyChange() {
	}
	@Override
	public void bindComplete() {
	}

	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(R.string.sendto);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_menu, menu);
		// The confirm button lives inside the action view of the menu_edit item.
		LinearLayout ll_top = (LinearLayout) menu.findItem(R.id.menu_edit).getActionView();
		ImageView confirmBtn = (ImageView) ll_top.findViewById(R.id.btn_edit);
		confirmBtn.setImageResource(R.drawable.btn_confirm_selelctor);
		confirmBtn.setOnClickListener(confirmBtnListener);
		return true;
	}
	private View.OnClickListener confirmBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saves the chosen users before the result intent is built from the same list.
			addAtFriendData();
			Intent in=new Intent(QupaiReleaseSendToActivity.this,QupaiReleaseActivity.class);
			// 选中的秘密好友数据传出去
			in.putExtra("secret_friends_list", userList);
			// 选中是否是LW或者微信
			in.putExtra("is_select_lw", isLwSecret);
			in.putExtra("is_select_wx", isWxSecret);

			// userList is cleared only after it has been put into the result intent.
			setResult(CHOOSE_SECRET_FRIENDS_CODE, in);
			QupaiReleaseSendToActivity.this.finish();
			userList.clear();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		// Up navigation finishes without setResult, so the caller receives no selection.
		if (id == android.R.id.home) {
			finish();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}


}
