/*
 * Hosts SetLimitFragment for the SubscriberDetailForm passed by show, under an action bar titled
 * with person_set_limit. It is started for request code 16. Whether it is left by back or by the
 * up button, it sets result 700, which ProfileActivity takes as the signal to refresh its profile
 * fragment. onCreateOptionsMenu adds no items but returns true.
 */
package com.duanqu.qupai.ui.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class SetLimitActivity extends BaseActivity{
	public static void show(Activity mActivity, SubscriberDetailForm substance){
		Intent intent = new Intent(mActivity, SetLimitActivity.class);
		intent.putExtra("EXTRA_SOURCE",substance);
		mActivity.startActivityForResult(intent,16);
	}

	private ActionBar mActionBar;
	private SubscriberDetailForm substance;
	private SetLimitFragment mSetLimitFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_person_set_limit_layout);
		initActionBar();
		Intent intent = getIntent();
		// Without an intent or a serialized EXTRA_SOURCE, the fragment is never added and the
		// content area stays empty.
		if (intent != null){
			substance = (SubscriberDetailForm) intent.getSerializableExtra("EXTRA_SOURCE");
			if (substance != null){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				mSetLimitFragment = SetLimitFragment.newInstance(substance);
				transaction.add(R.id.fl_person_content, mSetLimitFragment);
				transaction.commit();
				transaction.show(mSetLimitFragment);
			}
		}

	}

	/**
	 * 初始化 actionBar
	 */
	private void initActionBar(){
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(getResources().getString(R.string.person_set_limit));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			// Result 700 is set before finish so that it reaches the caller's onActivityResult.
			setResult(700);
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		setResult(700);
		finish();
		super.onBackPressed();
	}
}
