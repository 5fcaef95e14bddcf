/*
 * Implemented by the application object so AssetStoreComponent.get can reach the component.
 */
package com.duanqu.qupai.assetstore;

public interface AssetStoreComponentHolder {
    AssetStoreComponent getAssetStoreComponent();
}
