package com.duanqu.qupai.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait dialog with the given message.
 */
public class DefineProgressDialog extends ProgressDialog {

    public DefineProgressDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setMessage(message);
    }
}
