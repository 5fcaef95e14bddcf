/*
 * Tracker that forwards named events to the wrapped Tracker and turns view events into numbered
 * RecordTutorial events. Clicks on save, gallery and self-timer, plus the record auto-next and
 * manual-next events, become named analytics events. The two next events also show the auto-save
 * toast a limited number of times. The lifecycle and checked-state hooks do nothing.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

/**
 * 处理Recorder的录制中的事件
 */
class RecorderTracker extends Tracker {

    private final Tracker _Tracker;
    private final Context _Context;
    private final RecordTutorial _Tutorial;
    private final SharedPreferences _Prefs;

    public RecorderTracker(VideoRecordFragment f,
                           ClipManager cm,
                           OverlayManager om,
                           SharedPreferences p,
                           Tracker t,
                           UISettings ui_settings) {
        // The activity is captured once here and later used for the auto-save toast.
        _Context = f.getActivity();
        _Tracker = t;
        _Prefs = p;
        _Tutorial = new RecordTutorial(f,cm,om,p,t,ui_settings);
    }

    void onCreateView(RecorderBinding b){
        _Tutorial.onCreateView(b);
    }

    void showBeautySkipTip(){
        if(_Tutorial!=null){
            _Tutorial.sendEvent(8);
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void sendEvent(String id) {
        // Every named event, including those raised inside this class, ends up in the wrapped
        // tracker.
        _Tracker.sendEvent(id);
    }

    @Override
    public void onVisibilityChange(View v, int visibility, int old_visibility) {
        final int id = v.getId();

        // Tutorial event 7 fires only when the gallery button is hidden, not when it reappears.
        if (id == R.id.btn_gallery && visibility == View.GONE) {
            _Tutorial.sendEvent(7);
        }
    }

    @Override
    public void onActivatedChange(View v) {
        final int id = v.getId();

        if(id == R.id.btn_self_timer) {
            // The recording tip shows while the self-timer button is not activated.
            _Tutorial.setRecordingTipVisible(!v.isActivated());
        }
    }

    @Override
    public void onClick(View v, Object data) {
        final int id = v.getId();

        if(id==R.id.btn_save){
            _Tutorial.sendEvent(1);
            sendEvent("record_save");
        }
        else if (id == R.id.btn_gallery) {
            sendEvent("record_import");
        } else if(id==R.id.btn_delete_last_clip){
            // Tutorial event 2 fires only while the delete button is not activated.
            if(!v.isActivated()){
                _Tutorial.sendEvent(2);
            }
        }
        else if (id == R.id.btn_self_timer) {
            // Uses the activated state as it is when the click is reported: an activated button
            // sends record_countdown_off.
            sendEvent(v.isActivated() ? "record_countdown_off" : "record_countdown_on");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onTouch() {
        _Tutorial.onTouch();
    }

    @Override
    public void track(int id, Object extra) {
        if(id == R.id.qupai_event_record_autonext){
            sendEvent("record_autonext");
            onAutoSave();
        }
        else if (id == R.id.qupai_event_record_manualnext){
            sendEvent("record_manualnext");
            onAutoSave();
        }
    }

    private static final String PREF_KEY_AUTO_SAVE_COUNT = "com.duanqu.qupai.recorder.Tracker.AUTO_SAVE_COUNT";
    private void onAutoSave(){
        // The counter defaults to 3 and drops by one per call: counts 3, 2 and 1 each show the
        // toast, then at 0 it stays silent from then on.
        int auto_save_count = _Prefs.getInt(PREF_KEY_AUTO_SAVE_COUNT, 3);
        if(auto_save_count > 0) {
            _Prefs.edit().putInt(PREF_KEY_AUTO_SAVE_COUNT, auto_save_count - 1).apply();
            Toast.makeText(_Context, R.string.toast_qupai_project_auto_save, Toast.LENGTH_SHORT).show();
        }
    }

}
