/*
 * Mutable holder for a GL texture's target, id and current Sampler.
 */
package com.duanqu.qupai.gl;

public final class Texture {
    public int target;
    public int id;
    public Sampler currentSampler;
}
