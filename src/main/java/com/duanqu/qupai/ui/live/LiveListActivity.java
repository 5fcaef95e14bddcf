/*
 * Hosts a LiveListFragment and, once a token manager exists, checks for an interrupted live to
 * resume. The list type comes from the launching intent and is passed to the fragment under
 * LIVE_LIST_TYPE. The continue task runs without trailer handling and is stopped whenever the
 * activity stops.
 */
package com.duanqu.qupai.ui.live;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 直播列表Activity
 */
public class LiveListActivity extends BaseActivity {

    public final static String LIVE_LIST_TYPE = "live_list_type_arguments";
    public final static int LIVE_LIST_COMMON = 0;
    public final static int LIVE_LIST_RECOMMEND = 1;

    private LiveContinueTask mLiveContinueTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FontUtil.applyFontByInflate(this, R.layout.activity_live_list, null));

        LiveListFragment fragLiveList = new LiveListFragment();
        Bundle arg = new Bundle();
        // An intent without a live_list_type extra gets LIVE_LIST_COMMON, which is 0.
        arg.putInt(LIVE_LIST_TYPE, getIntent().getIntExtra("live_list_type", LIVE_LIST_COMMON));
        fragLiveList.setArguments(arg);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, fragLiveList)
                    .commit();
        }
        // Passing false turns off the trailer dialog, which is why no start listener is set here.
        mLiveContinueTask = LiveContinueTask.newInstance(this, getTokenClient(), false);
        // When the token manager is not yet available, the start is deferred to the callback, so
        // the load runs only once the manager exists.
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveContinueTask.start();
                }
            });
        } else {
            mLiveContinueTask.start();
        }
        initActionBar();
    }

    /**
     * 初始化 Action bar
     */
    private void initActionBar(){
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(R.string.title_real_play_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed on stop and are not shown again on restart, since start is called
        // only from onCreate.
        if (mLiveContinueTask != null) {
            mLiveContinueTask.stop();
        }
    }
}
