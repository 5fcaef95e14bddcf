/*
 * Declares the object graph for the video and photo activities: the two inject methods fill an
 * activity's fields, and the getters hand out shared objects such as the tracker, preferences and
 * project connection. get returns the component that VideoActivity built in onCreate.
 */
package com.duanqu.qupai;

import android.content.Context;
import android.content.SharedPreferences;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.tracking.Tracker;

public abstract class VideoActivityComponent {
    /**
     * Works only for a VideoActivity context; any other context makes the cast throw.
     */
    public static VideoActivityComponent get(Context ctx){
        return ((VideoActivity)ctx).getComponent();
    }

    public abstract void inject(PhotoActivity activity);
    public abstract void inject(VideoActivity activity);

    public abstract Tracker getTracker();
    public abstract SharedPreferences getSharedPreferences();
    public abstract ProjectConnection getProjectConnection();

    public abstract JSONSupport getJSONSupport();
    public abstract PageNavigator getPageNavigator();
    public abstract ProjectOptions getProjectOptions();
    public abstract VideoSessionCreateInfo getCreateInfo();
    public abstract AssetRepository getAssetRepo();
    public abstract UISettings getUISettings();
}
