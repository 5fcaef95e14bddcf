/*
 * Runs QQ login through the Tencent SDK, fetches the user's profile on a worker thread, then
 * either returns the collected credentials for login or submits them to bind the account. One
 * shared instance keeps the SDK object between calls. onCreate stores the activity and token
 * client, then gotoTencentAuth starts login with a listener that posts results to QQHandler;
 * handleLoginData hands a returned login Intent to the SDK with that same listener. QQHandler
 * fills the shared BindSubmit, builds the profile URL and starts getQQUserInfo, and on the profile
 * reply either calls bindSuccess(BindSubmit) or starts a BindThirdLoader that reports to
 * bindListener.
 */
package com.duanqu.qupai.ui.preference.bind;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentBindEntry {

    /**
     * What codes for QQHandler: the first three come from the login listener or profile failures,
     * GET_USER_INFO only from the profile thread.
     */
    public static final int LOGIN_COMPLETE = 4001;
    public static final int LOGIN_ERROR = 4002;
    public static final int LOGIN_CANCEL = 4003;
    public static final int GET_USER_INFO = 4004;

    /**
     * Platform code stored as the open type and passed to bindSuccess(int).
     */
    private static final int PLAT_QQ = 2;

    // QQ授权登录
    private Tencent mTencent;
    /**
     * Lazily created single instance, so mTencent, mActivity, listener and isLogin persist between
     * onCreate calls.
     */
    private static TencentBindEntry mInstance;
    private Activity mActivity;
    private TokenClient mTokenClient;
    private BaseBind mBaseBind;
    private String tencentAppId;
    // qq
    private BindSubmit mBindSub;
    private String TencentUrl;
    public BindThirdLoader bindLoader;
    public List<BindForm> bindList;
    private boolean isLogin;
    /**
     * Assigned only when gotoTencentAuth starts a login; handleLoginData reuses it so SDK results
     * still reach QQHandler.
     */
    private IUiListener listener;

    private TencentBindEntry() {}

    public static TencentBindEntry getInstance(){
        if(mInstance==null){
            mInstance=new TencentBindEntry();
        }
        return mInstance;
    }

    public void setIsLogin(boolean isLogin){
        this.isLogin = isLogin;
    }

    public void setBindSuccess(BaseBind baseBind){
        this.mBaseBind = baseBind;
    }

    /**
     * setBindSuccess must come first, since every result path calls mBaseBind without a null
     * check; mTencent is created on the first call and reused afterwards.
     */
    public void onCreate(Activity ac,TokenClient tokenClient) {
        mActivity = ac;
        mTokenClient = tokenClient;
        getBindList();
        mBindSub = new BindSubmit();
        // QQ登录
        tencentAppId = ac.getString(R.string.qq_app_id);
        if(mTencent == null) {
            mTencent = Tencent.createInstance(tencentAppId, mActivity.getApplicationContext());
        }
        gotoTencentAuth();
    }

    private void gotoTencentAuth() {

        // With no valid session a login starts; if a session is still valid it is only logged out,
        // and this call starts no login and makes no BaseBind callback.
        if(!mTencent.isSessionValid()){
            // Each SDK callback becomes a QQHandler message, so result handling runs on the
            // handler's thread.
            listener = new IUiListener() {
                @Override
                public void onCancel() {
                    QQHandler.obtainMessage(LOGIN_CANCEL).sendToTarget();
                }

                @Override
                public void onError(UiError error) {
                    QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
                }

                @Override
                public void onComplete(Object json) {
                    QQHandler.obtainMessage(LOGIN_COMPLETE, json).sendToTarget();
                }
            } ;
            mTencent.login(mActivity, "get_simple_userinfo,add_topic,get_info,add_t,del_t,add_pic_t,get_other_info,get_fanslist,add_share", listener);
        }else{
            mTencent.logout(mActivity);
        }
    }

    //获取登录返回值的处理
    public void handleLoginData(Intent data){
        // Does nothing until onCreate has created the SDK object.
        if(mTencent != null){
            mTencent.handleLoginData(data, listener);
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the instance, since it uses the
     * no-argument Handler constructor.
     */
    public Handler QQHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_COMPLETE:
                    mBaseBind.bindStart();
                    JSONObject jObject = (JSONObject) msg.obj;
                    // A missing key or a non-numeric expires_in throws here and is handled as an
                    // auth failure followed by logout.
                    try {
                        String qqOpenId = jObject.getString("openid").toString();
                        String qqAccessToken = jObject.getString("access_token").toString();
                        String qqExpiresTime = jObject.getString("expires_in");
                        // expires_in is in seconds: for "3600" the expiry is now plus 3,600,000
                        // ms, and ExpiresTime below is set to 3,600,000.
                        Long curTime = System.currentTimeMillis() + (Long.parseLong(qqExpiresTime) * 1000);
                        String expiresTime = DataUtils.timeLongToString(curTime);
                        expiresTime += " "+"+0000";

                        mBindSub.setAccessToken(qqAccessToken);
                        mBindSub.setOpenUid(qqOpenId);
                        mBindSub.setExpiresDate(expiresTime);
                        mBindSub.setExpiresTime(Integer.parseInt(qqExpiresTime) * 1000);
                        mBindSub.setRefreshToken("");
                        mBindSub.setAlgorithm("");
                        mBindSub.setOpenType(PLAT_QQ);

                        // The profile URL carries the token, app id and openid as query
                        // parameters; getQQUserInfo reads this field from its worker thread, so it
                        // must be set before that thread starts.
                        TencentUrl = 	"https://graph.qq.com/user/get_user_info?" +
                                "access_token=" + qqAccessToken
                                + "&oauth_consumer_key=" + tencentAppId
                                + "&openid=" + qqOpenId
                                + "&format=json";
                    } catch (Exception e) {
                        mBaseBind.bindFailed();
                        ToastUtil.showToast(mActivity,
                                mActivity.getResources().getString(R.string.bind_auth_failed).toString());
                        mTencent.logout(mActivity);
                        break;
                    }
                    // Reached only after a successful parse; the catch block breaks out before
                    // this call.
                    getQQUserInfo();
                    break;
                // Errors and cancels also log out, so the next onCreate finds no valid session and
                // goes through login again.
                case LOGIN_ERROR:
                    mBaseBind.bindFailed();
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_auth_failed));
                    mTencent.logout(mActivity);
                    break;
                case LOGIN_CANCEL:
                    mBaseBind.bindFailed();
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_cancelled).toString());
                    mTencent.logout(mActivity);
                    break;
                case GET_USER_INFO:
                    JSONObject json = (JSONObject) msg.obj;
                    // Nickname and avatar are optional: an absent key leaves the field unset,
                    // while a read error fails the bind and skips everything after it.
                    if (json.has("nickname")) {
                        try {
                            String qqNickName = json.getString("nickname");
                            mBindSub.setOpenNickName(qqNickName);
                        }catch (JSONException e){
                            mBaseBind.bindFailed();
                            break;
                        }
                    }

                    if (json.has("figureurl")) {
                        try {
                            String qqAvatarStr = json.getString("figureurl_2");
                            mBindSub.setAvatarUrl(qqAvatarStr);
                        } catch (JSONException e){
                            mBaseBind.bindFailed();
                            break;
                        }
                    }
                    // Login mode returns the filled BindSubmit; only bind mode sends it to the
                    // server.
                    if(isLogin){
                        mBaseBind.bindSuccess(mBindSub);
                    }else {
                        // Same eight-value order as the Weibo flow, passed to the loader as its
                        // third init argument.
                        final List<Object> ListData = new ArrayList<Object>();   // 要提交的信息组成的list
                        ListData.add(mBindSub.getOpenUid());
                        ListData.add(mBindSub.getOpenType());
                        ListData.add(mBindSub.getAccessToken());
                        ListData.add(mBindSub.getRefreshToken());
                        ListData.add(mBindSub.getExpiresDate());
                        ListData.add(mBindSub.getOpenNickName());
                        ListData.add(mBindSub.getAlgorithm());
                        ListData.add(mBindSub.getExpiresTime());
						// 防止TokenManager为空
						if(mTokenClient.getTokenManager()==null){
							((BaseActivity)mActivity).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
								// Deferred until the activity reports a token manager; mActivity
								// must be a BaseActivity for the registration cast.
								@Override
								public void onTokenManagerAvailable() {
									bindLoader = new BindThirdLoader(mTokenClient);
									bindLoader.init(bindListener,null,ListData);
									bindLoader.reload();
								}
							});
						}else{
							// Immediate path when the token manager already exists.
							bindLoader = new BindThirdLoader(mTokenClient);
							bindLoader.init(bindListener,null,ListData);
							bindLoader.reload();
						}

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the server-side result of the bind request started from QQHandler.
     */
    private LoadListenner bindListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Appends the new binding to bindList, writes it into the saved LoginForm when one
            // exists, then reports success with the platform code.
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_success).toString());
            BindForm bf = new BindForm();
            bf.setAccessToken(mBindSub.getAccessToken());
            bf.setOpenType(mBindSub.getOpenType());
            bf.setOpenUid(mBindSub.getOpenUid());
            bf.setOpenNickName(mBindSub.getOpenNickName());
            bf.setAlgorithm("");
            bindList.add(bf);

            Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
            if (obj != null) {
                LoginForm lf = (LoginForm)obj;
                lf.setBindForms(bindList);
                SerializeObject.WriteSettings(lf, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
            }
            mBaseBind.bindSuccess(PLAT_QQ);
        }

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {
            mBaseBind.bindFailed();
            // A failed bind also logs out of the SDK session so a retry goes through login again;
            // only code 20403 shows the already-bound message.
            mTencent.logout(mActivity);
            if (errorCode == 20403) {
                ToastUtil.showToast(mActivity,
                        mActivity.getResources().getString(R.string.bind_account_already_bound).toString());
            } else {
                ToastUtil.showToast(mActivity,
                        mActivity.getResources().getString(R.string.bind_failed).toString());
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void getQQUserInfo() {

        // The network request runs off the handler's thread; the profile and most failures are
        // posted back to QQHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject userInfoJson;
                try {
                    userInfoJson = mTencent.request(TencentUrl, null,
                            "GET");
                    QQHandler.obtainMessage(GET_USER_INFO, userInfoJson).sendToTarget();

                } catch (IOException | JSONException e) {
                    // IO, JSON and HTTP status failures reuse the LOGIN_ERROR path: failure
                    // callback, toast and logout.
                    QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();

                } catch (HttpUtils.NetworkUnavailableException e) {
                    // With no network, failure is reported and the session logged out directly on
                    // this worker thread, without a toast.
                    mBaseBind.bindFailed();
                    mTencent.logout(mActivity);

                } catch (HttpUtils.HttpStatusException e) {
                    QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
                }
            }
        }).start();
    }

    // 获取已有绑定第三方信息
    private void getBindList(){
        // Without a token client nothing is read and bindList keeps its earlier value.
        if(mTokenClient != null){
            // If the token manager is not ready, the read is deferred to its availability
            // callback; mActivity must be a BaseActivity for this cast.
            if(mTokenClient.getTokenManager() == null){
                ((BaseActivity)mActivity).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        bindList = mTokenClient.getTokenManager().getBindList();
                    }
                });
            }else{
                bindList = mTokenClient.getTokenManager().getBindList();
            }
        }
    }

    public void logout(){
        // Does nothing if onCreate has never created the SDK object.
        if(mTencent != null){
            mTencent.logout(mActivity);
        }
    }
}
