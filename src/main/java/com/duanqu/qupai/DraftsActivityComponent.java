/*
 * Dagger component for the drafts screen. It takes the session client as a dependency and
 * DraftsActivityModule for the workspace and project connection. It injects the activity and
 * exposes the tracker and page navigator.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.tracking.Tracker;

import dagger.Component;

@MediaSessionScope
@Component(
        dependencies = VideoSessionClient.class,
        modules = {
                DraftsActivityModule.class
        }
)
public abstract class DraftsActivityComponent {

    abstract void inject(DraftsActivity act);

    abstract public Tracker getTracker();

    abstract public PageNavigator getPageNavigator();
}
