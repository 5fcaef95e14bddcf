/*
 * Tutorial for the recorder screen. It maps recorder UI events and clip list changes to balloon
 * tips, each paired with a preference key through the Tutorial base's addOverlayOnce. onCreate
 * registers a clip manager listener and, when RecordingTip reports it is still enabled, adds the
 * recording tip overlay. onDestroy must be called to remove that listener again. onTouch removes
 * every tip except the recording tip, and onCreateOverlay builds the view for each tip id.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class RecordTutorial extends Tutorial {

    /**
     * Event ids for sendEvent; their values do not follow declaration order. Only save click,
     * delete select, gallery show and insert activated have a case there; the others reach the
     * default branch and change nothing.
     */
    public static final int EVENT_DELETE_BUTTON_SELECT = 2;
    public static final int EVENT_SAVE_BUTTON_CLICK = 1;
    public static final int EVENT_NEXT_BUTTON_CLICK = 4;
    public static final int EVENT_RECORD_CLICK = 3;
    public static final int EVENT_GALLERY_BUTTON_SHOW = 6;
    public static final int EVENT_GALLERY_BUTTON_HIDE = 7;

    public static final int EVENT_INSERT_ACTIVATED = 5;
    /**
     * The gallery-show and insert-activated events share this key, so both drive the same
     * once-flag.
     */
    private static final String PREFS_INSERT_TUTORIAL = "com.duanqu.qupai.tutorial.INSERT_TUTORIAL";
    private static final String PREF_SAVE_COMPLETION_TIP
            = "com.duanqu.qupai.tutorial.RecordTutorial.SAVE_COMPLETION_TIP";
    private static final String PREF_DELETE_CONFIRM_TIP
            = "com.duanqu.qupai.tutorial.RecordTutorial.DELETE_CONFIRM_TIP";
    private static final String PREF_FIRST_DELETE_TIP
            = "com.duanqu.qupai.tutorial.RecordTutorial.FIRST_DELETE_TIP";

    /**
     * Overlay ids for onCreateOverlay; separate from the event ids above.
     */
    private static final int SAVE_COMPLETION_TIP = 1;
    private static final int DELETE_CONFIRM_TIP = 2;
    private static final int FIRST_DELETE_TIP = 3;
    private static final int RECORDING_TIP = 4;
    private static final int GALLERY_IMPORT_TIP = 5;

    /**
     * Runs on every clip list change, but asks for the first-delete tip only when the count is
     * exactly 2. After the second clip it fires; at 1 or 3 clips it does nothing.
     */
    private final ClipManager.Listener _ClipManagerListener = new ClipManager.Listener() {
        @Override
        public void onClipListChange(ClipManager cm, int event) {
            if (cm.getClipCount() == 2)
                addOverlayOnce(PREF_FIRST_DELETE_TIP, FIRST_DELETE_TIP);
        }
    };

    @Override
    public void onCreate(Activity activity, OverlayManager om, SharedPreferences prefs) {
        // Base setup comes first; the cast that follows requires the activity to be a
        // VideoActivity, otherwise a ClassCastException is thrown.
        super.onCreate(activity, om, prefs);
        ((VideoActivity) activity).getClipManager().addListener(_ClipManagerListener);
        // RecordingTip is enabled unless its stored state is 0, which it writes the first time its
        // view is created.
        if (RecordingTip.isEnabled(prefs)) {
            addOverlay(RECORDING_TIP);
        }
    }

    public void onDestroy() {
        // Casts again, so this also assumes a VideoActivity; it must pair with onCreate or the
        // listener stays registered on the clip manager.
        VideoActivity activity = ((VideoActivity) getActivity());
        activity.getClipManager().removeListener(_ClipManagerListener);
    }

    /** current tip will be dismissed on touch */
    public void onTouch() {
        // The recording tip is not listed here, so it stays on screen through touches.
        removeOverlay(DELETE_CONFIRM_TIP);
        removeOverlay(FIRST_DELETE_TIP);
        removeOverlay(SAVE_COMPLETION_TIP);
        removeOverlay(GALLERY_IMPORT_TIP);
    }

    public void sendEvent(int id) {
        switch (id) {
            case EVENT_SAVE_BUTTON_CLICK:
                addOverlayOnce(PREF_SAVE_COMPLETION_TIP, SAVE_COMPLETION_TIP);
                break;
            case EVENT_DELETE_BUTTON_SELECT:
                addOverlayOnce(PREF_DELETE_CONFIRM_TIP, DELETE_CONFIRM_TIP);
                // Selecting delete swaps the first-delete hint for the confirm tip on the same
                // button.
                removeOverlay(FIRST_DELETE_TIP);
                break;
            // Both events fall through to one tip and one preference key.
            case EVENT_GALLERY_BUTTON_SHOW:
            case EVENT_INSERT_ACTIVATED:
                addOverlayOnce(PREFS_INSERT_TUTORIAL, GALLERY_IMPORT_TIP);
                break;
            default:
                break;
        }
    }

    @Override
    protected Overlay onCreateOverlay(int id) {
        Overlay overlay;
        switch (id) {
            // The save, delete-confirm and first-delete tips share layout and placement, hanging
            // below their anchor. They differ only in anchor and text.
            case SAVE_COMPLETION_TIP:
                BalloonOverlay bo = new BalloonOverlay();
                overlay = bo;
                bo.setAnchor(R.id.btn_gallery);
                bo.setAnchorReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.TOP | Gravity.LEFT);
                bo.setLayoutReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                bo.setLayout(R.layout.video_recorder_balloon_tip_center_top);
                bo.setText(R.string.video_recorder_tip_save_completion);
                break;
            case DELETE_CONFIRM_TIP:
                bo = new BalloonOverlay();
                overlay = bo;
                bo.setAnchor(R.id.btn_delete_last_clip);
                bo.setAnchorReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.TOP | Gravity.LEFT);
                bo.setLayoutReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                bo.setLayout(R.layout.video_recorder_balloon_tip_center_top);
                bo.setText(R.string.video_recorder_tip_confirm_delete);
                break;
            case FIRST_DELETE_TIP:
                bo = new BalloonOverlay();
                overlay = bo;
                bo.setAnchor(R.id.btn_delete_last_clip);
                bo.setAnchorReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.TOP | Gravity.LEFT);
                bo.setLayoutReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                bo.setLayout(R.layout.video_recorder_balloon_tip_center_top);
                bo.setText(R.string.video_recorder_tip_first_delete);
                break;
            // Uses the anchor's top-centre and the layout's bottom-centre, the reverse of the save
            // tip. Its text comes from the layout rather than setText.
            case GALLERY_IMPORT_TIP:
                bo = new BalloonOverlay();
                overlay = bo;
                bo.setAnchor(R.id.btn_gallery);
                bo.setAnchorReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.TOP | Gravity.LEFT);
                bo.setLayoutReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                bo.setLayout(R.layout.tutorial_dialog_insert);
                break;
            case RECORDING_TIP:
                // The recording tip is its own overlay class and configures itself in its
                // constructor.
                overlay = new RecordingTip();
                break;
            default:
                overlay = super.onCreateOverlay(id);
        }
        return overlay;
    }

    /**
     * True while findOverlay still returns the recording tip overlay.
     */
    public boolean hasRecordingTip() {
        return findOverlay(RECORDING_TIP) != null;
    }
}
