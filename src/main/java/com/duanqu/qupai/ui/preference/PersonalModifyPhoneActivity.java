/*
 * Shows the bound phone number passed in the launching intent and lets the user open
 * BindPhoneActivity to change it. The token manager is fetched in bindComplete, and the change
 * button does nothing until it is set. A successful result updates the shown number at once and
 * the token manager's bind list either immediately or through a callback once the manager becomes
 * available.
 */
package com.duanqu.qupai.ui.preference;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.login.BindPhoneActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.List;

public class PersonalModifyPhoneActivity extends BaseActivity {

	/**
	 * Sent with startActivityForResult and checked in onActivityResult to recognize the
	 * phone-change result.
	 */
	private static final int REQUEST_CHANGE_PGONE_CODE = 0x10;
	private TextView mPhoneTxt;
	private TokenManager mTokenManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_personal_modify_phone);
		initActionBar();
		initView();
	}

	private void initActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.personal_bind_phone_title);
	}

	private void initView(){
		String phone = getIntent().getStringExtra("bindphone");
		mPhoneTxt = (TextView) findViewById(R.id.phone_number_txt);
		mPhoneTxt.setText(phone);

		Button changeBtn = (Button) findViewById(R.id.change_phone_btn);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalModifyPhoneActivity.this, BindPhoneActivity.class);
				// Returns before launching when bindComplete has not yet supplied the token
				// manager, so an early tap is ignored without feedback.
				if(mTokenManager == null){
					return;
				}
				intent.putExtra("login_bind_phone_token", mTokenManager.getToken());
				intent.putExtra("login_bind_or_change_phone", false);
				startActivityForResult(intent, REQUEST_CHANGE_PGONE_CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 for this request counts as success. Any other code leaves both the
		// shown number and the bind list unchanged.
		if(requestCode == REQUEST_CHANGE_PGONE_CODE && resultCode == 100){
			final String phone = data.getStringExtra("bind_change_phone");
			mPhoneTxt.setText(phone);
			// The label changes at once, but the bind list update needs the token manager. When
			// bindComplete has not run yet, that update is deferred to the registered callback,
			// which fetches the manager first.
			if(mTokenManager != null){
				updatePhone(phone);
			}else{
				registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
					
					@Override
					public void onTokenManagerAvailable() {
						mTokenManager = getTokenClient().getTokenManager();
						updatePhone(phone);
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Updates the nickname of the bound phone account (open type 3)
	private void updatePhone(String phone){
		// Matching entries are modified in place, and the list is then handed back through
		// setBindList, even when it is null.
		List<BindForm> bindList = mTokenManager.getBindList();
		if(bindList != null){
			for(BindForm temp:bindList){
				if(temp.getOpenType() == 3){
					temp.setOpenNickName(phone);
				}
			}
		}
		mTokenManager.setBindList(bindList);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()){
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
	
	@Override
	public void bindComplete() {
		// The token manager is read only after the base class finishes binding. Until then, clicks
		// and results take the paths for a null manager.
		super.bindComplete();
		mTokenManager = getTokenClient().getTokenManager();
	}
}
