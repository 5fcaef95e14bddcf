/*
 * Hosts the funny-content fragment in R.id.funnycontent under an action bar whose up button closes
 * the screen. show starts it for a result, onCreate sets the layout through FontUtil before
 * setData attaches the fragment, and results that arrive here are passed on to that fragment.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class FunnyContentActivity extends BaseActivity {
	private FunnyContentFragment mFunnyContentFragment;

	private ActionBar mActionBar;

	/*
	 * 开启页面
	 */
	public static void show(Activity ct) {

		Intent intent = new Intent();
		intent.setClass(ct, FunnyContentActivity.class);
		// Request code 200 lets the launching activity tell this screen's result apart.
		ct.startActivityForResult(intent, 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_funny_content);
		initActionBar();
		setData();
	}

	/*
	 * actionbar 初始化
	 */
	private void initActionBar() {
		mActionBar = getActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(getResources().getString(R.string.title_funny));

	}

	public void setData() {
		// A new fragment is added unless one was restored with the activity.
		mFunnyContentFragment = (FunnyContentFragment) getSupportFragmentManager().findFragmentById(R.id.funnycontent);
		if (mFunnyContentFragment != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mFunnyContentFragment = FunnyContentFragment.newInstance();
		transaction.add(R.id.funnycontent, mFunnyContentFragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up button enabled in initActionBar just finishes the activity.
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment is set in onCreate, so results are handed to it before the base activity
		// handles them.
		mFunnyContentFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
