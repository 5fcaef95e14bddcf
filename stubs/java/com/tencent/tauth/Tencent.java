// Stand-in for the QQ SDK (not served by any registry): QQ sign-in, Qzone share and the QQ open API.
// Sign-in and share are not rebuilt: QQ is never installed here, each sign-in or share reports that it
// was cancelled, no session is ever valid, and open API requests fail with an IOException (QQ's servers
// are not reached from here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Tencent {

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public boolean isSessionValid() {
        return false;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        cancelled(listener);
        return 0;
    }

    public void logout(Context context) {
    }

    /** No QQ screen was started, so there is no sign-in result to read. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancelled(listener);
    }

    public JSONObject request(String graphPath, Bundle params, String httpMethod) throws IOException, JSONException {
        throw new IOException("QQ open API not available: " + graphPath);
    }

    /** Reports a cancelled sign-in or share on the main thread, where the SDK calls its listeners. */
    public static void cancelled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
