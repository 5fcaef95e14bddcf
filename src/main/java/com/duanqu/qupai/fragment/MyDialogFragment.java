package com.duanqu.qupai.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.duanqu.qupai.ui.utils.DialogUtil;

public class MyDialogFragment extends DialogFragment {

    private final static String     TITLE      = "title";
    private final static String     MESSAGE    = "message";
    private final static String     POSITIVE   = "positive";
    private final static String     NEGATIVE   = "negative";
    private final static String     NEUTRAL    = "neutral";
    private final static String     CACELABLE  = "cacelable";
    private final static String     ITEMS      = "items";

    private final static String     UPMESSAGE  = "upmsg";

    private DialogInterface.OnClickListener onItemClick;
    private DialogInterface.OnClickListener positiveClick;
    private DialogInterface.OnClickListener neutralClick;
    private DialogInterface.OnClickListener negativeClick;

    public void setOnItemClick(DialogInterface.OnClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setPositiveClick(DialogInterface.OnClickListener positive){
        positiveClick = positive;
    }
    public void setNeutralClick(DialogInterface.OnClickListener neutral){
        neutralClick = neutral;
    }
    public void setNegativeClick(DialogInterface.OnClickListener negative){
        negativeClick = negative;
    }
    public static MyDialogFragment newInstance(int titleId, int msgId, String upMsg, int posId, int neuId, int negId,
            String[] items, boolean cancelable) {
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle mArgs = new Bundle();
        mArgs.putInt(TITLE, titleId);
        mArgs.putInt(MESSAGE, msgId);
        mArgs.putString(UPMESSAGE, upMsg);
        mArgs.putInt(POSITIVE, posId);
        mArgs.putInt(NEUTRAL, neuId);
        mArgs.putInt(NEGATIVE, negId);
        mArgs.putBoolean(CACELABLE, cancelable);
        mArgs.putStringArray(ITEMS, items);
        dialog.setArguments(mArgs);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle mArgs = getArguments();

        int titleId = mArgs.getInt(TITLE);
        int posId = mArgs.getInt(POSITIVE);
        int neuId = mArgs.getInt(NEUTRAL);
        int negId = mArgs.getInt(NEGATIVE);
        int msgId = mArgs.getInt(MESSAGE);
        String upMsg = mArgs.getString(UPMESSAGE);
        String[] items = mArgs.getStringArray(ITEMS);
        boolean cancelable = mArgs.getBoolean(CACELABLE);
        // builder
        AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);
        // The title
        if (titleId >= 0)
            builder.setTitle(titleId);
        // The message
        if (TextUtils.isEmpty(upMsg)) {
            if (msgId >= 0)
                builder.setMessage(msgId);
        } else {
            builder.setMessage(upMsg);
        }

        // The list items
        if (items != null && items.length > 0)
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onItemClick != null)
                        onItemClick.onClick(dialog, which);
                }
            });

        // The possive button text
        if (posId >= 0) {
            builder.setPositiveButton(posId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClick != null)
                        positiveClick.onClick(dialog, which);
                }
            });
        }

        // The neutral button text
        if (neuId >= 0) {
            builder.setNeutralButton(neuId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralClick != null)
                        neutralClick.onClick(dialog, which);
                }
            });
        }

        // The negative button text
        if (negId >= 0) {
            builder.setNegativeButton(negId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClick != null)
                        negativeClick.onClick(dialog, which);

                }
            });
        }

        Dialog dialog = builder.create();
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
