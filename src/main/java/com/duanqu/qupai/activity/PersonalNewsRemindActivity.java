/*
 * Shows and edits five notification switches: mentions, comments, private messages, likes and
 * forwards. On create, GetSettingLoader fetches the server's SettingModel; when it arrives, each
 * 0/1 field maps to a slot of newsSet and the list is built. The adapter receives the same arrays,
 * not copies made here. Leaving through home or back converts the flags into newsSetting and
 * uploads them with NewsSettingLoader, then finishes without waiting for a reply.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.PersonalNewsRemindAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.SettingModel;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.GetSettingLoader;
import com.duanqu.qupai.request.NewsSettingLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class PersonalNewsRemindActivity extends BaseActivity {
	
	private static final String TAG = "PersonalNewsRemindActivity";

	/**
	 * Label order must match the newsSet indexes used by getNewsBtnSetting and setNewsBtnSetting:
	 * 0 mention, 1 comment, 2 private message, 3 like, 4 forward.
	 */
	private String newsStr[] = { "@我", "评论", "私信", "赞", "转发"};
	/**
	 * Stays all false until the server settings load.
	 */
	public boolean newsSet[] = { false, false, false, false, false };

	private PersonalNewsRemindAdapter newsAdapter;

	private SettingModel newsSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_remind_setting_activity);
		// Used only as the outgoing upload model; the loaded settings arrive as a separate object.
		newsSetting = new SettingModel();
		initActionBar();
		getSettingModel();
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

	private void getSettingModel(){

		GetSettingLoader getNewsLoader = new GetSettingLoader(QupaiApplication
				.getTokenManager(this));
		getNewsLoader.setLoadListener(getSettingListener);
		getNewsLoader.reload();
	}

	private final DataLoader.LoadListenner getSettingListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {

		}

		@Override
		public void onLoadError(Object result, int code, int operation) {
			// The operation value is used as a string resource id for the toast.
			ToastUtil.showToast(PersonalNewsRemindActivity.this, getResources().getString(operation).toString());
		}

		@Override
		public void onLoadEnd(Object result, Object pageInfo, int operation) {
			// A null result leaves the adapter unset, which later makes uploadNewsSetting skip the
			// upload.
			if (result != null) {
				SettingModel getSetting = (SettingModel) result;
				getNewsBtnSetting(getSetting);
				init();
			}
		}
	};

	
	/**
	 * Only a value of 1 counts as on; any other value, such as 0 or 2, sets the flag to false.
	 */
	private void getNewsBtnSetting(SettingModel newsModel) {

		if (newsModel.getAtMessage() == 1) {
			newsSet[0] = true;
		}else {
			newsSet[0] = false;
		}

		if (newsModel.getCommentMessage() == 1) {
			newsSet[1] = true;
		}else {
			newsSet[1] = false;
		}

		if (newsModel.getMessage() == 1) {
			newsSet[2] = true;
		}else {
			newsSet[2] = false;
		}

		if (newsModel.getLikeMessage() == 1) {
			newsSet[3] = true;
		}else {
			newsSet[3] = false;
		}

		if (newsModel.getForwardMessage() == 1) {
			newsSet[4] = true;
		}else {
			newsSet[4] = false;
		}
	}
	
	/**
	 * Reverse of getNewsBtnSetting: true becomes 1 and false becomes 0.
	 */
	private void setNewsBtnSetting() {

		if (newsSet[0]) {
			newsSetting.setAtMessage(1);
		}else {
			newsSetting.setAtMessage(0);
		}

		if (newsSet[1]) {
			newsSetting.setCommentMessage(1);
		}else {
			newsSetting.setCommentMessage(0);
		}

		if (newsSet[2]) {
			newsSetting.setMessage(1);
		}else {
			newsSetting.setMessage(0);
		}

		if (newsSet[3]) {
			newsSetting.setLikeMessage(1);
		}else {
			newsSetting.setLikeMessage(0);
		}

		if (newsSet[4]) {
			newsSetting.setForwardMessage(1);
		}else {
			newsSetting.setForwardMessage(0);
		}
	}

	private void init() {
		
		final ListView newsList = (ListView) findViewById(R.id.setting_news_list);
		newsAdapter = new PersonalNewsRemindAdapter(newsStr, newsSet);
		newsList.setAdapter(newsAdapter);
	}
	
	/**
	 * Upload listener: errors show a toast, and success does nothing because the activity is
	 * already finishing.
	 */
	private final DataLoader.LoadListenner newsSettingListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {

		}

		@Override
		public void onLoadError(Object result, int code, int operation) {
			ToastUtil.showToast(PersonalNewsRemindActivity.this, getResources().getString(operation).toString());
		}

		@Override
		public void onLoadEnd(Object result, Object pageInfo, int operation) {

		}
	};
	
	private void uploadNewsSetting(){
		// The adapter exists only after the settings loaded; before that the flags are not the user's.
		if (newsAdapter == null) {
			return;
		}
		// The flags are copied right before the upload, so the upload carries whatever newsSet
		// holds at exit.
		setNewsBtnSetting();
		NewsSettingLoader newsSetLoader = new NewsSettingLoader(
				QupaiApplication.getTokenManager(this));
		newsSetLoader.setLoadListener(newsSettingListener);
		newsSetLoader.reload(newsSetting);
	}

	
	private void initActionBar() {
		ActionBar mActionBar = getActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.setting_news_remind);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so only the action bar's home button reaches onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = true;
		if (item.getItemId() == android.R.id.home) {
			uploadNewsSetting();
			finish();
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		// Back is consumed here, so the default back handling never runs; the upload starts and
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			uploadNewsSetting();
			finish();
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		} // 覆写BACK事件
		return isConsume;
	}
	
}
