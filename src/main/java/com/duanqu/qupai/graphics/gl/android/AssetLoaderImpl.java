package com.duanqu.qupai.graphics.gl.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.duanqu.qupai.media.gpu.AssetLoader;
import com.duanqu.qupai.utils.AssetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AssetLoaderImpl implements AssetLoader {

    public static final String SCHEME_ASSETS = "assets";

    private static final String SHADER_PREFIX = "Qupai/GLESv2/Shader/";

    private static final String TAG = "AssetLoaderImpl";

    private final AssetManager _Assets;

    public AssetLoaderImpl(AssetManager assets) {
        this._Assets = assets;
    }

    public AssetLoaderImpl(Context context) {
        this(context.getAssets());
    }

    @Override
    public void getShaderSource(String key, StringBuilder dest) {

        // The key is a path relative to SHADER_PREFIX, and AssetUtil writes the text into dest.
        AssetUtil.readString(_Assets, SHADER_PREFIX + key, dest);
    }

    @Override
    public Bitmap getBitmap(String name) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // loadImageSync blocks the calling thread until the image is decoded.
        return imageLoader.loadImageSync("assets://Qupai/GLESv2/Texture/" + name);
    }
}
