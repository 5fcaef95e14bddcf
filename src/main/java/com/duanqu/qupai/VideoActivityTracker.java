/*
 * Forwards tracking calls to a parent tracker and turns three integer event ids into named events;
 * track drops every other id.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;

class VideoActivityTracker extends Tracker {

    private final Tracker _Tracker;

    public VideoActivityTracker(Tracker tracker) {
        _Tracker = tracker;
    }

    @Override
    public void sendEvent(String event) { _Tracker.sendEvent(event); }

    @Override
    public void onResume() { _Tracker.onResume(); }

    @Override
    public void onPause() { _Tracker.onPause(); }

    @Override
    public void track(int event, Object data) {

        // Example: track(R.id.qupai_event_record_retake, data) sends "record_retake" and ignores
        // data; the record_quit id used on back press matches no branch.
        if (event == R.id.qupai_event_record_retake) {
            sendEvent("record_retake");

        } else if (event == R.id.qupai_event_record_abandon) {
            sendEvent("record_abandon");

        }else if (event == R.id.qupai_event_edit_back) {

            sendEvent("edit_back");

        }
    }

    public Tracker getParent() {
        return _Tracker;
    }
}
