// Stand-in for the Sina Weibo SDK (not served by any registry): calls to the Weibo open API.
// The Weibo servers are not reached from here: every request reports a WeiboException.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public static void request(String url, com.sina.weibo.sdk.auth.WeiboParameters params, String httpMethod,
            RequestListener listener) {
        listener.onWeiboException(unavailable(url));
    }

    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        listener.onWeiboException(unavailable(url));
    }

    private static WeiboException unavailable(String url) {
        return new WeiboException("Weibo open API not available: " + url);
    }
}
