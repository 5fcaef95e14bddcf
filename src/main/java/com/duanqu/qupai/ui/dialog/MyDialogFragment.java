/*
 * Builds either a spinner progress dialog or an AlertDialog from resource ids and strings stored
 * in the fragment's arguments. The two newInstance factories fill the Bundle, and onCreateDialog
 * reads it back, treating missing button ids as -1 so those buttons are left out. Button, item and
 * cancel callbacks are kept in fields set through the setters. Each builder callback reads its
 * field only at click time, so setters called after the dialog is built still take effect. The
 * cancelable flag from the arguments applies to the fragment, the dialog and outside touches
 * alike.
 */
package com.duanqu.qupai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.duanqu.qupai.ui.utils.DialogUtil;

public class MyDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";
    private static final String UPMESSAGE = "upmsg";
    private static final String TITLE = "title";
    private static final String NEUTRAL = "neutral";
    private static final String NEGATIVE = "negative";
    private static final String CACELABLE = "cacelable";
    private static final String ISPROGRESS = "isprogress";
    private static final String ITEMS = "items";
    private static final String POSITIVE = "positive";
    /**
     * The callbacks are plain fields rather than arguments, so each may be null, and every wrapper
     * below checks before calling it.
     */
    private DialogInterface.OnClickListener positiveClick;

    private DialogInterface.OnClickListener neutralClick;

    private DialogInterface.OnClickListener negativeClick;
    private DialogInterface.OnClickListener onItemClick;
    private DialogInterface.OnCancelListener onCancelListener;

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

    public void setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Progress variant: it sets ISPROGRESS and writes no button or item keys. A title id of 0 or
     * less shows no title, and a negative message id shows no message.
     */
    public static MyDialogFragment newInstance(int title, int message, boolean isProgress, boolean isCancel) {
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putBoolean(ISPROGRESS, isProgress);
        args.putBoolean(CACELABLE, isCancel);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Alert variant: ISPROGRESS is never written, so it reads as false. A button id below 0 leaves
     * that button out, a non-empty upMsg replaces the message resource, and null or empty items
     * show no list.
     */
    public static MyDialogFragment newInstance(int title, int message,
                                               String upMsg, int positive, int neutral, int negative, String[] items, boolean isCancel) {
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
        // Requires the arguments set by one of the newInstance factories.
        Bundle bundle = getArguments();
        int title = bundle.getInt(TITLE);
        // The -1 default means "no button". After the progress factory, for example, all three
        // read -1.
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
            // In the progress branch a title id must be above 0 to be used.
            if (title > 0) {
                dialog.setTitle(title);
            }
            if (message >= 0) {
                ((ProgressDialog) dialog).setMessage(getResources().getString(message));
            }
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);
            if (title >= 0) {
                builder.setTitle(title);
            }
            // A non-empty string message wins. The message resource is used only when upmsg is
            // null or empty and the id is not negative.
            if (TextUtils.isEmpty(upmsg)) {
                if (message >= 0) {
                    builder.setMessage(message);
                }
            } else {
                builder.setMessage(upmsg);
            }
            if (items != null && items.length > 0) {
                // Forwards the tapped item's index as 'which' to onItemClick, if it is set.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onItemClick != null) {
                            onItemClick.onClick(dialog, which);
                        }
                    }
                });
            }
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
        // The fragment flag is set as well because DialogFragment applies its own cancelable flag
        // to the dialog it shows. Outside touches follow the same value.
        setCancelable(cacelable);
        dialog.setCancelable(cacelable);
        dialog.setCanceledOnTouchOutside(cacelable);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs the default handling first, then calls the listener if one is set. This fires on
        // cancellation only; button taps dismiss the dialog without cancelling it.
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
