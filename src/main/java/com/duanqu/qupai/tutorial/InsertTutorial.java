/*
 * Shows a one-time balloon tip anchored to the gallery button, remembered through a boolean in the
 * default shared preferences. sendEvent checks the flag on activation or button-show events, shows
 * the tip and clears the flag, so later events show nothing until setEnabled(context, true).
 * onTouch dismisses the tip if this instance showed it. getInstance returns a new object on each
 * call, so the dialog reference is held per instance.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.duanqu.qupai.balloontip.BalloonTipFragment;
import com.duanqu.qupai.recorder.R;

public class InsertTutorial {
    /**
     * Used both as the preference key and as the fragment tag.
     */
    private static final String PREFS_INSERT_TUTORIAL = "com.duanqu.qupai.tutorial.INSERT_TUTORIAL";

    private final Activity _Activity;

    private BalloonTipFragment _insertDialog;

    public InsertTutorial(final Activity activity) {
        _Activity = activity;
    }

    public static final int EVENT_INSERT_ACTIVATED = 1;


    public static final int EVENT_GALLERY_BUTTON_SHOW = 2;


    public static final int EVENT_GALLERY_BUTTON_HIDE = 3;


    public static InsertTutorial getInstance(Activity activity) {
        return new InsertTutorial(activity);
    }

    public void showInsertBalloonTipIfNecessary() {
        // Shows the tip unconditionally; the once-only check lives in sendEvent.
        _insertDialog = new BalloonTipFragment.Builder()
                .setLayout(R.layout.tutorial_dialog_insert)
                .setAnchor(R.id.btn_gallery)
                .setAnchorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setContentGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .get();
        _Activity.getFragmentManager()
                .beginTransaction()
                .add(_insertDialog,
                        PREFS_INSERT_TUTORIAL)
                .commit();
    }

    public void sendEvent(int event) {
        switch (event) {
            case EVENT_INSERT_ACTIVATED:
            case EVENT_GALLERY_BUTTON_SHOW:
                if (isEnabled(_Activity)) {
                    showInsertBalloonTipIfNecessary();
                    // Cleared right after showing so any later event, even in a new activity,
                    // skips the tip.
                    setEnabled(_Activity, false);
                }
                break;
            // Hiding the button does not dismiss the tip; only onTouch does.
            case EVENT_GALLERY_BUTTON_HIDE:
                break;
        }
    }

    public void onTouch() {
        // The null check makes repeated touches harmless after the first dismissal.
        if (_insertDialog != null) {
            _insertDialog.dismiss();
            _insertDialog = null;
        }
    }

    public static void setEnabled(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the next isEnabled call sees the new value.
        prefs.edit().putBoolean(PREFS_INSERT_TUTORIAL, value).commit();
    }

    public static boolean isEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the tip is enabled until first shown.
        return prefs.getBoolean(PREFS_INSERT_TUTORIAL, true);
    }
}
