/*
 * Edits either the user's nickname or signature in one text field and saves it through a server
 * loader. show nests the launch values in a Bundle and starts the screen for a result. onCreate
 * reads them back, sets up the field for the chosen type and prefills it with the cursor at the
 * end. The complete menu item checks that type's length limit and only then hands over to
 * saveInfo, whose success path returns the trimmed text with RESULT_OK and closes the screen.
 */
package com.duanqu.qupai.ui.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.ProfileEditSignatureLoader;
import com.duanqu.qupai.dao.http.loader.ProfileEditUserNameLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**个人信息修改
 */
public class EditInfoActivity extends BaseActivity {

	/**
	 * Type codes passed to show and echoed back in the result's "type" extra. With any other value
	 * the field stays empty and completing does nothing.
	 */
	public static final int REQUEST_TYPE_NIKENAME = 1;
	public static final int REQUEST_TYPE_SIGNATURE = 2;
	private ActionBar mActionBar;
	private EditText	edit_cotent;
	private TokenClient mTokenClient;
	private DataLoader mUsernameLoader;
	private DataLoader mSignatureLoader;
	private int		type;
	/**
	 * Launch values used only by setData to prefill the field; completing blanks both before
	 * saving.
	 */
	private String signature;
	private String nikeName;

	/**
	 * 进入这个页面
	 * @param activity Activity对象
	 * @param type 修改的东西的类型
	 * @param nikeName 用户昵称
	 * @param signametrue 签名
	 */
	public static void show(Activity activity,int type,String nikeName,String signametrue){
		Intent mIntent = new Intent(activity, EditInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("nikeName", nikeName);
		bundle.putString("signametrue", signametrue);
		// All three values travel inside one nested Bundle under "bundle", which getBundleData
		// reads back through getBundleExtra, so the keys on both sides must match.
		mIntent.putExtra("bundle", bundle);
		// Request code 3 is what the caller's onActivityResult receives.
		activity.startActivityForResult(mIntent,3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_edit_info);
		mTokenClient = getTokenClient();
		// getBundleData must run before init and setData because both branch on type, and init
		// must run before setData because setData writes to the field that init looks up.
		getBundleData();
		initActionBar();
		init();
		setData();
		initData();
	}

	/**
	 * The callback registered while the token manager is missing has an empty body, so its arrival
	 * triggers nothing here, and saving does not wait for it.
	 */
	private void initData() {
		if (mTokenClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {

				}
			});
		}
	}

	private void getBundleData() {
		// Expects a launch through show: without the "bundle" extra, getBundleExtra returns null
		// and these reads throw.
		type = getIntent().getBundleExtra("bundle").getInt("type");
		signature = getIntent().getBundleExtra("bundle").getString("signametrue");
		nikeName = getIntent().getBundleExtra("bundle").getString("nikeName");
	}

	private void init() {
		edit_cotent = (EditText) findViewById(R.id.edit_cotent);
		if(type==REQUEST_TYPE_NIKENAME){
			edit_cotent.setSingleLine();
		}
	}

	private void setData() {
		if(type==REQUEST_TYPE_NIKENAME){
			edit_cotent.setText(nikeName);
			// Moves the cursor to the end of the text. The value for the chosen type must be
			// non-null, or length() throws.
			edit_cotent.setSelection(nikeName.length());
		}else if(type==REQUEST_TYPE_SIGNATURE){
			edit_cotent.setText(signature);
			edit_cotent.setHint("最多70个字符");
			edit_cotent.setSelection(signature.length());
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
		if (id == R.id.action_complete) {
			signature = "";
			nikeName = "";

			if (type == REQUEST_TYPE_NIKENAME) {
				// The limit is checked on the untrimmed text while the trimmed text is sent. So 14
				// letters plus 2 trailing spaces (16) are refused, though only 14 would be saved.
				if(edit_cotent.getText().length()>15){
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.toast_nickname_too_long));
				}else {
					saveInfo(type);
				}
			} else if (type == REQUEST_TYPE_SIGNATURE) {
				// Up to 70 characters pass; 71 shows the toast and leaves the screen open.
				if(edit_cotent.getText().length()>70){
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.toast_signature_too_long));
				}else {
					saveInfo(type);
				}
			}
		}else if (id == android.R.id.home) {
			finish();
			return returnVal;
		}
		// After the complete item is handled, control still falls through to the superclass; only
		// home returns early.
		returnVal = super.onOptionsItemSelected(item);
		return returnVal;
	}

	/**
	 * Both loaders are built, but only the one for type runs. On status 200 a nickname save
	 * updates the cached LoginForm if the file reads back (a signature save leaves it), a result
	 * is set and the screen closes. An error or a
	 * non-200 status leaves the screen open with no message.
	 */
	private void saveInfo(final int type) {
		mUsernameLoader = new ProfileEditUserNameLoader(mTokenClient);
		mSignatureLoader = new ProfileEditSignatureLoader(mTokenClient);

		List<Object> args=new ArrayList<Object>();

		if(type==REQUEST_TYPE_NIKENAME){
			args.add(edit_cotent.getText().toString().trim());
			mUsernameLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				}

				@Override
				public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
					if(statecode == 200){
						// Reads the serialized LoginForm from the default user-info path. A null
						// result skips the cache update but not the toast, result or close.
						Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(EditInfoActivity.this)));
						if(obj!=null){
							LoginForm bean = (LoginForm) obj;
							// The field is read again at callback time rather than when the
							// request was sent.
							bean.getUser().setNickName(edit_cotent.getText().toString().trim());
							SerializeObject.WriteSettings(bean, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(EditInfoActivity.this)));
						}
						ToastUtil.showToast(EditInfoActivity.this.getApplicationContext(),
								EditInfoActivity.this.getResources().getString(R.string.toast_save_success));
						Intent returnIntend = new Intent();
						returnIntend.putExtra("type",type);
						// Both extras carry the same text whatever the type, so the caller must
						// pick one by the "type" extra.
						returnIntend.putExtra("nikename",edit_cotent.getText().toString().trim());
						returnIntend.putExtra("signametrue",edit_cotent.getText().toString().trim());
						setResult(Activity.RESULT_OK, returnIntend);
						finish();
					}
				}
			}, null, args);
			mUsernameLoader.loadData(DataLoader.LoadType.RELOAD);
		}else if(type==REQUEST_TYPE_SIGNATURE){
			args.add(edit_cotent.getText().toString().trim());
			mSignatureLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

				}

				@Override
				public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
					if(statecode == 200){
						// The saved login file's user holds no signature, so nothing in it changes.
						ToastUtil.showToast(EditInfoActivity.this.getApplicationContext(),
								EditInfoActivity.this.getResources().getString(R.string.toast_save_success));
						Intent returnIntend = new Intent();
						returnIntend.putExtra("type",type);
						returnIntend.putExtra("nikename",edit_cotent.getText().toString().trim());
						returnIntend.putExtra("signametrue",edit_cotent.getText().toString().trim());
						setResult(Activity.RESULT_OK, returnIntend);
						finish();
					}
				}
			}, null, args);
			mSignatureLoader.loadData(DataLoader.LoadType.RELOAD);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_edit_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void bindComplete() {

	}
}
