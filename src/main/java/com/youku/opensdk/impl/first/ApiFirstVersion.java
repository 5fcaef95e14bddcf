package com.youku.opensdk.impl.first;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.opensdk.YoukuAPIAuthCallback;
import com.youku.opensdk.YoukuOpenAPI;
import com.youku.opensdk.download.DownloadCallback;

/**
 * First version of the API: the upload itself is done by the Youku app, which this hands the
 * file and its texts to.
 */
public class ApiFirstVersion implements YoukuOpenAPI {

    private static final String YOUKU_PACKAGE = "com.youku.phone";
    private static final String ACTION_SHARE = "com.youku.opensdk.action.SHARE";

    private final Context mContext;
    private String mClientId;
    private String mClientSecret;

    public ApiFirstVersion(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Keeps the app's credentials for the share; fails without them or without the Youku app.
     */
    @Override
    public void authorize(String clientId, String token, YoukuAPIAuthCallback callback) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(token) || !hasYoukuApp()) {
            callback.failed();
            return;
        }
        mClientId = clientId;
        mClientSecret = token;
        callback.success();
    }

    @Override
    public boolean hasYoukuApp() {
        try {
            return mContext.getPackageManager().getPackageInfo(YOUKU_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when the installed Youku app has no screen that takes a share (too old).
     */
    @Override
    public boolean share(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(YOUKU_PACKAGE);
        intent.putExtras(bundle);
        intent.putExtra("client_id", mClientId);
        intent.putExtra("client_secret", mClientSecret);
        intent.putExtra("app_package", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Opens the app market on the Youku app.
     */
    @Override
    public void downloadYoukuApp(DownloadCallback callback) {
        callback.onPreDownload();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUKU_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            callback.onPostDownload();
        } catch (ActivityNotFoundException e) {
            callback.onFailed(e);
        }
    }
}
