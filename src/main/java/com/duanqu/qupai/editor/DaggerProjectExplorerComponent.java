/*
 * Assembles, as a Dagger component, the objects that ProjectExplorerFragment needs: a
 * ProjectPlayerControl and a ProjectClient. The Builder gathers the modules and a
 * VideoSessionClient, and build() fills in defaults and checks the required parts. The private
 * constructor then runs initialize once to wire every provider. Session objects (project options,
 * asset repository, JSON support) are fetched from the VideoSessionClient on demand, module-backed
 * objects come from the four modules, and scoped providers keep one instance for the life of this
 * component. inject() then hands the player control and project client to a fragment.
 */
package com.duanqu.qupai.editor;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient_Factory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl_Factory;
import com.duanqu.qupai.ui.render.RenderProjectClientModule;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideAssetResolverFactory;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideSceneFactoryClient2Factory;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideSceneFactoryClientFactory;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Each provider field is assigned once in initialize, which only the constructor calls, and is not
 * reassigned afterwards.
 */
public final class DaggerProjectExplorerComponent extends ProjectExplorerComponent {
    private Provider<AssetRepository> getAssetRepositoryProvider;
    private Provider<JSONSupport> getJSONSupportProvider;
    private Provider<ProjectOptions> getProjectOptionsProvider;
    private MembersInjector<ProjectExplorerFragment> projectExplorerFragmentMembersInjector;
    private Provider<AssetResolver> provideAssetResolverProvider;
    private Provider<Context> provideContextProvider;
    private Provider<ProjectClient> provideProjectClientProvider;
    private Provider<ProjectConnection> provideProjectConnectionProvider;
    private Provider<ProjectPlayerControl> provideProjectPlayerControlProvider;
    private Provider<SceneFactory.Client> provideSceneFactoryClient2Provider;
    private Provider<SceneFactoryClient> provideSceneFactoryClientProvider;
    private Provider<SoundProjectFactory.Client> provideSoundProjectFactoryClientProvider;
    private Provider<SceneFactoryClientImpl> sceneFactoryClientImplProvider;
    private Provider<SoundProjectFactoryClient> soundProjectFactoryClientProvider;

