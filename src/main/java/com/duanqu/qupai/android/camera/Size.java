package com.duanqu.qupai.android.camera;

/**
 * A width and height in pixels, such as a preview, output or layout size.
 */
public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
