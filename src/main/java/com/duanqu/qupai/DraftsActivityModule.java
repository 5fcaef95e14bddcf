/*
 * Supplies what the drafts screen needs from the session: a workspace created for this activity
 * and a ProjectConnection built on it. Both are scoped, so each component creates them once.
 */
package com.duanqu.qupai;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.Module;
import dagger.Provides;

@Module
class DraftsActivityModule {
    private final DraftsActivity _Activity;

    DraftsActivityModule(DraftsActivity activity) {
        _Activity=activity;
    }

    @Provides @MediaSessionScope
    WorkspaceClient provideWorkspace(VideoSessionClient vs_client) {
        // The workspace is created against the activity held by this module.
        return vs_client.createWorkspace(_Activity);
    }

    @Provides @MediaSessionScope
    ProjectConnection provideProjectConnection(WorkspaceClient ws) {
        return new ProjectConnection(ws);
    }

    @Provides
    Activity provideActivity() {
        return _Activity;
    }
}
