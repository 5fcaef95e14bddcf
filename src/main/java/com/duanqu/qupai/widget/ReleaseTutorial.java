/*
 * Shows a balloon tip anchored under the record button and records in the default shared
 * preferences that it was shown. sendEvent with EVENT_RELEASE_ACTIVATED adds the tip fragment,
 * then stores false under the tutorial key. isEnabled reads that key, defaulting to true, and
 * onTouch dismisses the tip.
 */
package com.duanqu.qupai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;

import com.duanqu.qupai.R;
import com.duanqu.qupai.balloontip.BalloonTipFragment;

public class ReleaseTutorial {
    /**
     * Used both as the preference key and as the fragment tag.
     */
    private static final String PREFS_RELEASE_TUTORIAL = "com.duanqu.qupai.tutorial.RELEASE_TUTORIAL";

    private BalloonTipFragment _releaseDialog;
    private final Activity _Activity;

    public static final int EVENT_RELEASE_ACTIVATED = 1;

    public ReleaseTutorial(Activity activity) {
        _Activity = activity;
    }

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static ReleaseTutorial getInstance(Activity activity) {
        return new ReleaseTutorial(activity);
    }

    public void showReleaseBalloonTipIfNecessary() {
        // Offsets are 20 dp in X and -20 dp in Y, converted to pixels for the activity's display.
        _releaseDialog = new BalloonTipFragment.Builder()
                .setLayout(R.layout.hint_balloon_tip_behavior)
                .setAnchor(R.id.record_btn)
                .setAnchorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setContentGravity(Gravity.TOP | Gravity.LEFT)
                .setOffsetX((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20,
                        _Activity.getResources().getDisplayMetrics()))
                .setOffsetY(-(int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20,
                        _Activity.getResources().getDisplayMetrics()))
                .get();
        // The fragment transaction is committed asynchronously, so the tip attaches on a later
        // pass of the main thread.
        _Activity.getFragmentManager().beginTransaction()
                .add(_releaseDialog, PREFS_RELEASE_TUTORIAL)
                .commit();
    }

    public void sendEvent(int event) {
        switch (event) {
            case EVENT_RELEASE_ACTIVATED:
                showReleaseBalloonTipIfNecessary();
                // Storing false here is what isEnabled later reads.
                setEnabled(_Activity, false);
                break;
        }
    }

    /**
     * Dismisses and drops the tip; later calls do nothing until the tip is shown again.
     */
    public void onTouch() {
        if (null != _releaseDialog) {
            _releaseDialog.dismiss();
            _releaseDialog = null;
        }
    }

    public static void setEnabled(Context context, boolean value) {
        final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously and returns only after the value is stored.
        share.edit().putBoolean(PREFS_RELEASE_TUTORIAL, value).commit();
    }

    public static boolean isEnabled(Context context) {
        final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true until setEnabled stores another value.
        return share.getBoolean(PREFS_RELEASE_TUTORIAL, true);
    }

}
