/*
 * Builds the render-side objects from their inputs: a StageHost with two bitmap resolvers, a
 * ProjectConnection over a workspace, a fresh RenderTaskManager, and a RenderSession that bundles
 * seven inputs. Every method constructs a new object per call and keeps no state. Sharing between
 * consumers therefore relies on the caller reusing the results.
 */
package com.duanqu.qupai.ui.render;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.android.BitmapGenerator;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;

/**
 * Dagger 2 Module.
 *
 */
public class RenderModule {

    /**
     * Resolvers are registered in this order, first one loading through the Android context, then
     * one generating through the asset resolver, and get() finishes the builder.
     */
    public StageHost provideStageHost(final Context context, final AssetResolver asset_resolver) {
        return
            new StageHost
                .Builder()
            .addBitmapResolver(new BitmapLoader(context))
            .addBitmapResolver(new BitmapGenerator(asset_resolver))
            .get();
    }

    ProjectConnection provideProjectConnection(final WorkspaceClient client) {
        return new ProjectConnection(client);
    }

    RenderTaskManager provideRenderTaskManager() {
        return new RenderTaskManager();
    }

    RenderSession provideRenderSession(
            final WorkspaceClient ws,
            final ProjectConnection conn,
            final ProjectClient     client,
            final RenderRequest     request,
            final RenderTaskManager task_man,
            final StageHost         stage_host,
            final VideoSessionCreateInfo create_info) {
        return new RenderSession(ws, conn, client, request, task_man, stage_host, create_info);
    }
}
