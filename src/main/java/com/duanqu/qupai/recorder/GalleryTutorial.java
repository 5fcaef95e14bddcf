package com.duanqu.qupai.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The one-time hint that clips can also be imported from the gallery: one button opens the
 * gallery page, closing the hint otherwise dismisses it.
 */
public class GalleryTutorial extends DialogFragment {

    public static abstract class GalleryListener {
        public abstract void openGalleryPage();

        public abstract void dismissDialog();
    }

    private GalleryListener _Listener;
    private boolean _Opened;

    public static GalleryTutorial newInstance() {
        return new GalleryTutorial();
    }

    public void setListener(GalleryListener listener) {
        _Listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(getActivity().getLayoutInflater().inflate(R.layout.tutorial_dialog_import, null))
                .setPositiveButton(R.string.qupai_gallery_tutorial_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _Opened = true;
                        if (_Listener != null) {
                            _Listener.openGalleryPage();
                        }
                    }
                })
                .setNegativeButton(R.string.qupai_gallery_tutorial_close, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!_Opened && _Listener != null) {
            _Listener.dismissDialog();
        }
    }
}
