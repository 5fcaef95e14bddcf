/*
 * Runs the third-party sign-in screen. A tap on the QQ or Weibo button starts that platform's
 * OAuth flow, and each flow fills one shared UserSubmit with the token, open user id, expiry,
 * platform codes, nickname and avatar. QQ results go through QQHandler, which fetches the profile
 * on a worker thread. Weibo results go through AuthListener, an async profile request and
 * SinaHandler. Both flows end by posting ACCESS_TO_HOME to QQHandler, which sends the submission
 * through a ThirdPartLoginLoader; its loginListener stores the returned account and picks the next
 * screen, and while the activity is stopped both handlers drop every message.
 */
package com.duanqu.qupai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.ThirdPartLoginLoader;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.igexin.slavesdk.MessageManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QupaiLoginActivity extends Activity {
	
	private static final String TAG = "QupaiLoginActivity";
	public static final String AVATAR_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "qupai/Image/";
	public static final String AUDIO_PATH_SDCARD = Environment
			.getExternalStorageDirectory() + File.separator + "qupai/Shop_Music";
	/**
	 * QQHandler's codes 1001 to 1005 are posted by the QQ login listener and the profile thread.
	 * ACCESS_TO_HOME is posted by both flows to submit the login.
	 */
	private static final int LOGIN_COMPLETE = 1001;
	private static final int LOGIN_ERROR = 1002;
	private static final int LOGIN_CANCEL = 1003;
	private static final int GET_USER_INFO = 1004;
	private static final int GET_INFO_ERROR = 1005;
	private static final int ACCESS_TO_HOME   =  3001;
	/**
	 * Managed dialog id passed to showDialog and dismissDialog; onCreateDialog builds the dialog
	 * on first use.
	 */
	private static final int DLG_LOGIN_PROGRESS = 1;
	
	/** results of the Sina user info request **/
	private static final int MSG_ON_COMPLETE = 2001; 
	private static final int MSG_ON_COMPLETE_FOR_BINARY = 2002;
	private static final int MSG_ON_IOEXCEPTION = 2003;
	private static final int MSG_ON_ERROR = 2004;
	
	// 1 for android
	private static final int ANDROID_PLAT = 1;
	/** 1 for sina, 2 for qq **/
	private static final int SINA_PLAT = 1;
	/**
	 * One of these goes into UserSubmit's open type, and ANDROID_PLAT goes into its platform
	 * field, in both flows.
	 */
	private static final int TENCEN_PLAT = 2;
	
	/**
	 * Kept in a field because onActivityResult must forward the Weibo SSO result to the same
	 * handler that started authorization.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Token values from the most recent authorization. The ones the server needs are copied into
	 * mUserSubmit as soon as they arrive.
	 */
	private String sinaAccessToken;
	private String sinaUid;
	private Long sinaExpiresTime;
	private String qqOpenId;
	private String qqAccessToken;
	private String qqExpiresTime;
    private String weiboAvatar;
    private String weiboNickName;
    private String qqNickName;
    
    /**
     * Set by startShowDialog. The dialog itself is shown and dismissed through the managed-dialog
     * id.
     */
    private ProgressDialog mDialog;
    /**
     * True when the launching intent carried startByShare. On a returning user's login it routes
     * to the release screen with the shared stream.
     */
    private boolean startByShare;
    
    private Tencent mTencent;
    private WeiboAuth mWeiboAuth;
    /**
     * Profile URL built in LOGIN_COMPLETE and read by the getQQUserInfo thread, so it must be set
     * before that thread starts.
     */
    private String TencentUrl;
    /**
     * Single submission object shared by both flows. It is created once in init, so a second login
     * attempt overwrites its fields rather than starting from an empty one.
     */
    private UserSubmit mUserSubmit;
    private Oauth2AccessToken mAccessToken;
    /**
     * True between onStop and onStart. Both handlers return early on it, so results that arrive
     * while the screen is hidden are discarded, not queued.
     */
    private boolean mCanceled;
	private static final int TASK_UPDATE   =  0x0003;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Binary results from the Weibo request are dropped; IO and error results show a
     * network-error toast.
     */
    Handler SinaHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
        	if( mCanceled )return;
            switch (msg.what) {
                case MSG_ON_COMPLETE: {
                	// The dialog stays up while the screen name and large avatar are read.
                	showDialog(DLG_LOGIN_PROGRESS);
                    String userInfoStr = (String)msg.obj;
                    JSONObject json;
					// The outer catch covers a response that is not a JSON object, and the inner
					// one covers a missing screen_name or avatar_large key. Both dismiss the
					// dialog and end the case without submitting.
					try {
						json = new JSONObject(userInfoStr);
						try {
							weiboNickName = json.getString("screen_name");
							weiboAvatar = json.getString("avatar_large");
						} catch (JSONException e) {
    	                	dismissDialog(DLG_LOGIN_PROGRESS);
    	                	ToastUtil.showToast(getApplicationContext(),R.string.login_net_error);
							e.printStackTrace();
							break;
						}
					} catch (JSONException e) {
	                	dismissDialog(DLG_LOGIN_PROGRESS);
	                	ToastUtil.showToast(getApplicationContext(),R.string.login_net_error);
						e.printStackTrace();
						break;
					}
                    mUserSubmit.setNickName(weiboNickName);
                    mUserSubmit.setAvatarUrl(weiboAvatar);
                    // Hands off to QQHandler so Weibo logins share the single submission path in
                    // ACCESS_TO_HOME.
                    QQHandler.sendEmptyMessage(ACCESS_TO_HOME);
                    MobclickAgent.onEvent(QupaiLoginActivity.this, "Login_Sina");
                    Log.i(" mInternalListener"," weiboNickName = " + weiboNickName + " weiboAvatar = " +weiboAvatar);
                    break;
                }
                // Network failures show only a toast; this case shows no dialog, so none is
                // dismissed.
                case MSG_ON_IOEXCEPTION:
                case MSG_ON_ERROR:
                    ToastUtil.showToast(getApplicationContext(),R.string.login_net_error);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Relays AsyncWeiboRunner callbacks to SinaHandler, so the JSON parsing and UI work in
     * handleMessage run on the main thread.
     */
    private RequestListener mInternalListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            SinaHandler.obtainMessage(MSG_ON_COMPLETE_FOR_BINARY, responseOS).sendToTarget();
        }

        @Override
        public void onIOException(IOException e) {
            SinaHandler.obtainMessage(MSG_ON_IOEXCEPTION, e).sendToTarget();
        }

        @Override
        public void onError(WeiboException e) {
            SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
        }
    };
    

    Handler QQHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
        	if( mCanceled )return;
            switch (msg.what) {
            case LOGIN_COMPLETE: {
            	showDialog(DLG_LOGIN_PROGRESS);
                JSONObject jObject = (JSONObject)msg.obj;
            	
                try {
                	// openid, access_token and expires_in must all be present. A missing key or a
                	// non-numeric expires_in throws into the catch below, which reports
                	// GET_INFO_ERROR.
                	qqOpenId = jObject.getString("openid").toString();
                	qqAccessToken = jObject.getString("access_token").toString();
                	qqExpiresTime = jObject.getString("expires_in");
                    // expires_in counts seconds from now. For example, 7776000 gives curTime equal
                    // to the current time plus 7,776,000,000 ms, and the formatted text then gets
                    // a zero offset suffix.
                    Long curTime = System.currentTimeMillis() + Long.parseLong(qqExpiresTime) * 1000;
                    String expiresTime = DataUtils.timeLongToString(curTime);
        			expiresTime = expiresTime + " +0000";
            		
                    mUserSubmit.setAccessToken(qqAccessToken);
                    mUserSubmit.setOpenUid(qqOpenId);
                    mUserSubmit.setExpiresDate(expiresTime);
                    mUserSubmit.setOpenType(TENCEN_PLAT);
                    mUserSubmit.setPlatform(ANDROID_PLAT);
                	// Built from the fresh token and open id; getQQUserInfo reads this field from
                	// its worker thread.
                	TencentUrl = "https://graph.qq.com/user/get_user_info?access_token="+qqAccessToken+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+qqOpenId+"&format=json";
            		
                	Log.i("LoginActivity"," qqOpenId = " + qqOpenId +
                	      " qqExpiresTime = " + expiresTime 	+ " curTime = " + curTime + " expiresTime = " +expiresTime);
                	
				} catch (Exception e) {
					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
					Log.i(TAG, "handle caugh e = " + e);
					break;
				}
				// Reached only when every field parsed. The profile fetch posts GET_USER_INFO or
				// GET_INFO_ERROR back to this handler.
				getQQUserInfo();
				MobclickAgent.onEvent(QupaiLoginActivity.this, "Login_QQ");
                break;
               }
			// Authorization errors and cancels only show a toast; nothing has been written to
			// mUserSubmit for them.
			case LOGIN_ERROR:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.authorize_error).toString());
               break;
			case LOGIN_CANCEL:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.authorize_cancel).toString());
               break;
			case GET_USER_INFO:{
                JSONObject json = ((JSONObject)msg.obj);
                // Both profile fields are optional. Without nickname or figureurl, the login still
                // goes ahead with whatever mUserSubmit already holds.
                if(json.has("nickname")){
                    try {
                    	qqNickName = json.getString("nickname");
                    	mUserSubmit.setNickName(qqNickName);
                    	Log.i("nickName = ", qqNickName);
                    } catch (JSONException e) {
    					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
                    	e.printStackTrace();
                    	break;
                    }
                }
                // The presence check is on figureurl, but the value read is figureurl_2. If only
                // the first key exists, getString throws and the login stops with GET_INFO_ERROR.
                if(json.has("figureurl")){
                	String qqAvatarStr = "";
                	String str1 = "";
					try {
						str1 = json.getString("figureurl_2");
						qqAvatarStr = str1;
						mUserSubmit.setAvatarUrl(qqAvatarStr);
					} catch (JSONException e) {
						QQHandler.sendEmptyMessage(GET_INFO_ERROR);
						e.printStackTrace();
						break;
					}
                }
				QQHandler.sendEmptyMessage(ACCESS_TO_HOME);
				break;
				   }
			case GET_INFO_ERROR:
				// Logs the QQ session out so the next tap on the QQ button starts a fresh login
				// instead of taking the logout branch in onClickQQLogin.
				mTencent.logout(getApplicationContext());
            	dismissDialog(DLG_LOGIN_PROGRESS);
                ToastUtil.showToast(getApplicationContext(), R.string.login_net_error);
				break;
			case ACCESS_TO_HOME:{
            // The device token comes from the stored pref_clientid setting; when none was stored,
            // an empty string is submitted.
            String clientId = new AppGlobalSetting(getApplicationContext()).getStringGlobalItem("pref_clientid", "");
            mUserSubmit.setDeviceToken(clientId);
            
            Log.i(TAG, " clientId = " +clientId);
    		// A new loader is made for each submission, and its callbacks go to loginListener.
    		ThirdPartLoginLoader loginLoader = new ThirdPartLoginLoader(QupaiApplication.getTokenManager(QupaiLoginActivity.this));
    		loginLoader.setLoadListener(loginListener);
    		loginLoader.reload(mUserSubmit);
			break;
				  }
			default:
		        break;
            }
        }
	};
    
	private DataLoader.LoadListenner loginListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int type) {
        	// The progress dialog is closed as soon as the server request begins, not when it
        	// ends.
        	dismissDialog(DLG_LOGIN_PROGRESS);
		}
		
		@Override
		public void onLoadError(Object data, int errorCode, int message) {
			// Logs out of QQ on any server failure, whichever platform was used, so a later QQ tap
			// starts a new authorization.
			mTencent.logout(getApplicationContext());
        	dismissDialog(DLG_LOGIN_PROGRESS);
        	
			// 20406: login refused by the server
			if( errorCode == 20406){
        		ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_forbidden_by_server).toString());
			}else
			ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_net_error).toString());
		}

		@Override
		public void onLoadEnd(Object data, Object page,
				int type) {
        	dismissDialog(DLG_LOGIN_PROGRESS);
			// A null form means nothing usable came back. Only a toast is shown, and the screen
			// stays.
			LoginForm loginForm = (LoginForm) data;
			if( loginForm != null){
				UserForm userForm = loginForm.getUser();
				List<BindForm> bindList = loginForm.getBindForms();
				int isNew = loginForm.getIsNew();
				// The account, its bindings and the new-user flag are kept in UserContext for
				// other screens, and the form is also written to the user-info file.
				UserContext.getInstance().setUserForm(userForm);
				UserContext.getInstance().setBindList(bindList);
				UserContext.getInstance().setIsNew(isNew);
				SerializeObject.WriteSettings(loginForm,  new File(AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(QupaiLoginActivity.this)));
				
				// Routing works in order. A new account (isNew 1) goes to the recommendation
				// screen; otherwise a share launch opens the release screen, a launch with
				// InvalidateToken resumes through the token manager, and anything else opens the
				// main screen as a fresh task.
				if( loginForm.getIsNew() == 1){
					// New accounts get auto-play setting 3 before their first screen.
					new AppGlobalSetting(getApplicationContext()).setAutoPlayConfig(3);
					Intent intent = new Intent(QupaiLoginActivity.this, FristRecommendActivity.class);
					startActivity(intent);
					finish();
				}else{
					if(startByShare){
						Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
						Intent intent = new Intent(QupaiLoginActivity.this, QupaiReleaseActivity.class);
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, imageUri);
						startActivity(intent);
						finish();
					}else{
						// With InvalidateToken, no new screen is started. This activity tells the
						// token manager a token is available and finishes, returning to whatever
						// was under it.
						boolean invalidateToken = getIntent().getBooleanExtra("InvalidateToken", false);
						if( invalidateToken ){
							QupaiApplication.getMessageAlertService(getApplicationContext()).registReceiver();
							QupaiApplication.getTokenManager(getApplicationContext()).notifyTokenAvailable();
						}else{
							Intent intent = new Intent(QupaiLoginActivity.this, QupaiActivity.class);
							// CLEAR_TASK together with NEW_TASK drops the existing back stack, so
							// pressing back on the main screen does not return here.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						finish();
					}
				}
				// Applied in every success branch after the next screen is started, so both
				// screens animate.
				overridePendingTransition(R.anim.anim_activity_right_in , R.anim.anim_activity_left_out);
			}else{
				
				ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.get_third_info_failed).toString());
			}
		}
	};
    
   
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
        
        MessageManager.getInstance().initialize(getApplicationContext());
		// Read once here; loginListener consults it after the server replies.
		startByShare = getIntent().getBooleanExtra("startByShare", false);
        
		init();
	}

    private void init() {
    	mUserSubmit = new UserSubmit();
        // The Tencent and Weibo clients are built once per activity and reused by every button
        // tap.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY","http://www.video-app.example","email,direct_messages_read,direct_messages_write,"           
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
                + "invitation_write");
        
		ImageButton QQLoginBtn = (ImageButton) this.findViewById(R.id.qqlogin_btn);
		QQLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickQQLogin();
			}
		});

		ImageButton SinaLoginBtn = (ImageButton) this.findViewById(R.id.sinalogin_btn);
		SinaLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSinaLogin();
			}
		});
		
		TextView serviceTxt = (TextView)this.findViewById(R.id.service_note_text);
		// Underlined so it reads as a link; tapping opens PersonalSettingServiceActivity.
		serviceTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		serviceTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent noteIntent = new Intent(QupaiLoginActivity.this, PersonalSettingServiceActivity.class);
				startActivity(noteIntent);
			}
		});
	}
    
	private void onClickQQLogin() {
        // With a valid session a tap only logs out, and the user has to tap again to log in.
        if (!mTencent.isSessionValid()) {
            // Every callback posts to QQHandler, which does the work on the main thread.
            IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                    Message msg = new Message();
                    msg.what = LOGIN_CANCEL;
                    QQHandler.sendMessage(msg);
                }

				@Override
                public void onComplete(Object values) {
                    Message msg = new Message();
                    msg.obj = values;
                    msg.what = LOGIN_COMPLETE;
                    QQHandler.sendMessage(msg);
                }
                @Override
                public void onError(UiError e) {
                    Message msg = new Message();
                    msg.what = LOGIN_ERROR;
                    QQHandler.sendMessage(msg);
                }
            };
            mTencent.login(this, "get_simple_userinfo,add_topic," +
            		"get_info,add_t,del_t,add_pic_t," +
            		"get_other_info,get_fanslist,add_share", listener);
        } else {
        	mTencent.logout(this);
        }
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
    protected void onStart() {
    	mCanceled = false;
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	mCanceled = true;
        super.onStop();
    }
    
    
	private void onClickSinaLogin() {
		// A new SsoHandler per tap replaces the previous one, so only the latest authorization
		// receives onActivityResult.
		mSsoHandler = new SsoHandler(QupaiLoginActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
	}

	@Override
	public void onBackPressed() {
		// A launch with InvalidateToken also starts the main screen, clearing activities above it,
		// before the normal back handling finishes this one.
		boolean invalidateToken = getIntent().getBooleanExtra("InvalidateToken", false);
		if( invalidateToken ){
			appExit();
		}
		super.onBackPressed();
	}
	
    private void appExit(){
    	Intent intent = new Intent(getApplicationContext(), QupaiActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Null until the Weibo button is tapped, so activity results arriving before that are not
		// forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// An invalid session means no token. In that case the code value from the bundle, when
			// present, is appended to the toast.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {

				sinaAccessToken = mAccessToken.getToken();
				sinaUid = mAccessToken.getUid();
				sinaExpiresTime = mAccessToken.getExpiresTime();
                // Expiry uses the same arithmetic as the QQ path, treating sinaExpiresTime as
                // seconds added to the current time.
                Long curTime = System.currentTimeMillis() + sinaExpiresTime * 1000L;
                String expiresTime = DataUtils.timeLongToString(curTime);
    			expiresTime = expiresTime + " +0000";
                mUserSubmit.setAccessToken(sinaAccessToken);
                mUserSubmit.setOpenUid(sinaUid);
                mUserSubmit.setExpiresDate(expiresTime);
                mUserSubmit.setOpenType(SINA_PLAT);
                mUserSubmit.setPlatform(ANDROID_PLAT);
                Log.i("LoginActivity"," sinaOpenId = " +
                        sinaUid + " sinaExpiresTime = " + expiresTime 
                      + " expiresTime = " +expiresTime);
				WeiboParameters params = new WeiboParameters();
				params.add("access_token", sinaAccessToken);
				params.add("uid",sinaUid);
				// Requests the user's profile; the result reaches SinaHandler through
				// mInternalListener.
				AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", mInternalListener);
			} else {
                String code = values.getString("code");
                String message = getResources().getString(R.string.authorize_identification_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                ToastUtil.showToast(getApplicationContext(), message);
			}
		}

		@Override
		public void onCancel() {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.authorize_cancel).toString());
		}

		@Override
		public void onWeiboException(WeiboException e) {
            ToastUtil.showToast(getApplicationContext(), "Auth exception : " + e.getMessage());
		}
	}
	
	private void getQQUserInfo() {

        // The request runs on a worker thread and posts only to QQHandler, so every UI change
        // stays on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On success the thread enters Looper.loop(), which returns at once because its
                // looper has already been told to quit. Every error branch returns before the loop.
                Looper.prepare();
                try {
                    JSONObject respone = mTencent.request(TencentUrl, null,"GET");
                    QQHandler.obtainMessage(GET_USER_INFO, respone)
                            .sendToTarget();
                } catch (IOException e) {
					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
                	e.printStackTrace();
                    Log.e("exception", "IOException");
                    return;
                } catch (JSONException e) {
					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
                	e.printStackTrace();
                    Log.e("exception", "JSONException");
                    return;
                } catch (HttpUtils.NetworkUnavailableException e) {
					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
                	e.printStackTrace();
                    Log.e("exception", "NetworkUnavailableException");
                    return;
                } catch (HttpUtils.HttpStatusException e) {
					QQHandler.sendEmptyMessage(GET_INFO_ERROR);
                    e.printStackTrace();
                    Log.e("exception", "HttpStatusException");
                    return;
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DLG_LOGIN_PROGRESS is known; any other id returns null.
		ProgressDialog dialog = null;
		switch(id){
		case DLG_LOGIN_PROGRESS:
			dialog = startShowDialog();
			break;
		default:
			break;
		}
		return dialog;
		
	}

	private ProgressDialog startShowDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.user_login));
		mDialog.setCanceledOnTouchOutside(false);
		// Not cancelable by back or by an outside touch, so only the login code paths can close
		// it.
		mDialog.setCancelable(false);
		return mDialog;
	}

}
