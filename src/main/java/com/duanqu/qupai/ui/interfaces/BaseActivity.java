/*
 * Applies the theme before the framework's onCreate, reports pause and resume to MobclickAgent,
 * and starts and stops a TokenClient with the activity's start and stop. Callers can queue
 * callbacks for when the token manager becomes available. bindComplete runs each queued callback
 * and drops it, and bindTokenFailed discards them all without calling them. Subclasses fill in the
 * message-looper hooks and may supply the floating action button.
 */
package com.duanqu.qupai.ui.interfaces;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.BaseView;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.fab.ActionButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends FragmentActivity implements TokenClient.TokenListener, BaseView {

    private TokenClient tokenClient = new TokenClient();

    /**
     * Pending one-shot callbacks; the list is emptied by either bindComplete or bindTokenFailed.
     */
    private List<OnTokenManagerAvailable> tokenListeners = new ArrayList<>();

    public void registerOnTokenManagerAvailable(OnTokenManagerAvailable listener) {
        tokenListeners.add(listener);
    }

    public void removeOnTokenManagerAvailable(OnTokenManagerAvailable listener) {
        tokenListeners.remove(listener);
    }

    public void showToastInfo(int info) {
        ToastUtil.showToast(this, getString(info));
    }

    public void showToastInfo(String info) {
        ToastUtil.showToast(this, info);
    }

    /**
     * Stays null unless a subclass sets it; while null, every action-button method below does
     * nothing and isActionButtonVisible returns false.
     */
    protected ActionButton recorder;


    public TokenClient getTokenClient() {
        return tokenClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so any theme set here is in place when the framework builds
        // the window.
        ThemeUtils.setCurrentTheme(this);
        registMessageLooper();
        super.onCreate(savedInstanceState);

    }

    /**
     * The View parameter lets a layout's onClick attribute bind here; it delegates to normal back
     * handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void registMessageLooper() {

    }

    protected void unregisterMessageLopper() {

    }

    protected void initActionButton() {

    }

    public void hideActionButton() {
        if (null != recorder) {
            recorder.hide();
        }
    }

    public void showActionButton() {
        if (null != recorder) {
            recorder.show();
        }
    }

    public void fadeActionButton() {
        if (null != recorder) {
            // Half opacity dims the button without hiding it; resumeActionButton restores full
            // opacity.
            recorder.setAlpha(.5f);
        }
    }

    public void resumeActionButton() {
        if (null != recorder) {
            recorder.setAlpha(1f);
        }
    }

    public boolean isActionButtonVisible() {
        return null != recorder && !recorder.isHidden();
    }

    @Override
    public void onStop() {
        super.onStop();
        tokenClient.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set again on every start, before the client starts, pairing with
        // tokenClient.onStop in onStop.
        tokenClient.setTokenListener(this);
        tokenClient.onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclass hook paired with registMessageLooper from onCreate.
        unregisterMessageLopper();
    }

    public void bindComplete() {
        Iterator<OnTokenManagerAvailable> iterator = tokenListeners.iterator();
        OnTokenManagerAvailable listener;
        while (iterator.hasNext()) {
            listener = iterator.next();
            listener.onTokenManagerAvailable();
            // Removing through the iterator after each call makes every listener fire only once;
            // listeners must not change the list during this loop.
            iterator.remove();
        }
    }

    public void bindTokenFailed() {
        // On failure, pending listeners are dropped without being called.
        tokenListeners.clear();
    }

    /**
     * Registered through registerOnTokenManagerAvailable and invoked at most once.
     */
    public interface OnTokenManagerAvailable {
        void onTokenManagerAvailable();

    }

}
