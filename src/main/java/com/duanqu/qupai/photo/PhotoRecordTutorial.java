/*
 * Shows a one-time tip balloon anchored to the beauty button on the photo screen. sendEvent with
 * EVENT_BEAUTY_SKIN_SHOW adds the tip only while a preferences flag is still true, then clears
 * that flag, so later calls add nothing. onTouch removes the tip. onCreateOverlay builds and
 * positions the balloon for that id and passes any other id to the base class.
 */
package com.duanqu.qupai.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.recorder.BeautySkinOverlay;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.tutorial.Tutorial;
import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

class PhotoRecordTutorial extends Tutorial {

    /**
     * Overlay id used by addOverlay, removeOverlay and onCreateOverlay; all three must agree on
     * it.
     */
    private static final int BEAUTY_SKIN_TIP    = 0x006;

    public static final int EVENT_BEAUTY_SKIN_SHOW = 0x008;

    private PhotoFragment _Root;
    private SharedPreferences _Prefs;
    private Tracker _Tracker;
    private Context _Context;

    /**
     * The fragment's activity is the context for the base class and for the dp conversion in
     * onCreateOverlay, so the fragment must be attached when this is built.
     */
    public PhotoRecordTutorial(PhotoFragment context, OverlayManager om, SharedPreferences prefs, Tracker tracker, UISettings settings) {
        super(context.getActivity(), om, prefs);
        _Root = context;
        _Prefs = prefs;
        _Tracker = tracker;
        _Context = context.getActivity();
    }

    public void onTouch() {
        removeOverlay(BEAUTY_SKIN_TIP);
    }

    public void sendEvent(int code) {
        switch (code) {
            case EVENT_BEAUTY_SKIN_SHOW:
                // the beauty tip is shown only once
                if (_Prefs.getBoolean("com.duanqu.qupai.tutorial.beauty_tips", true)) {
                    addOverlay(BEAUTY_SKIN_TIP);
                    // A default of true makes a missing key count as not yet shown. apply() writes
                    // to disk asynchronously, but the in-memory value changes at once, so an
                    // immediate second event is already suppressed.
                    _Prefs.edit().putBoolean("com.duanqu.qupai.tutorial.beauty_tips", false).apply();
                }
                break;
        }
    }

    @Override
    protected Overlay onCreateOverlay(int id) {
        Overlay r;
        switch (id) {
            case BEAUTY_SKIN_TIP:
                BeautySkinOverlay mt = new BeautySkinOverlay();
                mt.setAnchor(R.id.photo_beautyBtn);
                mt.setAnchorReference(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                mt.setLayoutGravity(Gravity.LEFT | Gravity.TOP);
                mt.setLayoutReference(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                // 25 dp is converted to pixels by display density; for example, density 3.0 gives
                // 75, so the vertical offset is -75 px.
                mt.setOffsetY(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, _Context.getResources().getDisplayMetrics()));
                mt.setLayout(R.layout.balloon_tip_qupai_beautify_skin);
                mt.setText(R.string.qupai_video_recorder_tip_beauty_skin);
                r = mt;
                break;
            default:
                // Ids this class does not know fall back to the base Tutorial's overlays.
                r = super.onCreateOverlay(id);
        }

        return r;
    }
}
