/*
 * Hosts one BindFragment in R.id.bind_container. Both the action-bar bind item and
 * bindMobileLister pass to the fragment's uploadVerifyCode, and Home and finishListener close the
 * activity with a slide animation.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.duanqu.qupai.Interface.GetTopDataInterface;
import com.duanqu.qupai.R;
import com.duanqu.qupai.fragment.BindFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

public class BindActivity extends BaseActivity implements GetTopDataInterface {
	private BindFragment mBindFragment;
	private ActionBar mActionBar;
	private boolean isBindPhone;
	private View leftView;
	private View rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bind);
		isBindPhone = getIntent().getBooleanExtra("bindphone", false);
		initActionBar();
		setData();
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	public void setData() {
		// setData runs from onCreate, so mBindFragment is set before any menu click can reach
		// uploadVerifyCode.
		FragmentManager fm = getSupportFragmentManager();
		mBindFragment = (BindFragment) fm.findFragmentById(R.id.bind_container);
		if (mBindFragment != null) {
			return;
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// A new BindFragment is added only when none was restored. mBindFragment refers to the
		// one in the container.
		mBindFragment = new BindFragment();
		transaction.add(R.id.bind_container, mBindFragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_item_action_bind_mobile) {
			uploadVerifyCode();
		} else if (id == android.R.id.home) {
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_bind_mobile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	/**
	 * overridePendingTransition is called right after finish, so that the exit uses the left-in
	 * and right-out animations rather than the default ones.
	 */
	private void finishActivity() {
		BindActivity.this.finish();
		BindActivity.this.overridePendingTransition(
				R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

	View.OnClickListener bindMobileLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uploadVerifyCode();

		}
	};

	@Override
	public void uploadVerifyCode() {
		mBindFragment.uploadVerifyCode();
	}

}
