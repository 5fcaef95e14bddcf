/*
 * Wraps ActivityTrackerModule as a Dagger Factory: each get() pulls the current client and
 * activity from their providers and hands them to the module. Nothing is cached here, so every
 * call runs the module's provide method again, and any reuse has to come from whatever wraps this
 * factory.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityTrackerModule_ProvideFactory implements Factory<Tracker> {
    private final ActivityTrackerModule module;
    private final Provider<VideoSessionClient> clientProvider;
    private final Provider<Activity> activityProvider;

    public ActivityTrackerModule_ProvideFactory(
        ActivityTrackerModule module,
        Provider<VideoSessionClient> clientProvider,
        Provider<Activity> activityProvider) {
        // These asserts run only when JVM assertions are enabled; otherwise a null provider is
        // accepted and fails later, inside get().
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    @Override
    public Tracker get(
    ) {
        return provide(module, clientProvider.get(), activityProvider.get());
    }

    public static Factory<Tracker> create(
        ActivityTrackerModule module,
        Provider<VideoSessionClient> clientProvider,
        Provider<Activity> activityProvider) {
        return new ActivityTrackerModule_ProvideFactory(
            module, clientProvider, activityProvider);
    }

    private static Tracker provide(
        ActivityTrackerModule instance, 
        VideoSessionClient client,
        Activity activity) {
        // The module method is not declared nullable, so a null tracker becomes an immediate
        // NullPointerException instead of being injected.
        Tracker result = instance.provide(client, activity);
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
