/*
 * Builds the dialog this DialogFragment shows from values its two static factories put in the
 * argument Bundle. With the progress flag set it makes a spinner ProgressDialog; otherwise it
 * makes an AlertDialog with an optional title, message, item list and up to three buttons. Click
 * listeners live in fields set through the setters, not in the Bundle. Each button or item wrapper
 * reads its field only when clicked, so the setters may run after the dialog exists.
 * onCreateDialog reads every key back and applies one cancel flag to both the fragment and the
 * dialog.
 */
package com.duanqu.qupai.utils.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.duanqu.qupai.ui.utils.DialogUtil;

public class MyDialogFragment extends DialogFragment {

    private static final String CACELABLE = "cacelable";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String ITEMS = "items";
    private static final String POSITIVE = "positive";
    private static final String NEUTRAL = "neutral";
    private static final String NEGATIVE = "negative";
    private static final String ISPROGRESS = "isprogress";
    private static final String UPMESSAGE = "upmsg";

    /**
     * Called with the dialog and the button's which value; while it is null the positive button
     * just closes the dialog.
     */
    private DialogInterface.OnClickListener positiveClick;

    /**
     * Receives the tapped list index as which, e.g. 2 for the third entry of items.
     */
    private DialogInterface.OnClickListener onItemClick;

    private DialogInterface.OnClickListener neutralClick;

    private DialogInterface.OnClickListener negativeClick;

    public void setOnItemClick(DialogInterface.OnClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setPositiveClick(DialogInterface.OnClickListener positiveClick) {
        this.positiveClick = positiveClick;
    }

    public void setNeutralClick(DialogInterface.OnClickListener neutralClick) {
        this.neutralClick = neutralClick;
    }

    public void setNegativeClick(DialogInterface.OnClickListener negativeClick) {
        this.negativeClick = negativeClick;
    }

    /**
     * Progress-style factory: it stores title, message and the progress flag, and leaves the
     * button ids unset so they read back as -1.
     */
    public static MyDialogFragment newInstance (int title, int message, boolean isProgress, boolean isCancel) {
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putBoolean(ISPROGRESS, isProgress);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Alert-style factory: pass a negative id for any button to leave out, and null or an empty
     * array for no list. A non-empty upMsg takes the place of the message resource. The progress
     * flag is not stored, so onCreateDialog takes the alert path.
     */
    public static MyDialogFragment newInstance (int title, int message,String upMsg,  int positive, int neutral, int negative, String[] items, boolean isCancel) {
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putString(UPMESSAGE, upMsg);
        args.putInt(POSITIVE, positive);
        args.putInt(NEUTRAL, neutral);
        args.putInt(NEGATIVE, negative);
        args.putBoolean(CACELABLE, isCancel);
        args.putStringArray(ITEMS, items);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Keys that were never stored read back as 0 for ints (-1 for button ids) and false for booleans.
        int title = bundle.getInt(TITLE);
        int positive = bundle.getInt(POSITIVE, -1);
        int neutral = bundle.getInt(NEUTRAL, -1);
        int negative = bundle.getInt(NEGATIVE, -1);
        int message = bundle.getInt(MESSAGE);
        String upmsg = bundle.getString(UPMESSAGE);
        String[] items = bundle.getStringArray(ITEMS);
        boolean cacelable = bundle.getBoolean(CACELABLE);
        boolean isProgress = bundle.getBoolean(ISPROGRESS, false);

        Dialog dialog;
        if (isProgress) {
            dialog = new ProgressDialog(getActivity());
            // The progress title is applied only for ids above zero, so an unset title (0) leaves
            // the dialog without a title.
            if (title > 0) {
                dialog.setTitle(title);
            }
            if (message >= 0) {
                ((ProgressDialog) dialog).setMessage(getResources().getString(message));
            }
            ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);
            if (title >= 0) {
                builder.setTitle(title);
            }
            // A non-empty upmsg wins over the message resource; null or empty falls back to the
            // resource id.
            if (TextUtils.isEmpty(upmsg)) {
                if (message >= 0) {
                    builder.setMessage(message);
                }
            } else {
                builder.setMessage(upmsg);
            }
            // The list is shown only for a non-null array with at least one entry.
            if (items != null && items.length > 0) {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onItemClick != null) {
                            onItemClick.onClick(dialog, which);
                        }
                    }
                });
            }

            // Each button is added only for an id of 0 or more, so the -1 default from a missing
            // key drops that button.
            if (positive >= 0) {
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveClick != null) {
                            positiveClick.onClick(dialog, which);
                        }
                    }
                });
            }

            if (neutral >= 0) {
                builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (neutralClick != null) {
                            neutralClick.onClick(dialog, which);
                        }
                    }
                });
            }

            if (negative >= 0) {
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeClick != null) {
                            negativeClick.onClick(dialog, which);
                        }
                    }
                });
            }
            dialog = builder.create();
        }

        // The same flag goes to the fragment, the dialog and outside touches, so false keeps both
        // back presses and taps outside from closing it.
        setCancelable(cacelable);
        dialog.setCancelable(cacelable);
        dialog.setCanceledOnTouchOutside(cacelable);
        return dialog;
    }



}
