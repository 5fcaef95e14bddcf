/*
 * Shows a tabbed pager of friend-list fragments for limit management, with three tabs in the
 * common edition and two otherwise. Setup waits for the token manager: initData either runs init
 * at once or registers a callback that runs it later. init fills CONTENT through initTabTitle
 * before creating the adapter, because every adapter method reads CONTENT's length or entries.
 * Each tab position maps through initFragments to a BaseFriendsFragment whose arguments choose the
 * list it shows, and the adapter keeps a map of the page objects it has instantiated.
 */
package com.duanqu.qupai.ui.preference;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.friend.BaseFriendsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;

import java.util.HashMap;
import java.util.Map;

public class PersonalLimitManagerActivity extends BaseActivity {
	
	/**
	 * 黑名用户管理
	 */
	public static final int LIMIT_MANAGER_BLACK_LIST = 0;
	/**
	 * 不看他人用户管理
	 */
	public static final int LIMIT_MANAGER_NOTLOOK_OTHER = 1;
	/**
	 * 他人不看用户管理
	 */
	public static final int LIMIT_MANAGER_OTHER_NOTLOOK = 2;
	
	private String TAG = "PersonalLimitManagerActivity";
	
	/** 自定义顶部Tab */
	private PagerSlidingTabStripInvite limit_tab;
	private ViewPager limit_pager;
	/** Adapter */
	private HomeTabAdapter adapter;
	/**
	 * Null until initTabTitle runs inside init. Its length is the page count, and its order
	 * decides which fragment each tab gets.
	 */
	private HomeItem[] CONTENT;
	/** TokenClient */
	private TokenClient tokenClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_limit_manager);
		initActionBar();
		initData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
	        	result = true;
	            break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	        	break;
		}
		return result;
	}
	
	/**
	 * init data 
	 */
	private void initData() {
		// When no token manager exists yet, init is deferred to the registered callback, so the
		// tab and pager fields stay null until then.
		tokenClient = getTokenClient();
		if(tokenClient.getTokenManager() == null){
			registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
				
				@Override
				public void onTokenManagerAvailable() {
					init();
				}
			});
		}else{
			init();
		}
	}
	/**
	 * do something after tokenmanagerbind complete
	 */
	private void init(){
		limit_tab = (PagerSlidingTabStripInvite) findViewById(R.id.limit_tab);
		limit_pager = (ViewPager) findViewById(R.id.limit_pager);
		initTabTitle();
		// There are at most three tabs, so a limit of 3 keeps every created page alive and none is
		// dropped for being off screen.
		limit_pager.setOffscreenPageLimit(3);
		adapter = new HomeTabAdapter(getSupportFragmentManager());
		limit_pager.setAdapter(adapter);
		limit_tab.setShouldExpand(true);
		limit_tab.setViewPager(limit_pager);
	}
	
	/**
	 * init Actionbar
	 */
	private void initActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);//设置logo是否可用
		mActionBar.setDisplayShowTitleEnabled(true);//设置标题是否显示
		mActionBar.setTitle(getResources().getString(R.string.limit_manager_title));
	}
	
	/**
	 * Fragments come from initFragments by position, and tabs records each instantiated page
	 * object by position so that getFragment can return it later.
	 */
	class HomeTabAdapter extends FragmentPagerAdapter {
		@SuppressLint("UseSparseArrays")
		private Map<Integer, Object> tabs = new HashMap<Integer, Object>();
		
		public HomeTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class may return an already attached fragment instead of calling getItem,
			// so recording the result here covers both new and reattached pages.
			Object obj = super.instantiateItem(container, position);
			tabs.put(position, obj);
			Log.d(TAG, "tabs 加入fragment："+position+":"+tabs.size());
			return obj;
		}
		
		@Override
		public Fragment getItem(int position) {
			// getCount returns CONTENT.length, so positions are already in range and the modulo
			// leaves them unchanged. For example, 1 % 2 = 1.
			final int pos = position % CONTENT.length;
			Fragment fragment = initFragments(pos);
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int pos = position % CONTENT.length;
			tabs.remove(Integer.valueOf(pos));
			Log.d(TAG, "tabs 移除fragment："+pos+":"+tabs.size());
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public long getItemId(int position) {
			return position % CONTENT.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			int pos = position % CONTENT.length;
			return CONTENT[pos].name;
		}
		
		/**
		 * Returns null for a position that was never instantiated or has since been destroyed.
		 */
		public Fragment getFragment(int key) {
			Log.d(TAG, "tabs getfragment size："+tabs.size());
			return (Fragment) tabs.get(key);
		}
		
	}
	
	/**
	 * instantiate fragment 
	 * @param pos
	 * @return
	 */
	private Fragment initFragments(int pos){
		Log.d(TAG, "实例化fragment："+pos);
		Fragment fragment = null;
		// The switch keys are tab positions, not tab meanings. In the two-tab edition, position 1
		// reaches the LIMIT_MANAGER_NOTLOOK_OTHER case even though that tab carries the
		// other-not-look title.
		switch (pos) {
		case LIMIT_MANAGER_BLACK_LIST:
			Bundle bundleBlackList = new Bundle();
			bundleBlackList.putInt("requesttype", 3);
			bundleBlackList.putInt("blackmanager", 1);
			fragment = new BaseFriendsFragment();
			fragment.setArguments(bundleBlackList);
			break;
		case LIMIT_MANAGER_NOTLOOK_OTHER:
			// In the common edition, position 1 gets requesttype 4 and blackmanager 2. Otherwise
			// position 1 gets requesttype 5 and blackmanager 3, the same as case 2, matching the
			// message item that sits second in the two-item CONTENT.
			if(EditionUtils.EditionIsCommon(this)){
				Bundle bundleOtherNotLook = new Bundle();
				bundleOtherNotLook.putInt("requesttype", 4);
				bundleOtherNotLook.putInt("blackmanager", 2);
				fragment = new BaseFriendsFragment();
				fragment.setArguments(bundleOtherNotLook);
			}else{
				Bundle bundleNotLookOther = new Bundle();
				bundleNotLookOther.putInt("requesttype", 5);
				bundleNotLookOther.putInt("blackmanager", 3);
				fragment = new BaseFriendsFragment();
				fragment.setArguments(bundleNotLookOther);
			}
			break;
		case LIMIT_MANAGER_OTHER_NOTLOOK:
			Bundle bundleOtherNotLook = new Bundle();
			bundleOtherNotLook.putInt("requesttype", 5);
			bundleOtherNotLook.putInt("blackmanager", 3);
			fragment = new BaseFriendsFragment();
			fragment.setArguments(bundleOtherNotLook);
			break;
		// Positions outside 0 to 2 return null. Since CONTENT has at most three items, this branch
		// is not reached through the adapter.
		default:
			break;
		}
		return fragment;
	}
	
	/**
	 * 动态设置Tab自带的Title和图片
	 */
	private void initTabTitle() {
		// One TypedValue is reused for all three attribute lookups. Each resourceId must therefore
		// be read right after its resolveAttribute call, before the next lookup overwrites it.
		TypedValue value = new TypedValue();
		getTheme().resolveAttribute(R.attr.tab_bg_left_home, value,
				true);
		int tabHomeId = value.resourceId;
		HomeItem home = new HomeItem(getResources().getString(
				R.string.blacklist_manager), tabHomeId);

		getTheme().resolveAttribute(R.attr.tab_bg_middle_friend, value,
				true);
		int tabFriendsId = value.resourceId;
		HomeItem friends = new HomeItem(getResources().getString(
				R.string.notlook_other_manager), tabFriendsId);

		getTheme().resolveAttribute(R.attr.tab_bg_right_message, value,
				true);
		int tabMessageId = value.resourceId;
		HomeItem message = new HomeItem(getResources().getString(
				R.string.other_notlook_manager), tabMessageId);
		// All three items are always built, but only the common edition keeps the middle one. The
		// other edition gets the order blacklist, then other-not-look.
		if(EditionUtils.EditionIsCommon(this)){
			CONTENT = new HomeItem[] { home, friends, message };
		}else{
			CONTENT = new HomeItem[] { home, message };
		}
	}
	
	/**
	 * Pairs a tab title with a drawable resource id resolved from the current theme's attributes.
	 */
	class HomeItem {
		/** 顶部Tab Title */
		public String name;
		public int resId;

		public HomeItem(String name, int resId) {

			this.name = name;
			this.resId = resId;

		}
	}

}
