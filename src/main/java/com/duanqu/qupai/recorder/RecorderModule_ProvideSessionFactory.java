/*
 * Builds a RecorderSession for a Dagger graph by resolving six Providers and passing the results
 * to RecorderModule.provideSession. The constructor and the static create() only store the module
 * and the providers. Every get() call resolves all six providers again and calls the module again,
 * so whether dependencies are shared depends on how each provider is scoped. A null result from
 * the module is turned into an exception instead of being handed to the caller.
 */
package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.media.Recorder9;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderModule_ProvideSessionFactory implements Factory<RecorderSession> {

    private final RecorderModule module;
    private final Provider<RecorderSessionClient> session_clientProvider;
    private final Provider<UISettings> ui_settingsProvider;
    private final Provider<ProjectOptions> optionsProvider;
    private final Provider<Recorder9> recorderProvider;
    private final Provider<ClipManager> cmProvider;
    private final Provider<SharedPreferences> prefsProvider;


    public RecorderModule_ProvideSessionFactory(final RecorderModule module,
                                                Provider<RecorderSessionClient> session_clientProvider,
                                                Provider<UISettings> ui_settingsProvider,
                                                Provider<ProjectOptions> optionsProvider,
                                                Provider<Recorder9> recorderProvider,
                                                Provider<ClipManager> cmProvider,
                                                Provider<SharedPreferences> prefsProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider is stored
        // here and fails only later, inside get().
        assert module != null;
        this.module = module;
        assert session_clientProvider != null;
        this.session_clientProvider = session_clientProvider;
        assert ui_settingsProvider != null;
        this.ui_settingsProvider = ui_settingsProvider;
        assert optionsProvider != null;
        this.optionsProvider = optionsProvider;
        assert recorderProvider != null;
        this.recorderProvider = recorderProvider;
        assert cmProvider != null;
        this.cmProvider = cmProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;

    }


    @Override
    public RecorderSession get() {
        // Java evaluates arguments left to right, so the session client provider is resolved first
        // and the preferences provider last, matching provideSession's parameter order.
        RecorderSession provided = module.provideSession(

                        session_clientProvider.get(),
                        ui_settingsProvider.get(),
                        optionsProvider.get(),
                        recorderProvider.get(),
                        cmProvider.get(),
                        prefsProvider.get());
        // A null session is rejected here so callers of get() never receive one; the exception
        // reaches whoever asked the graph for a RecorderSession.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    /**
     * Gives the same result as calling the constructor directly, with the return type widened to
     * Factory.
     */
    public static Factory<RecorderSession> create(final RecorderModule module,
                                                  Provider<RecorderSessionClient> session_clientProvider,
                                                  Provider<UISettings> ui_settingsProvider,
                                                  Provider<ProjectOptions> optionsProvider,
                                                  Provider<Recorder9> recorderProvider,
                                                  Provider<ClipManager> cmProvider,
                                                  Provider<SharedPreferences> prefsProvider

    ) {
        return new RecorderModule_ProvideSessionFactory(module,
                session_clientProvider,
                ui_settingsProvider,
                optionsProvider,
                recorderProvider,
                cmProvider,
                prefsProvider);
    }




}
