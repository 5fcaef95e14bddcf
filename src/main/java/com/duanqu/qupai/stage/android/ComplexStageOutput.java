/*
 * Java handle for a native stage output bound to a Stage at construction; addWindow attaches a
 * surface at a rectangle and returns a token that removeWindow takes to detach it.
 */
package com.duanqu.qupai.stage.android;

import android.view.Surface;

public class ComplexStageOutput extends StageOutput {

    ComplexStageOutput(Stage stage) {
        nativeInitialize(stage);
    }

    private native void nativeInitialize(Stage stage);

    long addWindow(Surface surface, int x, int y, int w, int h) {
        return nativeAddWindow(surface, x, y, w, h);
    }
    private native long nativeAddWindow(Surface surface, int x, int y, int w, int h);

    void removeWindow(long token) {
        nativeRemoveWindow(token);
    }
    private native void nativeRemoveWindow(long token);
}
