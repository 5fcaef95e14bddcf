/*
 * Shows a friend-invite web page in a WebView, loaded from the invite URL with the user's token
 * appended. Once the token manager exists, either at once or through a registered callback, init
 * sets up the WebView. Links whose scheme contains "qupai" are intercepted: their path picks an
 * invite channel for InviteSingleActivity, along with a code from the query, and the invite page
 * is then reloaded. Other links load in the same WebView. Going back reopens the home screen when
 * the activity was started with the NOTIFY_HOME extra.
 */
package com.duanqu.qupai.ui.friend.invite;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.ToastUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class InviteWebViewActivitys extends BaseActivity {

    // 客户端与网页交互页面
    private static String scheme = "qupai";
    /**
     * Set in initData; init reads its token manager, so init must only run after this is assigned.
     */
    private TokenClient tokenClient;
    private WebView contentWebView = null;
    private FrameLayout waitingBar = null;
    private String webTitle = null;

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.invite_webview);
        initActionBar();
        initData();
    }

    private void initData() {
        tokenClient = this.getTokenClient();
        // While the token manager is not ready, init is deferred to the callback, because init
        // calls getToken on it right away.
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    init();
                }
            });
        } else {
            init();
        }
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * Starts the activity with no extras, so NOTIFY_HOME reads false and going back does not
     * reopen the home screen.
     */
    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InviteWebViewActivitys.class);
        context.startActivity(intent);
    }

    @SuppressLint({
            "SetJavaScriptEnabled", "JavascriptInterface"
    })
    private void init() {
        mActionBar.setTitle(getResources().getString(R.string.invite_title_friends));
        waitingBar = (FrameLayout) findViewById(R.id.waitingBar);
        contentWebView = (WebView) findViewById(R.id.invite_webview);
        // Stays visible until the first page title arrives; onReceivedTitle hides it.
        waitingBar.setVisibility(View.VISIBLE);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // The token is appended directly to the invite URL, so the URL must end where the token
        // value belongs.
        contentWebView.loadUrl((MicroChannelHttpClient.getInviteUrl() + tokenClient.getTokenManager().getToken()));
        contentWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URI uri = new URI(url);
                    // Uses contains rather than equals, so any scheme with "qupai" inside it, such
                    // as "qupai" or "myqupai", is intercepted.
                    if ((uri.getScheme() != null) && uri.getScheme().contains(scheme)) {
                        if (uri.getAuthority() != null) {
                            String action = uri.getPath();
                            String query = uri.getQuery();
                            // Takes the text after the last '=': the query "a=1&code=AB12" gives
                            // "AB12". A missing query gives "". A query without '=' gives the
                            // whole query, because lastIndexOf returns -1 and -1 + 1 is 0.
                            String code = query == null ? "" : query.substring(query.lastIndexOf("=") + 1);
                            Log.e("shouldOverrideUrlLoading", action + "code" + code);
                            // The paths map to channel numbers as follows: /sms is 3, /wx is 4,
                            // /sina is 1 and /qq is 6. Any other path opens nothing, but the page
                            // is still reloaded.
                            if (action.equals("/sms")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 3, code);
                            } else if (action.equals("/wx")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 4, code);
                            } else if (action.equals("/sina")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 1, code);
                            } else if (action.equals("/qq")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 6, code);
                            }
                            // Reloads the tokenized invite page so the WebView returns to the
                            // invite page after the hand-off.
                            contentWebView.loadUrl(MicroChannelHttpClient.getInviteUrl()
                                    + tokenClient.getTokenManager().getToken());
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.server_error));
                        }
                    } else {
                        // Non-qupai links are loaded here in the same WebView; the method returns
                        // true, so WebView does not also continue the original navigation.
                        contentWebView.loadUrl(url);
                    }

                } catch (URISyntaxException e) {
                    // A malformed URL loads nothing, since the method still returns true.
                    e.printStackTrace();
                }
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100; multiplying by 100 maps it onto the
                // activity's progress range of 0 to 10000.
                setProgress(newProgress * 100);
                setTitle(getResources().getString(R.string.splash_desc));

                // The loading text shows until progress reaches 100, then webTitle; webTitle is
                // still null if no title has arrived yet.
                if (newProgress == 100) {
                    setTitle(webTitle);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any title callback, even an empty title, hides the waiting bar.
                waitingBar.setVisibility(View.GONE);
                if (title != null && title.length() > 0) {
                    String s;
                    if (title.length() > 7) {
                        s = title.substring(0, 7) + "...";
                    }
                    // Every non-empty page title results in the fixed invite title; the page's own
                    // text is not shown.
                    webTitle = getResources().getString(R.string.invite_title_friends);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isReturn = true;
        } else {
            isReturn = super.onOptionsItemSelected(item);
        }
        return isReturn;
    }

    @Override
    public void onBackPressed() {
        // The extra is set by whoever started this activity; it defaults to false.
        boolean isNoti = getIntent().getBooleanExtra("NOTIFY_HOME", false);
        if (isNoti) {
            QupaiActivity.startActivity(getApplicationContext());
        }
        // Finishes with a left-in, right-out slide before the default back handling runs.
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
    }

    @Override
    public void bindTokenFailed() {
        // Without a bound token the invite page cannot load, so the activity closes.
        this.finish();
        super.bindTokenFailed();
    }

}
