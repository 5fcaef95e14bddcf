/*
 * Runs a Weibo SSO authorization, fetches the user's profile, then either hands the collected
 * credentials back for login or submits them to the server to bind the account. onCreate builds
 * the SDK handler and starts authorization. SinaAuthListener fills the shared BindSubmit and fires
 * an asynchronous users/show request, whose result mInternalListener posts to SinaHandler.
 * SinaHandler adds nickname and avatar, then either calls bindSuccess(BindSubmit) in login mode or
 * starts a BindThirdLoader whose outcome lands in bindListener. setIsLogin and setBindSuccess must
 * be called before onCreate, because every callback path reports through mBaseBind without a null
 * check.
 */
package com.duanqu.qupai.ui.preference.bind;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaBindEntry {

    /**
     * Platform code stored as the open type and passed to bindSuccess(int); the QQ helper uses 2
     * instead.
     */
    private static final int PLAT_SINA = 1;

    /**
     * What codes for SinaHandler: one carries a profile response string, the other a profile
     * request exception.
     */
    private static final int MSG_ON_COMPLETE = 3001;
    private static final int MSG_ON_ERROR = 3002;

    // 令牌
    public Oauth2AccessToken mAccessToken;
    // 核心类
    public SsoHandler mSsoHandler;
    // 微博登陆需要的实体类
    private AuthInfo mAuthInfo;

    public Context mContext;

    private BaseBind mBaseBind;

    /**
     * Single submission object filled in stages: token fields when authorization completes,
     * nickname and avatar after the profile request; a new one is created on each onCreate.
     */
    private BindSubmit mBindSubmit;

    public BindThirdLoader bindLoader;
    private boolean isLogin;// 第三方登录还是绑定账号

    private Activity mActivity;

    private TokenClient mTokenClient;

    /**
     * Bindings already on the account, read from the token manager; stays null if no token manager
     * existed at any read, and bindListener appends the new binding to it.
     */
    public List<BindForm> bindList;

    public void setIsLogin(boolean isLogin){
        this.isLogin = isLogin;
    }

    public void setBindSuccess(BaseBind baseBind){
        this.mBaseBind = baseBind;
    }

    /**
     * Order matters here: mBindSubmit must exist before authorize is called, since the listener
     * writes into it when authorization completes.
     */
    public void onCreate(Activity ac,TokenClient tokenClient) {
        mActivity = ac;
        mTokenClient = tokenClient;
        getBindList();
        mBindSubmit = new BindSubmit();
        String sinaAppId = mActivity.getString(R.string.sina_app_key);
        // 创建微博实例
        mAuthInfo = new AuthInfo(mActivity, sinaAppId, "http://www.videoapp.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
        // 微博登录
        mSsoHandler.authorize(new SinaAuthListener());
    }

    // 获取已有绑定第三方信息
    private void getBindList(){
        // Reads only when a token manager is present; otherwise bindList keeps its earlier value,
        // and SinaHandler calls this again just before binding.
        if(mTokenClient != null && mTokenClient.getTokenManager() != null){
            bindList = mTokenClient.getTokenManager().getBindList();
        }
    }

    /**
     * Receives the SDK's authorization result; success reports bindStart before any parsing, while
     * cancel and exceptions report bindFailed with a toast.
     */
    public class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mBaseBind.bindStart();
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session continues to the profile request; otherwise failure is reported and
            // any code the SDK returned in the bundle is appended to the toast text.
            if (mAccessToken.isSessionValid()) {

                String sinaAccessToken = mAccessToken.getToken();
                String sinaUid = mAccessToken.getUid();
                long sinaExpiresTime = mAccessToken.getExpiresTime();
                // The token's expiry instant is formatted by DataUtils and suffixed with an
                // explicit +0000 offset; ExpiresTime itself is left at 0 for this platform.
                String expiresTime = DataUtils.timeLongToString(sinaExpiresTime);
                expiresTime += " "+"+0000";

                mBindSubmit.setAccessToken(sinaAccessToken);
                mBindSubmit.setOpenUid(sinaUid);
                mBindSubmit.setExpiresDate(expiresTime);
                mBindSubmit.setExpiresTime(0);
                // Refresh token and algorithm are submitted as empty strings for this platform.
                mBindSubmit.setRefreshToken("");
                mBindSubmit.setAlgorithm("");
                mBindSubmit.setOpenType(PLAT_SINA);

                // Profile lookup for the authorized uid; the response arrives later in
                // mInternalListener, not on this call's return.
                WeiboParameters params = new WeiboParameters(mActivity.getString(R.string.sina_app_key));
                params.put("access_token", sinaAccessToken);
                params.put("uid", sinaUid);
                new AsyncWeiboRunner(mActivity).requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", mInternalListener);

            } else {
                mBaseBind.bindFailed();
                String code = values.getString("code");
                String message = mActivity.getResources().getString(R.string.bind_sina_auth_error);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                ToastUtil.showToast(mActivity, message);
            }
        }

        @Override
        public void onCancel() {
            mBaseBind.bindFailed();
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_cancelled).toString());
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mBaseBind.bindFailed();
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_auth_failed).toString());
        }
    }

    /**
     * Forwards SDK request results into SinaHandler so they are processed on the thread whose
     * Looper the handler is bound to.
     */
    private RequestListener mInternalListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
        }

    };

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object.
     */
    Handler SinaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_COMPLETE:
                    String userInfoStr = (String) msg.obj;
                    JSONObject json;
                    String weiboAvatar;
                    String weiboNickName;
                    // Both screen_name and avatar_large are required; if either is missing or the
                    // body is not JSON, the bind fails without a toast.
                    try {
                        json = new JSONObject(userInfoStr);
                        weiboNickName = json.getString("screen_name");
                        weiboAvatar = json.getString("avatar_large");
                    } catch (JSONException e) {
                        mBaseBind.bindFailed();
                        break;
                    }

                    mBindSubmit.setOpenNickName(weiboNickName);
                    mBindSubmit.setAvatarUrl(weiboAvatar);
                    // Login mode stops here: the caller receives the filled BindSubmit and no
                    // server bind request is sent.
                    if (isLogin) {
                        mBaseBind.bindSuccess(mBindSubmit);
                    } else {
                        // Eight values in a fixed order, handed to the loader as its third init
                        // argument; reordering changes what each position carries.
                        final List<Object> ListData = new ArrayList<Object>();   // 要提交的信息组成的list
                        ListData.add(mBindSubmit.getOpenUid());
                        ListData.add(mBindSubmit.getOpenType());
                        ListData.add(mBindSubmit.getAccessToken());
                        ListData.add(mBindSubmit.getRefreshToken());
                        ListData.add(mBindSubmit.getExpiresDate());
                        ListData.add(mBindSubmit.getOpenNickName());
                        ListData.add(mBindSubmit.getAlgorithm());
                        ListData.add(mBindSubmit.getExpiresTime());


                        // 防止TokenManager为空
                        if (mTokenClient.getTokenManager() == null) {
                            ((BaseActivity)mActivity).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                                @Override
                                public void onTokenManagerAvailable() {
                                    // Deferred path: runs once the activity reports a token
                                    // manager, so the bind list is reread before the loader is
                                    // built; mActivity must be a BaseActivity for the registration
                                    // cast.
                                    getBindList();
                                    bindLoader = new BindThirdLoader(mTokenClient);
                                    bindLoader.init(bindListener,null,ListData);
                                    bindLoader.reload();
                                }
                            });
                        } else {
                            // Same steps as the deferred path, run at once because the token
                            // manager already exists.
                            getBindList();
                            bindLoader = new BindThirdLoader(mTokenClient);
                            bindLoader.init(bindListener,null,ListData);
                            bindLoader.reload();
                        }
                    }
                    break;
                case MSG_ON_ERROR:
                    // The profile request failed inside the SDK, so nothing is submitted.
                    mBaseBind.bindFailed();
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_sina_error).toString());
                    break;
            }
        }
    };

    /**
     * Receives the server-side result of the bind request started from SinaHandler.
     */
    private LoadListenner bindListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.bind_success).toString());
            // Mirrors the new binding into bindList and the saved user info so the stored bindings
            // include it; the avatar URL is not copied into BindForm.
            BindForm bf = new BindForm();
            bf.setAccessToken(mBindSubmit.getAccessToken());
            bf.setOpenType(mBindSubmit.getOpenType());
            bf.setOpenUid(mBindSubmit.getOpenUid());
            bf.setOpenNickName(mBindSubmit.getOpenNickName());
            bf.setAlgorithm("");
            bindList.add(bf);

            // The file is rewritten only when it already held an object; with no saved user info
            // only the in-memory bindList changes.
            Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
            if (obj != null) {
                LoginForm lf = (LoginForm)obj;
                lf.setBindForms(bindList);
                SerializeObject.WriteSettings(lf, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
            }
            // Success is reported only after the local list and the file have been updated.
            mBaseBind.bindSuccess(PLAT_SINA);
        }

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {
            mBaseBind.bindFailed();
            // These two server codes show the already-bound message; any other code shows the
            // generic failure text.
            if (errorCode == 20403 || errorCode == 20404) {
                ToastUtil.showToast(mActivity,
                        mActivity.getResources().getString(R.string.bind_account_already_bound).toString());
            } else {
                ToastUtil.showToast(mActivity,
                        mActivity.getResources().getString(R.string.bind_failed).toString());
            }
        }
    };

}
