// Stand-in for the Sina Weibo SDK (not served by any registry): single sign-on through the Weibo app.
// Sign-in is not rebuilt: no Weibo app is here, so every authorization reports that it was cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Reports a cancelled sign-in on the main thread, as the SDK does when the user backs out. */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** No Weibo screen was started, so there is no result to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
