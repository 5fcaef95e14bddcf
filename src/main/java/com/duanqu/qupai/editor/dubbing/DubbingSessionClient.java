/*
 * Closes the dubbing screen once there is a result. It saves the session, reports RESULT_OK under
 * the target request code to the target fragment if one is set, then backs out of the host
 * activity, which must be a VideoActivity. nextStep closes only when something was recorded, and
 * recorder completion closes only when the duration limit was hit.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;
import android.app.Fragment;

import com.duanqu.qupai.VideoActivity;

class DubbingSessionClient {

    private DubbingSession _Session;
    private final DubbingFragment _Fragment;

    public DubbingSessionClient(DubbingFragment fragment) {
        _Fragment = fragment;
    }

    public void setSession(DubbingSession session) {
        _Session = session;
    }

    void onRecorderCompleted() {
        if(_Session.isDurationLimitReached()) {
            closeSession();
        }
    }

    void closeSession() {

        _Session.save();
        VideoActivity activity = (VideoActivity)_Fragment.getActivity();
        // Is there a fragment to receive the result?
        Fragment fragment = _Fragment.getTargetFragment();
        if(null != fragment) {
            fragment.onActivityResult(_Fragment.getTargetRequestCode(), Activity.RESULT_OK, null);
        }

        activity.onBackPressed();
    }

    public void nextStep() {
        if(_Session.isDubbed()) {
            closeSession();
        }
    }
}
