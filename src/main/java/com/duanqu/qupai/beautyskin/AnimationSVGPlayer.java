/*
 * Shows a web page in a WebView for a fixed time. play loads the URL with the view fully
 * transparent; when the page finishes loading, the view becomes opaque and visible, and timeMill
 * milliseconds later it is hidden again. release destroys the view, so play must not be called
 * after it.
 */
package com.duanqu.qupai.beautyskin;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duanqu.qupai.recorder.R;

public class AnimationSVGPlayer {
    public final static String TAG = "AnimationSVGPlayer";

    private WebView _View;
    private Resources _Resources;

    public AnimationSVGPlayer(final WebView view, final Resources resources) {
        _View = view;
        _Resources = resources;
    }

    public void play(final String url, final long timeMill) {
        _View.setAlpha(0f);
        _View.loadUrl(url);
        _View.setBackgroundColor(_Resources.getColor(R.color.qupai_transparent));

        _View.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        _View.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _View.setAlpha(1f);
                _View.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
                // A Handler created with no arguments binds to the looper of the thread running
                // onPageFinished, so the hide step runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _View.setAlpha(0f);
                        _View.setVisibility(View.GONE);
                    }
                }, timeMill);
            }
        });
    }

    public void release() {
        _View.destroy();
    }
}
