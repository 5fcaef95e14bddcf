package com.duanqu.qupai.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait dialog shown while the profile picture or cover is sent; it cannot be cancelled
 * by touching outside.
 */
public class WaitingProgressBar extends ProgressDialog {

    public WaitingProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
