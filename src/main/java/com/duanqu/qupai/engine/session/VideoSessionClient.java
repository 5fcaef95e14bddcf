/*
 * Supplies a session's project options, workspace, create info, asset repository and JSON support
 * through abstract methods. It also has defaults that subclasses can override: no page navigator,
 * and a new Tracker and a new default UISettings on each call.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.tracking.Tracker;

public abstract class VideoSessionClient {

    public abstract ProjectOptions        getProjectOptions();

    public abstract WorkspaceClient       createWorkspace(final Context context);

    public abstract VideoSessionCreateInfo getCreateInfo();

    public abstract AssetRepository getAssetRepository();
    public abstract JSONSupport     getJSONSupport();

    /**
     * @return null means no page navigator customized.
     */
    public PageNavigator getPageNavigator() {
        // OVERRIDE ME
        return null;
    }

    /**
     * The activity argument is not used by this default.
     */
    public Tracker createTracker(Activity activity) {
        return new Tracker();
    }

    public UISettings getUISettings(){
        return new UISettings();
    }
}
