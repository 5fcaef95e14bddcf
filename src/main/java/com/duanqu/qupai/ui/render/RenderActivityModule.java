/*
 * Holds the activity and render request given to its constructor and supplies them as the Context
 * and RenderRequest of the render graph. It also creates the WorkspaceClient by asking the
 * VideoSessionClient for one bound to that same activity. It can also expose a
 * SceneFactoryClientImpl as a SceneFactory.Client.
 */
package com.duanqu.qupai.ui.render;

import android.app.Activity;
import android.content.Context;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

/**
 * Dagger 2 module for render activity session objects.
 *
 */
public class RenderActivityModule {

    public RenderActivityModule(Activity activity, RenderRequest request) {
        _Activity = activity;
        _Request = request;
    }

    RenderRequest provideRenderRequest() {
        return _Request;
    }

    Context provideContext() { return _Activity; }

    SceneFactory.Client provideSceneFactoryClientImpl(SceneFactoryClientImpl impl) { return impl; }

    WorkspaceClient provideWorkspace(final VideoSessionClient vs_client) {
        return vs_client.createWorkspace(_Activity);
    }

    private final Activity _Activity;
    private final RenderRequest _Request;
}
