/*
 * Runs a Sina Weibo authorization as soon as the screen opens, looks up the authorized user's
 * screen name, and submits the binding to the app's server. SinaBind starts SSO authorization. The
 * result returns through onActivityResult to SinaAuthListener, which fills mBindSubmit with the
 * token fields and starts an asynchronous users/show request. mInternalListener forwards that
 * response to SinaHandler, which adds the nickname and runs BindThirdLoader. On success,
 * bindListener appends a BindForm to bindList and rewrites the saved LoginForm. Every failure path
 * shows a toast and finishes without setting RESULT_OK.
 */
package com.duanqu.qupai.ui.preference.bind;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方账号
 * 
 */
public class SinaBindEntryActivity extends BaseActivity {
	private static final String TAG = "SinaBindEntry";
	/**
	 * Parsed from the authorization bundle in SinaAuthListener.onComplete and used only there.
	 */
	public Oauth2AccessToken mAccessToken;
	public WeiboAuth mWeiboAuth;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 **/
	public SsoHandler mSsoHandler;

	public Context mContext;

	/**
	 * The user's existing bindings, set in bindComplete from the token manager. onLoadEnd appends
	 * the new Sina binding and writes the whole list into the saved LoginForm.
	 */
	public List<BindForm> bindList;

	private ProgressDialog mDialog;

	/**
	 * Created fresh in SinaBind and filled in two stages: the token fields in
	 * SinaAuthListener.onComplete, then the nickname in SinaHandler just before it is submitted.
	 */
	public BindSubmit mBindSubmit;

	private TokenManager mTokenManager;// 个人中心所有数据
	/**
	 * The two outcomes of the users/show request, passed from the SDK callback to SinaHandler.
	 */
	private static final int MSG_ON_COMPLETE = 3001;
	private static final int MSG_ON_ERROR = 3002;

