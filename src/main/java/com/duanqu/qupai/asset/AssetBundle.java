/*
 * Exposes a bundle's media URI, optionally for a path within it, and its scene URL.
 */
package com.duanqu.qupai.asset;

public interface AssetBundle {
    
    public String getMediaURIString(String path);
    
    public String getMediaURIString();
    
    public String getSceneURL();
}
