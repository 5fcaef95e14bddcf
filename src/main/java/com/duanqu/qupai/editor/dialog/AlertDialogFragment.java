/*
 * Shows a two-button dialog whose message and button labels are string resource ids kept in the
 * fragment arguments. Clicking either button dismisses it and reports the click to the target
 * fragment through onActivityResult, with the target request code and the button constant as the
 * result code. A target fragment must be set before the dialog is shown, because it is
 * dereferenced on click.
 */
package com.duanqu.qupai.editor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_POSITIVE = "POSITIVE";
    private static final String KEY_NEGATIVE = "NEGATIVE";

    public static AlertDialogFragment newInstance(int message, int positive, int negative) {

        final Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        args.putInt(KEY_POSITIVE, positive);
        args.putInt(KEY_NEGATIVE, negative);

        AlertDialogFragment dlg = new AlertDialogFragment();
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getInt(KEY_MESSAGE))
                .setPositiveButton(args.getInt(KEY_POSITIVE), this)
                .setNegativeButton(args.getInt(KEY_NEGATIVE), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
        // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), and no Intent is
        // passed.
        getTargetFragment().onActivityResult(getTargetRequestCode(),which,null);
    }

}
