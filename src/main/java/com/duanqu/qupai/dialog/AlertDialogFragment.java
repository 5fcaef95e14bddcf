/*
 * Shows an AlertDialog whose message, title and button labels are string resource ids read from
 * the fragment's argument Bundle. Arguments come from the chained Builder, which fills
 * DialogBuilder's Bundle and attaches it in get(), or from newInstance(message, positive,
 * negative). onCreateDialog reads the ids back through the Builder's static getters and adds a
 * title or button only for an id above 0. A click on any button dismisses the dialog and passes
 * the button constant and an optional Intent to FragmentUtil.onResult.
 */
package com.duanqu.qupai.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.android.app.FragmentUtil;

public class AlertDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {


    /**
     * Each id setter stores one value under a fixed key and returns this for chaining; the
     * matching static getter reads it back with 0 meaning unset.
     */
    public static class Builder extends DialogBuilder {
        
        //region member
        private static final String KEY_MESSAGE = "MESSAGE";
        private static final String KEY_NEUTRAL = "NEUTRAL";
        private static final String KEY_POSITIVE = "POSITIVE";
        private static final String KEY_NEGATIVE = "NEGATIVE";
        private static final String KEY_TITLE = "TITLE";
        private static final String KEY_POSITIVE_INTENT = "POSITIVE_INTENT";
        //endregion

        //region title
        public Builder setTitle(final int id) {
            _Data.putInt(KEY_TITLE, id);
            return this;
        }
        public static int getTitle(Bundle bundle) {
            // 0 is returned when no title was stored, which onCreateDialog treats as no title.
            return bundle.getInt(KEY_TITLE, 0);
        }
        //endregion

        //region message
        public Builder setMessage(final int id) {
            _Data.putInt(KEY_MESSAGE, id);
            return this;
        }
        public static int getMessage(Bundle bundle) {
            return bundle.getInt(KEY_MESSAGE, 0);
        }
        //endregion

        //region positive
        public Builder setPositive(final int id) {
            _Data.putInt(KEY_POSITIVE, id);
            return this;
        }
        public static int getPositive(Bundle bundle) {
            return bundle.getInt(KEY_POSITIVE, 0);
        }
        //endregion

        //region negative
        public Builder setNegative(final int id) {
            _Data.putInt(KEY_NEGATIVE, id);
            return this;
        }
        public static int getNegative(Bundle bundle) {
            return bundle.getInt(KEY_NEGATIVE, 0);
        }
        //endregion

        //region neutral
        public Builder setNeutral(final int id) {
            _Data.putInt(KEY_NEUTRAL, id);
            return this;
        }
        public static int getNeutral(Bundle bundle) {
            return bundle.getInt(KEY_NEUTRAL, 0);
        }
        //endregion

        //region intent
        public Builder setPositiveIntent(Intent intent) {
            _Data.putParcelable(KEY_POSITIVE_INTENT, intent);
            return this;
        }
        /**
         * Only the positive button carries an Intent, and even that is null when none was stored;
         * negative, neutral and any other value give null.
         */
        public static Intent getIntent(Bundle bundle, int which) {
            switch(which) {
                case AlertDialog.BUTTON_POSITIVE:
                    return  bundle.getParcelable(KEY_POSITIVE_INTENT);
                case AlertDialog.BUTTON_NEGATIVE:
                    return null;
                case AlertDialog.BUTTON_NEUTRAL:
                    return null;
                default:
                    return null;
            }
        }

        //endregion

        @Override
        protected Fragment newInstance() {
            // Called by DialogBuilder.get(), which then attaches the collected arguments.
            return new AlertDialogFragment();
        }
    }
    //region newInstance
    public static AlertDialogFragment newInstance(int message, int positive, int negative) {
        Bundle b = new Bundle();
        b.putInt(Builder.KEY_MESSAGE, message);
        b.putInt(Builder.KEY_POSITIVE, positive);
        b.putInt(Builder.KEY_NEGATIVE, negative);
        AlertDialogFragment dlg = new AlertDialogFragment();
        dlg.setArguments(b);
        return dlg;
    }
    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());

        // Unlike the title and buttons, the message is applied with no check for 0, so a message
        // id must always be supplied.
        dlg.setMessage(Builder.getMessage(bundle));

        final int title = Builder.getTitle(bundle);
        if(title > 0)
            dlg.setTitle(title);

        final int positive = Builder.getPositive(bundle);
        // Every button uses this fragment as its listener, so all clicks reach onClick with their
        // BUTTON_* constant.
        if(positive > 0)
            dlg.setPositiveButton(positive, this);

        final int negative = Builder.getNegative(bundle);
        if(negative > 0)
            dlg.setNegativeButton(negative, this);

        final int neutral = Builder.getNeutral(bundle);
        if(neutral > 0)
            dlg.setNeutralButton(neutral, this);

        return dlg.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, before the result is delivered.
        dismiss();

        Bundle bundle = getArguments();

        // which is AlertDialog's BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL
        // (-3).
        FragmentUtil.onResult(this, which
                , Builder.getIntent(bundle, which));
    }



}
