package com.duanqu.qupai.asset;

/**
 * One asset of the repository (filter, music, MV, font, paster ...).
 */
public interface AssetInfo {

    long getID();

    /**
     * The asset kind as stored in an AssetID.
     */
    int getType();

    int getGroupID();

    AssetID getAssetID();

    /**
     * URI of the asset's content directory.
     */
    String getContentURIString();

    AssetBundle getContent();

    /**
     * A locked asset is unlocked by sharing.
     */
    boolean isLocked();
}
