/*
 * Passes the application's AssetManager and a fixed shader asset folder to native code; initialize
 * is synchronized, so concurrent calls run one at a time.
 */
package com.duanqu.qupai.jni;

import android.content.Context;
import android.content.res.AssetManager;

public final class ApplicationGlue {

    private ApplicationGlue() {}

    public static synchronized void initialize(Context ctx) {
        Context app_ctx = ctx.getApplicationContext();
        nativeInitialize(app_ctx.getAssets(), "Qupai/GLESv2/Shader/");
    }

    private static native void nativeInitialize(AssetManager assets, String vs_path);

}
