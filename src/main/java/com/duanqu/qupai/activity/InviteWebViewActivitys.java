/*
 * Shows the invite page in a WebView and turns the page's deep links into calls to
 * InviteSingleActivity. init loads the invite URL with the current user's token appended. It then
 * installs a WebViewClient that intercepts every navigation and a WebChromeClient that drives the
 * window progress and title. Links whose scheme contains the scheme field are split into an action
 * path and a code, sent on with a channel number chosen by path, and the invite page is then
 * reloaded; any other link loads in the same WebView. The action bar's back arrow closes the
 * screen with a slide animation.
 */
package com.duanqu.qupai.activity;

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
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.bean.UserProfile;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.net.URI;
import java.net.URISyntaxException;

public class InviteWebViewActivitys extends BaseActivity {

    private WebView contentWebView = null; // 加载网页的WebView
    @SuppressWarnings("unused")
    private String webTitle = null; // 标题
    /**
     * Matched with contains, not equality, so any scheme that includes this text counts as a deep
     * link.
     */
    private static String scheme = "qupai"; // Web Page对应的deep link
    private ActionBar mActionBar;
    private FrameLayout waitingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_webview);
        // initActionBar must run before init, since init sets the title on mActionBar.
        initActionBar();
        init();
    }

    /**
     * 初始化Activity Bar
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * You can use this method to start InviteWebViewActivitys.
     *
     * @param context
     */
    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InviteWebViewActivitys.class);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        mActionBar.setTitle(getResources().getString(R.string.invite_title_friends));
        waitingBar = (FrameLayout) findViewById(R.id.waitingBar);
        contentWebView = (WebView) findViewById(R.id.invite_webview);
        // The waiting overlay stays visible until onReceivedTitle first fires.
        waitingBar.setVisibility(View.VISIBLE);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // The token from getWriteToken is appended directly after the invite URL with no
        // separator.
        contentWebView.loadUrl(MicroChannelHttpClient.getInviteUrl()
                +getWriteToken());
        contentWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URI uri = null;
                try {
                    uri = new URI(url);
                    if (uri.getScheme() != null
                            && uri.getScheme().contains(scheme)) {

                        if (uri.getAuthority() != null) {
                            String action = uri.getPath();
                            String query = uri.getQuery();
                            // The code is everything after the last '=' in the query, so a query
                            // of "from=app&code=AB12" yields "AB12". With no query it is empty,
                            // and a query with no '=' yields the whole query because lastIndexOf
                            // returns -1.
                            String code = query == null ? "" : query.substring(query.lastIndexOf("=") + 1);
                            Log.e("shouldOverrideUrlLoading",action + "code" + code);
                            // Path to channel number: /sms gives 3, /wx gives 4, /sina gives 1 and
                            // /qq gives 2. Any other path opens nothing but still reloads the
                            // invite page below.
                            if (action.equals("/sms")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 3,code);
                            } else if (action.equals("/wx")) {

                                InviteSingleActivity.show(InviteWebViewActivitys.this, 4,code);

                            } else if (action.equals("/sina")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 1 ,code);
                            } else if (action.equals("/qq")) {
                                InviteSingleActivity.show(InviteWebViewActivitys.this, 2 ,code);
                            }
                            // Reloading the invite page after dispatch keeps it as the page shown
                            // behind the opened screen.
                            contentWebView.loadUrl(MicroChannelHttpClient.getInviteUrl()
                                    + getWriteToken());
                        } else {
                            // A deep link with no authority is not dispatched and only shows the
                            // server error toast.
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.server_error));
                        }
                    } else {
                        contentWebView.loadUrl(url);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Returning true in every branch, including a parse failure, means the WebView
                // never follows a link by itself; it only navigates through the loadUrl calls
                // above.
                return true;
            }

            public void onReceivedError(
                    WebView view,
                    int errorCode,
                    String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onReceivedSslError(
                    WebView view,
                    SslErrorHandler handler,
                    SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        contentWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity progress runs from 0 to 10000, so WebView's 0 to 100 is scaled by 100;
                // for example 45 becomes 4500.
                setProgress(newProgress * 100);
                // While loading, the title shows the splash description text. At 100 it switches
                // to webTitle, which stays null until onReceivedTitle sets it.
                setTitle(getResources().getString(R.string.splash_desc));
                if (newProgress == 100) {
                    setTitle(webTitle);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                waitingBar.setVisibility(View.GONE);
                if (title != null && title.length() > 0) {
                    if (title.length() > 7) {
                        title = title.substring(0, 7) + "...";
                    }
                    // Only a non-empty page title sets webTitle, and it is always set to the fixed
                    // invite string.
                    webTitle = getResources().getString(R.string.invite_title_friends);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishActivity pairs finish with the left-in, right-out transition.
                finishActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Finish Activity
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }



    /**
     * Returns the signed-in user's token, or null when UserContext holds no UserForm.
     */
    private static String getWriteToken(){
        UserProfile user = UserContext.getInstance();
        UserForm uf=user.getUserForm();
        if(uf!=null){
        	return uf.getToken();
        }
        return null;
    }

}
