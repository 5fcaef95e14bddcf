/*
 * Names a render layer and gives its size; the no-argument constructor names it with the
 * hexadecimal identity hash code of the new object.
 */
package com.duanqu.qupai.stage.scene;

public class ShaderLayer {
    public ShaderLayer(final String n) {
        name = n;
    }

    public ShaderLayer() {
        name = Long.toHexString(System.identityHashCode(this));
    }

    public void setSize(int _width, int _height) {
        width = _width;
        height = _height;
    }

    public String name;
    public int width;
    public int height;
}
