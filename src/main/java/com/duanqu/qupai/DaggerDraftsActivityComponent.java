/*
 * Wires the drafts screen's dependencies by hand, in the style of Dagger's generated components. A
 * Builder collects a required DraftsActivityModule and VideoSessionClient plus an optional
 * ActivityTrackerModule, and the constructor's initialize builds a graph of providers from them.
 * Scoped providers (tracker, workspace, project connection) create one instance per component and
 * reuse it, while UI settings and page navigator are fetched from the session client on every get.
 * inject fills a DraftsActivity from the tracker, UI settings and project connection providers;
 * getTracker and getPageNavigator expose two providers directly.
 */
package com.duanqu.qupai;

import android.app.Activity;

import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.tracking.ActivityTrackerModule;
import com.duanqu.qupai.tracking.ActivityTrackerModule_ProvideFactory;
import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerDraftsActivityComponent extends DraftsActivityComponent {
    private Provider<Activity> activityProvider;
    private Provider<PageNavigator> pageNavigatorProvider;
    private Provider<ProjectConnection> projectConnectionProvider;
    private Provider<Tracker> trackerProvider;
    private Provider<UISettings> uiSettingsProvider;
    private Provider<VideoSessionClient> videoSessionClientProvider;
    private Provider<WorkspaceClient> workspaceProvider;
    private MembersInjector<DraftsActivity> draftsActivityMembersInjector;

    private DaggerDraftsActivityComponent(Builder $builder) {
        assert $builder != null;
        initialize($builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Providers are built in dependency order: each factory receives the providers it needs as
     * arguments, so creating trackerProvider before videoSessionClientProvider and
     * activityProvider would hand it null references. The ScopedProvider wrapper makes getTracker
     * return the same Tracker on every call for this component.
     */
    private void initialize(final Builder $builder) {
        this.videoSessionClientProvider = InstanceFactory.create($builder.videoSessionClient);
        this.activityProvider = DraftsActivityModule_ProvideActivityFactory.create($builder.draftsActivityModule);
        this.trackerProvider = ScopedProvider.create(ActivityTrackerModule_ProvideFactory.create($builder.activityTrackerModule, this.videoSessionClientProvider, this.activityProvider));
        // Unscoped: each get asks the session client again, so a change in what the client returns
        // is seen on the next call, and a null result becomes a NullPointerException instead of
        // being handed out.
        this.uiSettingsProvider = new Factory<UISettings>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public UISettings get() {
                UISettings uiSettings = this.videoSessionClient.getUISettings();
                if (uiSettings != null) {
                    return uiSettings;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
        this.workspaceProvider = ScopedProvider.create(DraftsActivityModule_ProvideWorkspaceFactory.create($builder.draftsActivityModule, this.videoSessionClientProvider));
        // Built on the scoped workspace provider, so the one cached project connection is made
        // from the component's one cached workspace.
        this.projectConnectionProvider = ScopedProvider.create(DraftsActivityModule_ProvideProjectConnectionFactory.create($builder.draftsActivityModule, this.workspaceProvider));
        // noOp supplies nothing for supertypes; the tracker, UI settings and project connection
        // providers are passed in the order this injector's create takes them.
        this.draftsActivityMembersInjector = DraftsActivity_MembersInjector.create(MembersInjectors.noOp(), this.trackerProvider, this.uiSettingsProvider, this.projectConnectionProvider);
        this.pageNavigatorProvider = new Factory<PageNavigator>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public PageNavigator get() {
                PageNavigator nav = this.videoSessionClient.getPageNavigator();
                if (nav != null) {
                    return nav;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
    }

    public void inject(DraftsActivity activity) {
        this.draftsActivityMembersInjector.injectMembers(activity);
    }

    public PageNavigator getPageNavigator() {
        return this.pageNavigatorProvider.get();
    }

    public Tracker getTracker() {
        return this.trackerProvider.get();
    }

    public static final class Builder {
        private ActivityTrackerModule activityTrackerModule;
        private DraftsActivityModule draftsActivityModule;
        private VideoSessionClient videoSessionClient;

        private Builder() {
        }

        /**
         * Checks run in a fixed order: a missing drafts module is reported before a missing
         * session client, and an absent tracker module is replaced by a default instance instead
         * of failing.
         */
        public DraftsActivityComponent build() {
            if (this.draftsActivityModule == null) {
                throw new IllegalStateException("draftsActivityModule must be set");
            }
            if (this.activityTrackerModule == null) {
                this.activityTrackerModule = new ActivityTrackerModule();
            }
            if (this.videoSessionClient != null) {
                return new DaggerDraftsActivityComponent(this);
            }
            throw new IllegalStateException("videoSessionClient must be set");
        }

        /**
         * Setters reject null at once, so build's IllegalStateException only catches a setter that
         * was never called.
         */
        public Builder draftsActivityModule(DraftsActivityModule draftsActivityModule) {
            if (draftsActivityModule == null) {
                throw new NullPointerException("draftsActivityModule");
            }
            this.draftsActivityModule = draftsActivityModule;
            return this;
        }

        public Builder activityTrackerModule(ActivityTrackerModule activityTrackerModule) {
            if (activityTrackerModule == null) {
                throw new NullPointerException("activityTrackerModule");
            }
            this.activityTrackerModule = activityTrackerModule;
            return this;
        }

        public Builder videoSessionClient(VideoSessionClient videoSessionClient) {
            if (videoSessionClient == null) {
                throw new NullPointerException("videoSessionClient");
            }
            this.videoSessionClient = videoSessionClient;
            return this;
        }
    }
}
