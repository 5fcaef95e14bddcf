/*
 * Hand-wired dependency graph for the video and photo screens, in the style of Dagger's generated
 * components. A Builder takes a required VideoActivityModule and VideoSessionClient and an
 * optional ActivityTrackerModule; initialize then builds providers from module factories, from
 * session-client getters and from the client instance itself. Scoped providers (tracker, activity
 * tracker, workspace, project connection, shared preferences) create their value once per
 * component, while client-backed ones query the client on every call. VideoActivity and
 * PhotoActivity are injected from the same five providers, and the getters expose the rest to
 * other code.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.content.SharedPreferences;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JSONSupport;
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

public final class DaggerVideoActivityComponent extends VideoActivityComponent {
    private Provider<AssetRepository> assetRepositoryProvider;
    private Provider<VideoSessionCreateInfo> createInfoProvider;
    private MembersInjector<PhotoActivity> photoActivityMembersInjector;
    private Provider<JSONSupport> jsonSupportProvider;
    private Provider<ProjectOptions> projectOptionsProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<Activity> activityProvider;
    /**
     * Scoped wrapper over the module's activity tracker; it receives trackerProvider, the same
     * scoped provider getTracker reads.
     */
    private Provider<VideoActivityTracker> activityTrackerProvider;
    private Provider<ProjectConnection> projectConnectionProvider;
    private Provider<Tracker> trackerProvider;
    private Provider<WorkspaceClient> workspaceProvider;
    private MembersInjector<VideoActivity> videoActivityMembersInjector;
    private Provider<PageNavigator> pageNavigatorProvider;
    private Provider<UISettings> uiSettingsProvider;
    private Provider<VideoSessionClient> videoSessionClientProvider;

    /**
     * The assert only runs when assertions are enabled; initialize is the one place the provider
     * fields are set, so each is assigned once construction ends.
     */
    private DaggerVideoActivityComponent(Builder $builder) {
        assert $builder != null;
        initialize($builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: each provider is created after the providers passed into it, e.g.
     * trackerProvider needs videoSessionClientProvider and activityProvider,
     * activityTrackerProvider needs trackerProvider, and projectConnectionProvider needs
     * workspaceProvider; reordering would pass null fields into those factories.
     */
    private void initialize(final Builder $builder) {
        this.videoSessionClientProvider = InstanceFactory.create($builder.videoSessionClient);
        this.activityProvider = VideoActivityModule_ProvideActivityFactory.create($builder.videoActivityModule);
        // ScopedProvider caches the first value: calling getTracker twice returns the same
        // Tracker, and activityTrackerProvider is handed this same provider.
        this.trackerProvider = ScopedProvider.create(ActivityTrackerModule_ProvideFactory.create($builder.activityTrackerModule, this.videoSessionClientProvider, this.activityProvider));
        this.activityTrackerProvider = ScopedProvider.create(VideoActivityModule_ProvideActivityTrackerFactory.create($builder.videoActivityModule, this.trackerProvider));
        this.workspaceProvider = ScopedProvider.create(VideoActivityModule_ProvideWorkspaceFactory.create($builder.videoActivityModule, this.videoSessionClientProvider));
        this.projectConnectionProvider = ScopedProvider.create(VideoActivityModule_ProvideProjectConnectionFactory.create($builder.videoActivityModule, this.workspaceProvider));
        // Unscoped client lookup: each get calls getUISettings again and turns a null into a
        // NullPointerException, so callers never receive null.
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
        // Both injectors take identical providers in the same order, so a VideoActivity and a
        // PhotoActivity built from one component receive the same scoped activity tracker,
        // workspace and project connection providers; noOp means no supertype members are
        // injected.
        this.videoActivityMembersInjector = VideoActivity_MembersInjector.create(MembersInjectors.noOp(), this.activityTrackerProvider, this.workspaceProvider, this.projectConnectionProvider, this.videoSessionClientProvider, this.uiSettingsProvider);
        this.photoActivityMembersInjector = PhotoActivity_MembersInjector.create(MembersInjectors.noOp(), this.activityTrackerProvider, this.workspaceProvider, this.projectConnectionProvider, this.videoSessionClientProvider, this.uiSettingsProvider);
        // Like uiSettingsProvider, these four providers read the session client on every call
        // instead of caching; a client returning null for asset repository, JSON support, create
        // info or project options makes the matching component getter throw.
        this.assetRepositoryProvider = new Factory<AssetRepository>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public AssetRepository get() {
                AssetRepository repo = this.videoSessionClient.getAssetRepository();
                if (repo != null) {
                    return repo;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
        this.jsonSupportProvider = new Factory<JSONSupport>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public JSONSupport get() {
                JSONSupport json = this.videoSessionClient.getJSONSupport();
                if (json != null) {
                    return json;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
        this.createInfoProvider = new Factory<VideoSessionCreateInfo>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public VideoSessionCreateInfo get() {
                VideoSessionCreateInfo create = this.videoSessionClient.getCreateInfo();
                if (create != null) {
                    return create;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
        this.projectOptionsProvider = new Factory<ProjectOptions>() {
            private final VideoSessionClient videoSessionClient = $builder.videoSessionClient;

            public ProjectOptions get() {
                ProjectOptions options = this.videoSessionClient.getProjectOptions();
                if (options != null) {
                    return options;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
        };
        // Scoped, so getSharedPreferences returns one instance for the life of this component; the
        // factory is given only the module, which alone decides which preferences are returned.
        this.sharedPreferencesProvider = ScopedProvider.create(VideoActivityModule_ProvideSharedPreferencesFactory.create($builder.videoActivityModule));
        // Neither injector receives the page navigator; it is reached only through
        // getPageNavigator, and like the other client lookups it is fetched again on each call.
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

    public void inject(VideoActivity activity) {
        this.videoActivityMembersInjector.injectMembers(activity);
    }

    public void inject(PhotoActivity activity) {
        this.photoActivityMembersInjector.injectMembers(activity);
    }

    public AssetRepository getAssetRepo() {
        return this.assetRepositoryProvider.get();
    }

    public JSONSupport getJSONSupport() {
        return this.jsonSupportProvider.get();
    }

    public VideoSessionCreateInfo getCreateInfo() {
        return this.createInfoProvider.get();
    }

    public ProjectOptions getProjectOptions() {
        return this.projectOptionsProvider.get();
    }

    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferencesProvider.get();
    }

    public Tracker getTracker() {
        return this.trackerProvider.get();
    }

    /**
     * Reads the same scoped provider the two activity injectors were given.
     */
    public ProjectConnection getProjectConnection() {
        return this.projectConnectionProvider.get();
    }

    public PageNavigator getPageNavigator() {
        return this.pageNavigatorProvider.get();
    }

    public UISettings getUISettings() {
        return this.uiSettingsProvider.get();
    }

    public static final class Builder {
        private ActivityTrackerModule activityTrackerModule;
        private VideoActivityModule videoActivityModule;
        private VideoSessionClient videoSessionClient;

        private Builder() {
        }

        /**
         * A missing video module fails first, before the client is checked; an absent tracker
         * module is replaced by a new default one; an unset client makes build throw
         * IllegalStateException.
         */
        public VideoActivityComponent build() {
            if (this.videoActivityModule == null) {
                throw new IllegalStateException("videoActivityModule must be set");
            }
            if (this.activityTrackerModule == null) {
                this.activityTrackerModule = new ActivityTrackerModule();
            }
            if (this.videoSessionClient != null) {
                return new DaggerVideoActivityComponent(this);
            }
            throw new IllegalStateException("videoSessionClient must be set");
        }

        /**
         * Null arguments throw NullPointerException immediately, so build's IllegalStateException
         * only signals a setter that was never called.
         */
        public Builder videoActivityModule(VideoActivityModule videoActivityModule) {
            if (videoActivityModule == null) {
                throw new NullPointerException("videoActivityModule");
            }
            this.videoActivityModule = videoActivityModule;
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
