package com.duanqu.qupai.gl;

/**
 * A uniform slot of a drawing pass, found by name. index is -1 when the program has no such
 * uniform.
 */
public final class UniformBinding {

    public final DrawingPass pass;
    public final int         index;

    UniformBinding(DrawingPass _pass, int _index) {

        this.pass  = _pass;
        this.index = _index;

    }

}
