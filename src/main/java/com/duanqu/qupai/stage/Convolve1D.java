package com.duanqu.qupai.stage;

import java.util.Locale;

/**
 * Generates GLSL for a one-dimensional convolution along (stepX, stepY). The vertex shader part
 * declares a function "name(vec2 texcoord)" that passes the texture coordinate on; the fragment
 * shader part declares "vec3 name(sampler2D)" that sums the weighted taps.
 */
public class Convolve1D {

    public String name = "convolve1D";

    public float stepX;
    public float stepY;

    private float[] _Offset = new float[] {0};
    private float[] _Weight = new float[] {1};

    /**
     * weight[0] is the centre tap and weight[i] the tap i texels away on either side. Neighbouring
     * side taps are merged into one linearly filtered tap, and at most array_budget taps are kept
     * per side; the kept weights are renormalized.
     */
    public void setSymmetricPositive(float[] weight, int array_budget) {
        final int side = Math.min((weight.length - 1 + 1) / 2, array_budget);
        final float[] offset = new float[1 + side * 2];
        final float[] w = new float[1 + side * 2];
        w[0] = weight[0];
        float sum = weight[0];
        for (int k = 0; k < side; k++) {
            final int i = 1 + k * 2;
            final float w0 = weight[i];
            final float w1 = i + 1 < weight.length ? weight[i + 1] : 0;
            final float ws = w0 + w1;
            final float o = ws == 0 ? i : (i * w0 + (i + 1) * w1) / ws;
            offset[1 + k * 2] = o;
            offset[2 + k * 2] = -o;
            w[1 + k * 2] = ws;
            w[2 + k * 2] = ws;
            sum += ws * 2;
        }
        for (int i = 0; i < w.length; i++) {
            w[i] /= sum;
        }
        _Offset = offset;
        _Weight = w;
    }

    public String createVS() {
        return "varying vec2 v_" + name + ";\n" +
               "void " + name + "(vec2 texcoord) {\n" +
               "  v_" + name + " = texcoord;\n" +
               "}\n";
    }

    public String createFS() {
        final StringBuilder sb = new StringBuilder();
        sb.append("varying vec2 v_").append(name).append(";\n");
        sb.append("vec3 ").append(name).append("(sampler2D tex) {\n");
        sb.append("  vec2 step = vec2(").append(f(stepX)).append(", ").append(f(stepY)).append(");\n");
        sb.append("  vec3 sum = vec3(0.0);\n");
        for (int i = 0; i < _Weight.length; i++) {
            sb.append("  sum += ").append(f(_Weight[i]))
              .append(" * texture2D(tex, v_").append(name).append(" + step * ").append(f(_Offset[i])).append(").rgb;\n");
        }
        sb.append("  return sum;\n");
        sb.append("}\n");
        return sb.toString();
    }

    private static String f(float v) {
        return String.format(Locale.US, "%.8f", v);
    }
}
