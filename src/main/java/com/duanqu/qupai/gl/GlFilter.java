package com.duanqu.qupai.gl;

import android.opengl.GLES11Ext;

import java.util.Locale;

/**
 * Shader sources of the camera beauty filter passes (see BeautySkinning for the names they use).
 */
public class GlFilter {

    /**
     * Positions come in pixels of the camera frame and are mapped to the viewport by
     * uScaleTranslation; texture coordinates go through the camera texture transform.
     */
    public static String getStandardVertShader() {
        return "attribute vec4 aPosition;\n"
                + "attribute vec4 aTexCoord;\n"
                + "uniform mat4 uTextureTransform;\n"
                + "uniform vec4 uScaleTranslation;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_Position = vec4(aPosition.xy * uScaleTranslation.xy + uScaleTranslation.zw, 0.0, 1.0);\n"
                + "    vTexCoord = (uTextureTransform * aTexCoord).xy;\n"
                + "}\n";
    }

    /**
     * Copies the input texture; target is GL_TEXTURE_EXTERNAL_OES for a camera SurfaceTexture or
     * GL_TEXTURE_2D.
     */
    public static String getStandardFragShader(int target) {
        final boolean external = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        return (external ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform " + (external ? "samplerExternalOES" : "sampler2D") + " sTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                + "}\n";
    }

    public static String getBeautySkinningVertShader() {
        return "attribute vec4 aPosition;\n"
                + "attribute vec4 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_Position = aPosition;\n"
                + "    vTexCoord = aTexCoord.xy;\n"
                + "}\n";
    }

    /**
     * Where red clearly exceeds blue (skin), the frame is mixed toward its blurred copy, which
     * damps fine detail; then every channel goes through the tone curve of the level's palette.
     */
    public static String getBeautySkinningFragShader() {
        return "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sGaussTexture;\n"
                + "uniform sampler2D sColorPalette;\n"
                + "void main() {\n"
                + "    vec3 color = texture2D(sTexture, vTexCoord).rgb;\n"
                + "    vec3 blurred = texture2D(sGaussTexture, vTexCoord).rgb;\n"
                + "    float skin = clamp((color.r - color.b) * 4.0, 0.0, 1.0);\n"
                + "    vec3 smoothed = mix(color, blurred, 0.7 * skin);\n"
                + "    gl_FragColor = vec4(texture2D(sColorPalette, vec2(smoothed.r, 0.5)).r,\n"
                + "                        texture2D(sColorPalette, vec2(smoothed.g, 0.5)).g,\n"
                + "                        texture2D(sColorPalette, vec2(smoothed.b, 0.5)).b, 1.0);\n"
                + "}\n";
    }

    /**
     * One-dimensional Gaussian blur along (texelWidthOffset, texelHeightOffset). Taps 2k+1 and
     * 2k+2 of the kernel are read with one linear-filtered fetch placed between them by weight,
     * so a radius of 4 takes 5 fetches instead of 9.
     */
    public static String getVertexShaderForOptimizedBlurOfRadius(int radius, float sigma) {
        final float[] offsets = getOptimizedOffsets(getWeights(radius, sigma));
        final StringBuilder sb = new StringBuilder()
                .append("attribute vec4 aPosition;\n")
                .append("attribute vec4 aTexCoord;\n")
                .append("uniform float texelWidthOffset;\n")
                .append("uniform float texelHeightOffset;\n")
                .append("varying vec2 blurCoordinates[").append(1 + 2 * offsets.length).append("];\n")
                .append("void main() {\n")
                .append("    gl_Position = aPosition;\n")
                .append("    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n")
                .append("    blurCoordinates[0] = aTexCoord.xy;\n");
        for (int i = 0; i < offsets.length; i++) {
            final String offset = format(offsets[i]);
            sb.append("    blurCoordinates[").append(2 * i + 1)
                    .append("] = aTexCoord.xy + singleStepOffset * ").append(offset).append(";\n")
                    .append("    blurCoordinates[").append(2 * i + 2)
                    .append("] = aTexCoord.xy - singleStepOffset * ").append(offset).append(";\n");
        }
        return sb.append("}\n").toString();
    }

    public static String getFragmentShaderForOptimizedBlurOfRadius(int radius, float sigma) {
        final float[] weights = getWeights(radius, sigma);
        final float[] pair_weights = getOptimizedWeights(weights);
        final StringBuilder sb = new StringBuilder()
                .append("precision mediump float;\n")
                .append("uniform sampler2D sTexture;\n")
                .append("varying vec2 blurCoordinates[").append(1 + 2 * pair_weights.length).append("];\n")
                .append("void main() {\n")
                .append("    vec4 sum = texture2D(sTexture, blurCoordinates[0]) * ")
                .append(format(weights[0])).append(";\n");
        for (int i = 0; i < pair_weights.length; i++) {
            final String weight = format(pair_weights[i]);
            sb.append("    sum += texture2D(sTexture, blurCoordinates[").append(2 * i + 1)
                    .append("]) * ").append(weight).append(";\n")
                    .append("    sum += texture2D(sTexture, blurCoordinates[").append(2 * i + 2)
                    .append("]) * ").append(weight).append(";\n");
        }
        return sb.append("    gl_FragColor = sum;\n}\n").toString();
    }

    /**
     * Kernel weights 0..radius, normalized so that w[0] + 2 * (w[1] + ... + w[radius]) is 1.
     */
    private static float[] getWeights(int radius, float sigma) {
        final float[] w = new float[radius + 1];
        float sum = 0;
        for (int i = 0; i <= radius; i++) {
            w[i] = (float) (Math.exp(-(i * i) / (2.0 * sigma * sigma)) / (Math.sqrt(2.0 * Math.PI) * sigma));
            sum += i == 0 ? w[i] : 2 * w[i];
        }
        for (int i = 0; i <= radius; i++) {
            w[i] /= sum;
        }
        return w;
    }

    private static float[] getOptimizedWeights(float[] w) {
        final float[] pair = new float[w.length / 2];
        for (int k = 0; k < pair.length; k++) {
            pair[k] = w[2 * k + 1] + tap(w, 2 * k + 2);
        }
        return pair;
    }

    private static float[] getOptimizedOffsets(float[] w) {
        final float[] pair = getOptimizedWeights(w);
        final float[] offsets = new float[pair.length];
        for (int k = 0; k < pair.length; k++) {
            final int i = 2 * k + 1;
            offsets[k] = (i * w[i] + (i + 1) * tap(w, i + 1)) / pair[k];
        }
        return offsets;
    }

    private static float tap(float[] w, int i) {
        return i < w.length ? w[i] : 0;
    }

    private static String format(float value) {
        return String.format(Locale.US, "%.7f", value);
    }
}
