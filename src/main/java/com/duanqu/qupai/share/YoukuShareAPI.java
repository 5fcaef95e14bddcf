/*
 * Lazily holds one YoukuOpenAPI. The first getInstance call creates it from that activity, and
 * every later call returns the same API whatever activity it passes.
 */
package com.duanqu.qupai.share;

import android.app.Activity;

import com.youku.opensdk.YoukuAPIFactory;
import com.youku.opensdk.YoukuOpenAPI;

public class YoukuShareAPI {
    private static YoukuShareAPI API;
    private YoukuOpenAPI mYoukuOpenAPI;

    private YoukuShareAPI(Activity activity) {
        mYoukuOpenAPI = YoukuAPIFactory.createYoukuApi(activity);
    }

    public static YoukuOpenAPI getInstance(Activity activity) {
        if (API == null) {
            API = new YoukuShareAPI(activity);
        }
        return API.mYoukuOpenAPI;
    }
}
