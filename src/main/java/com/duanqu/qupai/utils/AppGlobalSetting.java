/*
 * Reads and writes app settings through SharedPreferences across three stores. Per-user items live
 * in a file named by the decimal uid, global items live in the "AppGlobalSetting" file, and the
 * new-user flag and refresh time use the default preferences. Each type has a get/save pair, and
 * the overloads without a uid fall back to the uid field set by init. The auto-play mode is cached
 * in autoPlayConfig: init loads it, isAllowAutoPlay re-reads it, and setAutoPlayConfig writes it.
 * Every write uses commit, which blocks until the file is written.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 各种配置选项
 */
public class AppGlobalSetting {
    /**
     * Used for every preferences lookup; init replaces it.
     */
    private Context context;
    /**
     * Stays 0 until init runs, so before that the uid-less overloads read and write the file named
     * "0".
     */
    private long uid;
    public static final String IsCompleteTag = "IsCompleteTag";
    /**
     * File name of the store shared by all users; the *GlobalItem methods ignore any uid.
     */
    private static final String GLOBALSETTING = "AppGlobalSetting";
    private static final String AutoPlayConfigKey = "autoPlayType";
    private static final String IsNewUserConfigKey = "isNewUserConfigKey";   //新用户标示
    private static final String RefreshTimeConfigKey = "refreshTimeConfigKey";   //刷新时间
    private static final String AlertVersionConfigKey ="AlertVersionConfigKey";   //提示版本

    /**
     * Auto-play modes. isAllowAutoPlay treats 3 as never and 1 as Wi-Fi only, and allows every
     * other value, including 2.
     */
    public static final int AUTO_PLAY_WIFI = 1;
    public static final int AUTO_PLAY_ALWAYS =2;
    public static final int FORBID_AUTO_PLAY =3;

    /**
     * Kept in the default preferences rather than a per-user file, so one value is shared by all
     * uids; getIsNewConfig returns 0 when nothing has been saved.
     */
    public void setIsNewConfig(int isNewConfig){
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putInt(IsNewUserConfigKey, isNewConfig).commit();
    }
    public int getIsNewConfig(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(IsNewUserConfigKey, 0);
    }

    public void setRefreshTimeConfig(long refreshTimeConfig){
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putLong(RefreshTimeConfigKey, refreshTimeConfig).commit();
    }

    public long getRefreshTime(){
        // -1 means no refresh time has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(RefreshTimeConfigKey, -1);
    }

    /**
     * Reads from the file of the given uid, not the field, and returns -1 when absent;
     * saveAlertVersion writes the same key.
     */
    public int getAlertVersion(long uid){
        return getIntConfigItem(AlertVersionConfigKey, -1, uid);
    }

    /**
     * Starts as 3 (no auto-play) until init or isAllowAutoPlay loads the stored value.
     */
    private int autoPlayConfig = 3;

    /**
     * Leaves uid at 0 and the cached mode at 3; call init to bind a user.
     */
    public AppGlobalSetting(Context context) {
        this.context = context;
    }

    public AppGlobalSetting(Context context, long uid) {
        this.context = context;
        init(context, uid);
    }

    /**
     * Returns the cached value without reading preferences, so it reflects only the last init,
     * isAllowAutoPlay or setAutoPlayConfig on this instance.
     */
    public int getAutoPlayConfig() {
        return autoPlayConfig;
    }

