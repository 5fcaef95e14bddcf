/*
 * Empty base class that AbstractDownloadManager extends; it holds no state.
 */
package com.duanqu.qupai.asset;

public abstract class DownloadManager {

    public DownloadManager() {

    }

}
