package com.duanqu.qupai.gl;

/**
 * Texture filtering and wrap parameters. RendererImpl applies them when a texture is drawn with a
 * Sampler object other than the last one applied to it.
 */
public final class Sampler {

    public final int minFilter;
    public final int magFilter;
    public final int wrapS;
    public final int wrapT;

    public Sampler(int min_filter, int mag_filter, int wrap_s, int wrap_t) {
        this.minFilter = min_filter;
        this.magFilter = mag_filter;
        this.wrapS = wrap_s;
        this.wrapT = wrap_t;
    }

}
