package com.duanqu.qupai.stage.android;

/**
 * Stage output that draws into an offscreen buffer of a fixed size.
 */
public class BitmapStageOutput extends StageOutput {

    private final int _Width;
    private final int _Height;

    BitmapStageOutput(Stage stage, int width, int height) {
        _Width = width;
        _Height = height;
        nativeInitialize(stage, width, height);
    }

    private native void nativeInitialize(Stage stage, int width, int height);

    public int getWidth() {
        return _Width;
    }

    public int getHeight() {
        return _Height;
    }
}
