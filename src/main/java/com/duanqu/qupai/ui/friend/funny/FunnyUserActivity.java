/*
 * Hosts a FunnyUserFragment in its container under an action bar titled from R.string.funny.
 * onCreate lays out the view and sets up the bar. It then calls setData, which attaches the
 * fragment or reuses one the fragment manager has already restored. The home button finishes the
 * activity, and every result is passed on to the superclass.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class FunnyUserActivity extends BaseActivity {
    private ActionBar mActionBar;
    private FunnyUserFragment mFunnyUserFragment;
    private Context mContext;
    public static final int FUNNY_USER = 1007;

    /**
     * Starts the activity for a result with request code 200, so the caller's onActivityResult
     * sees its return under that code.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FunnyUserActivity.class);
        activity.startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        FontUtil.applyFontByContentView(this, R.layout.activity_funny_user);
        initActionBar();
        setData();
    }

    public void setData() {
        // After recreation the fragment manager may already hold the fragment; keeping that
        // instance avoids adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.funny_user_container) instanceof FunnyUserFragment) {
            mFunnyUserFragment = (FunnyUserFragment) getSupportFragmentManager().findFragmentById(R.id.funny_user_container);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFunnyUserFragment = FunnyUserFragment.newInstance();
        // A new fragment is added only when none was restored into the container.
        transaction.add(R.id.funny_user_container, mFunnyUserFragment);
        transaction.commit();
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.funny));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initActionBar simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is passed to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

}
