// Stand-in for the Renren SDK (not served by any registry): Renren sign-in and session.
// Sign-in is not rebuilt: each login reports that it was cancelled, so no session ever exists.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RennClient {

    public interface LoginListener {

        void onLoginSuccess();

        void onLoginCanceled();
    }

    private static RennClient sInstance;

    private LoginListener mLoginListener;

    private RennClient() {
    }

    public static synchronized RennClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RennClient();
        }
        return sInstance;
    }

    public void init(String appId, String apiKey, String secretKey) {
    }

    public void setScope(String scope) {
    }

    public void setTokenType(String tokenType) {
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    /** Reports a cancelled sign-in on the main thread. */
    public void login(Activity activity) {
        final LoginListener listener = mLoginListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginCanceled();
            }
        });
    }

    /** No session: sign-in never succeeds here. */
    public AccessToken getAccessToken() {
        return null;
    }

    public Long getUid() {
        return null;
    }

    public RennService getRennService() {
        return new RennService();
    }
}
