package com.duanqu.qupai.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.duanqu.qupai.recorder.R;

/**
 * Shows the progress of the download of a special font a paster needs; the paster chooser drives
 * it through the controller and it closes when the font is ready.
 */
public class LoadingSpecialFontDialog extends DialogFragment {

    public static LoadingSpecialFontDialog newInstance() {
        return new LoadingSpecialFontDialog();
    }

    public class SpecialFontLoadingController {

        public void showFontloading() {
            setMessage(R.string.qupai_special_font_loading);
        }

        public void showFontDecompress() {
            setMessage(R.string.qupai_special_font_decompress);
        }

        public void completedLoading() {
            if (_Mediator != null) {
                _Mediator.loadingController = null;
            }
            if (getDialog() != null) {
                dismissAllowingStateLoss();
            }
        }
    }

    private DIYOverlayChooserMediator2 _Mediator;

    public void setMediator2(DIYOverlayChooserMediator2 mediator) {
        _Mediator = mediator;
        mediator.loadingController = new SpecialFontLoadingController();
    }

    private void setMessage(int text) {
        final Dialog d = getDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).setMessage(getString(text));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.qupai_special_font_loading)
                .create();
    }
}