    /**
     * Only reached from Builder.build, which has already supplied default modules or thrown for a
     * missing required part.
     */
    private DaggerProjectExplorerComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Providers are created in dependency order because each factory receives the Provider objects
     * it depends on at creation time. Moving a line above the line that assigns one of its inputs
     * would pass a null provider into that factory. Wrapping a factory in ScopedProvider makes
     * get() return one instance for the whole component. Plain factories produce or fetch a fresh
     * value on each call.
     */
    private void initialize(final Builder builder) {
        this.getProjectOptionsProvider = new Factory<ProjectOptions>() {
            // Captures the session client when initialize runs, so later changes to the builder do
            // not reach this provider; each get() asks the client again and nothing is cached.
            private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

            @Override
            public ProjectOptions get() {
                ProjectOptions provided = videoSessionClient.getProjectOptions();
                // A null from the session client fails here with a NullPointerException, not later
                // inside whichever object consumed it.
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Unscoped, so the module's context method runs on every get().
        this.provideContextProvider =
                ProjectExplorerModule_ProvideContextFactory.create(
                        builder.projectExplorerModule);

        this.getAssetRepositoryProvider =
                new Factory<AssetRepository>() {
                    private final VideoSessionClient videoSessionClient =
                            builder.videoSessionClient;

                    @Override
                    public AssetRepository get() {
                        AssetRepository provided = videoSessionClient.getAssetRepository();
                        if (provided == null) {
                            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        this.getJSONSupportProvider =
                new Factory<JSONSupport>() {
                    private final VideoSessionClient videoSessionClient =
                            builder.videoSessionClient;

                    @Override
                    public JSONSupport get() {
                        JSONSupport provided = videoSessionClient.getJSONSupport();
                        if (provided == null) {
                            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Unscoped: each get() builds a new SceneFactoryClientImpl from the context, asset
        // repository and JSON support, and the noOp injector adds no member injection after
        // construction.
        this.sceneFactoryClientImplProvider =
                SceneFactoryClientImpl_Factory.create(
                        MembersInjectors.noOp(),
                        provideContextProvider,
                        getAssetRepositoryProvider,
                        getJSONSupportProvider);

        // Scoping collapses those fresh instances into a single SceneFactoryClient. Both the asset
        // resolver and the SceneFactory.Client below are derived from it, so the player side and
        // the project client share one scene factory client.
        this.provideSceneFactoryClientProvider =
                ScopedProvider.create(
                        RenderProjectClientModule_ProvideSceneFactoryClientFactory.create(
                                builder.renderProjectClientModule, sceneFactoryClientImplProvider));

        this.provideAssetResolverProvider =
                ScopedProvider.create(
                        RenderProjectClientModule_ProvideAssetResolverFactory.create(
                                builder.renderProjectClientModule, provideSceneFactoryClientProvider));

        // The player control is built from the context and the shared asset resolver, and scoping
        // means every fragment injected by this component gets the same control.
        this.provideProjectPlayerControlProvider =
                ScopedProvider.create(
                        ProjectPlayerModule_ProvideProjectPlayerControlFactory.create(
                                builder.projectPlayerModule,
                                provideContextProvider,
                                provideAssetResolverProvider));

        this.provideProjectConnectionProvider =
                ProjectExplorerModule_ProvideProjectConnectionFactory.create(
                        builder.projectExplorerModule);

        this.provideSceneFactoryClient2Provider =
                ScopedProvider.create(
                        RenderProjectClientModule_ProvideSceneFactoryClient2Factory.create(
                                builder.renderProjectClientModule, provideSceneFactoryClientProvider));

        // A new SoundProjectFactoryClient is built from the asset repository on each get(); the
        // scoped wrapper below keeps only the first one.
        this.soundProjectFactoryClientProvider =
                SoundProjectFactoryClient_Factory.create(getAssetRepositoryProvider);

        this.provideSoundProjectFactoryClientProvider =
                ScopedProvider.create(
                        ProjectClientModule_ProvideSoundProjectFactoryClientFactory.create(
                                builder.projectClientModule, soundProjectFactoryClientProvider));

        // Combines the connection, asset repository, scene client, sound client, project options
        // and JSON support into one scoped ProjectClient, created lazily on the first get().
        this.provideProjectClientProvider =
                ScopedProvider.create(
                        ProjectClientModule_ProvideProjectClientFactory.create(
                                builder.projectClientModule,
                                provideProjectConnectionProvider,
                                getAssetRepositoryProvider,
                                provideSceneFactoryClient2Provider,
                                provideSoundProjectFactoryClientProvider,
                                getProjectOptionsProvider,
                                getJSONSupportProvider));

        // The noOp supertype injector means only this fragment's own fields are set, from the
        // player control and project client providers.
        this.projectExplorerFragmentMembersInjector =
                ProjectExplorerFragment_MembersInjector.create(
                        MembersInjectors.noOp(),
                        provideProjectPlayerControlProvider,
                        provideProjectClientProvider);
    }

    @Override
    public ProjectOptions getProjectOptions() {
        // Calls the session client each time and throws NullPointerException if it returns null.
        return getProjectOptionsProvider.get();
    }

    @Override
    public void inject(ProjectExplorerFragment projectExplorerFragment) {
        // The first inject creates the scoped player control and project client, and later injects
        // through the same component reuse those instances.
        projectExplorerFragmentMembersInjector.injectMembers(projectExplorerFragment);
    }

    public static final class Builder {
        private ProjectClientModule projectClientModule;
        private ProjectExplorerModule projectExplorerModule;
        private ProjectPlayerModule projectPlayerModule;
        private RenderProjectClientModule renderProjectClientModule;
        private VideoSessionClient videoSessionClient;

        private Builder() {}

        /**
         * Three modules fall back to new instances when unset. projectExplorerModule and
         * videoSessionClient have no default, so build throws IllegalStateException if either was
         * never given.
         */
        public ProjectExplorerComponent build() {
            if (projectClientModule == null) {
                this.projectClientModule = new ProjectClientModule();
            }
            if (projectPlayerModule == null) {
                this.projectPlayerModule = new ProjectPlayerModule();
            }
            if (projectExplorerModule == null) {
                throw new IllegalStateException("projectExplorerModule must be set");
            }
            if (renderProjectClientModule == null) {
                this.renderProjectClientModule = new RenderProjectClientModule();
            }
            if (videoSessionClient == null) {
                throw new IllegalStateException("videoSessionClient must be set");
            }
            return new DaggerProjectExplorerComponent(this);
        }

        /**
         * Each setter rejects null at once with a NullPointerException, so an explicit null cannot
         * quietly fall back to a default in build.
         */
        public Builder projectClientModule(ProjectClientModule projectClientModule) {
            if (projectClientModule == null) {
                throw new NullPointerException("projectClientModule");
            }
            this.projectClientModule = projectClientModule;
            return this;
        }

        public Builder projectPlayerModule(ProjectPlayerModule projectPlayerModule) {
            if (projectPlayerModule == null) {
                throw new NullPointerException("projectPlayerModule");
            }
            this.projectPlayerModule = projectPlayerModule;
            return this;
        }

        public Builder projectExplorerModule(ProjectExplorerModule projectExplorerModule) {
            if (projectExplorerModule == null) {
                throw new NullPointerException("projectExplorerModule");
            }
            this.projectExplorerModule = projectExplorerModule;
            return this;
        }

        public Builder renderProjectClientModule(
                RenderProjectClientModule renderProjectClientModule) {
            if (renderProjectClientModule == null) {
                throw new NullPointerException("renderProjectClientModule");
            }
            this.renderProjectClientModule = renderProjectClientModule;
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
