/*
 * In onCreate, logs the context's GL renderer, GL version and each extension at verbose level. The
 * glGetString calls need a GL context current on the calling thread.
 */
package com.duanqu.qupai.egl.android;

import android.opengl.GLES20;
import android.util.Log;

import com.duanqu.qupai.egl.GraphicsContext;

public class ContextInfoLogger extends GraphicsContext.Observer.Stub {

    private static final String TAG = "ContextInfo";

    @Override
    public void                onCreate(GraphicsContext gc) {

        Log.v(TAG, "GL_RENDERER: " + GLES20.glGetString(GLES20.GL_RENDERER));
        Log.v(TAG, "GL_VERSION: " + GLES20.glGetString(GLES20.GL_VERSION));

        // The extension string is space-separated, so splitting it gives one log line per
        // extension name.
        for (final String ext_item : GLES20.glGetString(GLES20.GL_EXTENSIONS).split(" ")) {

            Log.v(TAG, "GL_EXTENSIONS: " + ext_item);
        }
    }
}
