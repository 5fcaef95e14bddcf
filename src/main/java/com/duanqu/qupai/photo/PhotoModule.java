/*
 * Dagger module for the photo page. It supplies the fragment itself, an OverlayManager bound to
 * it, a ClipManager limited by the project options and a RecorderPrefs over the given
 * SharedPreferences. The two methods that use new return a fresh object on each call.
 */
package com.duanqu.qupai.photo;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.RecorderPrefs;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.Module;
import dagger.Provides;

@Module
class PhotoModule {

    private final PhotoFragment _Fragemnt;

    PhotoModule(PhotoFragment fragment) {
        this._Fragemnt = fragment;
    }

    @Provides PhotoFragment provideFragment() {
        return this._Fragemnt;
    }

    @Provides OverlayManager provideOverlayManager() {
        // A new OverlayManager is made on each call.
        return new OverlayManager(_Fragemnt);
    }

    @Provides ClipManager provideClipManager(ProjectOptions options, ProjectConnection conn) {
        final ClipManager cm = new ClipManager(conn);

        // The durations are scaled by 1000 and truncated toward zero; a durationMax of 8 gives
        // 8000, and 2.0005 gives 2000.
        int max_dur = (int) (options.durationMax * 1000);
        int min_dur = (int) (options.durationMin * 1000);

        cm.setMaxDuration(max_dur);
        cm.setMinDuration(min_dur);

        return cm;
    }

    @Provides RecorderPrefs provideRecorderPrefs(SharedPreferences prefs) {
        return new RecorderPrefs(prefs);
    }
}
