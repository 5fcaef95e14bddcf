/*
 * Binds a QQ account. The activity logs in through the Tencent SDK, fetches the user's nickname,
 * and submits the binding to the app's server. onCreate creates mBindSub and starts a login. The
 * login callbacks post messages to QQHandler. LOGIN_COMPLETE fills the token fields and builds
 * TencentUrl, then getQQUserInfo fetches that URL on a background thread and posts GET_USER_INFO
 * or LOGIN_ERROR. GET_USER_INFO adds the nickname and runs BindThirdLoader, whose listener appends
 * to bindList and rewrites the saved LoginForm. If a session is already valid, the activity logs
 * out and finishes without binding.
 */
package com.duanqu.qupai.ui.preference.bind;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentBindEntryActivity extends BaseActivity {
	private static final String TAG = "TencentBindEntryActivity";

	private ProgressDialog mDialog;

	/**
	 * Set in bindComplete from the token manager; onLoadEnd appends the new QQ binding to it.
	 */
	public List<BindForm> bindList;

	private TokenManager mTokenManager;// 个人中心所有数据

	/**
	 * Created in onCreate; token fields are added in LOGIN_COMPLETE and the nickname in
	 * GET_USER_INFO before submission.
	 */
	private BindSubmit mBindSub;

	private Tencent mTencent;

	/**
	 * Written on the main thread in LOGIN_COMPLETE, then read by the background thread in
	 * getQQUserInfo.
	 */
	private String TencentUrl;

	/**
	 * Codes for the login callbacks and the user-info result, all handled in QQHandler.
	 */
	private static final int LOGIN_COMPLETE = 4001;
	private static final int LOGIN_ERROR = 4002;
	private static final int LOGIN_CANCEL = 4003;
	private static final int GET_USER_INFO = 4004;

	/**
	 * Every SDK and network outcome is funneled through this handler, so state changes and UI work
	 * happen on the main looper.
	 */
	Handler QQHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_COMPLETE:

				JSONObject jObject = (JSONObject) msg.obj;
				try {
					String qqOpenId = jObject.getString("openid").toString();
					String qqAccessToken = jObject.getString("access_token")
							.toString();
					String qqExpiresTime = jObject.getString("expires_in");

					// expires_in counts seconds from now, so it is scaled to milliseconds and
					// added to the current time. For example, "3600" gives the current time plus
					// 3,600,000 ms, one hour ahead.
					Long curTime = System.currentTimeMillis()
							+ Long.parseLong(qqExpiresTime) * 1000;
					String expiresTime = DataUtils.timeLongToString(curTime);
					expiresTime = expiresTime + " +0000";

					mBindSub.setAccessToken(qqAccessToken);
					mBindSub.setOpenUid(qqOpenId);
					mBindSub.setExpiresDate(expiresTime);
					mBindSub.setRefreshToken("");
					mBindSub.setAlgorithm("");
					mBindSub.setOpenType(2);
					// The user-info URL carries the app id, the token and the openid as query
					// parameters and asks for JSON.
					TencentUrl = "https://graph.qq.com/user/get_user_info?access_token=" + qqAccessToken
							+ "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + qqOpenId
							+ "&format=json";

					Log.i("LoginActivity", " qqOpenId = " + qqOpenId + " qqExpiresTime = "
							+ qqExpiresTime + " curTime = " + curTime
							+ " expiresTime = " + qqExpiresTime);

				} catch (Exception e) {
					Log.i(TAG, "handle caugh e = " + e);
				}
				// This call sits outside the try block, so it runs even when parsing the login
				// result threw.
				getQQUserInfo();
				break;

			case LOGIN_ERROR:
				ToastUtil.showToast(
						TencentBindEntryActivity.this,
						getResources()
								.getString(R.string.authorize_error));
				// Logging out clears the session, so a later visit passes the isSessionValid check
				// and starts a new login.
				mTencent.logout(TencentBindEntryActivity.this);
				finish();
				break;
			case LOGIN_CANCEL:
				ToastUtil.showToast(
						TencentBindEntryActivity.this,
						getResources().getString(R.string.authorize_cancel)
								.toString());
				finish();
				break;
			case GET_USER_INFO:
				JSONObject json = (JSONObject) msg.obj;
				// The nickname is optional; without it the binding is submitted with whatever
				// nickname mBindSub already holds.
				if (json.has("nickname")) {
					try {
						String qqNickName = json.getString("nickname");
						mBindSub.setOpenNickName(qqNickName);
					} catch (JSONException e) {
					}
				}
				startShowDialog();
				BindThirdLoader bindLoader = new BindThirdLoader(getTokenClient());
				// Same argument order as the Sina screen: uid, open type, token, refresh token,
				// expires date, nickname, algorithm, expires time.
				bindLoader.init(bindListener, null, Arrays.<Object>asList(mBindSub.getOpenUid(), mBindSub.getOpenType(),
						mBindSub.getAccessToken(), mBindSub.getRefreshToken(), mBindSub.getExpiresDate(), mBindSub.getOpenNickName(),
						mBindSub.getAlgorithm(), mBindSub.getExpiresTime()));
				bindLoader.reload();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontUtil.applyFontByContentView(this,
				R.layout.bind_thrid_activity);
		mBindSub = new BindSubmit();
		setTencentBind();
	}

	public void setTencentBind() {
		// Uses the application context so the SDK instance does not hold on to this activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		goToTencentAuth();
	}

	private void goToTencentAuth() {

		// Binding happens only after a fresh login; an existing session is logged out and the
		// screen closes.
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onCancel() {

					// Each callback only posts a message, so all handling runs in QQHandler.
					Message msg = new Message();
					msg.what = LOGIN_CANCEL;
					QQHandler.sendMessage(msg);
				}

				@Override
				public void onError(UiError error) {
					Message msg = new Message();
					msg.what = LOGIN_ERROR;
					QQHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(Object json) {
					Message msg = new Message();
					msg.obj = json;
					msg.what = LOGIN_COMPLETE;
					QQHandler.sendMessage(msg);
				}

			};
			// The scope string lists the QQ permissions requested at login.
			mTencent.login(this,
					"get_simple_userinfo,add_topic,get_info,add_t,del_t,add_pic_t,get_other_info,get_fanslist,add_share",
					listener);

		} else {
			mTencent.logout(this);
			finish();
		}

	}

	/**
	 * startShowDialog 显示加载Dialog
	 * 
	 */
	private void startShowDialog() {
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
			stopShowDialog();
			// On a failed bind the QQ session is dropped, so a retry starts a fresh login.
			mTencent.logout(TencentBindEntryActivity.this);
			ToastUtil.showToast(TencentBindEntryActivity.this, getResources()
					.getString(R.string.network_error));
			finish();
		}

		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			stopShowDialog();
			ToastUtil.showToast(
					TencentBindEntryActivity.this,
					getResources().getString(R.string.bind_account_success)
							.toString());
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSub.getAccessToken());
			bf.setOpenType(mBindSub.getOpenType());
			bf.setOpenUid(mBindSub.getOpenUid());
			bf.setOpenNickName(mBindSub.getOpenNickName());
			bf.setAlgorithm("");
			// bindList must already be set by bindComplete when the server replies.
			bindList.add(bf);
			Object obj = SerializeObject.ReadSetting(new File(FileUtil
					.getDEFAULT_SAVE_USERINFO_PATH(TencentBindEntryActivity.this)));
			if (obj != null) {
				LoginForm loginForm = ((LoginForm) obj);
				loginForm.setBindForms(bindList);
				// The saved login file is rewritten only when it already exists.
				SerializeObject.WriteSettings(loginForm, new File(FileUtil
						.getDEFAULT_SAVE_USERINFO_PATH(TencentBindEntryActivity.this)));
			}
			setResult(RESULT_OK);
			finish();

		}
	};

	private void getQQUserInfo() {
		// The request blocks on the network, so it runs on its own thread. On any exception an
		// error message is posted, so no dialog appears and the activity finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject userInfoJson = mTencent.request(TencentUrl,
							null, "GET");
					Message msg = new Message();
					msg.obj = userInfoJson;
					msg.what = GET_USER_INFO;
					QQHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// All four failure types post the same LOGIN_ERROR, which shows a toast, logs
					// out and finishes.
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (HttpUtils.NetworkUnavailableException e) {
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (HttpUtils.HttpStatusException e) {
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				}
			}
		}).start();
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

	@Override
	public void bindComplete() {
		// Provides the bind list that onLoadEnd extends.
		mTokenManager = getTokenClient().getTokenManager();
		bindList = mTokenManager.getBindList();
	}
}
