/*
 * Declares client operations: authorize with a client ID and token, query hasYoukuApp, share a
 * Bundle from an Activity, and download the app.
 */
package com.youku.opensdk;

import android.app.Activity;
import android.os.Bundle;

import com.youku.opensdk.download.DownloadCallback;

public interface YoukuOpenAPI {
    public void authorize(String clientId, String token, YoukuAPIAuthCallback callback);

    public boolean hasYoukuApp();
    public boolean share(Activity activity, int mediaType, Bundle bundle);
    public void downloadYoukuApp(DownloadCallback callback);
}
