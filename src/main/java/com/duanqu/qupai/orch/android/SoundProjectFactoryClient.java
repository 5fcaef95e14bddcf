/*
 * Adapts an AssetRepository to SoundProjectFactory.Client, so asset lookups made while building a
 * sound project are answered by the repository.
 */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.orch.SoundProjectFactory;

public class SoundProjectFactoryClient implements SoundProjectFactory.Client {

    private final AssetRepository _Repo;

    public SoundProjectFactoryClient(final AssetRepository repo) {

        _Repo = repo;
    }

    @Override
    public AssetBundle resolveAssetBundle(AssetID audio_mix) {

        // A null from the repository makes the factory skip that source.
        return _Repo.resolveAssetBundle(audio_mix);
    }
}
