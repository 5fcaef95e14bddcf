/*
 * Shows the nearby-people list in a NearFriendsFragment and surrounds it with a filter menu, a
 * banner asking the user to complete their tags, and location handling. When the token binds,
 * bindComplete decides from the user's tag whether the banner is needed. The public
 * setNeedPerfecct applies that decision, and setMenuLimitVisible reveals the menu icon, which
 * onCreateOptionsMenu starts hidden. The icon opens a dialog whose entries refilter the fragment,
 * open a location picker whose coordinates go back to the fragment, or clear the stored location
 * on the server. Leaving clears the cached nearby results and reopens home first when NOTIFY_HOME
 * is set.
 */
package com.duanqu.qupai.ui.friend.near;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.ClearLocationLoader;
import com.duanqu.qupai.dao.http.loader.ClearNearCacheLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.login.NewTagChooserActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NearFriendsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * NEAR_FRIENDS_REQUEST lets the caller that used show recognise this screen's result;
	 * LOCATION_CHANGE_REQUEST is matched in onActivityResult.
	 */
	public final static int NEAR_FRIENDS_REQUEST = 100;
	public final static int LOCATION_CHANGE_REQUEST = 200;
	private NearFriendsFragment mNearFriendsFragment;
	/**
	 * Stays false until bindComplete sets it; only setNeedPerfecct reads it.
	 */
	private boolean needPerfecct;
	private TextView tv_need_perfecct;
	private TokenClient tokenClient;
	private long uid;
	private ImageView menuLimit;

	/**
	 * Started for a result so the caller learns when the screen closes; nothing in this class
	 * calls setResult.
	 */
	public static void show(Activity act) {
		Intent intent = new Intent(act, NearFriendsActivity.class);
		act.startActivityForResult(intent, NEAR_FRIENDS_REQUEST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tokenClient = this.getTokenClient();
		FontUtil.applyFontByContentView(this, R.layout.activity_nearbyfriend);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		initActionBar();
		tv_need_perfecct=(TextView)findViewById(R.id.tv_need_perfecct);
		tv_need_perfecct.setOnClickListener(this);
		setData();
	}

	
	private void initActionBar() {
		final ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
	}
	
	/**
	 * 添加fragment
	 */
	public void setData() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Kept in a field because the menu dialog and onActivityResult call into this fragment.
		mNearFriendsFragment=NearFriendsFragment.newInstance();
		transaction.add(R.id.near_friends_fragment,mNearFriendsFragment);
		transaction.commit();
		
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
		// setNeedPerfecct saves the completion flag under this uid, so it depends on this
		// assignment.
		uid = tokenClient.getUid();
		// An empty or null tag only sets the flag here, and setNeedPerfecct later shows the
		// banner. A present tag hides the banner at once and saves IsCompleteTag for this uid.
		if (TextUtils.isEmpty(tokenClient.getTokenManager().getUserForm().getUserTag())) {
			needPerfecct=true;//未完善个人资料
		}else{
			needPerfecct=false;
			tv_need_perfecct.setVisibility(View.GONE);
			final AppGlobalSetting mGlobalsetting = new AppGlobalSetting(this);
			mGlobalsetting.saveConfigItem("IsCompleteTag", true, uid);
		}
	}
	
	public void setNeedPerfecct(){
		if (needPerfecct) {
			tv_need_perfecct.setVisibility(View.VISIBLE);
		}else{
			tv_need_perfecct.setVisibility(View.GONE);
			final AppGlobalSetting mGlobalsetting = new AppGlobalSetting(this);
			mGlobalsetting.saveConfigItem("IsCompleteTag", true, uid);
		}
	}
	/**
	 * 点击实现
	 */

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
				List<String> itemList = new ArrayList<String>();
				// Both lists share the first three entries. The operate edition inserts a
				// location-change entry at index 3, which moves clear-location to index 4. For
				// that reason the handler checks the edition again at index 3: in the other
				// edition, index 3 is open_freind_item4 and clears the location.
				if(EditionUtils.EditionIsOperate(NearFriendsActivity.this)){
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_boy));
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_girl));
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_all));
					itemList.add(NearFriendsActivity.this.getString(R.string.open_freind_item2));
					itemList.add(NearFriendsActivity.this.getString(R.string.open_freind_item4));
				}else{
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_boy));
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_girl));
					itemList.add(NearFriendsActivity.this.getString(R.string.nearfriend_command_all));
					itemList.add(NearFriendsActivity.this.getString(R.string.open_freind_item4));
				}
				
				int iSize = itemList.size();
				String[] itemsOfhead = itemList.toArray(new String[iSize]);
				MyDialogFragment dialog = MyDialogFragment.newInstance(
						-1,
						-1, "", -1, -1, -1,
						itemsOfhead, true);
				dialog.setOnItemClick(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							UmengTrackingAgent.getInstance(NearFriendsActivity.this).sendEvent("nearby_moreboy");
							// Entries 0, 1 and 2 refilter the fragment with 0, 1 and -1
							// respectively.
							mNearFriendsFragment.flushNewData(0);
							break;
						case 1:
							UmengTrackingAgent.getInstance(NearFriendsActivity.this).sendEvent("nearby_moregirl");
							mNearFriendsFragment.flushNewData(1);
							break;
						case 2:
							UmengTrackingAgent.getInstance(NearFriendsActivity.this).sendEvent("nearby_moreall");
							mNearFriendsFragment.flushNewData(-1);
							break;
						case 3:
							if(EditionUtils.EditionIsOperate(NearFriendsActivity.this)){
								Intent in = new Intent();
								in.setClass(NearFriendsActivity.this, NearSearchGeoActivity.class);
								// The picked coordinates come back through onActivityResult under
								// LOCATION_CHANGE_REQUEST.
								NearFriendsActivity.this.startActivityForResult(in,LOCATION_CHANGE_REQUEST);
							}else{
								UmengTrackingAgent.getInstance(NearFriendsActivity.this).sendEvent("nearby_morelocation");
								clearLocation();
							}
							break;
						case 4:
							UmengTrackingAgent.getInstance(NearFriendsActivity.this).sendEvent("nearby_morelocation");
							clearLocation();
							break;
						}
					}
				});
				dialog.show(getSupportFragmentManager(), null);
			
		}
	};

	/**
	 * 右上方选项初始化
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.include_actionbar_menu_near_friends, menu);
		LinearLayout layout_custom_menu = (LinearLayout) menu.findItem(
				R.id.include_menu_near_friends).getActionView();
		menuLimit=(ImageView)layout_custom_menu.findViewById(R.id.include_menu_near_friends_icon);
		menuLimit.setOnClickListener(onClick);
		// Hidden until setMenuLimitVisible shows it; menuLimit is null until the menu is built,
		// which is why that method checks for null.
		menuLimit.setVisibility(View.GONE);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 控制右上方菜单图标的显示与隐藏的方法
	 */
	public void setMenuLimitVisible(int state) {
		if (menuLimit != null) {
			menuLimit.setVisibility(state);
		}
	}
	
	/**
	 * 选项点击法的实现
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes through onBackPressed so that the cache clearing and the home
			// logic run the same way as for the back key.
			this.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}
	
	@Override
	public void onBackPressed() {
		// NOTIFY_HOME为true时先返回首页
		boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
		if (backHome) {
			QupaiActivity.startActivity(getApplicationContext());
		}
		// The cache clear is sent before finish and its outcome is ignored, so closing does not
		// wait for the network.
		clearNearCache();
		finish();
		super.onBackPressed();
	}

	/**
	 * 清除位置信息
	 */
	private void clearLocation() {
		// Does nothing without a token client. On success the screen closes, starting home first
		// when NOTIFY_HOME is set; on failure only a toast with the cancel string appears and the
		// screen stays open.
		if (getTokenClient() != null) {
			ClearLocationLoader mClearLocationLoader = new ClearLocationLoader(
					getTokenClient());
			mClearLocationLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj,
						DataLoader.LoadType operation) {
					ToastUtil
							.showToast(getApplicationContext(), R.string.cancel);
				}

				@Override
				public void onLoadEnd(Object data, int statecode,
						DataLoader.LoadType operation) {
					boolean backHome = getIntent().getBooleanExtra(
							"NOTIFY_HOME", false);
					if (backHome) {
						QupaiActivity.startActivity(getApplicationContext());
					}
					finish();
				}
			}, null, null);
			mClearLocationLoader.loadData(DataLoader.LoadType.RELOAD);
		}
	}

	/**
	 * 清除附近的人 上次定位的缓存
	 */
	private void clearNearCache() {
		if (getTokenClient() != null) {
			ClearNearCacheLoader mLoader = new ClearNearCacheLoader(getTokenClient());
			mLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				}
				@Override
				public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

				}
			}, null, null);
			mLoader.loadData(DataLoader.LoadType.RELOAD);
		}		
	}
	
	/**
	 *标签完善的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_need_perfecct:
			Intent intent = new Intent();
			// Opens the tag chooser with is_button_can_cancel set to false.
			intent.putExtra("is_button_can_cancel", false);
			intent.setClass(this, NewTagChooserActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 返回更换位置后的经纬度
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three conditions must hold, so a cancelled picker or a missing fragment leaves the
		// location unchanged. Missing extras fall back to 999, and both values are narrowed to
		// float and passed as longitude first, then latitude.
		if(requestCode==LOCATION_CHANGE_REQUEST&&resultCode==RESULT_OK&&mNearFriendsFragment!=null){
			double longitude=data.getDoubleExtra("longitude", 999);
			double latitude=data.getDoubleExtra("latitude", 999);
			mNearFriendsFragment.changeLocation((float)longitude,(float)latitude);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
