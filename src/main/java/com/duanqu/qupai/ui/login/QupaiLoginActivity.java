/*
 * Shows a login screen with a looping background video behind buttons for QQ, Weibo and phone
 * sign-in. The QQ and Weibo buttons run a bind entry whose success callback copies the returned
 * OAuth fields into mUserSubmit and posts them through ThirdPartLoginLoader. A successful
 * LoginForm is serialized to the user-info file, the stored user id is updated, and the home
 * activity is started. Phone login, and one server error state, open BindPhoneActivity, whose
 * result comes back through onActivityResult. The isClickFlag field ignores further taps while a
 * flow is running, and two flags make sure the video player is created only once both onStart and
 * surfaceCreated have happened.
 */
package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UploadInfoForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.ThirdPartLoginLoader;
import com.duanqu.qupai.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingServiceActivity;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so the video surface can report when it exists and when it
 * goes away.
 */
public class QupaiLoginActivity extends Activity implements SurfaceHolder.Callback {
	/**手机方式登陆*/
	public static final int PHONE_PLAT = 0;
	/** 新用户标记 */
	public static final String LOGIN_IS_NEW_USER = "login_is_new_user";
	/**
	 * Extra key for the int isBindingPhone argument of startBindPhoneActivity; this file passes 0
	 * for a new user and 1 when binding a phone to an existing account.
	 */
	public static final String LOGIN_IS_BINDING = "login_is_binding";
	/** 新用户token */
	public static final String LOGIN_BIND_PHONE_TOKEN = "login_bind_phone_token";
	/**
	 * startBindPhoneActivity always puts true under this key.
	 */
	public static final String LOGIN_BIND_OR_CHANGE_PHONR = "login_bind_or_change_phone";
	/**
	 * Extra key under which mUserSubmit, holding the third-party fields, is handed to
	 * BindPhoneActivity.
	 */
	public static final String THIRD_PLATFORM_INFO = "login_third_platform_info";
	/** 新用户平台 */
	public static final String LOGIN_NEW_USER_PLAT = "login_new_user_from";
	/** 新浪微博平台 */
	public static final int SINA_PLAT = 1;
	/** 腾讯平台 */
	public static final int TENCENT_PLAT = 2;
	/** 请求验证码 */
	private static final int REQUEST_VERIFY_CODE = 16;
	/**
	 * Results for this request code are handled in onActivityResult: RESULT_OK opens phone binding
	 * with the logged-in token, and any other result logs out of Tencent and finishes.
	 */
	private static final int REQUEST_LOGIN_GUIDE_CODE = 17;
	private static final String TAG = "QupaiLoginActivity";
	/** 用户提交数据 */
	private UserSubmit mUserSubmit;
	/**
	 * Managed dialog id used with showDialog and dismissDialog; onCreateDialog builds the dialog
	 * for it.
	 */
	private static final int DLG_LOGIN_PROGRESS = 1;
	/**
	 * Set to true when a button starts a flow. It is cleared by a bind failure or success, by a
	 * return from the verify screen, and in onResume. While it is true, every button tap is
	 * ignored.
	 */
	private boolean isClickFlag;

	/**
	 * Asset path that playVideo opens; the file sits in the app's assets, not on storage.
	 */
	public static final String LOGIN_VIDEO_PATH = "login/qupai_login_video.mp4";
	public static final String LOGIN_VIDEO_SMALL_PATH = "login/qupai_login_video_480.mp4";

