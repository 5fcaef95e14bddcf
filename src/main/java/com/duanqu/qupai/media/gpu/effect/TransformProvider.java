/*
 * Declares one callback that yields a float-array transform for a sample track.
 */
package com.duanqu.qupai.media.gpu.effect;

import com.duanqu.qupai.media.Sample;

public interface TransformProvider {
    float[] getTransform(Sample track);
}
