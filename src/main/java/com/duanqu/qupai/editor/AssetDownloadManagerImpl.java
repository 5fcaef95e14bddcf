package com.duanqu.qupai.editor;

import android.content.Context;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;

/**
 * Download manager of single assets of a repository; it starts no downloads of its own, so every
 * asset reads as not downloading.
 */
public class AssetDownloadManagerImpl extends AbstractDownloadManager {

    /**
     * The folder downloaded resources are unpacked to, or null without external storage.
     */
    public static File getResourcesUnzipPath(Context context) {
        return FileUtil.getResourcesUnzipPath(context);
    }

    private final AssetRepository _Repo;

    public AssetDownloadManagerImpl(AssetRepository repo) {
        _Repo = repo;
    }
}