	private SurfaceHolder mHolder;
	private MediaPlayer mPlayer;
	private SurfaceView mSurfaceView;
	private ImageView loginImage;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * True between onStart and onStop.
	 */
	private boolean isPlayerStart;
	/**
	 * True between surfaceCreated and surfaceDestroyed; whichever of these two flags becomes true
	 * second is the one that creates the player.
	 */
	private boolean isSurfaceCreate;
	private ProgressDialog mDialog;
	/**是否删除*/
	private boolean delPermissition=true;
	//登陆信息
	private static LoginForm mLoginForm;
	//新浪微博登陆
	private SinaBindEntry sinaEntry;
	//腾讯登陆
	private TencentBindEntry tencentEntry;
	/**
	 * Platform value written into mUserSubmit in init.
	 */
	private static final int PLAT_FORM_ANDROID = 1;
	/**
	 * Non-null only while a third-party login request is in flight. Both listener callbacks clear
	 * it, and onStop and onBackPressed cancel it if it is still set.
	 */
	private ThirdPartLoginLoader loginLoader;
	//新用户平台
	private int currentPlat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so these window calls come
		// before the layout is applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ThemeUtils.setCurrentTheme(this);

		// The layout applied here must be in place before initTexture, initService and init look
		// up their views.
		FontUtil.applyFontByContentView(this, R.layout.qupai_session_login_choose);
		
	    // Pixel size of the default display, copied into the two screen fields.
	    DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		initTexture();
		initAppTitle();
		
