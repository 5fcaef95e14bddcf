/*
 * Shows two trim tutorial balloon tips as fragments anchored on the video surface layout, and
 * tracks each with its own flag in default shared preferences. sendEvent shows the requested tip
 * and sets its flag to false. isEnabled reads a flag, which defaults to true. onTouch dismisses
 * whichever tips are open.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.duanqu.qupai.balloontip.BalloonTipFragment;
import com.duanqu.qupai.recorder.R;

public class TrimTutorial {
    private final Activity _Activity;
    private BalloonTipFragment _trimCenterDialog;
    private BalloonTipFragment _trimBottomDialog;

    /**
     * Each key is used both as a fragment tag and as a preference key.
     */
    public static final String PREFS_TRIM_CENTER_TUTORIAL = "com.duanqu.qupai.tutorial.TRIM_CENTER_TUTORIAL";
    public static final String PREFS_TRIM_BOTTOM_TUTORIAL = "com.duanqu.qupai.tutorial.TRIM_BOTTOM_TUTORIAL";

    public static final int EVENT_TRIM_CENTER_ACTIVATED = 1;
    public static final int EVENT_TRIM_BOTTOM_ACTIVATED = 2;

    public TrimTutorial(Activity activity){
        _Activity = activity;
    }

    public static TrimTutorial getInstance(Activity activity){
        return new TrimTutorial(activity);
    }

    public void showTrimCenterBalloonTipIfNecessary() {
            // Content is centred on the video surface. A new fragment replaces the field on every
            // call, so only the latest one is tracked.
            _trimCenterDialog = new BalloonTipFragment.Builder().setLayout(R.layout.tutorial_dialog_trim_center)
                    .setAnchor(R.id.video_surfaceLayout).setAnchorGravity(Gravity.CENTER).setContentGravity(Gravity.CENTER).get();
            _Activity.getFragmentManager().beginTransaction().add(_trimCenterDialog, PREFS_TRIM_CENTER_TUTORIAL).commit();

    }

    public void showTrimBottomBalloonTipIfNecessary() {
            // Content sits at the bottom of the anchor and stretches across its width, unlike the
            // centred tip.
            _trimBottomDialog = new BalloonTipFragment.Builder().setLayout(R.layout.tutorial_dialog_trim_bottom)
                    .setAnchor(R.id.video_surfaceLayout).setAnchorGravity(Gravity.CENTER).setContentGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL).get();
            _Activity.getFragmentManager().beginTransaction().add(_trimBottomDialog, PREFS_TRIM_BOTTOM_TUTORIAL).commit();
    }

    public void sendEvent(int event) {
        switch (event) {
            case EVENT_TRIM_CENTER_ACTIVATED:
                showTrimCenterBalloonTipIfNecessary();
                // Each event clears only its own flag, so the two tips are tracked independently.
                setEnabled(_Activity, false, TrimTutorial.PREFS_TRIM_CENTER_TUTORIAL);
                break;
            case EVENT_TRIM_BOTTOM_ACTIVATED:
                showTrimBottomBalloonTipIfNecessary();
                setEnabled(_Activity, false, TrimTutorial.PREFS_TRIM_BOTTOM_TUTORIAL);
                break;
            default:
                break;
        }
    }

    public void onTouch() {
        // dismiss tip dialog
        if(_trimCenterDialog != null) {
            _trimCenterDialog.dismiss();
            _trimCenterDialog = null;
        }
        if(_trimBottomDialog != null) {
            _trimBottomDialog.dismiss();
            _trimBottomDialog = null;
        }
    }

    /**
     * The key is a parameter so one method serves both flags; commit() writes synchronously.
     */
    public static void setEnabled(Context context, boolean value,String sharePfName) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(sharePfName, value).commit();
    }

    /**
     * Returns true for a key until setEnabled has stored a value for it.
     */
    public static boolean isEnabled(Context context, String sharePfName) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(sharePfName, true);
    }
}
