/*
 * Links a Renren account to the signed-in user. onCreate configures the shared RennClient and
 * starts its login. On success, the token, MAC key, algorithm, uid and a computed expiry go into a
 * BindSubmit, and the Renren profile is fetched for the nickname. BindThirdLoader then sends the
 * binding behind a blocking progress dialog. A finished bind appends a BindForm to bindList,
 * writes it into the saved LoginForm file when that file can be read, and returns RESULT_OK. A
 * cancelled login, a failed profile request or a failed bind shows a toast and closes the
 * activity.
 */
package com.duanqu.qupai.ui.preference.bind;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class RenRenBindEntryActivity extends BaseActivity {

	private static final String TAG = RenRenBindEntryActivity.class.getSimpleName();
	private ProgressDialog mDialog;// 判断是否加载中...
	private TokenManager mTokenManager;
	private RennClient rennClient;
	private BindSubmit mBindSub;
	/**
	 * This field is set only in bindComplete, and onLoadEnd adds to it, so that callback must have
	 * run before a bind finishes.
	 */
	public List<BindForm> bindList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client must be configured before loginRenn registers its listener and calls login.
		setRenRenBind();
		// requestWindowFeature has to come before any content view is installed, so it stays above
		// the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontUtil.applyFontByContentView(this, R.layout.bind_thrid_activity);
		mBindSub = new BindSubmit();
		loginRenn();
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
	
	public void setRenRenBind(){
		rennClient = RennClient.getInstance(getApplicationContext());   
		rennClient.init("YOUR_RENREN_APP_ID","YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY"); 
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
		// With the MAC token type, the login handler reads macKey and macAlgorithm from the
		// resulting access token.
		rennClient.setTokenType("mac");   
	}
	
	public void loginRenn() {//人人授权
		// 绑定loginListener，并执行rennClient的login方法
		rennClient.setLoginListener(new RennClient.LoginListener() {

			@Override
			public void onLoginSuccess() {
				//登录后，通过获得访问凭证进行接口调用
				AccessToken rennAccessToken = rennClient.getAccessToken();
				String rennToken = rennAccessToken.accessToken;
				String rennRefreshToken = rennAccessToken.macKey; // The MAC key, used to generate the MAC signature.
				String rennAlgorithm = rennAccessToken.macAlgorithm;
				long rennExpiresIn = rennAccessToken.expiresIn; // The access token's remaining lifetime in seconds
				long rennUid = rennClient.getUid();// 获取人人用户的uid
				
				// Absolute expiry in epoch milliseconds is now plus the lifetime in seconds times
				// 1000, so a lifetime of 3600 puts it one hour ahead.
				long curTime = System.currentTimeMillis() + (rennExpiresIn  * 1000l);
				String  expiresTime = DataUtils.timeLongToString(curTime);
				// The formatted time gets a " +0000" zone suffix before it is stored as the
				// expires date.
				expiresTime += " +0000";
				mBindSub.setAccessToken(rennToken);
				mBindSub.setRefreshToken(rennRefreshToken);
				mBindSub.setOpenUid(String.valueOf(rennUid));
				mBindSub.setExpiresDate(expiresTime);
				mBindSub.setAlgorithm(rennAlgorithm);
				mBindSub.setOpenType(7);
				
				GetUserParam userParam = new GetUserParam();
				userParam.setUserId(rennUid); 
				try {
					// The profile lookup runs asynchronously, and the bind request starts only
					// from its success callback, once the nickname is known.
					rennClient.getRennService().sendAsynRequest(userParam, new RennExecutor.CallBack() {
						
						@Override
						public void onSuccess(RennResponse respones) {//获取用户信息后，请求3方绑定接口
							// A null response or a missing name leaves the nickname empty, and the
							// bind still goes ahead.
							String rennNickName = "";
							if(respones != null){
								 try {
									rennNickName = respones.getResponseObject().getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mBindSub.setOpenNickName(rennNickName);
							
							// The dialog appears just before the bind request, and either loader
							// callback closes it.
							startShowDialog();
							BindThirdLoader bindLoader = new BindThirdLoader(getTokenClient());
							bindLoader.init(bindListener, null, Arrays.<Object>asList(mBindSub.getOpenUid(), mBindSub.getOpenType(),
									mBindSub.getAccessToken(), mBindSub.getRefreshToken(), mBindSub.getExpiresDate(), mBindSub.getOpenNickName(),
									mBindSub.getAlgorithm(), mBindSub.getExpiresTime()));
							bindLoader.reload();
						}
						
						@Override
						public void onFailed(String errorCode, String errorMessage) {
							ToastUtil.showToast(RenRenBindEntryActivity.this,
									getResources().getString(R.string.get_third_info_failed).toString());
							finish();
						}
					});
				} catch (RennException e) {
					e.printStackTrace();
					ToastUtil.showToast(RenRenBindEntryActivity.this,
							getResources().getString(R.string.get_third_info_failed).toString());
					finish();
				}
			}
			
			@Override
			public void onLoginCanceled() {//取消授权，关闭窗口
				ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.authorize_cancel).toString());
				finish();
			}
		});
		rennClient.login(this);
	}

	private void startShowDialog() {
		// Any dialog still showing is dismissed before the field is overwritten, so no earlier
		// dialog is left on screen without a reference.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getText(R.string.binding_account_and_wait));
		mDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled by Back or by an outside touch, so the user waits for the
		// bind result.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	private void stopShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void bindComplete() {
		mTokenManager = getTokenClient().getTokenManager();
		bindList = mTokenManager.getBindList();
	}
	
	private LoadListenner bindListener = new LoadListenner() {
				
		@Override
		public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {
			stopShowDialog();
			ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.network_error).toString());
			RenRenBindEntryActivity.this.finish();
		}
		
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			stopShowDialog();
			ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.bind_account_success).toString());
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSub.getAccessToken());
			// The in-memory record copies the submitted token, type, uid and nickname, with the
			// algorithm left empty.
			bf.setOpenType(mBindSub.getOpenType());
			bf.setOpenUid(mBindSub.getOpenUid());
			bf.setOpenNickName(mBindSub.getOpenNickName());
			bf.setAlgorithm("");
			bindList.add(bf);
			// The saved login record is read, its bind list is replaced with bindList, and it is
			// written back to the same file. If nothing is read, only the in-memory list changes.
			Object objs = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(RenRenBindEntryActivity.this)));
			if(objs != null){
				LoginForm obj =  (LoginForm) objs;
				obj.setBindForms(bindList);
				SerializeObject.WriteSettings(obj, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(RenRenBindEntryActivity.this)));
			}
			// RESULT_OK tells the caller that the bind succeeded. Every failure path finishes
			// without setting a result.
			RenRenBindEntryActivity.this.setResult(Activity.RESULT_OK); 
			RenRenBindEntryActivity.this.finish();
		}
	};
	

}
