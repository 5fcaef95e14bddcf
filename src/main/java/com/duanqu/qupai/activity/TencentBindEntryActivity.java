/*
 * Binds a QQ account to the signed-in user. onCreate starts the Tencent login, and its listener
 * callbacks post messages to QQHandler. On LOGIN_COMPLETE the handler fills mBindSub and builds
 * TencentUrl, then getQQUserInfo fetches the profile on a worker thread and posts GET_USER_INFO.
 * That message adds the nickname and starts BindThridLoader, whose bindListener ends the activity.
 * mBindSub and TencentUrl are written in one message and read in a later one, so the steps must
 * run in this order. If a session is already valid, the activity logs out and finishes without
 * binding.
 */
package com.duanqu.qupai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentBindEntryActivity extends BaseActivity
{
	/**
	 * Collects the bind fields across handler messages: token, uid and expiry from login, then the
	 * nickname from the profile, before being submitted.
	 */
	private BindSubmit mBindSub;

	private Tencent mTencent;

	private static final String TAG = "TencentBindEntryActivity";
	/**
	 * What codes for QQHandler messages; LOGIN_ERROR is also posted by the profile-fetch thread.
	 */
	private static final int LOGIN_COMPLETE = 4001;
	private static final int LOGIN_ERROR = 4002;
	private static final int LOGIN_CANCEL = 4003;
	private static final int GET_USER_INFO = 4004;

	/**
	 * Holds the list from UserContext; a successful bind appends to it, and the list is stored
	 * back into UserContext.
	 */
	public List<BindForm> bindList;

	private ProgressDialog mDialog;

	/**
	 * Set in LOGIN_COMPLETE and read by the worker thread in getQQUserInfo.
	 */
	private String TencentUrl;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_thrid_activity);

		mBindSub = new BindSubmit();
		bindList = UserContext.getInstance().getBindList();
		setTencentBind();

	}

	public void setTencentBind()
	{
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		goToTencentAuth();
	}

	private void goToTencentAuth()
	{
		if (!mTencent.isSessionValid())
		{
			IUiListener listener = new IUiListener()
			{
				public void onCancel()
				{

					Message message = new Message();
					message.what = LOGIN_CANCEL;
					QQHandler.sendMessage(message);
				}

				public void onError(UiError e)
				{
					Message message = new Message();
					message.what = LOGIN_ERROR;
					QQHandler.sendMessage(message);
				}

				public void onComplete(Object values)
				{
					Message message = new Message();
					message.obj = values;
					message.what = LOGIN_COMPLETE;
					QQHandler.sendMessage(message);
				}

			};
			// The comma-separated scope string lists the permissions requested from QQ. The
			// listener forwards each outcome to QQHandler rather than acting inline.
			mTencent.login(this,
					"get_simple_userinfo,add_topic,get_info,add_t,del_t,add_pic_t,get_other_info,get_fanslist,add_share",
					listener);
		}
		else
		{

			mTencent.logout(this);
			finish();
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper even for messages posted by the worker thread.
	 */
	Handler QQHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LOGIN_COMPLETE:
					JSONObject jObject = (JSONObject) msg.obj;
					try
					{
						String qqOpenId = jObject.getString("openid").toString();
						String qqAccessToken = jObject.getString("access_token").toString();
						String qqExpiresTime = jObject.getString("expires_in");

						// expires_in is in seconds and is turned into an absolute epoch time in
						// ms, e.g. "7776000" gives now + 7,776,000,000 ms. Any parse or JSON
						// exception is only logged, and the profile fetch at the end of this case
						// still runs.
						Long curTime = System.currentTimeMillis() + Long.parseLong(qqExpiresTime) * 1000;
						String expiresTime = DataUtils.timeLongToString(curTime);

						// The formatted expiry gets a " +0000" zone suffix before it is stored in
						// mBindSub.
						String s = expiresTime + " +0000";

						mBindSub.setAccessToken(qqAccessToken);
						mBindSub.setOpenUid(qqOpenId);
						mBindSub.setExpiresDate(s);
						mBindSub.setRefreshToken("");
						mBindSub.setAlgorithm("");
						mBindSub.setOpenType(2);
						TencentUrl = "https://graph.qq.com/user/get_user_info?access_token=" + qqAccessToken
								+ "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + qqOpenId + "&format=json";

						Log.i("LoginActivity", " qqOpenId = " + qqOpenId + " qqExpiresTime = "
								+ qqExpiresTime + " curTime = " + curTime + " expiresTime = " + qqExpiresTime);
					}
					catch (Exception e)
					{
						Log.i(TAG, "handle caugh e = " + e);
					}

					getQQUserInfo();
					break;
				case LOGIN_ERROR:
					ToastUtil.showToast(TencentBindEntryActivity.this, getResources().getString(R.string.authorize_error));
					mTencent.logout(TencentBindEntryActivity.this);
					finish();
					break;
				case LOGIN_CANCEL:

					ToastUtil.showToast(TencentBindEntryActivity.this, getResources().getString(R.string.authorize_cancel).toString());
					finish();
					break;
				case GET_USER_INFO:
					JSONObject json = (JSONObject) msg.obj;
					// The nickname is optional; without it the bind is still submitted with no
					// nickname set.
					if (json.has("nickname"))
					{
						try
						{
							String qqNickName = json.getString("nickname");
							mBindSub.setOpenNickName(qqNickName);
						}
						catch (JSONException e)
						{
						}

					}

					// The blocking dialog stays up until bindListener dismisses it on success or
					// on error.
					startShowDialog();

					BindThridLoader bindLoader = new BindThridLoader(QupaiApplication.getTokenManager(getApplicationContext()));
					bindLoader.setLoadListener(bindListener);
					bindLoader.reload(mBindSub);

				default:
			}

		}
	};

	private DataLoader.LoadListenner bindListener = new DataLoader.LoadListenner()
	{
		public void onLoadStart(int operation)
		{

		}

		public void onLoadError(Object data, int type, int operation)
		{
			stopShowDialog();
			mTencent.logout(TencentBindEntryActivity.this);
			// The operation value is used as a string resource id for the error text.
			ToastUtil.showToast(TencentBindEntryActivity.this, getResources().getString(operation));

			finish();
		}

		public void onLoadEnd(Object data, Object pageinfo, int operation)
		{
			stopShowDialog();
			ToastUtil.showToast(TencentBindEntryActivity.this, getResources().getString(R.string.bind_account_success).toString());
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSub.getAccessToken());
			bf.setOpenType(mBindSub.getOpenType());
			bf.setOpenUid(mBindSub.getOpenUid());
			bf.setOpenNickName(mBindSub.getOpenNickName());
			bf.setAlgorithm("");

			// Each success adds a new BindForm; this code does not check whether the list already
			// holds an entry for this open type.
			bindList.add(bf);

			UserContext.getInstance().setBindList(bindList);

			// If a saved LoginForm exists at the user-info path, its bind forms are replaced with
			// the updated list and it is written back. If nothing is saved, only the in-memory
			// UserContext is updated.
			Object obj = SerializeObject.ReadSetting(new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(TencentBindEntryActivity.this)));
			if(obj!=null)
			{
				LoginForm loginForm = (LoginForm) obj;
				loginForm.setBindForms(bindList);
				SerializeObject.WriteSettings(loginForm, new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(TencentBindEntryActivity.this)));
			}
			// Tells the calling activity that the bind succeeded; the cancel and error paths
			// finish without setting a result here.
			TencentBindEntryActivity.this.setResult(RESULT_OK);
			finish();
		}
	};
	
	private void startShowDialog()
	{
		// Dismisses a dialog that is still showing before creating a new one, so at most one
		// progress dialog is visible.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getText(R.string.binding_account_and_wait));
		mDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot dismiss the dialog while the bind request is in
		// flight.
		mDialog.setCancelable(false);

		mDialog.show();
	}

	private void stopShowDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}


	private void getQQUserInfo()
	{

		// The user-info request runs off the UI thread. If any of the caught exceptions occurs, an
		// error message is posted, so the bind never starts and the activity finishes.
		new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					// Blocking network call that must stay off the UI thread. It depends on
					// TencentUrl, which LOGIN_COMPLETE has already set.
					JSONObject userInfoJson = mTencent.request(TencentUrl, null, "GET");

					Message message = new Message();
					message.obj = userInfoJson;
					message.what = GET_USER_INFO;
					QQHandler.sendMessage(message);

				}
				catch (IOException e)
				{
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				catch (HttpUtils.NetworkUnavailableException e)
				{
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				catch (HttpUtils.HttpStatusException e)
				{
					e.printStackTrace();
					QQHandler.sendEmptyMessage(LOGIN_ERROR);
				}

			}
		}).start();
	}
	
	protected void onPause()
	{
		// The Umeng analytics pause and resume calls bracket each visible session of this
		// activity.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
