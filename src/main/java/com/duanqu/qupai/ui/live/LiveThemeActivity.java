/*
 * Base activity for live screens. It keeps the chosen theme style id, lazily builds a comment
 * adapter with that theme, and owns a DebugInfoManager created in onCreate. A connectivity
 * receiver, registered only between onResume and onPause, calls the subclass's reconnect whenever
 * a network change arrives and the network is usable. The debug manager's receiver is registered
 * only between onStart and onStop. The theme id is saved to and restored from instance state under
 * "themeId".
 */
package com.duanqu.qupai.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.LiveCommentAdapter;
import com.duanqu.qupai.ui.anim.LikeSurfaceView;
import com.duanqu.qupai.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.MobileUtil;

import java.util.ArrayList;

public abstract class LiveThemeActivity extends BaseActivity {

    protected LiveCommentAdapter mCommentAdapter;

    private int mThemeId = R.style.LiveDefaultTheme;

    protected DebugInfoManager mDebugInfoManager;
    private DebugInfoFragment mDebugInfoDialog;
    protected LiveCloseDialog mLiveCloseDialog;

    protected BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reconnect runs on every connectivity broadcast seen while the network is usable,
            // including repeated ones, so it must tolerate being called again.
            if (MobileUtil.isNetWorkEnable(LiveThemeActivity.this)) {
                reconnect();
            }
        }
    };
    private IntentFilter mConnectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDebugInfoManager = new DebugInfoManager(this);
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
        // Only a missing adapter is created here. An existing adapter keeps its old theme until
        // changeTheme updates it.
        if (mCommentAdapter == null) {
            mCommentAdapter = new LiveCommentAdapter(new ArrayList<>(), this, mThemeId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("themeId", mThemeId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key falls back to LiveTheme_Girl, not to the field's initial
            // LiveDefaultTheme.
            mThemeId = savedInstanceState.getInt("themeId", R.style.LiveTheme_Girl);
        }
    }

    public abstract void close();

    public LiveCommentAdapter getAdapter() {
        if (mCommentAdapter == null) {
            mCommentAdapter = new LiveCommentAdapter(new ArrayList<>(), this, mThemeId);
        }
        return mCommentAdapter;
    }

    public void changeTheme(int themeId, String userHeaderUrl) {
        mThemeId = themeId;
        // Throws NullPointerException unless setThemeId or getAdapter has already created the
        // adapter.
        mCommentAdapter.setTheme(themeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getThemeId() {
        return mThemeId;
    }

    /**
     * 展示直播间调试页面
     */
    public void showDebugInfo() {
        // The fragment is fetched from the manager on each call and shown under
        // DebugInfoFragment.TAG.
        mDebugInfoDialog = mDebugInfoManager.getFragment();
        mDebugInfoDialog.show(getSupportFragmentManager(), DebugInfoFragment.TAG);
    }

    public DebugInfoManager getDebugInfoManager() {
        return mDebugInfoManager;
    }

    public abstract long getFrameCount();

    public abstract long getFlowSize();

    @Override
    protected void onStart() {
        super.onStart();
        mDebugInfoManager.registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectivityReceiver, mConnectivityFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        mDebugInfoManager.unregisterReceiver();
    }

    abstract void reconnect();

    public abstract LikeSurfaceView getLikeSurfaceView();
}
