/*
 * Shows a fixed web page in a WebView under an action bar titled with the terms-of-service string,
 * reports pause and resume to MobclickAgent, and closes itself when the action bar's home icon is
 * tapped.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心_设置 _免责声明页面
 */
public class PersonalSettingServiceActivity extends BaseActivity{
	
	private static final String TAG = PersonalSettingServiceActivity.class.getSimpleName();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sevice_note);
		initActionBar();
		WebView webview = (WebView) findViewById(R.id.setting_service_webview);
		// The page is requested from the network on each onCreate, so recreating the activity (for
		// example on rotation) loads it again.
		webview.loadUrl("http://www.service-host.example/service.html");
	}
	
	@Override
	protected void onPause() {
		// Analytics is told before super on pause and after super on resume, so the tracked span
		// covers only the time the activity is in the foreground.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.setting_terms_of_service);
	}

	/**
	 * actionbar menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the options menu, but no items are added to it, so only the home
		// icon acts.
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		boolean retVal=false;
		switch(item.getItemId()) { 
		case android.R.id.home:  //返回键"<-"图标
			// Finishing with no result set leaves the caller's result as canceled.
			finish();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

}
