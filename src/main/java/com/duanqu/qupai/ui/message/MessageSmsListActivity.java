/*
 * Shows a two-tab pager where tab 0 holds the private-message list and tab 1 the system notices,
 * under a sliding tab strip whose badge listener follows the shared notice form's "message" and
 * "notice" properties. The static show methods start it for result with request code 200 and pass
 * the first tab in KEY_TAB. onCreate calls the init methods in a fixed order: initTabTitle fills
 * CONTENT, initMessage finds the indicator and subscribes it, and initView then builds the adapter
 * on CONTENT and binds it to that indicator. A reminder service runs only between onResume and
 * onPause. Leaving through the up button or back key sets result 160 and plays a custom exit
 * animation.
 */
package com.duanqu.qupai.ui.message;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.services.MsgRemiderService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;

import java.util.HashMap;
import java.util.Map;

/**
 * 私信页面
 */
public class MessageSmsListActivity extends BaseActivity {

	private ViewPager pager;
	private MessageTabAdapter adapter;
	private PagerSlidingTabStripInvite indicator;
	private ActionBar mActionBar;
	private TokenClient mTokenClient;
	private SubscriberDetailForm subDetail;
	private MessageSmsFragment mMessageFragment;

	public static final String KEY_TAB = "key_position";
	private NoticeForm nf;
	public static final int HOMETIMELINE_FRAGMENT_NAME = 0;
	public static final int DISCOVERY_FRAGMENT_NAME = 1;
	public static final int TAB_MESSAGE_NOTICE = 1;

	private MessageItem[] CONTENT;

	public static void show(Activity context) {
		show(context, 0);
	}

	/**
	 * true opens tab 0 (messages) and false opens tab 1 (notices).
	 */
	public static void show(Activity context, boolean hasPrivate) {
		 if(hasPrivate){
			show(context, 0);
		}else{
			 show(context, 1);
		 }
	}

	/**
	 * issue is the tab index that initView passes to the pager, so it should be 0 or 1; the caller
	 * gets this screen's setResult codes, such as 160 or 40, under request code 200.
	 */
	public static void show(Activity context, int issue) {
		Intent intent = new Intent();
		intent.setClass(context, MessageSmsListActivity.class);
		intent.putExtra(KEY_TAB, issue);
		context.startActivityForResult(intent, 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_message_sms_list);
		mTokenClient = getTokenClient();
		initActionBar();
		initTabTitle();
		initMessage();
		initView();
	}

	private void initMessage() {
		indicator = (PagerSlidingTabStripInvite) findViewById(R.id.messageindicator);
		nf = QupaiApplication.getMessageLooperSender(this)
				.getMessageNotice(this);
		// One listener is registered for both properties, and onDestroy removes both, so nf and
		// indicator must be set before the activity is destroyed.
		nf.addPropertyChangeListener("message", indicator.getMsgPropertyChangeListener());
		nf.addPropertyChangeListener("notice", indicator.getMsgPropertyChangeListener());
	}

