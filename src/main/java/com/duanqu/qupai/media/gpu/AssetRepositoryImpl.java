package com.duanqu.qupai.media.gpu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.duanqu.qupai.utils.AssetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AssetRepositoryImpl implements AssetRepository {

    private final AssetManager _Assets;

    public AssetRepositoryImpl(AssetManager assets) {

        _Assets = assets;
    }

    @Override
    public void getShaderSource(String key, StringBuilder dest) {

        AssetUtil.readString(_Assets, "Qupai/GLESv2/Shader/" + key, dest);
    }

    @Override
    public Bitmap getBitmap(String name) {

        // Blocks the calling thread until decoding finishes.
        return ImageLoader.getInstance().loadImageSync("assets://Qupai/GLESv2/Texture/" + name);
    }
}