	// 回调接口，SDK 收到响应之后会主动回调，这里回调的是异步线程，如果要跟新 UI, 则要 post 到主线程
	private RequestListener mInternalListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// The SDK calls this on a worker thread, so the raw JSON string is posted to
			// SinaHandler and the parsing, toasts and dialog all run on the handler's thread.
			SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
		}

	};

	/**
	 * Created while the activity is constructed, so it runs on the main looper; it is the only
	 * place the user-info response is handled.
	 */
	Handler SinaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_COMPLETE:
				String userInfoStr = (String) msg.obj;
				JSONObject json = null;
				try {
					// A body that is not JSON shows a toast and finishes; the break skips the
					// binding request entirely.
					json = new JSONObject(userInfoStr);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(
							SinaBindEntryActivity.this,
							getResources().getString(
									R.string.get_third_info_failed).toString());
					finish();
					break;
				}
				String weiboNickName = null;
				// A missing screen_name is only logged, so the nickname stays null and the binding
				// is still submitted.
				try {
					weiboNickName = json.getString("screen_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mBindSubmit.setOpenNickName(weiboNickName);
				startShowDialog();
				BindThirdLoader bindLoader = new BindThirdLoader(getTokenClient());
				// The loader receives its arguments by position: uid, open type, access token,
				// refresh token, expires date, nickname, algorithm, expires time. Reordering this
				// list changes what the server receives.
				bindLoader.init(bindListener, null, Arrays.<Object>asList(mBindSubmit.getOpenUid(), mBindSubmit.getOpenType(),
						mBindSubmit.getAccessToken(), mBindSubmit.getRefreshToken(), mBindSubmit.getExpiresDate(), mBindSubmit.getOpenNickName(),
						mBindSubmit.getAlgorithm(), mBindSubmit.getExpiresTime()));
				// Starts the request; the outcome arrives in bindListener, which dismisses the
				// dialog shown just above.
				bindLoader.reload();
				Log.i(" mInternalListener", " weiboNickName = " + weiboNickName);

				break;
			case MSG_ON_ERROR:
				ToastUtil.showToast(
						SinaBindEntryActivity.this,
						getResources().getString(
								R.string.get_third_info_failed).toString());
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		com.duanqu.qupai.utils.FontUtil.applyFontByContentView(this,
				R.layout.bind_thrid_activity);
		// Authorization starts straight from onCreate; the layout only backs the authorization
		// flow.
		SinaBind();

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

	/**
	 * BindSina 进入新浪授权界面
	 * 
	 */
	public void SinaBind() {
		mBindSubmit = new BindSubmit();
		// Builds the auth request with the app key, the redirect URL and the comma-separated
		// permission scopes sent to Weibo.
		mWeiboAuth = new WeiboAuth(this,
				"YOUR_SINA_APP_KEY", "http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The SsoHandler keeps a reference to this activity so the client app's reply can come
		// back through onActivityResult.
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		// SSO授权, ALL IN ONE 如果手机安装了微博客户端则使用客户端授权,否则使用网页授权
		mSsoHandler.authorize(new SinaAuthListener());

	}

	/**
	 * SinaAuthListener 新浪微博授权回调接口。当授权结束后，将结果返回给应用程序
	 * 
	 */
	public class SinaAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 获得授权数据
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session still calls onComplete, so the else branch is where a failed
			// authorization is reported.
			if (mAccessToken.isSessionValid()) {
				String sinaAccessToken = mAccessToken.getToken(); // AccessToken
				String sinaUid = mAccessToken.getUid();// 当前授权用户的 UID

				// 获取相应的授权token，expires_time
				long sinaExpiresTime = mAccessToken.getExpiresTime();
				// getExpiresTime() is already an absolute time in milliseconds and is used as is.
				// The formatted time gets a " +0000" zone suffix.
				Long curTime = sinaExpiresTime;
				String expiresTime = DataUtils.timeLongToString(curTime);
				expiresTime = expiresTime + " +0000";
				// 设置绑定属性接口所需要的数据
				mBindSubmit.setAccessToken(sinaAccessToken);
				mBindSubmit.setOpenUid(sinaUid);
				mBindSubmit.setExpiresDate(expiresTime);
				mBindSubmit.setRefreshToken("");
				mBindSubmit.setAlgorithm("");
				mBindSubmit.setOpenType(1);

				Log.i(TAG, " sinaOpenId = " + sinaUid + " sinaExpiresTime = "
						+ sinaExpiresTime + " expiresTime = " + expiresTime);

				// Requests the profile of the user who just authorized. The reply goes to
				// mInternalListener, not to this listener.
				WeiboParameters params = new WeiboParameters();
				params.put("access_token",
						sinaAccessToken);
				params.put("uid", sinaUid);
				String url = "https://api.weibo.com/2/users/show.json";
				String httpMethod = "GET";

				AsyncWeiboRunner.requestAsync(url, params, httpMethod,
						mInternalListener);

			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				String message = getResources().getString(
						R.string.authorize_identification_failed);
				// The returned code is appended to the toast only when the bundle carries a
				// non-empty one.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				ToastUtil.showToast(SinaBindEntryActivity.this, message);
				finish();
			}
		}

		/**
		 * Finishing without setResult leaves the caller with the default canceled result.
		 */
		@Override
		public void onCancel() {
			ToastUtil.showToast(SinaBindEntryActivity.this, getResources()
					.getString(R.string.authorize_cancel).toString());
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtil.showToast(SinaBindEntryActivity.this, getResources()
					.getString(R.string.authorize_error).toString());
			finish();
		}

	}

	/**
	 * startShowDialog 显示加载Dialog
	 * 
	 */
	private void startShowDialog() {
		// Dismisses any dialog still showing before replacing the reference, so it is not left on
		// screen. The new dialog cannot be cancelled, which keeps the user here until bindListener
		// dismisses it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getText(
				R.string.binding_account_and_wait));
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * stopShowDialog 从默认Dialog的释放当前的Dialog
	 * 
	 */
	private void stopShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private LoadListenner bindListener = new LoadListenner() {

		@Override
		public void onLoadError(int error, Object data, DataLoader.LoadType operation) {
			// A failed bind only shows a toast; bindList and the saved file are left unchanged.
			stopShowDialog();
			ToastUtil.showToast(SinaBindEntryActivity.this, getResources()
					.getString(R.string.network_error));
			finish();

		}

		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			stopShowDialog();
			ToastUtil.showToast(SinaBindEntryActivity.this, getResources()
					.getString(R.string.bind_account_success));
			// Only the fields the bind list keeps are copied; the expiry values are not stored in
			// the BindForm.
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSubmit.getAccessToken());
			bf.setOpenType(mBindSubmit.getOpenType());
			bf.setOpenUid(mBindSubmit.getOpenUid());
			bf.setOpenNickName(mBindSubmit.getOpenNickName());
			bf.setAlgorithm("");
			bindList.add(bf);
			// Reads the serialized login data. If the file exists, its bind list is replaced and
			// the file is rewritten, so the saved copy matches the in-memory list. If the file is
			// missing, only the in-memory list changes.
			Object obj = SerializeObject.ReadSetting(new File(FileUtil
					.getDEFAULT_SAVE_USERINFO_PATH(SinaBindEntryActivity.this)));
			if (obj != null) {
				LoginForm loginForm = ((LoginForm) obj);
				loginForm.setBindForms(bindList);
				SerializeObject.WriteSettings(loginForm, new File(FileUtil
						.getDEFAULT_SAVE_USERINFO_PATH(SinaBindEntryActivity.this)));
			}
			// This is the only path that reports RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();

		}
	};

	@Override
	public void bindComplete() {
		// Supplies bindList, which onLoadEnd appends to.
		mTokenManager = getTokenClient().getTokenManager();
		bindList = mTokenManager.getBindList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// weibo
		if (mSsoHandler != null) {
			// Hands the SSO reply to the SDK, which then calls SinaAuthListener. The null check
			// covers results that arrive before SinaBind has run.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
