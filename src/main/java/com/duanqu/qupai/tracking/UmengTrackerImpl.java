/*
 * Tracker that reports events and the pause and resume of one activity to Umeng's MobclickAgent.
 * It has no parent, so nothing is forwarded.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;
import android.app.Fragment;

import com.duanqu.qupai.recorder.VideoRecordFragment;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.umeng.analytics.MobclickAgent;

public class UmengTrackerImpl extends Tracker {

    private final Activity _Activity;

    public UmengTrackerImpl(Activity activity) {
        this._Activity = activity;
    }

    public void sendEvent(String event) {
        MobclickAgent.onEvent(_Activity, event);
    }

    public void onPause() {
        MobclickAgent.onPause(_Activity);
    }
    public void onResume() {
        MobclickAgent.onResume(_Activity);
    }

    public void onCreate(Fragment fragment){
       // Only for the recording fragment: it reads the long stored under the version key, passing
       // 0 as the default, and saves it under the other key. Other fragments are ignored.
       if(fragment instanceof VideoRecordFragment){
           AppGlobalSetting appGlobalSetting = new AppGlobalSetting(_Activity);
           long version = appGlobalSetting.getLongGlobalItem("com.duanqu.qupai.restip.prefRes_version_key", 0L);
           appGlobalSetting.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_key", version);
       }
    }


}
