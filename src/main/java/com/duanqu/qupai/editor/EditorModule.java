/*
 * Supplies editor dependencies from one Fragment held for the module's lifetime: the fragment
 * itself, its activity as the Context, and an asset repository client and download manager built
 * from a given AssetRepository.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;
import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.DownloadManager;

class EditorModule {

    private final Fragment _Fragment;

    EditorModule(Fragment fragment) {

        this._Fragment = fragment;
    }

    Fragment provideFragment() {

        return _Fragment;
    }

    Context provideContext() {

        // getActivity returns null while the fragment is not attached, so the Context supplied
        // then is null.
        return _Fragment.getActivity();
    }

    AssetRepositoryClient provideAssetStoreClient(AssetRepository repo) {

        return new AssetRepositoryClient(repo);
    }

    DownloadManager provideDownloadManager(AssetRepository repo) {

        return repo.getDownloadManager();
    }
}
