/*
 * Tutorial for the editor screen, built on the Tutorial base's getOnce, addOverlayOnce and
 * removeOverlay helpers. Each tip is paired with a preference key. The effect tip is requested as
 * soon as onCreate runs, and the overlay tip when showOverlayTip or the overlay-activated event
 * arrives. A touch removes both tips. onCreateOverlay turns an overlay id into a configured
 * BalloonOverlay and passes unknown ids to the base class.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class EditorTutorial extends Tutorial {
    /**
     * Event id for sendEvent; separate from the overlay ids below even though OVERLAY_TIP_OVERLAY
     * has the same value.
     */
    public static final int EVENT_OVERLAY_ACTIVATED = 1;

    // prefs
    public static final String PREF_SWITCH_TO_OVERLAY_MODE
            = "com.duanqu.qupai.tutorial.EditorTutorial.SWITCH_TO_OVERLAY_MODE";
    /**
     * Preference keys handed to getOnce and addOverlayOnce; each names a separate once-flag.
     */
    private static final String PREF_RENDER_COMPLETION_TIP
            = "com.duanqu.qupai.tutorial.EditorTutorial.RENDER_COMPLETION_TIP";
    private static final String PREF_OVERLAY_TIP
            = "com.duanqu.qupai.tutorial.EditorTutorial.OVERLAY_TIP";
    private static final String PREF_EFFECT_TIP
            = "com.duanqu.qupai.tutorial.EditorTutorial.EFFECT_TIP";

    // overlays
    public static final int OVERLAY_TIP_OVERLAY = 1;
    /**
     * Overlay ids that onCreateOverlay switches on.
     */
    public static final int EFFECT_TIP_OVERLAY = 2;

    @Override
    public void onCreate(Activity activity, OverlayManager om, SharedPreferences prefs) {
        // Base setup runs before the effect tip is requested, so the tip is added with the
        // activity, manager and prefs already passed in.
        super.onCreate(activity, om, prefs);
        showEffectTip();
    }

    /**
     * Returns whatever getOnce reports for this key; the render-completion check below works the
     * same way with its own key.
     */
    public boolean switchToOverlayMode() {
        return getOnce(PREF_SWITCH_TO_OVERLAY_MODE);
    }

    public boolean showRenderCompletionTip() {
        return getOnce(PREF_RENDER_COMPLETION_TIP);
    }

    /**
     * Takes the same path as sendEvent with EVENT_OVERLAY_ACTIVATED, using the same key and
     * overlay id.
     */
    public void showOverlayTip() {
        addOverlayOnce(PREF_OVERLAY_TIP, OVERLAY_TIP_OVERLAY);
    }

    public void showEffectTip() {
        addOverlayOnce(PREF_EFFECT_TIP, EFFECT_TIP_OVERLAY);
    }

    @Override
    protected Overlay onCreateOverlay(int id) {
        Overlay overlay;
        switch (id) {
            case OVERLAY_TIP_OVERLAY:
                // Balloon hangs below the overlay-transform button: the anchor's bottom-centre is
                // matched to the layout's top-centre.
                BalloonOverlay bo = new BalloonOverlay();
                overlay = bo;
                bo.setLayout(R.layout.balloon_tip_center_top);
                bo.setAnchor(R.id.btn_edit_overlay_transform);
                bo.setText(R.string.video_editor_tip_overlay);
                bo.setAnchorReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.TOP | Gravity.LEFT);
                bo.setLayoutReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case EFFECT_TIP_OVERLAY:
                // Reverse placement: the anchor's top-centre is matched to the layout's
                // bottom-centre over the effect chooser, and the text comes from the layout
                // itself.
                bo = new BalloonOverlay();
                overlay = bo;
                bo.setLayout(R.layout.video_editor_tip_effect);
                bo.setAnchor(R.id.effect_chooser_container);
                bo.setAnchorReference(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                bo.setLayoutGravity(Gravity.BOTTOM | Gravity.LEFT);
                bo.setLayoutReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // Needs the activity set by onCreate; getDimensionPixelOffset truncates the
                // dimension to whole pixels.
                Resources res = getActivity().getResources();
                bo.setOffsetY(res.getDimensionPixelOffset(R.dimen.video_editor_tip_effect_offset));
                break;
            default:
                // Ids this class does not know are left to the base class.
                overlay = super.onCreateOverlay(id);
        }
        return overlay;
    }

    public void sendEvent(int id) {
        switch (id) {
            // Other event ids are ignored.
            case EVENT_OVERLAY_ACTIVATED:
                addOverlayOnce(PREF_OVERLAY_TIP, OVERLAY_TIP_OVERLAY);
                break;
            default:
                break;
        }
    }

    public void onTouch() {
        // Removes both tips on any touch, whether or not either is showing.
        removeOverlay(EFFECT_TIP_OVERLAY);
        removeOverlay(OVERLAY_TIP_OVERLAY);
    }
}
