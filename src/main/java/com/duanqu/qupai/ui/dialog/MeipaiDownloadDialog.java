/*
 * Shows a message with cancel and confirm buttons in a fragment dialog whose window has no title
 * and a transparent background. The nested Builder writes the texts into an argument Bundle right
 * away and keeps the two listeners in fields until build() hands both to the dialog. onViewCreated
 * reads the texts back once the view exists, and onClick routes each button tap to its listener
 * with NEGATIVE_BUTTON or POSITIVE_BUTTON.
 */
package com.duanqu.qupai.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class MeipaiDownloadDialog extends DialogFragment implements View.OnClickListener{
    /**
     * These are the values passed as 'which' to OnButtonClickListener: 0 for cancel and 1 for
     * confirm.
     */
    public static final int NEGATIVE_BUTTON = 0;
    public static final int POSITIVE_BUTTON = 1;
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_NEGATIVE = "negative";
    private static final String EXTRA_POSITIVE = "positive";
    private TextView mTvMessage;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    /**
     * The listeners live only in fields, not in the argument Bundle, so they are not restored when
     * the system recreates the fragment. With no listener set, a tap does nothing and the dialog
     * stays open.
     */
    private OnButtonClickListener mCancelBtnListener;
    private OnButtonClickListener mConfirmBtnListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_meipai_download, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content view is set, which
        // happens later in the fragment lifecycle. The transparent background lets the inflated
        // layout's own shape show in place of the default window frame.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        mTvCancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        // The message view gets the click listener as well, but onClick has no case for its id, so
        // tapping it does nothing.
        mTvMessage.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        // Without arguments, every text stays as the layout defines it. The message is set exactly
        // as given, while null or empty button texts keep the layout's defaults.
        Bundle args = getArguments();
        if (args != null) {
            String message = args.getString(EXTRA_MESSAGE);
            mTvMessage.setText(message);
            String negativeText = args.getString(EXTRA_NEGATIVE);
            if (!TextUtils.isEmpty(negativeText)) {
                mTvCancel.setText(negativeText);
            }
            String positiveText = args.getString(EXTRA_POSITIVE);
            if (!TextUtils.isEmpty(positiveText)) {
                mTvConfirm.setText(positiveText);
            }
        }
    }

    public void setNegativeButtonListener(OnButtonClickListener cancelBtnListener) {
        mCancelBtnListener = cancelBtnListener;
    }

    public void setPositiveButtonListener(OnButtonClickListener confirmBtnListener) {
        mConfirmBtnListener = confirmBtnListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                if (mCancelBtnListener != null) {
                    mCancelBtnListener.onButtonClick(v, NEGATIVE_BUTTON);
                }
                break;
            case R.id.tv_dialog_confirm:
                if (mConfirmBtnListener != null) {
                    mConfirmBtnListener.onButtonClick(v, POSITIVE_BUTTON);
                }
        }
    }


    /**
     * Texts go into the Bundle as each setter is called; listeners reach the dialog only when
     * build() runs.
     */
    public static class Builder {
        private MeipaiDownloadDialog downloadDialog;
        private Bundle args;
        private OnButtonClickListener mNegativeButtonListener;
        private OnButtonClickListener mPositiveButtonListener;

        public Builder() {
            args = new Bundle();
        }

        /**
         * Creates the dialog once, then returns that same instance on later calls, re-applying the
         * current arguments and listeners each time.
         */
        public MeipaiDownloadDialog build() {
            if (downloadDialog == null) {
                downloadDialog = new MeipaiDownloadDialog();
            }
            downloadDialog.setArguments(args);
            downloadDialog.setNegativeButtonListener(mNegativeButtonListener);
            downloadDialog.setPositiveButtonListener(mPositiveButtonListener);
            return downloadDialog;
        }

        public Builder setMessage(String message) {
            args.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setNegativeText(String text) {
            args.putString(EXTRA_NEGATIVE, text);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString(EXTRA_POSITIVE, text);
            return this;
        }

        public Builder setNegativeButtonListener(OnButtonClickListener buttonListener) {
            mNegativeButtonListener = buttonListener;
            return this;
        }

        public Builder setPositiveButtonListener(OnButtonClickListener buttonListener) {
            mPositiveButtonListener = buttonListener;
            return this;
        }
    }

    /**
     * 'which' is NEGATIVE_BUTTON for the cancel view and POSITIVE_BUTTON for the confirm view.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view, int which);
    }
}
