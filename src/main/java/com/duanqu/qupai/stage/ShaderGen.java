/*
 * Generates GLSL for one direction of a separable Gaussian blur. getGaussian builds normalized
 * one-sided weights, configure hands them to Convolve1D, and createVS and createFS append main
 * functions that call the function the superclass emits under this.name.
 */
package com.duanqu.qupai.stage;

import com.duanqu.qupai.utils.MathUtil;

public class ShaderGen {

  /**
   * Weights for offsets 0 to radius are normalized so that the center plus twice each other weight
   * sums to 1, because every offset is sampled on both sides. Raw weights 1 and 0.5 give 0.5 and
   * 0.25.
   */
  private static float[] getGaussian(float sigma, int radius) {
    float[] w = new float[radius + 1];
    int i;
    for (i = 0; i < w.length; ++i) {
      w[i] = MathUtil.gaussian(sigma, i);
    }

    float weightSum = w[0];
    for (i = 1; i < w.length; ++i) {
      weightSum += w[i] * 2;
    }

    for (i = 0; i < w.length; ++i) {
      w[i] /= weightSum;
    }

    return w;
  }

  public final static class Gaussian1D extends Convolve1D {

    public String textureIn;

    public Gaussian1D() {
      textureIn = "sTexture";
    }

    public void configure(float sigma, int radius, int arrayBudget) {
      setSymmetricPositive(ShaderGen.getGaussian(sigma, radius), arrayBudget);
    }

    @Override
    public String createFS() {
      final String prologue = "precision mediump float;\n";
      final String main = "uniform sampler2D " + textureIn + ";\n" +
                          "void main()\n" +
                          "{\n" +
                          "  gl_FragColor = vec4(" + this.name + "(" + textureIn + "), 1.0);\n" +
                          "}\n";
      return prologue + super.createFS() + main;
    }

    @Override
    public String createVS() {
      final String main = "uniform   mat4 uPositionTransform;\n" +
                          "attribute vec2 aTexCoord0;\n" +
                          "attribute vec2 aPosition;\n" +
                          "void main() {\n" +
                          "  gl_Position = uPositionTransform * vec4(aPosition, 0, 1);\n" +
                          "  " + this.name + "(aTexCoord0);\n" +
                          "}\n";
      return super.createVS() + main;
    }
  }
}
