/*
 * Lets the user pick people to @ from three tabs (Qupai users, Sina Weibo friends and Tencent
 * Weibo friends), then delivers the picks. The three selection lists are public and have getters,
 * so other classes can fill them. onPageSelected records the visible tab in pageType. The
 * action-bar item or a click listener then runs atFriendsTopData on that tab's list. When release
 * is positive, the picks are saved locally, stored in the application's atFriend map and returned
 * with result code 400; otherwise they are posted for comment mCid through CommentAtLoader, and
 * onLoadEnd handles the reply.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.request.CommentAtLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择@好友
 */
public class AtFriendsActivity extends BaseActivity implements DataLoader.LoadListenner, ViewPager.OnPageChangeListener {
	/** 选中的@好友数据 */
	// 趣拍的@好友
	public ArrayList<Object> atQupaiUserList = new ArrayList<Object>();
	// 新浪微博的@好友
	public ArrayList<Object> atSinaUserList = new ArrayList<>();
	// 腾讯微博的@好友
	public ArrayList<Object> atTxUserList = new ArrayList<>();

	
	private TokenManager tokenManager;
	/**
	 * Selector codes for the three static string builders: odd values ask for ids and even values
	 * for display names, and a code a builder does not check for yields an empty string.
	 */
	private static final int QUPAIUSER_ID = 1;
	private static final int QUPAIUSER_NAME = 2;
	private static final int SINAUSER_ID = 3;
	private static final int SINAUSER_NAME = 4;
	private static final int TXUSER_ID = 5;
	private static final int TXUSER_NAME = 6;
	// 评论ID
	private Long mCid;
	private ActionBar mActionBar;
	private TokenManager mTokenManager;
	private MyPagerAdapter adapter;
	/**
	 * Pre-filled with three nulls in init so that getItem can call get(pos) for positions 0 to 2
	 * without an index error and treat null as not yet created.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(3); // 分页显示的Fragment
	private ViewPager invite_pager;
	private PagerSlidingTabStripInvite tabs;
	/**
	 * Static so the static string builders can read it; it holds the value read by the latest
	 * isGetIntent, and a positive value selects the return-a-result path and adds an @ before each
	 * name.
	 */
	private static int release=0;
	private DataLoader mLoader;
	/**
	 * Index of the selected tab, set by onPageSelected; it starts at 0, so the Qupai list is used
	 * until the user switches tabs.
	 */
	private int pageType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in this order because init looks up views from the layout given in the
		// first call, setData needs the pager and tabs found in init, and the fragments built from
		// the adapter read release, which isGetIntent sets first.
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.atfriends_list);
		this.initActionBar();
		isGetIntent();
		this.init();
		setData();
	}
	
	//获取趣拍@好友列表
	public ArrayList<Object> getQupaiUserList(){
		return atQupaiUserList;
	}
	
	//获取新浪@好友列表
	public ArrayList<Object> getSinaUserList(){
		return atSinaUserList;
	}
	
	//获取腾讯@好友列表
	public ArrayList<Object> getTxUserList(){
		return atTxUserList;
	}
	
	private void isGetIntent() {
		// The launching intent must carry a Bundle under "bundle"; a missing mCid or release key
		// reads as 0, and a release of 0 sends selections through the comment loader.
		mCid = getIntent().getBundleExtra("bundle").getLong("mCid");
		release = getIntent().getBundleExtra("bundle").getInt("release");
	}
	
	private void setData() {
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		invite_pager.setAdapter(adapter);
		// 4 dp converted to pixels for the screen density, for example 8 px at density 2.0; the
		// cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		invite_pager.setPageMargin(pageMargin);
		// A limit of 4 exceeds the three pages, so no tab fragment is torn down when the user
		// swipes between tabs.
		invite_pager.setOffscreenPageLimit(4);
		tabs.setViewPager(invite_pager);
		tabs.setShouldExpand(true);
		// The activity registers on the tab strip rather than on the pager; of the listener
		// methods, only onPageSelected does anything.
		tabs.setOnPageChangeListener(this);
	}
	
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}
	
	private void init() {
		fragments.add(0, null);
		fragments.add(1, null);
		fragments.add(2, null);
		invite_pager = (ViewPager) findViewById(R.id.at_friends_pager);
		tabs = (PagerSlidingTabStripInvite) findViewById(R.id.tabs_at_friends);
		tabs.setShouldExpand(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This branch does not return early, so after submitting, the call still falls through to
		// super.
		if (id == R.id.menu_item_action_at_friend) {
			atFriendsTopData();
		} else if (id == android.R.id.home) {
			// These are the same list objects that putAtFriend placed in the application's
			// atFriend map, so clearing them also empties those entries if they were stored
			// earlier.
			atQupaiUserList.clear();
			atSinaUserList.clear();
			atTxUserList.clear();
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.actionbar_at_friends, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}
	
	View.OnClickListener finishListener = new View.OnClickListener() {
		public void onClick(View v) {
			finishActivity();
		}
	};
	
	/**
	 * Runs the same submit path as the action-bar item.
	 */
	View.OnClickListener AtFriendsLister = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			atFriendsTopData();
		}
	};
	
	/**
	 * Submits the current tab's list, chosen by pageType 0, 1 or 2; an empty list only shows a
	 * toast. With release above 0, the picks are saved, copied to the application map and returned
	 * with result code 400 and a "type" extra of 1, 2 or 3. Otherwise they are sent for comment
	 * mCid, and the activity stays open until onLoadEnd.
	 */
	protected void atFriendsTopData() {
		if(pageType == 0){
			if (release > 0) {
				if (atQupaiUserList.size() > 0) {
					addAtFriendData();
					putAtFriend();
					// With release positive, nicknames a and b come out as "@a @b ", and uids 12
					// and 34 as "12 34 ", each entry followed by a space.
					String qupaiUserStr = arrylistToString(atQupaiUserList, QUPAIUSER_NAME);
					String qupaiUid = arrylistToString(atQupaiUserList, QUPAIUSER_ID);
					Intent data = new Intent();
					data.putExtra("type", 1);
					data.putExtra("atfriend", qupaiUserStr);
					data.putExtra("qupaiUid", qupaiUid);
					setResult(400, data);
					finish();
				} else {
					ToastUtil.showToast(AtFriendsActivity.this, getResources().getString(R.string.at_friends_need_check));
				}
			} else {
				if(atQupaiUserList.size()> 0){
					// In this branch release is 0 or less, so the loader gets space-separated
					// Qupai uids. The Sina and Tencent branches below send names without @
					// instead, each filling only its own slot of the three string arguments.
					String qupaiUserStr = arrylistToString(atQupaiUserList, QUPAIUSER_ID);
					mLoader = new CommentAtLoader(mTokenManager, qupaiUserStr, "", "", mCid);
					// The activity is passed in as the DataLoader.LoadListenner before reload
					// starts the request.
					mLoader.init(this, null, null);
					mLoader.reload();
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		}else if(pageType == 1)
		{
			if (release > 0) {
				if(atSinaUserList.size()>0){
					addAtFriendData();
					String sinatUserStr = arrylistToStringOfOpenSina(atSinaUserList, SINAUSER_NAME);
					putAtFriend();
					Intent data = new Intent();
					data.putExtra("type", 2);
					data.putExtra("atfriend", sinatUserStr);
					setResult(400, data);
					finish();
				}else{
					ToastUtil.showToast(AtFriendsActivity.this, getResources().getString(R.string.at_friends_need_check));
				}
			}
			else{
				if(atSinaUserList.size()>0){
					String sinaUserStr = arrylistToStringOfOpenSina(atSinaUserList, SINAUSER_NAME);
					mLoader = new CommentAtLoader(mTokenManager, "", sinaUserStr, "", mCid);
					mLoader.init(this, null, null);
					mLoader.reload();
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		}else if(pageType == 2)
		{
			if (release > 0) {
				if(atTxUserList.size()>0){
					addAtFriendData();
					// Tencent picks use getOpenUserName for the visible text and also return their
					// open ids, while Sina picks return only getOpenNickName text.
					String tencentUserStr = arrylistToStringOfOpenTx(atTxUserList, TXUSER_NAME);
					String tencentUserId = arrylistToStringOfOpenTx(atTxUserList, TXUSER_ID);
					putAtFriend();
					Intent data = new Intent();
					data.putExtra("type", 3);
					data.putExtra("atfriend", tencentUserStr);
					data.putExtra("tencentUserId", tencentUserId);
					setResult(400, data);
					finish();
				}else{
					ToastUtil.showToast(AtFriendsActivity.this, getResources().getString(R.string.at_friends_need_check));
				}
			}
			else{
				if(atTxUserList.size()>0){
					String txUserStr = arrylistToStringOfOpenTx(atTxUserList, TXUSER_NAME);
					mLoader = new CommentAtLoader(mTokenManager, "", "", txUserStr, mCid);
					mLoader.init(this, null, null);
					mLoader.reload();
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		}
	}
	
	/**
	 * Replaces everything in the application-wide atFriend map with references to all three lists,
	 * not just the current tab's, so later changes to these lists show through the map.
	 */
	private void putAtFriend(){
		QupaiApplication app = (QupaiApplication) getApplication();
		app.atFriend.clear();
		app.atFriend.put("qupai", atQupaiUserList);
		app.atFriend.put("sina", atSinaUserList);
		app.atFriend.put("tx", atTxUserList);
	}
	
	/**
	 * Builds a space-terminated string from SimpleUserForm items, made of nicknames (with a
	 * leading @ when release is positive) or uids; an empty list or an unmatched type gives an
	 * empty string. Each item must be a SimpleUserForm or the cast fails.
	 */
	public static String arrylistToString(ArrayList<Object> arrylist, int type) {
		String id = "";
		if (type == QUPAIUSER_NAME) {
			if (release > 0) {
				for (int i = 0; i < arrylist.size(); i++) {
					id = id + "@" + ((SimpleUserForm) arrylist.get(i)).getNickName().toString() + " ";
				}
			} else {
				for (int i = 0; i < arrylist.size(); i++) {
					id = id + ((SimpleUserForm) arrylist.get(i)).getNickName().toString() + " ";
				}
			}
		} else if (type == QUPAIUSER_ID) {
			for (int i = 0; i < arrylist.size(); i++) {
				id = id + String.valueOf(((SimpleUserForm)arrylist.get(i)).getUid()) + " ";
			}
		}
		return id;
	}
	
	/**
	 * Same pattern for Sina OpenFriend items, using getOpenNickName for names and getOpenUserId
	 * for ids.
	 */
	public static String arrylistToStringOfOpenSina(ArrayList<Object> arrylist, int type) {
		String name = "";
		if (type == SINAUSER_NAME) {
			if (release > 0) {
				for (int i = 0; i < arrylist.size(); i++) {
					name = name + "@" + ((OpenFriend) arrylist.get(i)).getOpenNickName().toString() + " ";
				}
			} else {
				for (int i = 0; i < arrylist.size(); i++) {
					name = name + ((OpenFriend) arrylist.get(i)).getOpenNickName().toString() + " ";
				}
			}
		} else if (type == SINAUSER_ID) {
			for (int i = 0; i < arrylist.size(); i++) {
				name = name + ((OpenFriend) arrylist.get(i)).getOpenUserId().toString() + " ";
			}
		}
		return name;
	}
	
	/**
	 * Same pattern for Tencent OpenFriend items, but names come from getOpenUserName rather than
	 * the nickname.
	 */
	public static String arrylistToStringOfOpenTx(ArrayList<Object> arrylist, int type) {
		String name = "";
		if (type == TXUSER_NAME) {
			if (release > 0) {
				for (int i = 0; i < arrylist.size(); i++) {
					name = name + "@" + ((OpenFriend) arrylist.get(i)).getOpenUserName().toString() + " ";
				}
			} else {
				for (int i = 0; i < arrylist.size(); i++) {
					name = name + ((OpenFriend) arrylist.get(i)).getOpenUserName().toString() + " ";
				}
			}
		} else if (type == TXUSER_ID) {
			for (int i = 0; i < arrylist.size(); i++) {
				name = name + ((OpenFriend) arrylist.get(i)).getOpenUserId().toString() + " ";
			}
		}
		return name;
	}
	
	ArrayList<FriendForm> fItemList = new ArrayList<FriendForm>();
	@Override
	public void onLoadError(Object loader, int operation, int error) {
		
	}
	
	@Override
	public void onLoadEnd(Object data, Object pageinfo, int operation) {
		// Any non-null reply is shown as a toast through string concatenation, whatever its type.
		if (data != null) {
			ToastUtil.showToast(getApplicationContext(), "" + data);
		}
		// Only a reply equal to this exact success text records the picks and closes the activity;
		// any other reply leaves it open for another try.
		if (data != null && data.equals("AT成功！")) {
			addAtFriendData();
			finish();
		}
	}
	
	@Override
	public void onLoadStart(int operation) {
		
	}
	
	/**
	 * Serves three AtFriendFragment tabs, one per title. Each is created once, given its index as
	 * "requesttype" plus the current release value, and kept in fragments.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		
		private final String[] TITLES = { "趣拍", "新浪微博", "腾讯微博" };
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
		
		@Override
		public int getCount() {
			return TITLES.length;
		}
		
		@Override
		public Fragment getItem(int position) {
			// With getCount at 3, position is already within 0 to 2, and the modulo keeps it
			// there.
			int pos = position % TITLES.length;
			Fragment f = null;
			Bundle bundle;
			if (pos == 0) {
				f = fragments.get(pos);
				if (f == null) {
					bundle = new Bundle();
					bundle.putInt("requesttype", 0);
					bundle.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle);
					fragments.add(pos, f);
				}
			} else if (pos == 1) {
				f = fragments.get(pos);
				if (f == null) {
					bundle = new Bundle();
					bundle.putInt("requesttype", 1);
					bundle.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle);
					fragments.add(pos, f);
				}
			} else if (pos == 2) {
				f = fragments.get(pos);
				if (f == null) {
					bundle = new Bundle();
					bundle.putInt("requesttype", 2);
					bundle.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle);
					fragments.add(pos, f);
				}
			}
			return f;
		}
	}
	
	/**
	 * Writes the current tab's picks to the local AtFriendForm table for the signed-in user,
	 * tagged with type 0, 1 or 2 to match the tab. A row is inserted only when none exists with
	 * the same friend key (uid for Qupai, openUserId for the open platforms) and userId, so
	 * picking the same friend again adds no duplicate. Nothing is written when getUserForm returns
	 * null.
	 */
	private void addAtFriendData() {
		UserForm uf = mTokenManager.getUserForm();
		if (uf != null) {
			Long userId = uf.getUid();
			if(pageType == 0){
				for (Object fd : atQupaiUserList) {
					AtFriendForm aff = new AtFriendForm();
					aff.setNickName(((SimpleUserForm)fd).getNickName());
					aff.setAvatar(((SimpleUserForm)fd).getAvatar());
					aff.setUid(((SimpleUserForm)fd).getUid());
					aff.setTime(new Date());
					aff.setType(0);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(this);
					Map<String, Object> where = new HashMap<String, Object>();
					where.put("uid", ((SimpleUserForm)fd).getUid());
					where.put("userId", userId);
					// An empty result means this friend was never stored for this user; otherwise
					// the existing row is left untouched, including its time.
					List<AtFriendForm> afFlist = dbh.queryForFieldValues(AtFriendForm.class, where);
					if (afFlist.size() == 0)
						dbh.create(aff);
				}
			}else if(pageType == 1){
				for (Object of : atSinaUserList){
					AtFriendForm aff = new AtFriendForm();
					aff.setOpenUserName(((OpenFriend)of).getOpenUserName());
					aff.setOpenNickName(((OpenFriend)of).getOpenNickName());
					aff.setOpenUserId(((OpenFriend)of).getOpenUserId());
					aff.setAvatar(((OpenFriend)of).getAvatarUrl());
					aff.setTime(new Date());
					aff.setType(1);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					Map<String, Object> where = new HashMap<String, Object>();
					where.put("openUserId", ((OpenFriend)of).getOpenUserId());
					where.put("userId", userId);
					DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(this);
					List<AtFriendForm> afFlist = dbh.queryForFieldValues(AtFriendForm.class, where);
					if (afFlist.size() == 0)
						dbh.create(aff);
				}
			}else if(pageType == 2){
				for (Object of : atTxUserList){
					AtFriendForm aff = new AtFriendForm();
					aff.setOpenUserName(((OpenFriend)of).getOpenUserName());
					aff.setOpenNickName(((OpenFriend)of).getOpenNickName());
					aff.setOpenUserId(((OpenFriend)of).getOpenUserId());
					aff.setAvatar(((OpenFriend)of).getAvatarUrl());
					aff.setTime(new Date());
					aff.setType(2);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					Map<String, Object> where = new HashMap<String, Object>();
					where.put("openUserId", ((OpenFriend)of).getOpenUserId());
					where.put("userId", userId);
					DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(this);
					List<AtFriendForm> afFlist = dbh.queryForFieldValues(AtFriendForm.class, where);
					if (afFlist.size() == 0)
						dbh.create(aff);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Here position is 0, 1 or 2, matching the pageType branches in atFriendsTopData and
		// addAtFriendData.
		pageType = position;
	}

	@Override
	public void bindComplete() {
		// mTokenManager is set only here; submitting and addAtFriendData read it, so they depend
		// on this callback having run first.
		mTokenManager = getTokenClient().getTokenManager();
	}
}
