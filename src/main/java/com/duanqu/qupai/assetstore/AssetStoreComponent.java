/*
 * Declares the objects the asset store hands out and the classes it injects into. get reaches the
 * instance through the application context, which must implement AssetStoreComponentHolder.
 */
package com.duanqu.qupai.assetstore;

import android.content.Context;

import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.utils.UnzipMusicTask;

/**
 * Provide every object that we need injected
 */
public abstract class AssetStoreComponent {
    public abstract DataProvider2 getRepository();

    public abstract ProviderUris getProviderUris();

    public abstract void inject(FaceAndMusicManagerActivity activity);

    public abstract void inject(UnzipMusicTask unzipMusicTask);

    public static AssetStoreComponent get(Context context) {
        // Throws ClassCastException if the application class does not implement
        // AssetStoreComponentHolder.
        return ((AssetStoreComponentHolder) context.getApplicationContext()).getAssetStoreComponent();
    }
}
