/*
 * Fetches a Weibo user's profile through the users/show API and passes the nickname, large avatar
 * URL and gender to a SinaInfoListener. Callers construct it, then call setParams and setListener,
 * then exec. The Weibo SDK's asynchronous runner reports to mInternalListener, which posts the raw
 * result to SinaHandler. The JSON is parsed and the listener is called on the thread whose Looper
 * that handler is bound to. cancel drops any result messages still queued on the handler.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSinaUserInfo {

    /**
     * Message codes for SinaHandler. Only MSG_ON_COMPLETE carries a response body to parse; the
     * other three all end in onFailed.
     */
    private static final int MSG_ON_COMPLETE = 2001;
    private static final int MSG_ON_COMPLETE_FOR_BINARY = 2002;
    private static final int MSG_ON_IOEXCEPTION = 2003;
    private static final int MSG_ON_ERROR = 2004;

    private Context mContext;

    /**
     * exec reads these when it is called, so setParams has to come before exec for the request to
     * carry the access_token and uid query parameters.
     */
    private String mAccessToken;
    private String mUid;

    public void setParams(String accessToken, String uid){
        this.mAccessToken = accessToken;
        this.mUid = uid;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object. That thread needs a Looper, and every listener call runs on it.
     */
    Handler SinaHandler  = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_COMPLETE:
                    String userInfoStr = (String) msg.obj;
                    try {
                        // A body that is not JSON, or that lacks any of screen_name, avatar_large
                        // or gender, throws JSONException and is reported through onFailed instead
                        // of onSuccess.
                        JSONObject obj = new JSONObject(userInfoStr);
                        String weiboNickName = obj.getString("screen_name");
                        String weiboAvatar = obj.getString("avatar_large");
                        String weiboGender = obj.getString("gender");
                        mListener.onSuccess(weiboAvatar,weiboNickName,weiboGender);

                    } catch (JSONException e) {
                        mListener.onFailed();
                    }
                    break;
                case MSG_ON_COMPLETE_FOR_BINARY:
                case MSG_ON_IOEXCEPTION:
                case MSG_ON_ERROR:
                    mListener.onFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mListener is only read when a message is handled, so setListener must be called before any
     * response can arrive.
     */
    public void setListener(final SinaInfoListener listener){
        this.mListener = listener;
    }

    private SinaInfoListener mListener;

    public GetSinaUserInfo(Context mContext){
        this.mContext = mContext;
    }

    private RequestListener mInternalListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
        }

        @Override
        public void onWeiboException(WeiboException e) {

            // The exception travels in msg.obj, but the handler ignores it and only reports
            // onFailed.
            SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
        }


    };


    public void exec() {
        final String url = "https://api.weibo.com/2/users/show.json";
        WeiboParameters params = new WeiboParameters(mContext.getString(R.string.sina_app_key));
        params.put("access_token",this.mAccessToken);
        params.put("uid",this.mUid);

        AsyncWeiboRunner runner = new AsyncWeiboRunner(mContext);
        runner.requestAsync(url, params, "GET", this.mInternalListener);

    }

    /**
     * Removes result messages that are still queued; a message the handler is already processing
     * still reaches the listener.
     */
    public void cancel(){
        if(this.SinaHandler != null){
            this.SinaHandler.removeMessages(MSG_ON_COMPLETE);
            this.SinaHandler.removeMessages(MSG_ON_COMPLETE_FOR_BINARY);
            this.SinaHandler.removeMessages(MSG_ON_ERROR);
            this.SinaHandler.removeMessages(MSG_ON_IOEXCEPTION);
        }
    }


    public static interface SinaInfoListener {

        void onSuccess(String avatar, String nickName, String gender);

        void onFailed();

    }
}
