/*
 * Lets the user pick one of three auto-play modes: Wi-Fi only, always, or never. The stored choice
 * is read once at start. Each row click updates the three flags, mAutoPlayType and the check
 * images together. The choice is written back, and result code 100 set, only when the user leaves
 * through the action bar's home button or the back key.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.UserContext;
import com.umeng.analytics.MobclickAgent;

public class PersonalAutoPlayActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = PersonalAutoPlayActivity.class
            .getSimpleName();

    private ImageView wifiImg, alwaysImg, forbiddenImg;
    /**
     * Exactly one flag is true at a time; the three set...Model methods keep them in step with
     * mAutoPlayType and the check images.
     */
    private boolean isWifi = true, isAlways = false, isForbidden = false; // 默认情况下为仅WIFI

    private UserForm userForm;
    /**
     * 1 for Wi-Fi only, 2 for always, 3 for never; this is the value saved on exit.
     */
    private int mAutoPlayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_play_select_activity);

        userForm = UserContext.getInstance().getUserForm();
        initActionBar();
        init();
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

    private void init() {

        // One local variable is reused for all three rows; only the images are kept as fields,
        // because the mode setters redraw them.
        LinearLayout layEult = (LinearLayout) findViewById(R.id.autoplaywifilay);
        layEult.setOnClickListener(this);
        wifiImg = (ImageView) findViewById(R.id.auto_play_wifi_img);

        layEult = (LinearLayout) findViewById(R.id.autoplayalwayslay);
        layEult.setOnClickListener(this);
        alwaysImg = (ImageView) findViewById(R.id.auto_play_always_img);

        layEult = (LinearLayout) findViewById(R.id.autoplayforbiddenslay);
        layEult.setOnClickListener(this);
        forbiddenImg = (ImageView) findViewById(R.id.auto_play_forbidden_img);

        // Must run after the three images are found, since every mode setter redraws them.
        setAutoPlayModel();
    }

    private void setAutoPlayModel() {
        AppGlobalSetting mGlobalsetting = new AppGlobalSetting(
                getApplicationContext());
        // A missing setting reads as 0. Any value other than 1, 2 or 3 falls back to Wi-Fi mode,
        // so both 0 and 7 select Wi-Fi.
        int autoPlayType = mGlobalsetting.getIntConfigItem("autoPlayType",
                0);
        if (autoPlayType == 1) {
            setWifiModel();
        } else if (autoPlayType == 2) {
            setAlwaysModel();
        } else if (autoPlayType == 3) {
            setForbiddenModel();
        } else { // 默认仅仅WIFI时播放
            setWifiModel();
        }
    }

    private void setWifiModel() {
        isWifi = true;
        isAlways = false;
        isForbidden = false;
        mAutoPlayType = 1;
        wifiImg.setBackgroundResource(R.drawable.cb_auto_true);
        alwaysImg.setBackgroundResource(R.drawable.cb_auto_false);
        forbiddenImg.setBackgroundResource(R.drawable.cb_auto_false);
    }

    private void setAlwaysModel() {
        isAlways = true;
        isWifi = false;
        isForbidden = false;
        mAutoPlayType = 2;
        wifiImg.setBackgroundResource(R.drawable.cb_auto_false);
        alwaysImg.setBackgroundResource(R.drawable.cb_auto_true);
        forbiddenImg.setBackgroundResource(R.drawable.cb_auto_false);
    }

    private void setForbiddenModel() {
        isForbidden = true;
        isWifi = false;
        isAlways = false;
        mAutoPlayType = 3;
        wifiImg.setBackgroundResource(R.drawable.cb_auto_false);
        alwaysImg.setBackgroundResource(R.drawable.cb_auto_false);
        forbiddenImg.setBackgroundResource(R.drawable.cb_auto_true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.autoplaywifilay:
                // Tapping the row that is already selected returns early and changes nothing.
                if (isWifi)
                    return;
                setWifiModel();

                break;
            case R.id.autoplayalwayslay:
                if (isAlways)
                    return;
                setAlwaysModel();
                break;
            case R.id.autoplayforbiddenslay:
                if (isForbidden)
                    return;
                setForbiddenModel();
                break;

        }
    }

    private ActionBar mActionBar;

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(R.string.setting_auto_play);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                AppGlobalSetting mGlobalsetting = new AppGlobalSetting(
                        getApplicationContext());
                // Saves only the choice held in mAutoPlayType; leaving any other way than home or
                // back writes nothing.
                mGlobalsetting.setAutoPlayConfig(mAutoPlayType);
                // Result code 100 is set on every exit through home, whether or not the mode
                // changed.
                setResult(100);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed here and does the same save, result and finish as the home button, so
        // the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppGlobalSetting mGlobalsetting = new AppGlobalSetting(
                    getApplicationContext());
            mGlobalsetting.setAutoPlayConfig(mAutoPlayType);
            setResult(100);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
