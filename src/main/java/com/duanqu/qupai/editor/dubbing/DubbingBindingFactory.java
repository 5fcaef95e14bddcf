/*
 * Creates DubbingBinding objects for a given root view, filling the session, activity and tracker
 * arguments from providers.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;
import android.view.View;

import com.duanqu.qupai.tracking.Tracker;

import javax.inject.Provider;

final class DubbingBindingFactory {

    private final Provider<DubbingSession> sessionProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<Tracker> trackerProvider;

    DubbingBindingFactory(Provider<DubbingSession> sessionProvider,
            Provider<Activity> activityProvider, Provider<Tracker> trackerProvider) {
        
        this.sessionProvider = sessionProvider;
        this.activityProvider = activityProvider;
        this.trackerProvider = trackerProvider;
    }

    /**
     * The providers are queried on each call; with the scoped session provider, every binding
     * shares one session.
     */
    DubbingBinding create(View root) {
        return new DubbingBinding(root, sessionProvider.get(), activityProvider.get(), trackerProvider.get());
    }
}
