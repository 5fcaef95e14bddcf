/*
 * Hosts a BaseListFragment in friends_container and, when the OK button is tapped, moves on to
 * QupaiActivity.
 */
package com.duanqu.qupai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.duanqu.qupai.R;
import com.duanqu.qupai.fragment.BaseListFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class RecommendActivity extends BaseActivity {

	private BaseListFragment mFriendsListFragment;
	public RecommendActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_list);
		initData();
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up instead of being added a second time.
		if (savedInstanceState == null) {
			setData();
		} else {
			mFriendsListFragment = (BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.friends_container);
		}
	}

	private void setData(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("requesttype", 9);
		mFriendsListFragment = new BaseListFragment();
		mFriendsListFragment.setArguments(bundle);
		transaction.add(R.id.friends_container, mFriendsListFragment);
		transaction.commit();
	}
	private Button btn_ok;
	private void initData(){
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the analytics event, opens the home activity and finishes this one, so Back
				// does not return here.
				MobclickAgent.onEvent(RecommendActivity.this, "enter_qupai");
				// 选择完之后，进入去哪
				Intent intent = new Intent(RecommendActivity.this,QupaiActivity.class);
				startActivity(intent); 
				RecommendActivity.this.finish();
			}

		});
	}


}