	/**
	 * 进入指定tab
	 */
	public void setCurrentItem(int issue) {
		 
		 pager.setCurrentItem(issue);
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.messagepager);
		// There are only two pages, so a limit of 2 keeps both fragments alive and switching tabs
		// does not recreate them.
		pager.setOffscreenPageLimit(2);
		adapter = new MessageTabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setShouldExpand(true);
		 indicator.setViewPager(pager);
		 // With no KEY_TAB extra the pager opens on tab 0.
		 pager.setCurrentItem(getIntent().getIntExtra(KEY_TAB, 0));  
	}

	private void initTabTitle() {
		TypedValue value = new TypedValue();
		// resolveAttribute writes the theme attribute's resolved value into value, and resourceId
		// is read from it; the same TypedValue is reused and overwritten for the second tab.
		getTheme().resolveAttribute(R.attr.widgetColorRegularLightFg, value, true);
		int tab_message = value.resourceId;
		MessageItem sms = new MessageItem(this.getResources().getString(R.string.joke_tab_message),
				tab_message);
		 
		getTheme().resolveAttribute(R.attr.widgetColorTabNormal, value, true);
		int tab_me = value.resourceId;
		MessageItem notice = new MessageItem(this.getResources().getString(
				R.string.joke_tab_notice), tab_me);
		 
		
		// Array order is tab order: index 0 is messages and index 1 is notices, matching the
		// positions in initFragments.
		CONTENT = new MessageItem[2];
		CONTENT[0] = sms;
		CONTENT[1] = notice;
	}

 

	/**
	 * Position 0 gives MessageSmsFragment.newInstance(2) and 1 gives
	 * MessageSysNoticeFragment.newInstance(4); any other position returns null.
	 */
	private Fragment initFragments(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			// 私信
			fragment = MessageSmsFragment.newInstance(2);
			break;
		case 1:
			// 系统通知
			fragment = MessageSysNoticeFragment.newInstance(4);
			break;
		}
 
		return fragment;
	}

	class MessageTabAdapter extends FragmentPagerAdapter {

		/**
		 * Maps each position to the instance returned by instantiateItem, which may be a fragment
		 * restored by the FragmentManager, so getFragment can reach the live page; destroyItem
		 * removes the entry.
		 */
		private Map<Integer, Object> tabs = new HashMap<Integer, Object>();

		public MessageTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			tabs.put(position, obj);
			return obj;
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo maps any position onto the two tabs, for example 3 % 2 = 1; with getCount
			// equal to CONTENT.length it changes nothing for valid positions.
			position = position % CONTENT.length;
			return initFragments(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int pos = position % CONTENT.length;
			tabs.remove(Integer.valueOf(pos));
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags fragments by this id, so after recreation it finds the
			// existing fragment for a position instead of calling getItem again.
			return position % CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].name;
		}

		public Fragment getFragment(int position) {
			return (Fragment) tabs.get(Integer.valueOf(position));
		}
	}

	class MessageItem {
		public MessageItem(String name, int resId) {
			this.name = name;
			this.resId = resId;
		}

		public int resId;
		public String name;
	}
	
	public void setData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Begin a Fragment transaction
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Adds a fresh message fragment into messagelist_container and keeps it in
		// mMessageFragment; only this method sets that field, and onActivityResult refreshes it on
		// result 160.
		mMessageFragment = MessageSmsFragment.newInstance(2);
		fragmentTransaction.add(R.id.messagelist_container, mMessageFragment);
		fragmentTransaction.commit();
	}
 
	private void initActionBar() {
		mActionBar = getActionBar();
		// 决定左上角的图标是否可以点击
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(getResources().getString(R.string.Joke_MessAgethem));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finishActivity();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	private void finishActivity() {
		// 160 is the code a caller receives whenever this screen is left through finishActivity.
		setResult(160);
		finish();
		overridePendingTransition(R.anim.y_pull_in_from_center, R.anim.alpha_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so it sets the same result and exit animation as
		// the up button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// Keys other than back are passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stopping the service here pairs with starting it in onResume, so the reminder runs only
		// while this screen is in the foreground.
		Intent intent = new Intent(this, MsgRemiderService.class);
		stopService(intent);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		nf.removePropertyChangeListener("notice", indicator.getMsgPropertyChangeListener());
		nf.removePropertyChangeListener("message", indicator.getMsgPropertyChangeListener());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Intent intent = new Intent(this, MsgRemiderService.class);
		// The service receives type 1 and time 2000 as a long extra.
		intent.putExtra("type", 1);
		intent.putExtra("time", 2000L);
		startService(intent);
		super.onResume();
	}
 
	@Override
	protected void registMessageLooper() {
		QupaiApplication.getMessageLooperSender(getApplicationContext()).registerMessageNotice(this);
	}

	@Override
	protected void unregisterMessageLopper() {
		QupaiApplication.getMessageLooperSender(getApplicationContext()).unregisterMessageNotice(this);
		 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			if (resultCode == 300) {
				// Result 300 carries a SubscriberDetailForm under "user"; the title is changed
				// only when a token manager exists and that user's uid differs from the signed-in
				// uid.
				subDetail = (SubscriberDetailForm) data.getExtras().get("user");
				if (mTokenClient.getTokenManager() != null && subDetail != null) {
					if (subDetail.getUid() != mTokenClient.getUid()) {
						isNeedUpTitle();
					}
				}
			} else if (resultCode == 40) {
				// Result 40 is passed up to this activity's own caller with the same data, and
				// this screen closes.
				setResult(40, data);
				finish();
			} else if (resultCode == 160) {
				if (mMessageFragment != null) {
					mMessageFragment.flushData();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
	}

	private void isNeedUpTitle() {
		if (subDetail != null) {
			// The title is the memo, or the nickname when the memo is empty; relation 0 or 1
			// clears the subtitle, and any other relation shows the remark as the subtitle.
			if (subDetail.getRelation() == 0 || subDetail.getRelation() == 1) {
				if (TextUtils.isEmpty(subDetail.getMemo())) {
					mActionBar.setTitle(subDetail.getNickName());
					mActionBar.setSubtitle(null);
				} else {
					mActionBar.setTitle(subDetail.getMemo());
					mActionBar.setSubtitle(null);
				}
			} else {
				if (TextUtils.isEmpty(subDetail.getMemo())) {
					mActionBar.setTitle(subDetail.getNickName());
					mActionBar.setSubtitle(subDetail.getRemark());
				} else {
					mActionBar.setTitle(subDetail.getMemo());
					mActionBar.setSubtitle(subDetail.getRemark());
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// 是否需要返回首页
		boolean notifyHome = getIntent().getBooleanExtra(
				"NOTIFY_HOME", false);
		// When launched with NOTIFY_HOME true, the home activity is started before this screen
		// finishes with result 160.
		if (notifyHome) {
			QupaiActivity.startActivity(getApplicationContext());
			finishActivity();
			super.onBackPressed();
			return;
		} 
		finishActivity();
		super.onBackPressed();
	}
}
