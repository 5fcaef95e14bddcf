package com.duanqu.qupai.gl;

/**
 * A attrib slot of a drawing pass, found by name. index is -1 when the program has no such
 * attrib.
 */
public final class AttribBinding {

    public final DrawingPass pass;
    public final int         index;

    AttribBinding(DrawingPass _pass, int _index) {

        this.pass  = _pass;
        this.index = _index;

    }

}
