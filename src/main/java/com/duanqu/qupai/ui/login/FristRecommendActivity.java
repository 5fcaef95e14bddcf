/*
 * Lets a newly signed-in user pick recommended accounts to follow before entering the home screen.
 * A BaseCheckListFragment in the friends container holds the checked users. The action-bar confirm
 * item copies that selection, joins the user ids into one string and starts a
 * UserBatchFollowLoader with this activity as its listener. A finished follow request or an empty
 * selection opens QupaiActivity in a fresh task and closes this screen, while a failed request
 * only shows a toast.
 */
package com.duanqu.qupai.ui.login;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserBatchFollowLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FristRecommendActivity extends FragmentActivity implements DataLoader.LoadListenner{
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FristRecommendActivity.class);
		context.startActivity(intent);
    }
	private ActionBar mActionBar;
	private ArrayList<FriendForm> fiendList = new ArrayList<FriendForm>();
	private DataLoader mLoader;
	private TokenManager mTokenManager;
	private Button btn_ok;
	private BaseCheckListFragment mBaseCheckListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.recommend_list_first);
		// The action bar is fetched first because initData sets its title through mActionBar.
		initActionBar();
		initData();
		// After a recreation the fragment manager restores the list fragment itself, so adding one
		// here would put a second copy in the container. In that case mBaseCheckListFragment stays
		// unset.
		if (savedInstanceState == null) {
			setData();
		}
	}

	private void setData() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mBaseCheckListFragment = new BaseCheckListFragment();
		transaction.add(R.id.friends_container, mBaseCheckListFragment);
		transaction.commit();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void initData() {
		mTokenManager = QupaiApplication.getTokenManager(this);
		mActionBar.setTitle(getResources().getString(
				R.string.friends_title_recommend));
	}
	
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	@Override
	public void onLoadStart(int operation) {
	}
	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		// Same exit as the empty-selection branch: it records the event, marks the home screen as
		// a new login and clears the task, so Back cannot return to this screen.
		MobclickAgent.onEvent(this, "enter_qupai");  
		Intent i = new Intent(this, QupaiActivity.class);
		i.putExtra("isNewLogin", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
	@Override
	public void onLoadError(Object data, int errorCode, int operation) {
		// The last argument is the message's string id; the user stays here and may send again.
		ToastUtil.showToast(this, operation);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_frist_re_friends, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The confirm item falls through to the superclass result instead of returning true; only
		// the home arrow consumes the event here.
		if (id == R.id.menu_item_action_frist_friend) {
			addRecommendFriends();
		} else if (id == android.R.id.home) {
			finishActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void addRecommendFriends() {
		// The fragment is looked up by container id rather than read from the field, because the
		// field is null when the system restored the fragment.
		BaseCheckListFragment mBaseCheckListFragment = (BaseCheckListFragment) getSupportFragmentManager().findFragmentById(R.id.friends_container);
		// Replaces the field's contents with the fragment's current selection on each call.
		fiendList.clear();
		fiendList.addAll(mBaseCheckListFragment.userlist);
		if (fiendList.size() > 0) {
			// Each id is followed by a comma, so users 5 and 9 give "5,9," including the trailing
			// separator.
			String uids = "";
			for (int i = 0; i < fiendList.size(); i++) {
				// 关注
				uids += String.valueOf(fiendList.get(i).getUser().getUid()) +",";
			}
			// A new loader is made on each confirm, and its outcome arrives in onLoadEnd or
			// onLoadError on this activity.
			mLoader = new UserBatchFollowLoader(mTokenManager, uids);
			mLoader.init(this, null, null);
			mLoader.reload();
		}else{
			MobclickAgent.onEvent(this, "enter_qupai");  
			Intent i = new Intent(this, QupaiActivity.class);
			i.putExtra("isNewLogin", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
	}
	
	private void finishActivity() {
		finish();
		// This call must follow finish so that the closing animation replaces the default one.
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}
}
