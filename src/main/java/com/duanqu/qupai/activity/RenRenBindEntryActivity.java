/*
 * Binds a RenRen account to the current user. onCreate configures the RennClient and starts login.
 * On success the token, MAC algorithm, uid and expiry go into a BindSubmit, the user's name is
 * fetched asynchronously, and BindThridLoader submits the binding while a modal progress dialog
 * shows. bindListener then appends a BindForm to the shared bind list, rewrites the saved
 * LoginForm if one exists, sets RESULT_OK and finishes. A cancelled login, a failed lookup and a
 * bind error each show a toast and finish.
 */
package com.duanqu.qupai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.request.BindThridLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class RenRenBindEntryActivity extends BaseActivity {


	private static final String TAG = "RenRenBindEntryActivity";
	private RennClient rennClient;
	private BindSubmit mBindSub;
	/**
	 * Taken from UserContext in onCreate; a successful bind appends to this same list and stores
	 * it back.
	 */
	public List<BindForm> bindList;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRenRenBind();
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_thrid_activity);
		mBindSub = new BindSubmit();
		bindList = UserContext.getInstance().getBindList();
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

	public void setRenRenBind() {
		rennClient = RennClient.getInstance(this.getApplicationContext());
		rennClient
				.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
		// Requests MAC-type tokens, which is why the token's MAC key and algorithm are read at
		// login.
		rennClient.setTokenType("mac");
	}

	public void loginRenn() {
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				AccessToken accessToken = rennClient.getAccessToken();

				String rennToken = accessToken.accessToken;
				// The MAC key is sent in the refresh-token field of the submission.
				String rennRefreshToken = accessToken.macKey;
				String rennAlgorithm = accessToken.macAlgorithm;
				long rennExpiresIn = accessToken.expiresIn;
				long rennUid = rennClient.getUid();

				// 转换为带时区的过期时间格式
				String str = DataUtils.timeLongToString(rennExpiresIn
						* 1000l + System.currentTimeMillis());
				str= str+" +0000";

				mBindSub.setAccessToken(rennToken);
				mBindSub.setRefreshToken(rennRefreshToken);
				mBindSub.setOpenUid(String.valueOf(rennUid));
				mBindSub.setExpiresDate(str);
				mBindSub.setAlgorithm(rennAlgorithm);
				mBindSub.setOpenType(7);

				GetUserParam getUserParam = new GetUserParam();
				getUserParam.setUserId(rennUid);
				try {
					rennClient.getRennService().sendAsynRequest(getUserParam,
							new RennExecutor.CallBack() {

						@Override
						public void onSuccess(RennResponse respones) {
							// The nickname stays empty when the response is null or has no name,
							// and binding still goes ahead.
							String rennNickName = "";
							if(respones != null){
								try {
									rennNickName = respones.getResponseObject().getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							mBindSub.setOpenNickName(rennNickName);

							// The dialog appears only after the user lookup succeeds; bindListener
							// dismisses it on both outcomes.
							startShowDialog();
					        BindThridLoader mLoader = new BindThridLoader(QupaiApplication.getTokenManager(RenRenBindEntryActivity.this));
				            mLoader.setLoadListener(bindListener);
				            mLoader.reload(mBindSub);
						}

						@Override
						public void onFailed(String errorCode,
								String errorMessage) {
							ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.get_third_info_failed).toString());
							RenRenBindEntryActivity.this.finish();
						}
					});
				} catch (RennException e) {
					e.printStackTrace();
					ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.get_third_info_failed).toString());
					RenRenBindEntryActivity.this.finish();
				}
			}

			@Override
			public void onLoginCanceled() {
				ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.authorize_cancel).toString());
				RenRenBindEntryActivity.this.finish();
			}
		});
		rennClient.login(this);
	}
	
	
    /**
     * 绑定第三方账号监听
     */
	private DataLoader.LoadListenner bindListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {
		
		}

		@Override
		public void onLoadError(Object data, int type, int operation) {
			stopShowDialog();
			// operation is used as a string resource id for the error text.
			ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(operation).toString());
			RenRenBindEntryActivity.this.finish();
		}

		@Override
		public void onLoadEnd(Object data, Object pageinfo, int operation) {
			stopShowDialog();
			ToastUtil.showToast(RenRenBindEntryActivity.this, getResources().getString(R.string.bind_account_success).toString());
			// The stored form copies the access token, type, uid and nickname with an empty
			// algorithm; the refresh token and expiry are not kept.
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSub.getAccessToken());
			bf.setOpenType(mBindSub.getOpenType());
			bf.setOpenUid(mBindSub.getOpenUid());
			bf.setOpenNickName(mBindSub.getOpenNickName());
			bf.setAlgorithm("");
			bindList.add(bf);
			UserContext.getInstance().setBindList(bindList);

			// The saved login is rewritten only when one exists, so the welcome screen restores
			// the new binding on the next launch.
			Object obj = SerializeObject.ReadSetting(new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(RenRenBindEntryActivity.this)));
			if(obj != null){
				LoginForm loginForm = (LoginForm) obj;
				loginForm.setBindForms(bindList);
				SerializeObject.WriteSettings(loginForm,
						new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(RenRenBindEntryActivity.this)));
			}
			setResult(RESULT_OK);
			RenRenBindEntryActivity.this.finish();
		}
	};
	

	private void startShowDialog() {
		// Any dialog still showing is dismissed before the reference is replaced, so none is left
		// on screen.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getText(R.string.binding_account_and_wait));
		mDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot dismiss it while the bind request runs.
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	private void stopShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