    public String getStringConfigItem(String name, String defaultValue, long uid) {
        // Mode 0 is Context.MODE_PRIVATE; the file name is the uid as text, for example uid 42
        // reads the file "42".
        return context.getSharedPreferences(String.valueOf(uid), 0).getString(name, defaultValue);
    }
    /**
     * Static and independent of instance state; TelephonyManager.getDeviceId needs the phone-state
     * permission.
     */
    public static String getAndroidDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID  = tm.getDeviceId();
        return deviceID;
    }

    /**
     * Same lookup as above, but uses the uid field instead of an argument.
     */
    public String getStringConfigItem(String name, String defaultValue) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getString(name, defaultValue);
    }

    public int getIntConfigItem(String name, int defaultValue, long uid) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getInt(name, defaultValue);
    }

    public int getIntConfigItem(String name, int defaultValue) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getInt(name, defaultValue);
    }

    public float getFloatConfigItem(String name, float defaultValue, long uid) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getFloat(name, defaultValue);
    }

    public float getFloatConfigItem(String name, float defaultValue) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getFloat(name, defaultValue);
    }

    public boolean getBooleanConfigItem(String name, boolean defaultValue, long uid) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getBoolean(name, defaultValue);
    }

    public boolean getBooleanConfigItem(String name, boolean defaultValue) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getBoolean(name, defaultValue);
    }

    public long getLongConfigItem(String name, long defaultValue, long uid) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getLong(name, defaultValue);
    }

    public long getLongConfigItem(String name, long defaultValue) {
        return context.getSharedPreferences(String.valueOf(uid), 0).getLong(name, defaultValue);
    }

    public long getLongGlobalItem(String name, long defaultValue) {
        return context.getSharedPreferences(GLOBALSETTING, 0).getLong(name, defaultValue);
    }

    public int getIntGlobalItem(String name, int defaultValue) {
        return context.getSharedPreferences(GLOBALSETTING, 0).getInt(name, defaultValue);
    }

    public boolean getBooleanGlobalItem(String name, boolean defaultValue) {
        return context.getSharedPreferences(GLOBALSETTING, 0).getBoolean(name, defaultValue);
    }

    public float getFloatGlobalItem(String name, float defaultValue) {
        return context.getSharedPreferences(GLOBALSETTING, 0).getFloat(name, defaultValue);
    }

    public String getStringGlobalItem(String name, String defaultValue) {
        return context.getSharedPreferences(GLOBALSETTING, 0).getString(name, defaultValue);
    }

    /**
     * Rebinds context and uid, then reloads the cached auto-play mode from that user's file,
     * defaulting to 3 when it is absent.
     */
    public void init(Context context, long uid) {
        this.context = context;
        this.uid = uid;
        autoPlayConfig = getIntConfigItem(AutoPlayConfigKey, FORBID_AUTO_PLAY, uid);
    }

    public boolean isAllowAutoPlay() {
        // Re-reads from preferences on each call, so a mode saved by another instance is picked up
        // here.
        autoPlayConfig =  getIntConfigItem(AutoPlayConfigKey, FORBID_AUTO_PLAY, uid);
        boolean isAllow = false;
        // Trace: a stored 3 or no value gives false; 1 on Wi-Fi gives true; 1 on mobile data gives
        // false; 2 gives true.
        if(FORBID_AUTO_PLAY == autoPlayConfig){
            return isAllow;
        } else if(AUTO_PLAY_WIFI == autoPlayConfig){
            // Only an exact match with ConnectivityManager.TYPE_WIFI counts as Wi-Fi; any other
            // network state denies auto-play in mode 1.
            if(CommonDefine.getNetWorkState(this.context) == ConnectivityManager.TYPE_WIFI)
            {
                isAllow = true;
            }
        } else {
            isAllow = true;
        }
        return isAllow;
    }

    public void saveAlertVersion(int value, long uid) {
        saveConfigItem(AlertVersionConfigKey, value, uid );
    }

    /**
     * Removes the key from the file of the uid field; the overload below targets an explicit uid.
     */
    public void removeConfigItem(String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.remove(name);
        editor.commit();
    }

    public void removeConfigItem(String name, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.remove(name);
        editor.commit();
    }

    public void setAutoPlayConfig(int autoPlaConfig) {
        setAutoPlayConfig(autoPlaConfig, uid);
    }

    /**
     * If the same key is saved with a different type, the value is overwritten, and a later getter
     * of the old type throws ClassCastException.
     */
    public void saveConfigItem(String name, int value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, String value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, long value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putLong(name, value);
        editor.commit();
    }
    public void saveConfigItem(String name, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, boolean value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, float value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public void saveConfigItem(String name, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), 0).edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * Updates the cache before saving to the given uid's file, so the cache then shows that uid's
     * value even if it differs from the uid field.
     */
    public void setAutoPlayConfig(int autoPlaConfig, long uid) {
        autoPlayConfig = autoPlaConfig;
        saveConfigItem(AutoPlayConfigKey, autoPlayConfig, uid);
    }

    /**
     * Writes to the shared global file, so the value is visible to every uid.
     */
    public void saveGlobalConfigItem(String name, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, 0).edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String name, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, 0).edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, 0).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String name, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, 0).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String name, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, 0).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

//    小米消息推送
    private static final String KEY_MI_PUSH_CLIENT_ID = "pref_mi_push_client_id";

    /**
     * Returns an empty string when no id has been stored.
     */
    public String getMiPushClientID() {
        return getStringGlobalItem(KEY_MI_PUSH_CLIENT_ID, "");
    }

    /**
     * Stored in the global file, so one id is shared across users, and it is logged on every set.
     */
    public void setMiPushClientID(String register_id) {
        saveGlobalConfigItem(KEY_MI_PUSH_CLIENT_ID, register_id);
        Log.d("PushClient", "MiPush client id: " + register_id);
    }
}
