/*
 * Edits the memo a user keeps on another user, in a single-line field. show passes a
 * SubscriberDetailForm from a Fragment and starts the screen for a result, and onCreate reads it
 * and prefills its memo. The save control is a styled button inside the complete item's action
 * view. A valid entry is sent to the server, and on status 200 the memo is also stored locally and
 * returned under "memo" with RESULT_OK, and the screen closes.
 */
package com.duanqu.qupai.ui.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.SettingMemo;
import com.duanqu.qupai.dao.local.loader.SettingLocalMemo;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 *编辑备注
 */
public class EditMemoActivity extends BaseActivity {

	public static final int REQUEST_TYPE_NIKENAME = 1;
	public static final int REQUEST_TYPE_SIGNATURE = 2;
	public static final int RELATION_FRIENDS = 2;
	private ActionBar mActionBar;
	private EditText	edit_cotent;
	private TokenClient mTokenClient;
	/**
	 * Target user read from the launch extra; setData and both save paths assume it is non-null.
	 */
	private SubscriberDetailForm substance;
	private DataLoader mSettingLocalMemo;
	private DataLoader mSettingMemo;
	private Context mContext;

	/**
	 * 进入这个页面
	 * @param activity
	 */
	public static void show(Fragment activity,SubscriberDetailForm substance){
		Intent mIntent = new Intent(activity.getActivity(), EditMemoActivity.class);
		mIntent.putExtra("EXTRA_SOURCE", substance);
		// Request code 17 reaches the fragment's onActivityResult.
		activity.startActivityForResult(mIntent, 17);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mTokenClient = getTokenClient();
		// Same layout as the nickname and signature screen. It must be set before init looks up
		// the field.
		FontUtil.applyFontByContentView(this, R.layout.activity_edit_info);
		getBundleData();
		initData();
		initActionBar();
		init();
		setData();
	}

	private void getBundleData() {
		Intent i = getIntent();
		if(i != null){
			// The extra must hold a SubscriberDetailForm, or the cast throws.
			substance = (SubscriberDetailForm)i.getSerializableExtra("EXTRA_SOURCE");
		}
	}

	private void init() {
		edit_cotent = (EditText) findViewById(R.id.edit_cotent);
		edit_cotent.setSingleLine();
	}

	private void initData () {
		if (mTokenClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {

				}
			});
		}
	}

	private void setData() {
		edit_cotent.setText(substance.getMemo().toString().trim());
		// The cursor is moved to the end only for a non-empty memo. getMemo() must not be null, or
		// toString() throws.
		if(!TextUtils.isEmpty(substance.getMemo().toString().trim())){
			edit_cotent.setSelection(substance.getMemo().toString().trim().length());
		}
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int id = item.getItemId();
		 // The complete item is driven by its action view's own click listener, so only home is
		 // handled here.
		 if (id == android.R.id.home) {
			finish();
			return returnVal;
		}
		returnVal = super.onOptionsItemSelected(item);
		return returnVal;
	}

	/**
	 * 保存备注信息
	 */
	private void settingLocalMemo() {
		// setMemo reads getUid() from the token client, so while the token manager is not ready
		// the call is deferred until it becomes available.
		if (mTokenClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {
					setMemo();
				}
			});
		} else {
			setMemo();
		}
	}

	private void setMemo() {
		List<Object> args=new ArrayList<Object>();
		// Local arguments in order: own uid, target uid, trimmed memo.
		args.add(mTokenClient.getUid());
		args.add(substance.getUid());
		args.add(edit_cotent.getText().toString().trim());
		mSettingLocalMemo = new SettingLocalMemo(this);
		mSettingLocalMemo.init(new LoadListenner(){

			@Override
			public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				ToastUtil.showToast(mContext,getResources().getString(R.string.toast_memo_save_failed));
			}

			@Override
			public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
				ToastUtil.showToast(mContext,getResources().getString(R.string.toast_save_success));
			}
		}, null, args);
		// Uses UPDATE, unlike the RELOAD used for the server request. Success or error here only
		// shows a toast.
		mSettingLocalMemo.loadData(DataLoader.LoadType.UPDATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_edit_info, menu);
		MenuItem saveItem = menu.findItem(R.id.action_complete);
		// The menu's action view must be a LinearLayout holding txt_setting_save, or these lines
		// throw.
		LinearLayout actionLayout = (LinearLayout) saveItem.getActionView();
		TextView saveBtn = (TextView)actionLayout.findViewById(R.id.txt_setting_save);
		SpannableString titleString = new SpannableString(getResources().getText(R.string.dialog_ok));
		TypefaceSpan span = new TypefaceSpan(this, "fonts/LanTingJH.ttf");
		// Both spans cover the whole label: the custom font, and a size of 20 that the true flag
		// makes dip.
		titleString.setSpan(span, 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(new AbsoluteSizeSpan(20, true), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		saveBtn.setText(titleString);
		saveBtn.setTextColor(getResources().getColor(R.color.text_highlight));
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A trimmed length of 15 or more is refused, so at most 14 characters are saved.
				// For example, 15 characters shows the too-long toast.
				if(edit_cotent.getText().toString().trim().length()>=15){
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.toast_memo_too_long));
				}else{
					UmengTrackingAgent.getInstance(EditMemoActivity.this.getApplicationContext()).sendEvent("user_note");
					List<Object> args=new ArrayList<Object>();
					// Server arguments are the target uid and the trimmed memo, without the own
					// uid that the local save adds.
					args.add(substance.getUid());
					args.add(edit_cotent.getText().toString().trim());
					mSettingMemo = new SettingMemo(mTokenClient);
					mSettingMemo.init(new LoadListenner() {
						@Override
						public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
							ToastUtil.showToast(mContext, getResources().getString(R.string.toast_memo_save_failed));
						}

						@Override
						public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
							// Only status 200 saves locally and closes; any other status leaves
							// the screen open with no message.
							if (statecode == 200) {
								// The local save is started before finish and is not awaited.
								settingLocalMemo();
								Intent returnIntend = new Intent();
								returnIntend.putExtra("memo", edit_cotent.getText().toString().trim());
								setResult(Activity.RESULT_OK, returnIntend);
								finish();
							}
						}
					}, null, args);
					mSettingMemo.loadData(DataLoader.LoadType.RELOAD);
				}

			}

		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void bindComplete() {

	}
}
