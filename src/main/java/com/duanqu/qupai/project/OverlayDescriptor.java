/*
 * Pairs an overlay's content URI with its transform Matrix; both are set once in the constructor
 * and read back when a project is saved.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

public class OverlayDescriptor {
    public OverlayDescriptor(String uri, Matrix transform) {
        _URI = uri;
        _Transform = transform;
    }

    public String getContentURI() { return _URI; }
    public Matrix getTransform() { return _Transform; }

    private final String _URI;
    private final Matrix _Transform;

}
