/*
 * Shows a bundled SVG tip in a WebView when beauty mode is turned on, then hides it again.
 * onBeautyEnabled starts the load, and the page-finished callback makes the view visible and hides
 * it one second later.
 */
package com.duanqu.qupai.photo;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BeautySkinTips_WebView implements PhotoBeautySkinListener.OnBeautyEnabledListener {

    private WebView mWebView;



    BeautySkinTips_WebView(final WebView webView, final int color) {
        mWebView = webView;
        mWebView.setBackgroundColor(color);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.setAlpha(1);
                mWebView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
                // A Handler built without a Looper binds to the calling thread's looper, the one
                // delivering WebView callbacks, so the hide runs there after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mWebView.setAlpha(0);
                        mWebView.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

    }

    @Override
    public void onBeautyEnabled(boolean enable) {
        if (enable) {
            mWebView.loadUrl("file:///android_asset/Qupai/recorder/ui/meiyan/document.svg");
        }
    }
}
