/*
 * Shows the import tutorial balloon tip as a fragment anchored on a view id given by the caller,
 * and records in default shared preferences that it has been shown. sendEvent with
 * EVENT_IMPORT_ACTIVATED shows the tip and sets the flag to false. onTouch dismisses the tip.
 * isEnabled reads the flag, which defaults to true, so callers can check it before sending the
 * event.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.duanqu.qupai.balloontip.BalloonTipFragment;
import com.duanqu.qupai.recorder.R;

public class ImportTutorial {
    private final Activity _Activity;
    private BalloonTipFragment _importDialog;
    private final int _AnchorId;

    /**
     * Used both as the fragment tag and as the preference key.
     */
    private static final String PREFS_IMPORT_TUTORIAL = "com.duanqu.qupai.tutorial.IMPORT_TUTORIAL";

    public static final int EVENT_IMPORT_ACTIVATED = 1;

    /**
     * anchorId is the view the balloon is positioned against.
     */
    public ImportTutorial(Activity activity, int anchorId){
        _Activity = activity;
        _AnchorId = anchorId;
    }

    public static ImportTutorial getInstance(Activity activity, int anchorId){
        return new ImportTutorial(activity, anchorId);
    }

    public void showImportBalloonTipIfNecessary() {
            // Each call builds a new fragment and overwrites the field, so onTouch can dismiss
            // only the most recent one.
            _importDialog = new BalloonTipFragment.Builder().setLayout(R.layout.tutorial_dialog_import).setAnchor(_AnchorId)
                    .setAnchorGravity(Gravity.CENTER).setContentGravity(Gravity.CENTER).get();
            _Activity.getFragmentManager().beginTransaction().add(_importDialog, PREFS_IMPORT_TUTORIAL).commit();
    }

    public void sendEvent(int event) {
        switch (event) {
            case EVENT_IMPORT_ACTIVATED:
                showImportBalloonTipIfNecessary();
                // The flag is cleared right after the tip is shown, so isEnabled reports false
                // from then on.
                setEnabled(_Activity, false);
                break;
            default:
                break;
        }
    }

    public void onTouch(){
        // Null before any tip is shown and after a dismissal, so repeated touches do nothing.
        if(_importDialog != null) {
            _importDialog.dismiss();
            _importDialog = null;
        }

    }

    public static void setEnabled(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and returns only after the value is stored.
        prefs.edit().putBoolean(PREFS_IMPORT_TUTORIAL, value).commit();
    }

    public static boolean isEnabled(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when nothing has been stored yet.
        return prefs.getBoolean(PREFS_IMPORT_TUTORIAL, true);
    }
}
