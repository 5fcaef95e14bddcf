/*
 * Hosts a horizontal ProgressDialog configured through the nested Builder. The Builder writes the
 * theme, message resource id and maximum into a Bundle that becomes the fragment's arguments.
 * onCreateDialog reads those values back, using 0 for any that are missing. setProgress and
 * setMessage update the live dialog and return false when no dialog exists, before creation or
 * after dismissal.
 */
package com.duanqu.qupai.editor.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    public boolean setProgress(int value) {
        ProgressDialog dlg = (ProgressDialog)getDialog();
        if (null == dlg) {
            return false;
        }
        dlg.setProgress(value);
        return true;
    }

    public boolean setMessage(int value) {
        ProgressDialog dlg = (ProgressDialog)getDialog();
        if (null == dlg) {
            return false;
        }
        dlg.setMessage(getResources().getText(value));
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A theme of 0, used when setTheme was never called, makes the dialog use the default
        // theme.
        ProgressDialog dlg = new ProgressDialog(getActivity(),
                    Builder.getTheme(args));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setMessage(getResources().getText(Builder.getMessage(args)));
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With no setMax call the max is 0; for example, setMax(100) followed by setProgress(50)
        // fills half the bar.
        dlg.setMax(Builder.getMax(args));
        return dlg;
    }

    public static class Builder {
        private static final String KEY_THEME="THEME";
        private static final String KEY_MESSAGE="MESSAGE";
        private static final String KEY_MAX="MAX";

        /**
         * Accumulates the values from the setters; get() hands this Bundle to the new fragment as
         * its arguments.
         */
        private final Bundle _Bundle = new Bundle();

        /**
         * Unlike the other setters, this returns void, so it cannot be chained.
         */
        public void setTheme(int value) {
            _Bundle.putInt(KEY_THEME, value);
        }

        /**
         * These static readers are used by onCreateDialog and return 0 when the key is absent.
         */
        public static int getTheme(Bundle args) {
            return args.getInt(KEY_THEME, 0);
        }

        public Builder setMessage(int id) {
            _Bundle.putInt(KEY_MESSAGE, id);
            return this;
        }

        public static int getMessage(Bundle args) {
            return args.getInt(KEY_MESSAGE, 0);
        }

        public Builder setMax(int value) {
            _Bundle.putInt(KEY_MAX, value);
            return this;
        }

        public static int getMax(Bundle args) {
            return args.getInt(KEY_MAX, 0);
        }

        public ProgressDialogFragment get() {
            ProgressDialogFragment dlg = new ProgressDialogFragment();
            dlg.setArguments(_Bundle);
            return dlg;
        }
    }

}
