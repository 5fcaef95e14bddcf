/*
 * Gives typed reads from a private SharedPreferences file named qupai-live-streaming. Each key is
 * a string resource id, resolved to its text before lookup. configure points a PreferenceManager
 * at the same file and seeds it with the defaults from an XML resource, so a settings screen and
 * these getters share one store.
 */
package com.duanqu.qupai.app;

import com.duanqu.qupai.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class LiveStreamingSettings {

    private static final String PREF_NAME = "qupai-live-streaming";

    private final SharedPreferences _Prefs;
    private final Resources _Res;

    public LiveStreamingSettings(Context context) {
        _Prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        _Res = context.getResources();
    }

    public String getString(int key, String def) {

        // The int argument is a resource id, not the key itself. It is turned into the key string
        // through Resources.
        return _Prefs.getString(_Res.getString(key), def);

    }

    public int getInt(int key, int def) {

        return _Prefs.getInt(_Res.getString(key), def);

    }

    public boolean getBoolean(int key, boolean def) {

        return _Prefs.getBoolean(_Res.getString(key), def);

    }

    public int getVideoKeyInterval() {

        return getInt(R.string.pref_key_video_key_interval_id, 1);

    }

    /**
     * Unless set, the hardware video size is 368 wide by 640 high.
     */
    public int getHardwareVideoWidth() {

        return getInt(R.string.pref_key_hardware_video_width_id, 368);

    }

    public int getHardwareVideoHeight() {

        return getInt(R.string.pref_key_hardware_video_height_id, 640);

    }

    public int getHardwareVideoBitRate() {

        return getInt(R.string.pref_key_hardware_video_bitrate_id, 1000000);

    }

    public int getHardwareVideoFrameRate() {

        return getInt(R.string.pref_key_hardware_video_framerate_id, 30);

    }

    public boolean getShowDebugInfo() {

        return getBoolean(R.string.pref_key_show_debug_id, true);

    }

    public String getHardwareVideoH264Profile() {

        // Returns null when no profile has been stored.
        return getString(R.string.pref_key_hardware_video_codec_id, null);

    }

    public static void configure(Context context, PreferenceManager pm, int res_id) {

        // readAgain is false, so the XML defaults are written only the first time. Values a user
        // has changed are not reset.
        PreferenceManager.setDefaultValues(context, PREF_NAME, Context.MODE_PRIVATE, res_id, false);

        // Without these two calls the preference screen would write the app's default preferences
        // file instead of the one the getters read.
        pm.setSharedPreferencesName(PREF_NAME);
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);

    }
}
