/*
 * Shows the service agreement as a web page in a WebView under the app's current theme. The action
 * bar home button closes the screen, and analytics pause and resume are recorded with the
 * lifecycle.
 */
package com.duanqu.qupai.ui.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Description ：服务合约
 */
public class PersonalSettingServiceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before the content view is inflated so that the layout uses it.
		ThemeUtils.setCurrentTheme(this);
		FontUtil.applyFontByContentView(this, R.layout.personal_setting_service);
		initActionBar();

		WebView webView = (WebView) findViewById(R.id.service_webview);
		String url="http://www.shortvideo.example/service.html";
		// The page is loaded into the WebView once, when the activity is created.
		webView.loadUrl(url);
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


	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.personal_setting_service);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating items, so only the home button appears.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
