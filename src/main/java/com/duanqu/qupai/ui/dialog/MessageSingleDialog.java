/*
 * One-button message dialog on BaseDialogFragment that uses the dialog_message_single layout. The
 * Builder stores the message and button text as arguments and the listener in a field, and build()
 * passes them to the dialog. onViewCreated applies the texts, and a tap on the confirm view calls
 * the listener with POSITIVE_BUTTON.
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

public class MessageSingleDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Here the single confirm button reports 0, while MessageDialog uses 0 for its cancel button
     * and 1 for confirm.
     */
    public static final int POSITIVE_BUTTON = 0;
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_POSITIVE = "positive";
    private TextView mTvMessage;
    private TextView mTvConfirm;
    /**
     * Lives only in this field, so it is null after the system recreates the fragment, and a tap
     * then does nothing.
     */
    private OnButtonClickListener mConfirmBtnListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_message_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        // The message view has a click listener, but onClick handles only the confirm id.
        mTvMessage.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        Bundle args = getArguments();
        // A null or empty button text leaves the layout's default label in place.
        if (args != null) {
            String message = args.getString(EXTRA_MESSAGE);
            mTvMessage.setText(message);
            String positiveText = args.getString(EXTRA_POSITIVE);
            if (!TextUtils.isEmpty(positiveText)) {
                mTvConfirm.setText(positiveText);
            }
        }
    }

    public void setPositiveButtonListener(OnButtonClickListener confirmBtnListener) {
        mConfirmBtnListener = confirmBtnListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confirm:
                if (mConfirmBtnListener != null) {
                    mConfirmBtnListener.onButtonClick(v, POSITIVE_BUTTON);
                }
                break;
        }
    }


    public static class Builder {
        private MessageSingleDialog messageDialog;
        private Bundle args;
        private OnButtonClickListener mPositiveButtonListener;

        public Builder() {
            args = new Bundle();
        }

        /**
         * Builds the dialog once; every later call re-applies the arguments and the listener to
         * that same instance.
         */
        public MessageSingleDialog build() {
            if (messageDialog == null) {
                messageDialog = new MessageSingleDialog();
            }
            messageDialog.setArguments(args);
            messageDialog.setPositiveButtonListener(mPositiveButtonListener);
            return messageDialog;
        }

        public Builder setMessage(String message) {
            args.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString(EXTRA_POSITIVE, text);
            return this;
        }

        public Builder setPositiveButtonListener(OnButtonClickListener buttonListener) {
            mPositiveButtonListener = buttonListener;
            return this;
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, int which);
    }
}
