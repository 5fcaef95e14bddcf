/*
 * Dagger module that builds the ProjectClient from injected dependencies and configures it from
 * the session's ProjectOptions. It also exposes the concrete SoundProjectFactoryClient through the
 * SoundProjectFactory.Client interface.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectClientModule {

    /**
     * The duration limit and frame rate are set after construction, so the notification sent by
     * the constructor sees the defaults, 8.0 and 0, but any later scene or sound options use the
     * session values.
     */
    @Provides
    ProjectClient provideProjectClient(ProjectConnection conn,
                                    AssetRepository repo,
                                    SceneFactory.Client scene_client,
                                    SoundProjectFactory.Client sound_client,
                                    ProjectOptions options,
                                    JSONSupport json) {
        ProjectClient client = new ProjectClient(conn, repo, scene_client, sound_client, json);
        client.setDurationLimit(options.durationMax);
        client.setVideoFramerate(options.videoFrameRate);
        return client;
    }

    @Provides
    SoundProjectFactory.Client provideSoundProjectFactoryClient(SoundProjectFactoryClient impl) {
        return impl;
    }
}
