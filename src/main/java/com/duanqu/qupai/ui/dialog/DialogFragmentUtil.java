/*
 * Generic AlertDialog wrapped in a DialogFragment: newInstance stores the title, message, button
 * labels, list items and cancelable flag in the arguments Bundle, and onCreateDialog rebuilds the
 * dialog from them. Each part is added only when its resource id is zero or more, so a caller
 * passes a negative id to leave it out. Click handling goes through fixed wrappers that call the
 * caller's listeners, set with the four setters, if they are present when the click happens.
 */
package com.duanqu.qupai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.duanqu.qupai.ui.utils.DialogUtil;

public class DialogFragmentUtil extends DialogFragment{

    /**
     * Listeners are kept only in fields, not in the arguments Bundle, so they must be set on each
     * instance; a null listener makes that click a no-op.
     */
    private DialogInterface.OnClickListener onItemClick,positiveClick,neutralClick,negativeClick; 
    private static final String TITLE = "title";
    private static final String POSITIVE = "positive";
    private static final String MESSAGE = "message";
    private static final String NEUTRAL = "neutral";
    private static final String NEGATIVE = "negative";
    private static final String CACELABLE = "cacelable";
    private static final String UPMESSAGE = "upmsg";
    private static final String ITEMS = "items";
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
     * Pass a negative title, message or button id to omit that part; a non-empty upMessage is
     * shown instead of messageId.
     */
    public static DialogFragmentUtil newInstance(int title, int messageId, String upMessage, int positiveId, int neutralId,
                                                 int negativeId, String[] items, boolean cacelable){
        DialogFragmentUtil dialog = new DialogFragmentUtil();
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE, title);
        bundle.putInt(MESSAGE,messageId);
        bundle.putString(UPMESSAGE,upMessage);
        bundle.putInt(POSITIVE, positiveId);
        bundle.putInt(NEUTRAL, neutralId);
        bundle.putInt(NEGATIVE, negativeId);
        bundle.putBoolean(CACELABLE, cacelable);
        bundle.putStringArray(ITEMS,items);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int title = bundle.getInt(TITLE);
        int positiveId = bundle.getInt(POSITIVE);
        int neutralId = bundle.getInt(NEUTRAL);
        int negativeId = bundle.getInt(NEGATIVE);
        int messageId = bundle.getInt(MESSAGE);
        String upMessage = bundle.getString(UPMESSAGE);
        String [] items = bundle.getStringArray(ITEMS);
        boolean cacelable = bundle.getBoolean(CACELABLE);

        AlertDialog.Builder alertDialog = DialogUtil.getAlertDialog(getActivity(), true);
        // Resource id 0 also passes this check, so callers need a real id or a negative value.
        if (title >= 0) {
            alertDialog.setTitle(title);
        }
        // A non-empty upMessage wins over messageId; messageId is used only when upMessage is null
        // or empty.
        if (TextUtils.isEmpty(upMessage)) {
            if (messageId >= 0) {
                alertDialog.setMessage(messageId);
            }
        } else {
            alertDialog.setMessage(upMessage);

        }
        // The list is shown only for a non-empty items array; the tapped index reaches onItemClick
        // as "which".
        if(items!=null&&items.length>0){
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onItemClick != null) {
                        onItemClick.onClick(dialog, which);
                    }
                }
            });
        }
        if (positiveId >= 0) {
            // The wrapper reads positiveClick at click time, so a listener set after the dialog is
            // shown still runs.
            alertDialog.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClick != null) {
                        positiveClick.onClick(dialog, which);
                    }
                }
            });
        }

        if (neutralId >= 0) {
            alertDialog.setNeutralButton(neutralId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralClick != null) {
                        neutralClick.onClick(dialog, which);
                    }
                }
            });
        }

        if (negativeId >= 0) {
            alertDialog.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClick != null) {
                        negativeClick.onClick(dialog, which);
                    }
                }
            });
        }


        AlertDialog dialog = alertDialog.create();
        // The flag is applied to the AlertDialog, to the fragment (which controls back-key
        // cancel), and to taps outside, so one value governs all three.
        dialog.setCancelable(cacelable);
        setCancelable(cacelable);
        dialog.setCanceledOnTouchOutside(cacelable);
        return dialog;
    }

}
