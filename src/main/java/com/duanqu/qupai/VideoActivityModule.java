/*
 * Supplies activity-bound objects to the component: the workspace comes from the session client,
 * the project connection wraps that workspace, and the tracker wraps a parent tracker.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.tracking.Tracker;

class VideoActivityModule {

    private final Activity _Activity;

    VideoActivityModule(Activity activity) {
        _Activity = activity;
    }

    /**
     * The workspace is created by the session client and tied to this activity.
     */
    WorkspaceClient provideWorkspace(VideoSessionClient vs_client) {
        return vs_client.createWorkspace(_Activity);
    }

    Activity provideActivity() { return _Activity; }

    SharedPreferences provideSharedPreferences() {
        return _Activity.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    /**
     * Wraps the parent so only the three mapped record and edit event ids become named events.
     */
    VideoActivityTracker provideActivityTracker(Tracker parent) {
        return new VideoActivityTracker(parent);
    }

    ProjectConnection provideProjectConnection(WorkspaceClient ws) {
        return new ProjectConnection(ws);
    }
}
