/*
 * Two-button message dialog on BaseDialogFragment that uses the dialog_message_double layout. Its
 * Builder stores the message and button texts as arguments and holds the listeners until build().
 * onViewCreated applies the texts, and onClick reports cancel as NEGATIVE_BUTTON and confirm as
 * POSITIVE_BUTTON. Unlike MeipaiDownloadDialog, it does not override onCreateDialog.
 */
package com.duanqu.qupai.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final int NEGATIVE_BUTTON = 0;
    public static final int POSITIVE_BUTTON = 1;
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_NEGATIVE = "negative";
    private static final String EXTRA_POSITIVE = "positive";
    private TextView mTvMessage;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    /**
     * The listeners are not part of the argument Bundle, so a fragment the system recreates comes
     * back with both of them null.
     */
    private OnButtonClickListener mCancelBtnListener;
    private OnButtonClickListener mConfirmBtnListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_message_double, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        mTvCancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        // The message view is registered too, but onClick ignores its id.
        mTvMessage.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        // Null or empty button texts keep the layout's wording; the message is applied even when
        // it is null.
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
        // Neither branch dismisses the dialog, so a tap only notifies the matching listener, if
        // one is set.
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


    public static class Builder {
        private MessageDialog messageDialog;
        private Bundle args;
        private OnButtonClickListener mNegativeButtonListener;
        private OnButtonClickListener mPositiveButtonListener;

        public Builder() {
            args = new Bundle();
        }

        /**
         * Later calls return the same cached dialog, with the current arguments and listeners
         * applied to it again.
         */
        public MessageDialog build() {
            if (messageDialog == null) {
                messageDialog = new MessageDialog();
            }
            messageDialog.setArguments(args);
            messageDialog.setNegativeButtonListener(mNegativeButtonListener);
            messageDialog.setPositiveButtonListener(mPositiveButtonListener);
            return messageDialog;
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
     * This is a separate type from the listener interfaces of the other dialogs in this package,
     * so a listener written for one of them cannot be passed to another.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view, int which);
    }
}
