/*
 * Tracker used by the photo page. Named events are passed to a wrapped Tracker, and tutorial steps
 * and touches go to a PhotoRecordTutorial. onClick maps save, gallery and self-timer button ids to
 * event names, and the remaining Tracker callbacks do nothing.
 */
package com.duanqu.qupai.photo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

class PhotoRecordTracker extends Tracker {

    private final Context _Context;
    private final Tracker _Tracker;
    private final PhotoRecordTutorial _Tutorial;
    private final SharedPreferences    _Prefs;

    public PhotoRecordTracker(PhotoFragment fragment,
            ClipManager recorder,
            OverlayManager overlay_manager,
            SharedPreferences prefs,
            Tracker tracker,
            UISettings ui_settings) {

        // The fragment must already be attached, since its activity is read here; injection
        // happens in onCreate.
        final Activity activity = fragment.getActivity();
        this._Context = activity;
        this._Tracker = tracker;
        this._Prefs = prefs;
        // The tutorial gets the same prefs and wrapped tracker, so its events reach the same
        // tracker.
        this._Tutorial = new PhotoRecordTutorial(fragment, overlay_manager, prefs, tracker, ui_settings);
    }

    void showBeautySkipTip() {
        // Fixed tutorial event code; the fragment sends it on each onResume.
        _Tutorial.sendEvent(8);
    }

    @Override
    public void onVisibilityChange(View view, int child_count, int gone_count) {
    }

    @Override
    public void onActivatedChange(View view) {
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
    }

    @Override
    public void onClick(View view, Object data) {
        final int id = view.getId();

        if (id == R.id.btn_save) {
            sendEvent("record_save");
        } else if (id == R.id.btn_gallery) {
            sendEvent("record_import");
        } else if (id == R.id.btn_self_timer) {
            // The event name follows the button's activated state at click time: an activated
            // button reports off, and an inactive one reports on.
            sendEvent(view.isActivated() ? "record_countdown_off" : "record_countdown_on");
        }
    }

    @Override
    public void onTouch() {
        // Touches are forwarded only to the tutorial; no event is sent.
        _Tutorial.onTouch();
    }

    @Override
    public void track(int event, Object data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void sendEvent(String event) {
        // Every named event from onClick ends up here and goes to the wrapped tracker.
        _Tracker.sendEvent(event);
    }
}
