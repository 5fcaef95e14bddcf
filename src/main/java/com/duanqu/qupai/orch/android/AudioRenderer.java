/*
 * Java handle over a native audio renderer: the constructor creates the native side, each setter
 * forwards its value to a native call, and dispose releases it. setActive maps true to the
 * executing state and false to the unrealized state.
 */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.jni.ANativeObject;

public final class AudioRenderer extends ANativeObject {

    public static final int STATE_UNREALIZED = 1;
    public static final int STATE_REALIZED = 2;
    public static final int STATE_EXECUTING = 3;

    public AudioRenderer() {

        nativeInitialize();
    }


    public void setSource(final String url) {

        nativeSetSource(url);
    }

    public void setContent(final String filename) {

        nativeSetContent(filename);
    }

    public void setActive(final boolean value) {

        nativeSetState(value ? STATE_EXECUTING : STATE_UNREALIZED);
    }

    /**
     * Playback position in seconds, handed to the native side as a float.
     */
    public void setTime(final float time_sec) {

        nativeSetTime(time_sec);
    }

    public void setWeight(final float value) {

        nativeSetWeight(value);
    }

    public void dispose() {

        nativeDispose();
    }


    ///////////////////////////////////////////////////////////////////////////

    private native void nativeInitialize();

    private native void nativeSetSource(String url);

    private native void nativeSetContent(String url);

    private native void nativeSetState(int state);

    private native void nativeSetTime(float time);

    private native void nativeSetWeight(float value);

    private native void nativeDispose();
}
