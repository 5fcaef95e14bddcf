/*
 * Supplies the recorder screen's objects for injection: the fragment and its session client, an
 * overlay manager, a clip manager with duration limits, recorder prefs, the session, the recorder
 * and the self-timer. Each provider except provideFragment and provideSessionClient constructs a
 * new object per call.
 */
package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.widget.overlay.OverlayManager;

class RecorderModule {

    VideoRecordFragment provideFragment() {
        return _Fragemnt;
    }

    OverlayManager provideOverlayManager() {
        return new OverlayManager(_Fragemnt) ;
    }


    private final VideoRecordFragment _Fragemnt;

    RecorderModule(VideoRecordFragment fragment) {
        _Fragemnt = fragment;
    }

    ClipManager provideClipManager(ProjectOptions options, ProjectConnection conn) {

        ClipManager cm = new ClipManager(conn);

        // Both limits are scaled by 1000 and truncated toward zero by the int cast, e.g. 8.5
        // becomes 8500 and 2.0009 becomes 2000.
        int max_dur = (int) (options.durationMax * 1000f);
        int min_dur = (int) (options.durationMin * 1000f);

        cm.setMaxDuration(max_dur);
        cm.setMinDuration(min_dur);

        return cm;
    }

    RecorderPrefs provideRecorderPrefs(SharedPreferences prefs) {

        return new RecorderPrefs(prefs);
    }

    RecorderSession provideSession(RecorderSessionClient session_client,
                                   UISettings ui_settings,
                                   ProjectOptions options,
                                   Recorder9 recorder,
                                   ClipManager cm,
                                   SharedPreferences prefs ) {

        return new RecorderSession(session_client,
                                   ui_settings,
                                   options,
                                   recorder,
                                   cm,
                                   prefs );
    }

    Recorder9 provideRecorder() {

        return new Recorder9();
    }


    SelfTimerModel provideSelfTimer(RecorderSession session,
                                    RecorderPrefs prefs) {

        return new SelfTimerModel(session, prefs );
    }

    RecorderSessionClient provideSessionClient() {

        // Reads the fragment's session client field directly, so that field must already be set
        // when this provider is used.
        return _Fragemnt._SessionClient;
    }
}
