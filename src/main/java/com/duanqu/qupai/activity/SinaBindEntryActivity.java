/*
 * Binds a Weibo account to the current user in one pass. On creation it starts SSO authorization
 * and parses the returned token into mBindSubmit, then fetches the Weibo profile for the nickname
 * and submits the binding through BindThridLoader. Profile-request callbacks are forwarded as
 * Messages to SinaHandler, so JSON parsing, the dialog and the loader start all run on the
 * handler's thread. Every outcome shows a toast and finishes the activity; only success sets
 * RESULT_OK and adds the new BindForm to the bind list, both in memory and in the saved user info
 * file.
 */
package com.duanqu.qupai.activity;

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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaBindEntryActivity extends BaseActivity{

	private static final String TAG = "SinaBindEntry";
	/**
	 * What codes for SinaHandler: MSG_ON_COMPLETE carries the profile response string in obj, and
	 * MSG_ON_ERROR carries the exception.
	 */
	private static final int MSG_ON_COMPLETE = 3001;
	private static final int MSG_ON_ERROR = 3002;
	private ProgressDialog 	  mDialog;
	public Oauth2AccessToken mAccessToken ;
	public WeiboAuth mWeiboAuth; //授权对象
	public SsoHandler mSsoHandler;//SSO授权对象
	/**
	 * Read from UserContext in onCreate; onLoadEnd appends the new binding to it and writes it
	 * back.
	 */
	public List<BindForm> bindList;//第三方账号绑定列表
	public Context mContext;
	/**
	 * The bind request built up across callbacks: token fields in SinaAuthListener.onComplete, the
	 * nickname in SinaHandler, then read back in onLoadEnd to build the stored BindForm.
	 */
	public  BindSubmit mBindSubmit = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_thrid_activity);
		// Loaded before SinaBind so the list is in place by the time the bind succeeds.
		bindList = UserContext.getInstance().getBindList();
		// Authorization starts at once; the layout only serves as a backdrop while the SDK flow
		// runs.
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
	 *<p>Description: 开始绑定新浪微博</p>
	 */
	public void SinaBind(){
		// A fresh BindSubmit per attempt, so fields from an earlier attempt cannot leak into this
		// one.
		mBindSubmit = new BindSubmit();
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The SsoHandler returns its result through onActivityResult, which forwards to
		// authorizeCallBack; without that forwarding SinaAuthListener would never be called on
		// that path.
		mSsoHandler = new SsoHandler(SinaBindEntryActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new SinaAuthListener());
	}
	
	
	// 微博认证授权回调类
    public class SinaAuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
        	mAccessToken  =  Oauth2AccessToken.parseAccessToken(values);
            // An invalid session skips the profile request entirely and ends the activity with an
            // error toast.
            if (mAccessToken.isSessionValid()) {
            	String sinaAccessToken = "";
            	sinaAccessToken = mAccessToken.getToken();
            	String sinaUid = mAccessToken.getUid();
            	long sinaExpiresTime = mAccessToken.getExpiresTime();
            	// getExpiresTime() is already an absolute time in milliseconds and is used as is.
            	Long curTime = sinaExpiresTime;
            	String expiresTime = DataUtils.timeLongToString(curTime);
            	// The timezone suffix is appended to whatever DataUtils produces, so the server
            	// receives the formatted time followed by " +0000".
            	expiresTime = expiresTime + " +0000";
            	mBindSubmit.setAccessToken(sinaAccessToken);
            	mBindSubmit.setOpenUid(sinaUid);
            	mBindSubmit.setExpiresDate(expiresTime);
            	// No refresh token or algorithm is sent for this provider; openType 1 is copied
            	// unchanged into the stored BindForm on success.
            	mBindSubmit.setRefreshToken("");
            	mBindSubmit.setAlgorithm("");
            	mBindSubmit.setOpenType(1);
            	Log.i(TAG," sinaOpenId = "+sinaUid
            			+" sinaExpiresTime = "+sinaExpiresTime
            			+" expiresTime = "+expiresTime
            			);
            	WeiboParameters params = new WeiboParameters();
            	params.add("access_token",sinaAccessToken);
            	params.add("uid",sinaUid);
            	// 获取微博用户信息（昵称）
            	AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", mInternalListener);
            } else {
                // 授权无效时，Bundle 中可能带有错误 code
                String code = values.getString("code");
                String message = getResources().getString(R.string.authorize_identification_failed);
                // The code is appended only when the Bundle actually holds one, so the toast never
                // ends with an empty code.
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                ToastUtil.showToast(SinaBindEntryActivity.this, message);
                SinaBindEntryActivity.this.finish();
            }
        }

        @Override
        public void onCancel() {
        	ToastUtil.showToast(SinaBindEntryActivity.this, getResources().getString(R.string.authorize_cancel)+"");
        	SinaBindEntryActivity.this.finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	ToastUtil.showToast(SinaBindEntryActivity.this, getResources().getString(R.string.authorize_error)+"");
        	SinaBindEntryActivity.this.finish();
        }
    }

    /**
     * Turns each SDK outcome into a Message for SinaHandler: both IO errors and Weibo errors
     * become MSG_ON_ERROR, and a text response becomes MSG_ON_COMPLETE.
     */
    private RequestListener mInternalListener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
			android.os.Message msg = SinaHandler.obtainMessage(MSG_ON_ERROR, e);

			msg.sendToTarget();
		}

		@Override
		public void onError(WeiboException e) {

			android.os.Message msg = SinaHandler.obtainMessage(MSG_ON_ERROR, e);

			msg.sendToTarget();
		}

		@Override
		public void onComplete(String response) {
			android.os.Message msg = SinaHandler.obtainMessage(MSG_ON_COMPLETE, response);

			msg.sendToTarget();
		}

		// This flow only requests JSON text, so binary responses are ignored.
		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
		}

	};

	/**
	 * Created without a Looper argument during activity construction, so it is tied to the main
	 * thread's looper and may safely show toasts and dialogs.
	 */
	Handler SinaHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_ON_COMPLETE:

				String userInfoStr = (String) msg.obj;
				JSONObject json = null;
				try {
					json = new JSONObject(userInfoStr);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(SinaBindEntryActivity.this,getResources().getString(R.string.get_third_info_failed).toString()+"");
					SinaBindEntryActivity.this.finish();
					// Leaving the switch here keeps the code below from dereferencing a null json.
					break;
				}
				String weiboNickName = null;
				// A missing screen_name leaves the nickname null, but the bind still goes ahead
				// with it.
				try {
					weiboNickName = json.getString("screen_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mBindSubmit.setOpenNickName(weiboNickName);
				// The dialog cannot be cancelled, so the user cannot back out while the server
				// call is in progress; both loader callbacks dismiss it.
				startShowDialog();
				BindThridLoader bindLoader = new BindThridLoader(QupaiApplication.getTokenManager(SinaBindEntryActivity.this));
				bindLoader.setLoadListener(bindListener);
				bindLoader.reload(mBindSubmit);
				Log.i(" mInternalListener", " weiboNickName = "+ weiboNickName);
				break;
			case MSG_ON_ERROR:
				ToastUtil.showToast(SinaBindEntryActivity.this,getResources().getString(R.string.get_third_info_failed).toString()+"");
				SinaBindEntryActivity.this.finish();
				break;
				
			}
		}
	};
	//显示绑定提示框
	private void startShowDialog() {

	    // An earlier dialog is dismissed before the field is overwritten, so no shown dialog loses
	    // its only reference.
	    if (mDialog != null && mDialog.isShowing()) {
	        mDialog.dismiss();
	    }

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getText(R.string.binding_account_and_wait));
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	private void stopShowDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	private DataLoader.LoadListenner bindListener = new DataLoader.LoadListenner() {

        @Override
        public void onLoadStart(int operation) {

        }

        @Override
        public void onLoadError(Object error, int code, int operation) {
        	stopShowDialog();
        	ToastUtil.showToast(SinaBindEntryActivity.this, getResources().getString(operation));
        	SinaBindEntryActivity.this.finish();
        }

        @Override
        public void onLoadEnd(Object response, Object data, int type) {
        	stopShowDialog();
        	ToastUtil.showToast(SinaBindEntryActivity.this, getResources().getString(R.string.bind_account_success));
        	BindForm bf = new BindForm();
        	bf.setAccessToken(mBindSubmit.getAccessToken());
        	bf.setOpenType(mBindSubmit.getOpenType());
        	bf.setOpenUid(mBindSubmit.getOpenUid());
        	bf.setOpenNickName(mBindSubmit.getOpenNickName());
        	bf.setAlgorithm("");
        	// The same list object is updated and handed back to UserContext, so other screens
        	// reading the bind list see the new entry.
        	bindList.add(bf);
        	UserContext.getInstance().setBindList(bindList);
        	// The saved LoginForm is updated only if the file already yields an object; otherwise
        	// the binding lives only in memory.
        	Object userInfosObj = SerializeObject.ReadSetting(new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(SinaBindEntryActivity.this)));
			if(userInfosObj!=null){
				LoginForm loginForm = (LoginForm)userInfosObj;
				loginForm.setBindForms(bindList);
				SerializeObject.WriteSettings(loginForm, new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(SinaBindEntryActivity.this)));
			}
        	// RESULT_OK is the only signal to the caller that binding succeeded; every other path
        	// finishes without setting a result.
        	setResult(RESULT_OK);
        	SinaBindEntryActivity.this.finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Forwarded after the SSO handling so the base activity still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
