/*
 * Builds the URI of the bundle's sound.mp3 entry, which serves as the MV sound.
 */
package com.duanqu.qupai.asset;

public class AssetBundleAccess {
    
    public static String getMVSound(AssetBundle asset) {
        
        return asset.getMediaURIString("sound.mp3");
    }
}
