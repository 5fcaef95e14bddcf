/*
 * Lets the user pick friends on three tabs and then act on the picks of the tab in view. Each tab
 * is an AtFriendFragment whose "requesttype" argument is its index. The three public lists,
 * exposed by getters, hold the picks, and pageType, set by onPageSelected, says which list the
 * action-bar item uses. When release is positive, the picks are joined into a string, stored in
 * the application's atFriend map and returned with setResult; otherwise a CommentAtLoader is sent
 * for comment mCid and onLoadEnd finishes on the success message. Both paths first record the
 * picks locally through addAtFriendData, which skips friends that are already stored.
 */
package com.duanqu.qupai.activity;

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
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.database.DBHelper;
import com.duanqu.qupai.fragment.AtFriendFragment;
import com.duanqu.qupai.request.CommentAtLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtFriendsActivity extends BaseActivity implements DataLoader.LoadListenner, ViewPager.OnPageChangeListener {
	private ActionBar mActionBar;
	private MyPagerAdapter adapter;
	private ViewPager invite_pager;
	private PagerSlidingTabStripInvite tabs;
	private Long mCid;
	private DataLoader mLoader;
	/**
	 * Tab 0's list must hold SimpleUserForm and tabs 1 and 2 must hold OpenFriend, because the
	 * string builders and addAtFriendData cast each element to that type; any other element throws
	 * ClassCastException.
	 */
	public ArrayList<Object> atQupaiUserList = new ArrayList<Object>();
	public ArrayList<Object> atSinaUserList = new ArrayList<Object>();
	public ArrayList<Object> atTxUserList = new ArrayList<Object>();
	/**
	 * init fills this list with three nulls, so get(pos) in getItem works for positions 0 to 2
	 * before any fragment has been built.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(3);
	/**
	 * Index of the tab in view. It starts at 0, matching the pager's first page, and only
	 * onPageSelected changes it.
	 */
	private int pageType = 0;
	/**
	 * Static so the static string builders can read it. isGetIntent sets it from the launch
	 * intent, so the last activity created decides it for every caller. A positive value adds "@"
	 * prefixes and returns a result instead of sending a request.
	 */
	private static int release = 0;
	/**
	 * Type codes for the string builders. Each builder responds only to its own name and id pair;
	 * any other code yields an empty string.
	 */
	private final static int QUPAIUSER_ID = 1;
	private final static int QUPAIUSER_NAME = 2;
	private final static int SINAUSER_ID = 3;
	private final static int SINAUSER_NAME = 4;
	private final static int TXUSER_ID = 5;
	private final static int TXUSER_NAME = 6;

	ArrayList<FriendForm> fItemList = new ArrayList<FriendForm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atfriends_list);
		initActionBar();

		// isGetIntent must run first so that release is already set when the adapter copies it
		// into fragment arguments. init must precede setData, which uses the pager and tab strip
		// that init looks up.
		isGetIntent();
		init();
		setData();

	}

	public ArrayList<Object> getQupaiUserList() {
		return atQupaiUserList;
	}

	public ArrayList<Object> getSinaUserList() {
		return atSinaUserList;
	}

	public ArrayList<Object> getTxUserList() {
		return atTxUserList;
	}

	private void isGetIntent() {
		// Requires a "bundle" extra, because a missing one makes getBundleExtra return null and
		// this line throws. Missing keys inside it read as 0, so mCid becomes 0 and release
		// becomes non-positive.
		mCid = this.getIntent().getBundleExtra("bundle").getLong("mCid");
		release = this.getIntent().getBundleExtra("bundle").getInt("release");
	}

	private void setData() {
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		invite_pager.setAdapter(adapter);
		// Converts 4 dp to pixels, for example 8 px at a display density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		invite_pager.setPageMargin(pageMargin);
		// The limit of 4 is above the three pages, so all the tab fragments stay alive while
		// switching tabs.
		invite_pager.setOffscreenPageLimit(4);
		tabs.setViewPager(invite_pager);
		tabs.setShouldExpand(true);
		// This registration is the only place in the code that connects page changes to
		// onPageSelected and so to pageType.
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

	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_item_action_at_friend) {
			atFriendsTopData();
		} else if (id == android.R.id.home) {
			// Leaving through Home drops the picks of all three tabs. The confirm item instead
			// falls through to super after atFriendsTopData.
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
		getMenuInflater().inflate(R.menu.actionbar_at_friends, menu);
		return super.onCreateOptionsMenu(menu);
	}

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
			// getCount is 3, so position is already 0 to 2 and the modulo leaves it unchanged.
			int pos = position % TITLES.length;
			Fragment f = null;
			if (pos == 0) {
				f = fragments.get(pos);
				if (f == null) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt("requesttype", 0);
					bundle2.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle2);
					fragments.add(pos, f);
				}

			} else if (pos == 1) {
				f = fragments.get(pos);
				if (f == null) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt("requesttype", 1);
					
					bundle2.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle2);
					fragments.add(pos, f);
				}
			} else if (pos == 2) {
				f = fragments.get(pos);
				if (f == null) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt("requesttype", 2);
					bundle2.putInt("release", release);
					f = new AtFriendFragment();
					f.setArguments(bundle2);
					fragments.add(pos, f);
				}
			}
			return f;
		}

	}

	private void finishActivity() {
		AtFriendsActivity.this.finish();
		AtFriendsActivity.this.overridePendingTransition(
				R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

	View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	View.OnClickListener AtFriendsLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			atFriendsTopData();
		}
	};

	/**
	 * Acts on the picks of the current tab only, and an empty list just shows a toast. In release
	 * mode it returns result code 400 with "type" 1, 2 or 3 matching tabs 0, 1 and 2. Otherwise it
	 * sends a request and the activity stays open until onLoadEnd.
	 */
	protected void atFriendsTopData() {
		if (pageType == 0) {
			if(release > 0) {
				if(atQupaiUserList.size() > 0) {
					addAtFriendData();
					putAtFriend();
					// Example: with picks A (uid 7) and B (uid 9) and release 1, "atfriend" is "@A
					// @B " and "qupaiUid" is "7 9 ", each with a trailing space.
					String atQupaiNickNameStr = arrylistToString(atQupaiUserList, QUPAIUSER_NAME);
					String atQupaiUserIdStr = arrylistToString(atQupaiUserList, QUPAIUSER_ID);
					Intent it3 = new Intent();
					it3.putExtra("type", 1);
					it3.putExtra("atfriend", atQupaiNickNameStr);
					it3.putExtra("qupaiUid", atQupaiUserIdStr);
					this.setResult(400, it3);
					finish();
				} else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			} else {
				if (atQupaiUserList.size() > 0) {
					// The request sends user ids for this tab, while tabs 1 and 2 send names. Each
					// request fills only the field that belongs to its own tab.
					String atuserstr2 = arrylistToString(atQupaiUserList, QUPAIUSER_ID);
					mLoader = new CommentAtLoader(QupaiApplication.getTokenManager(this),
							atuserstr2, "", "",mCid);
					mLoader.init(this, null, null);
					mLoader.reload();
				} else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		} else if (pageType == 1) {
			if(release > 0) {
				if(atSinaUserList.size() > 0) {
					addAtFriendData();
					// This tab returns names only, with no id extra. Tab 2 also returns open ids
					// as "tencentUserId".
					String atSinaNickNameStr = arrylistToStringOfOpenSina(atSinaUserList, SINAUSER_NAME);
					putAtFriend();
					Intent it3 = new Intent();
					it3.putExtra("type", 2);
					it3.putExtra("atfriend", atSinaNickNameStr);
					this.setResult(400, it3);
					finish();
				}else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			} else {
				if (atSinaUserList.size() > 0) {
					String atuserstr3 = arrylistToStringOfOpenSina(atSinaUserList, SINAUSER_NAME);
					mLoader = new CommentAtLoader(QupaiApplication.getTokenManager(this),
							"", atuserstr3, "",mCid);
					mLoader.init(this, null, null);
					mLoader.reload();
				} else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		} else if (pageType == 2) {
			if(release > 0) {
				if(atTxUserList.size() > 0) {
					addAtFriendData();
					String atTxNickNameStr =  arrylistToStringOfOpenTx(atTxUserList, TXUSER_NAME);
					String atTxOpendIdStr = arrylistToStringOfOpenTx(atTxUserList, TXUSER_ID);
					putAtFriend();
					Intent it3 = new Intent();
					it3.putExtra("type", 3);
					it3.putExtra("atfriend", atTxNickNameStr);
					it3.putExtra("tencentUserId", atTxOpendIdStr);
					this.setResult(400,it3);
					finish();
				}else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			} else {
				if (atTxUserList.size() > 0) {
					String atuserstr4 = arrylistToStringOfOpenTx(atTxUserList, TXUSER_NAME);
					mLoader = new CommentAtLoader(QupaiApplication.getTokenManager(this),
							"", "", atuserstr4,mCid);
					mLoader.init(this, null, null);
					mLoader.reload();
				} else {
					ToastUtil.showToast(this, getResources().getString(R.string.at_friends_need_check));
				}
			}
		}

	}

	private void putAtFriend() {
		// Clears the map and then stores all three lists, not just the current tab's, under the
		// keys "qupai", "sina" and "tx".
		QupaiApplication app = (QupaiApplication) AtFriendsActivity.this.getApplication();
		app.atFriend.clear();
		app.atFriend.put("qupai", atQupaiUserList);
		app.atFriend.put("sina", atSinaUserList);
		app.atFriend.put("tx", atTxUserList);
		
	}

	/**
	 * Appends one token and a space for each element, so an empty list gives "". Names get an "@"
	 * prefix only when the static release is positive, and ids never do. For example, uids 7 and 9
	 * give "7 9 ".
	 */
	public static String arrylistToString(ArrayList<Object> mlist, int type) {
		String userListStr = "";

		if (type == QUPAIUSER_NAME) {
			if(release > 0) {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr += "@"+ ((SimpleUserForm) mlist.get(i)).getNickName().toString() + " ";
				}
			} else {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr += ((SimpleUserForm) mlist.get(i)).getNickName().toString() + " ";
				}
			}
		} else if (type == QUPAIUSER_ID) {
			for (int i = 0; i < mlist.size(); i++) {
				userListStr += String.valueOf(((SimpleUserForm) mlist.get(i)).getUid()) + " ";
			}
		}
		return userListStr;
	}
	
	public static String arrylistToStringOfOpenSina(ArrayList<Object> mlist, int type) {
		String userListStr = "";

		if (type == SINAUSER_NAME) {
			if(release > 0) {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr +=  "@"+ ((OpenFriend) mlist.get(i)).getOpenNickName().toString() + " ";
				}
			} else {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr += ((OpenFriend) mlist.get(i)).getOpenNickName().toString() + " ";
				}
			}

		} else if (type == SINAUSER_ID) {
			for (int i = 0; i < mlist.size(); i++) {
				userListStr += ((OpenFriend) mlist.get(i)).getOpenUserId().toString() + " ";
			}
		}
		return userListStr;
	}
	
	
	public static String arrylistToStringOfOpenTx(ArrayList<Object> mlist, int type) {
		String userListStr = "";

		if (type == TXUSER_NAME) {
			if(release > 0) {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr += "@"+ ((OpenFriend) mlist.get(i)).getOpenUserName().toString() + " ";
				}
			} else {
				for (int i = 0; i < mlist.size(); i++) {
					userListStr +=((OpenFriend) mlist.get(i)).getOpenUserName().toString() + " ";
				}
			}

		} else if (type == TXUSER_ID) {
			for (int i = 0; i < mlist.size(); i++) {
				userListStr += ((OpenFriend) mlist.get(i)).getOpenUserId().toString() + " ";
			}
		}
		return userListStr;
	}

	@Override
	public void onLoadError(Object data, int operation, int cause) {

	}

	@Override
	public void onLoadEnd(Object data, Object options, int operation) {
		// Any non-null response is shown as a toast. Only the exact success message saves the
		// picks and finishes, and onLoadError does nothing, so after a failure the activity stays
		// open for a retry.
		if (data != null) {
			ToastUtil.showToast(getApplicationContext(),
					"" + data);
		}
		if(data != null && data.equals("AT成功！")) {
			addAtFriendData();
			finish();
		}

	}

	@Override
	public void onLoadStart(int operation) {

	}

	/**
	 * Does nothing when no user is logged in. For each pick on the current tab, it queries the
	 * stored rows by the friend's uid (tab 0) or openUserId (tabs 1 and 2) together with the
	 * current userId, and creates a row only when none matches, so picking the same friend again
	 * adds no duplicate row. The row's type equals the tab index and its time is now.
	 */
	private void addAtFriendData() {
		UserForm uf = UserContext.getInstance().getUserForm();
		if (uf != null) {
			Long userId = uf.getUid();
			if (pageType == 0) {
				for (Object fd : atQupaiUserList) {
					AtFriendForm aff = new AtFriendForm();
					aff.setNickName(((SimpleUserForm) fd).getNickName());
					aff.setAvatar(((SimpleUserForm) fd).getAvatar());
					aff.setUid(((SimpleUserForm) fd).getUid());

					aff.setTime(new Date());
					aff.setType(0);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(this);
					Map<String, Object> where = new HashMap<String, Object>();
					where.put("uid", ((SimpleUserForm) fd).getUid());
					where.put("userId", userId);
					List<AtFriendForm> list = dbh.queryForFieldValues(
							AtFriendForm.class, where);
					if (list.size() == 0) {
						dbh.create(aff);
					}
				}

			} else if (pageType == 1) {
				for (Object of : atSinaUserList) {

					AtFriendForm aff = new AtFriendForm();
					aff.setOpenUserName(((OpenFriend) of).getOpenUserName());
					aff.setOpenNickName(((OpenFriend) of).getOpenNickName());
					aff.setOpenUserId(((OpenFriend) of).getOpenUserId());
					aff.setAvatar(((OpenFriend) of).getAvatarUrl());

					aff.setTime(new Date());
					aff.setType(1);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					Map<String, Object> where2 = new HashMap<String, Object>();
					where2.put("openUserId", ((OpenFriend) of).getOpenUserId());
					where2.put("userId", userId);
					DBHelper<AtFriendForm> dbh2 = new DBHelper<AtFriendForm>(
							this);
					List<AtFriendForm> lists = dbh2.queryForFieldValues(
							AtFriendForm.class, where2);
					if (lists.size() == 0) {
						dbh2.create(aff);
					}
				}
			} else if (pageType == 2) {
				for (Object of : atTxUserList) {
					AtFriendForm aff = new AtFriendForm();
					aff.setOpenUserName(((OpenFriend) of).getOpenUserName());
					aff.setOpenNickName(((OpenFriend) of).getOpenNickName());
					aff.setOpenUserId(((OpenFriend) of).getOpenUserId());
					aff.setAvatar(((OpenFriend) of).getAvatarUrl());

					aff.setTime(new Date());
					aff.setType(2);
					aff.setUserId(userId);
					aff.setAtType("atFriend");
					Map<String, Object> where2 = new HashMap<String, Object>();

					where2.put("openUserId", ((OpenFriend) of).getOpenUserId());
					where2.put("userId", userId);

					DBHelper<AtFriendForm> dbh2 = new DBHelper<AtFriendForm>(
							this);
					List<AtFriendForm> lists = dbh2.queryForFieldValues(
							AtFriendForm.class, where2);
					if (lists.size() == 0) {
						dbh2.create(aff);
					}
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps pageType equal to the tab index 0 to 2 that atFriendsTopData and addAtFriendData
		// branch on.
		pageType = position;
	}

}
