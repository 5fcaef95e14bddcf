package com.duanqu.qupai.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

    /**
     * A builder in the light or the dark alert dialog theme.
     */
    public static AlertDialog.Builder getAlertDialog(Activity activity, boolean light) {
        return new AlertDialog.Builder(activity,
                light ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK);
    }
}
