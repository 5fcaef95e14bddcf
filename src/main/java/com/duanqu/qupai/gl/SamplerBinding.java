package com.duanqu.qupai.gl;

/**
 * A sampler slot of a drawing pass, found by name. index is -1 when the program has no such
 * sampler.
 */
public final class SamplerBinding {

    public final DrawingPass pass;
    public final int         index;

    SamplerBinding(DrawingPass _pass, int _index) {

        this.pass  = _pass;
        this.index = _index;

    }

}
