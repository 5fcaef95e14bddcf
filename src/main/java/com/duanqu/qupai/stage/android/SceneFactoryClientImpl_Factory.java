/*
 * Dagger factory that builds a SceneFactoryClientImpl. get pulls a context, an asset repository
 * and JSON support from their providers and calls the three-argument constructor. It then runs the
 * members injector on the new instance before returning it. create is a static shortcut for the
 * constructor.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class SceneFactoryClientImpl_Factory implements Factory<SceneFactoryClientImpl> {
    private final MembersInjector<SceneFactoryClientImpl> membersInjector;
    private final Provider<Context> contextProvider;
    private final Provider<AssetRepository> repoProvider;
    private final Provider<JSONSupport> jsonProvider;

    public SceneFactoryClientImpl_Factory(MembersInjector<SceneFactoryClientImpl> membersInjector,
                                          Provider<Context> contextProvider, Provider<AssetRepository> repoProvider,
                                          Provider<JSONSupport> jsonProvider) {
        // These null checks are asserts, so they run only when assertions are enabled in the VM;
        // otherwise a null provider is stored and get fails when it dereferences it.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert repoProvider != null;
        this.repoProvider = repoProvider;
        assert jsonProvider != null;
        this.jsonProvider = jsonProvider;
    }

    @Override
    public SceneFactoryClientImpl get() {
        // Each call queries the providers again and constructs a new instance; nothing is cached
        // here.
        SceneFactoryClientImpl instance =
                new SceneFactoryClientImpl(contextProvider.get(), repoProvider.get(),jsonProvider.get());
        // Field and method injection runs after the constructor, so the constructor's typeface
        // registration cannot depend on injected members.
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<SceneFactoryClientImpl> create(MembersInjector<SceneFactoryClientImpl> membersInjector,
                                                         Provider<Context> contextProvider, Provider<AssetRepository> repoProvider, Provider<JSONSupport> jsonProvider) {
        return new SceneFactoryClientImpl_Factory(membersInjector, contextProvider, repoProvider,jsonProvider);
    }
}
