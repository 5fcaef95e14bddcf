/*
 * Hosts a BaseFriendsFragment asked for request type 6, under a titled action bar with an up
 * button. The fragment is added only on first creation; after recreation the instance restored by
 * the fragment manager is looked up instead, so the container holds one. Selecting home finishes
 * the activity.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.friend.BaseFriendsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class FunnyUserManager extends BaseActivity {

    private BaseFriendsFragment mFragment;
    private ActionBar mActionBar;


    /**
     * Started for a result with request code 200, though this activity never calls setResult.
     */
    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, FunnyUserManager.class);
        context.startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_base);
        initActionBar();
        // After recreation the fragment manager has already re-added the fragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            setData();
        } else {
            mFragment = (BaseFriendsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true); // 应用程序图标是否可点击。
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.title_funny_user_used_same_as));
    }

    public void setData() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("requesttype", 6);
        mFragment = new BaseFriendsFragment();
        mFragment.setArguments(bundle);
        beginTransaction.add(R.id.fragment_container, mFragment);
        beginTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {
            // The up button finishes the activity rather than navigating to a parent.
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