		initService();
		init();
	}

	/**
	 * Returns true when the extra is missing. When true, home is always relaunched after login;
	 * when false, home is relaunched only if the user id changed.
	 */
	private boolean isLoginByUser(){
		return getIntent().getBooleanExtra("login_by_user", true);
	}

	
	/**
	 * The service text opens the service-terms screen. isClickFlag stays true until onResume
	 * clears it on return, so the other buttons stay blocked meanwhile.
	 */
	private void initService()
	{
		TextView serviceTxt = (TextView) findViewById(R.id.qupai_session_login_txt_service);
		serviceTxt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!isClickFlag)
				{
					isClickFlag = true;
					Intent in = new Intent(QupaiLoginActivity.this, PersonalSettingServiceActivity.class);
					startActivity(in);
				}
			}
		});
	}
	/**
	 * Registering this activity as the holder callback is what lets surfaceCreated start the
	 * video. The push-buffers type is ignored on newer platforms, which set it automatically.
	 */
	private void initTexture() {
		loginImage = (ImageView) findViewById(R.id.login_image);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.videoSurface);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void initAppTitle() {
	}

	
	/**
	 * Creates the submit object with the Android platform value, then wires the three login
	 * buttons. Each button checks and sets isClickFlag, logs an analytics event and records
	 * currentPlat before starting its flow.
	 */
	private void init() {
		mUserSubmit = new UserSubmit();
		mUserSubmit.setPlatform(PLAT_FORM_ANDROID);

		TextView QQLoginBtn = (TextView) findViewById(R.id.qupai_session_login_QQ);
		QQLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!isClickFlag)
				{
					UmengTrackingAgent.getInstance(QupaiLoginActivity.this)
							.sendEvent("login_qq");
					isClickFlag = true;
					currentPlat = TENCENT_PLAT;
					onClickQQLogin();
				}
			}
		});
		

		TextView sinaLoginBtn = (TextView) findViewById(R.id.qupai_session_login_sina);
		sinaLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!isClickFlag)
				{
					UmengTrackingAgent.getInstance(QupaiLoginActivity.this)
							.sendEvent("login_weibo");
					isClickFlag = true;
					currentPlat = SINA_PLAT;
					onClickSinaLogin();
				}
			}
		});

		final TextView phoneLoginBtn = (TextView) findViewById(R.id.qupai_session_login_phone);
		phoneLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isClickFlag)
				{
					UmengTrackingAgent.getInstance(QupaiLoginActivity.this)
							.sendEvent("login_mobile");
					// mUserSubmit is cleaned before it is passed along as THIRD_PLATFORM_INFO for
					// the phone flow.
					mUserSubmit.clean();
					isClickFlag = true;
					currentPlat = PHONE_PLAT;
					// Phone login is treated as a new user with no token and a binding flag of 0.
					startBindPhoneActivity(true, null, 0);
				}
			}
		});

		// The Tencent entry is one shared instance fetched once here, while a new Sina entry is
		// made on each Weibo tap.
		tencentEntry =TencentBindEntry.getInstance();
	}

	/**
	 * Marks the Tencent entry as a login, installs the callback and starts authorization with
	 * onCreate. On success the OAuth fields are copied with openType TENCENT_PLAT and the login is
	 * posted; on failure the buttons are re-enabled.
	 */
	private void onClickQQLogin() {
		tencentEntry.setIsLogin(true);
		tencentEntry.setBindSuccess(new BaseBind() {
			
			@Override
			public void bindStart() {
			}

			@Override
			public void bindSuccess(int plat) {
			}

			@Override
			public void bindFailed() {
				isClickFlag = false;

			}

			@Override
			public void bindSuccess(BindSubmit bindSubmit) {
				// 绑定成功，获取到需要的信息
				if(bindSubmit!=null){
					mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
					mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
					mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
					mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
					mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
					mUserSubmit.setExpiresTime(bindSubmit.getExpiresTime());
					mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
					mUserSubmit.setOpenType(TENCENT_PLAT);
					isClickFlag = false;
					// The callback can arrive after the user has left, so the request and its
					// progress dialog are skipped while the activity is finishing.
					if(!isFinishing())
					{
						LoginByThirdPartPlat();
					}
					
				}
			}
		});
		tencentEntry.onCreate(this,null);
	
	}

	/**
	 * Follows the QQ flow with openType SINA_PLAT. The entry is kept in sinaEntry so that
	 * onActivityResult can pass its SSO result back to it.
	 */
	private void onClickSinaLogin() {
		sinaEntry=new SinaBindEntry();
		sinaEntry.setIsLogin(true);
		sinaEntry.setBindSuccess(new BaseBind() {
			
			@Override
			public void bindStart() {
			}

			@Override
			public void bindSuccess(int plat) {
			}

			@Override
			public void bindFailed() {
				isClickFlag = false;
			}

			@Override
			public void bindSuccess(BindSubmit bindSubmit) {
				// 绑定成功，获取到需要的信息
				if(bindSubmit!=null){
					mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
					mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
					mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
					mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
					mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
					mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
					mUserSubmit.setOpenType(SINA_PLAT);
					isClickFlag = false;
					if(!isFinishing())
					{
						LoginByThirdPartPlat();

					}
				}
			}
		});
		sinaEntry.onCreate(this,null);
	
	}

	/**
	 * Creates the player here only if the surface already exists; otherwise surfaceCreated does
	 * it.
	 */
	@Override
	protected void onStart() {
		isPlayerStart = true;
		if (isSurfaceCreate) {
			mPlayer = new MediaPlayer();
			playVideo();
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Clears isClickFlag so the buttons work again after returning from another screen. The saved
	 * user-info file is deleted on every resume unless delPermissition is false, in which case the
	 * deletion is skipped once and the flag is set back to true.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		isClickFlag = false;
		File prefFile = new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(QupaiLoginActivity.this));
		if(prefFile!=null&&delPermissition){
			try {
				  prefFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(!delPermissition){
			//重置标志
			delPermissition = true;
			}
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}

	/**
	 * Cancels any pending login, then stops and releases the player; the next onStart or
	 * surfaceCreated builds a new one.
	 */
	@Override
	public void onStop() {
		if(loginLoader!=null)
		{
			loginLoader.cancel();
		}
		if(mPlayer!=null&&mPlayer.isPlaying())
		{
			mPlayer.stop();			
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;			
		}
		isPlayerStart = false;
		super.onStop();
	}

	/**
	 * Cancels a pending login and its dialog and logs out of Tencent. It then starts home through
	 * appExit before the default back handling finishes this screen.
	 */
	@Override
	public void onBackPressed() {

		if (loginLoader != null) {
			dismissDialog(DLG_LOGIN_PROGRESS);
			loginLoader.cancel();
		}
		if(tencentEntry != null)
		{
			tencentEntry.logout();
		}
		appExit();
		super.onBackPressed();
	}

	/**
	 * CLEAR_TOP brings an existing home activity to the front and removes any activities above it
	 * in the task.
	 */
	private void appExit() {
		// 清除栈中全部的activity，重新启动应用的主页面
		Intent intent = new Intent(getApplicationContext(),
				QupaiActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 验证激活
		//第一步，判断绑定手机号的时候，是否绑定成功的
		if (requestCode == REQUEST_VERIFY_CODE) {
			isClickFlag = false;
			// On success the LoginForm is read back from the user-info file and delPermissition is
			// set to false so onResume keeps that file. Example: with user-launched login, home is
			// always restarted; otherwise, a stored uid of 0 and a new uid of 1234 restart home,
			// while equal uids just finish back to the caller.
			if (resultCode == Activity.RESULT_OK) {
				//读取用户id
				AppGlobalSetting sp = new AppGlobalSetting(QupaiLoginActivity.this);
				long preUid = sp.getLongGlobalItem("QupaiLogin_pref_login_user_id",0L);
				Object obj = SerializeObject
						.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(QupaiLoginActivity.this))); 
				long newUid = ( (LoginForm) obj).getUser().getUid();
				delPermissition=false;
				if(isLoginByUser()){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else if(preUid != newUid){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				
				// When the system setting that destroys activities as soon as they are left is on,
				// home is started even if the uid check above did not start it. This way finishing
				// does not depend on an earlier activity still being alive.
				if(Settings.System.getInt(getContentResolver(),  Settings.System.ALWAYS_FINISH_ACTIVITIES,  0)==1){  
					Intent intent = new Intent(this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				finish();
			} else if (resultCode == 100) {
				
				// Appends a BindForm with openType 3, holding the phone number as its nickname, to
				// the in-memory mLoginForm. It rewrites the file and then follows the same
				// uid-based navigation as RESULT_OK.
				String phone = data.getStringExtra("bind_change_phone");
				BindForm BindPhone = new BindForm();
				BindPhone.setOpenType(3);
				BindPhone.setOpenNickName(phone);
				mLoginForm.getBindForms().add(BindPhone);
				SerializeObject.WriteSettings(mLoginForm, new File(
						FileUtil.getDEFAULT_SAVE_USERINFO_PATH(this)));

				//读取用户id
				AppGlobalSetting sp = new AppGlobalSetting(QupaiLoginActivity.this);
				long preUid = sp.getLongGlobalItem("QupaiLogin_pref_login_user_id",0L);
				long newUid = mLoginForm.getUser().getUid();
				if(isLoginByUser()){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else if(preUid != newUid){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				finish();
				
			} else if (resultCode == 32) {
				// Result code 32 restarts home and closes this screen.
				appExit();
				finish();
			}
		} else if (requestCode == REQUEST_LOGIN_GUIDE_CODE) {// 引导注册返回建 
			if (resultCode == RESULT_OK) {
				startBindPhoneActivity(false,mLoginForm.getUser().getToken(),1);
			} else {
				if(tencentEntry != null)
				{
					tencentEntry.logout();
				}
				finish();
			}
		}
		// Every result, whatever its request code, is also passed to the Weibo SSO handler when
		// one exists.
		if(sinaEntry!=null){
			if (sinaEntry.mSsoHandler!= null) { 
				sinaEntry.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		      } 
		}
		// 腾讯登录回调
		if(requestCode  ==  10100&&resultCode == 10101){
			if(tencentEntry!=null){
				tencentEntry.handleLoginData(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the progress dialog, then builds a positional parameter list in this order: uid, open
	 * type, access token, refresh token, expiry date, expiry time, edition tag. Reordering the
	 * list changes what the loader receives. loadData starts the request, and the outcome arrives
	 * in loginListener.
	 */
	private void LoginByThirdPartPlat() {
		
	    showDialog(DLG_LOGIN_PROGRESS);
	    ArrayList<Object> paramsList = new ArrayList<Object>();
	    paramsList.add(mUserSubmit.getOpenUid());
	    paramsList.add(mUserSubmit.getOpenType());
	    paramsList.add(mUserSubmit.getAccessToken());
	    paramsList.add(mUserSubmit.getRefreshToken());
	    paramsList.add(mUserSubmit.getExpiresDate());
	    paramsList.add(mUserSubmit.getExpiresTime());
	    if(EditionUtils.EditionIsCommon(this)){
	    paramsList.add("common");
	    }else{
	    	paramsList.add("common");
	    }
	    loginLoader = new ThirdPartLoginLoader(null);
	    loginLoader.init(loginListener, null, paramsList);
	    loginLoader.loadData();
	}

	/**
	 * Both callbacks dismiss the progress dialog and set loginLoader to null, so onStop and
	 * onBackPressed do not cancel a request that has already finished.
	 */
	private LoadListenner loginListener = new LoadListenner() {
		@Override
		public void onLoadError(int state, Object data, DataLoader.LoadType operation) {
			// Every error logs out of the Tencent session before the state is examined.
			if(tencentEntry !=null)
			{
				tencentEntry.logout();
			}

			dismissDialog(DLG_LOGIN_PROGRESS);
			loginLoader = null;
			// State 20406 shows the wrong-access-token message. State 20402 opens phone binding as
			// a new user. State 10006 shows an update prompt that depends on the edition. Any
			// other state shows a server error.
			if (state == 20406) {
				ToastUtil.showToast(QupaiLoginActivity.this, getResources().getString(R.string.qupai_login_msg_wrong_access_token));
			}else if(state == 20402){
				startBindPhoneActivity(true,null,0);
			}else if(state == 10006){
				int resId ;
				if(EditionUtils.EditionIsCommon(QupaiLoginActivity.this)){
					resId = R.string.qupai_update_version_common;
				}else{
					resId = R.string.qupai_login_msg_please_update_transap;
				}
				ToastUtil.showToast(QupaiLoginActivity.this, getResources().getString(resId));
			}
			else {
				ToastUtil.showToast(QupaiLoginActivity.this,
						getResources().getString(R.string.qupai_login_msg_server_error));
			}
		}

		@Override
		public void onLoadEnd(Object result, int handleCount, DataLoader.LoadType operation) {
			
			dismissDialog(DLG_LOGIN_PROGRESS);
			loginLoader = null;

			// A null result only closes the dialog; the buttons were already re-enabled by the
			// bind callback.
			if (result != null) {
				mLoginForm = (LoginForm) result;
				//更新设备信息
				updateDeviceInfo(mLoginForm.getUser().getToken());
				SerializeObject.WriteSettings(mLoginForm, new File(
						FileUtil.getDEFAULT_SAVE_USERINFO_PATH(QupaiLoginActivity.this)));
				AppGlobalSetting sp = new AppGlobalSetting(QupaiLoginActivity.this);
				long preUid = sp.getLongGlobalItem("QupaiLogin_pref_login_user_id",0L);
				long newUid = mLoginForm.getUser().getUid();
				if(isLoginByUser()){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(QupaiLoginActivity.this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else if(preUid != newUid){
					sp.saveGlobalConfigItem("QupaiLogin_pref_login_user_id", newUid);
					Intent intent = new Intent(QupaiLoginActivity.this, QupaiActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				
				// Calling overridePendingTransition right after finish applies these animations to
				// the exit.
				finish();
				overridePendingTransition(R.anim.splash2enter__in_act, R.anim.splash2enter_out_act);
			}
		}

	};
	/**
	 * Sends the token, the push client id, the constant 1 and the saved numberId, which is an
	 * empty string the first time. reload starts the request, and its answer goes to
	 * updateListener.
	 */
	private void updateDeviceInfo(String token){
		AppGlobalSetting sp = new AppGlobalSetting(this);
		String clientId = sp.getMiPushClientID();
		String numberId = sp.getStringGlobalItem("upload_numberId", "");
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(token);
	    paramsList.add(clientId);
	    paramsList.add(1);
	    paramsList.add(numberId);
	   UpdateDeviceInfoLoader updateLoader = new UpdateDeviceInfoLoader(null);
	   updateLoader.init(updateListener, null, paramsList);
	   updateLoader.reload();
	}
/**
 * Errors are ignored. On success the returned numberId and isTotal are stored for the next call.
 */
private LoadListenner updateListener = new LoadListenner() {
		
		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			
		}
		
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			UploadInfoForm info  = (UploadInfoForm) data; 
			
			AppGlobalSetting sp = new AppGlobalSetting(QupaiLoginActivity.this);
			sp.saveGlobalConfigItem("upload_numberId", info.getNumberId());
			sp.saveGlobalConfigItem("upload_isTotal", info.getIsTotal());
			// A missing new-user flag reads as 2, which is non-zero, so contact sync starts; only
			// a stored value of 0 skips it.
			int isNewUser = sp.getIntGlobalItem("com.duanqu.qupai.register.is_new_user", 2);
			if(isNewUser !=0){
				Intent in = new Intent(QupaiLoginActivity.this, SyncContacts.class);
				in.putExtra("isTotal", info.getIsTotal());
				startService(in);
			}
		}
	};

	/**
	 * Packs the new-user flag, token, binding flag, platform and mUserSubmit into extras. The
	 * result comes back to onActivityResult as REQUEST_VERIFY_CODE.
	 */
	private void startBindPhoneActivity(boolean isNewUser,String token,int isBindingPhone){
		Intent in = new Intent();
		in.putExtra(QupaiLoginActivity.LOGIN_IS_NEW_USER, isNewUser);
		in.putExtra(QupaiLoginActivity.LOGIN_BIND_PHONE_TOKEN, token);
		in.putExtra(QupaiLoginActivity.LOGIN_IS_BINDING, isBindingPhone);
		in.putExtra(QupaiLoginActivity.LOGIN_BIND_OR_CHANGE_PHONR, true);
		in.putExtra(QupaiLoginActivity.LOGIN_NEW_USER_PLAT, currentPlat);
		in.putExtra(QupaiLoginActivity.THIRD_PLATFORM_INFO, mUserSubmit);
		in.setClass(this, BindPhoneActivity.class);
		startActivityForResult(in, REQUEST_VERIFY_CODE);
	}

	 /**
	  * Android builds a managed dialog once for its id and reuses it on later showDialog calls;
	  * ids other than the progress one yield no dialog.
	  */
	 @Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			switch (id) {
				case DLG_LOGIN_PROGRESS:
					dialog = startShowDialog();
					break;
				default:
					dialog = null;
				break;
			}
			return dialog;
		}
/**
 * The dialog can be cancelled with the back key but not by touching outside it.
 */
private ProgressDialog startShowDialog() {
	mDialog = new ProgressDialog(this);
	mDialog.setMessage(getResources().getString(R.string.qupai_uploading_msg));
	mDialog.setCanceledOnTouchOutside(false);
	mDialog.setCancelable(true);
	return mDialog;
}

	/**
	 * Plays the video straight from the asset's file descriptor, using its offset and length
	 * inside the package. The descriptor may be closed once setDataSource returns. prepare runs
	 * synchronously on the main thread, and any exception is only logged, which leaves the cover
	 * image showing.
	 */
	private void playVideo() {
		try {
			AssetFileDescriptor afd = getAssets().openFd(LOGIN_VIDEO_PATH);
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDisplay(mHolder);
			mPlayer.setLooping(true);
			mPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.setOnInfoListener(new OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// The cover image stays until the first frame is drawn, so the surface never
					// shows blank. Returning false leaves other info events unhandled.
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						loginImage.setVisibility(View.GONE);
					}
					return false;
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * If onStart has already run, the player is created here now that a display exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreate = true;
		if (isPlayerStart) {
			mPlayer = new MediaPlayer();
			playVideo();			
		}
	}

	/**
	 * The player is released because its display is gone; the next surfaceCreated makes a new one
	 * if the activity is still started.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mPlayer!=null&&mPlayer.isPlaying())
		{
			mPlayer.stop();			
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isSurfaceCreate = false;
	}
}
