/*
 * Decides what happens when the user quits recording. If the clip manager holds clips, the user
 * chooses between quitting, cancelling or resetting. If it is empty, nothing is asked: the project
 * is abandoned (when manually saved) or removed, and the activity finishes from inside
 * onCreateDialog. A dialog is still built and returned in both cases.
 */
package com.duanqu.qupai.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.duanqu.qupai.R;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.project.UIMode;

public class QuitConfirmDialogFragment extends DialogFragment {

    private VideoActivity getVideoActivity() { return (VideoActivity) getActivity(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ClipManager cm = getVideoActivity().getClipManager();
        // Only a non-empty session asks the user. All three buttons share the _OnAbandon listener,
        // which tells them apart by which.
        if(!cm.isEmpty()){
            builder
                .setMessage(R.string.dlg_record_abandon_message)
                .setPositiveButton(R.string.dlg_record_abandon_quit,_OnAbandon)
                .setNegativeButton(R.string.dlg_button_cancel, _OnAbandon)
                .setNeutralButton(R.string.dlg_record_abandon_reset,_OnAbandon);
        }else{
            // A manually saved project is abandoned rather than removed. In both branches the
            // activity finishes before the dialog is ever shown.
            if(cm.isManuallySaved()){
                getVideoActivity().onTrackingEvent("Rec_X_Give up");
                getVideoActivity().getClipManager().abandonProject();
                getVideoActivity().finish();
            }else{
                getVideoActivity().getClipManager().removeProject();
                getVideoActivity().onTrackingEvent("Rec_X_Give up");
                getVideoActivity().finish();
            }

        }

        // In the empty case the builder has no message or buttons, so this is a bare dialog
        // returned while the activity is already finishing.
        return builder.create();
    }


    /**
     * Positive abandons the project and finishes the activity. Neutral abandons it but keeps the
     * recorder open for a fresh take. Negative has no case, so Cancel only dismisses.
     */
    private final DialogInterface.OnClickListener _OnAbandon = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Dismissed first, so the dialog is gone before the activity finishes or the project
            // changes.
            dismiss();
            VideoActivity activity = getVideoActivity();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    activity.onTrackingEvent("Rec_X_Give up");
                    activity.getClipManager().abandonProject();
                    activity.finish();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    activity.onTrackingEvent("Rec_X_Re");
                    activity.getClipManager().abandonProject();
                    break;
            }
        }
    };

    /**
     * Positive saves the project as a recorder-mode draft and finishes; negative abandons the
     * project and stays.
     */
    private final DialogInterface.OnClickListener _OnSave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    getVideoActivity().getClipManager().saveProject(false, UIMode.RECORDER);
                    getVideoActivity().onTrackingEvent("Rec_X_Give up");
                    getVideoActivity().finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    getVideoActivity().getClipManager().abandonProject();
                    break;
            }
        }
    };

}
