/*
 * Implements AssetStoreComponent by wiring one DataProviderModule into providers and member
 * injectors. The builder must receive a module before build, after which initialize creates
 * factories that read the data provider and URIs from that module. Both member injectors share the
 * ProviderUris provider, so injected activities and unzip tasks get URIs from the same module.
 * getRepository and getProviderUris ask their provider on every call, and the inject methods pass
 * the target straight to the matching injector.
 */
package com.duanqu.qupai.assetstore;

import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity_MembersInjector;
import com.duanqu.qupai.utils.UnzipMusicTask;
import com.duanqu.qupai.utils.UnzipMusicTask_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerAssetStoreComponent extends AssetStoreComponent {
    private Provider<DataProvider2> provideDataProvider;
    private Provider<ProviderUris> provideProviderUrisProvider;
    private MembersInjector<FaceAndMusicManagerActivity> faceAndMusicManagerActivityMembersInjector;
    private MembersInjector<UnzipMusicTask> unzipMusicTaskMembersInjector;

    private DaggerAssetStoreComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: provideProviderUrisProvider is assigned before the injectors that take it,
     * otherwise they would capture null.
     */
    private void initialize(final Builder builder) {
        this.provideDataProvider = DataProviderModule_ProvideDataProviderFactory.create(builder.dataProviderModule);
        this.provideProviderUrisProvider = DataProviderModule_ProvideProviderUrisFactory.create(builder.dataProviderModule);
        // The noOp injector for BaseActivity means no superclass fields are injected before the
        // activity's own fields.
        this.faceAndMusicManagerActivityMembersInjector =
                FaceAndMusicManagerActivity_MembersInjector.create(MembersInjectors.<BaseActivity>noOp(), provideProviderUrisProvider);
        this.unzipMusicTaskMembersInjector = UnzipMusicTask_MembersInjector.create(MembersInjectors.<UnzipMusicTask>noOp(), provideProviderUrisProvider);
    }

    @Override
    public DataProvider2 getRepository() {
        return provideDataProvider.get();
    }

    @Override
    public ProviderUris getProviderUris() {
        return provideProviderUrisProvider.get();
    }

    @Override
    public void inject(FaceAndMusicManagerActivity activity) {
        faceAndMusicManagerActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(UnzipMusicTask unzipMusicTask) {
        unzipMusicTaskMembersInjector.injectMembers(unzipMusicTask);
    }

    public static final class Builder {
        private DataProviderModule dataProviderModule;

        private Builder() {
        }

        /**
         * Fails fast when no module was set, since initialize needs it for every provider.
         */
        public AssetStoreComponent build() {
            if (dataProviderModule == null) {
                throw new IllegalStateException("dataProviderModule must be set");
            }
            return new DaggerAssetStoreComponent(this);
        }

        /**
         * Rejects null at once, so the check in build only catches a module that was never set.
         */
        public Builder dataProviderModule(DataProviderModule dataProviderModule) {
            if (dataProviderModule == null) {
                throw new NullPointerException("dataProviderModule");
            }
            this.dataProviderModule = dataProviderModule;
            return this;
        }
    }
}
