package com.duanqu.qupai.widget.android.app;

import android.content.Context;

/**
 * The app's progress dialog, made with the theme of the fragment that shows it.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
