package com.duanqu.qupai.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The three passes of the camera beauty filter, drawn with the programs built from GlFilter's
 * shaders. Needs a current GL context; quads are drawn from client-side arrays as triangle strips.
 */
public class BeautySkinning {

    private static final float[] IDENTITY = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    /**
     * Draws the camera frame into the bound target. transform is the camera texture matrix (null
     * for none), scale_translation maps the frame's pixels to the viewport, so that the crop fills
     * it.
     */
    public static void drawFirstCameraTexture(GlProgram program, int target, int texture,
                                              FloatBuffer vertex, FloatBuffer tex_coord,
                                              float[] transform, float[] scale_translation) {
        final int id = program.getID();
        GLES20.glUseProgram(id);

        bindTexture(id, "sTexture", 0, target, texture);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "uTextureTransform"),
                1, false, transform != null ? transform : IDENTITY, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(id, "uScaleTranslation"),
                1, scale_translation, 0);

        drawQuad(id, vertex, tex_coord);
    }

    /**
     * Blurs texture along (texel_width_offset, texel_height_offset) into the framebuffer, whose
     * size is width x height.
     */
    public static void drawSecondGaussTexture(GlProgram program, int frame_buffer, int texture,
                                              FloatBuffer vertex, FloatBuffer tex_coord,
                                              float texel_width_offset, float texel_height_offset,
                                              int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame_buffer);
        GLES20.glViewport(0, 0, width, height);

        final int id = program.getID();
        GLES20.glUseProgram(id);

        bindTexture(id, "sTexture", 0, GLES20.GL_TEXTURE_2D, texture);

        GLES20.glUniform1f(GLES20.glGetUniformLocation(id, "texelWidthOffset"), texel_width_offset);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(id, "texelHeightOffset"), texel_height_offset);

        drawQuad(id, vertex, tex_coord);
    }

    /**
     * Combines the frame, its blurred copy and the level's palette into the bound target.
     */
    public static void drawThirdSmoothLevelTexture(GlProgram program, int texture, int gauss_texture,
                                                   int palette_texture,
                                                   FloatBuffer vertex, FloatBuffer tex_coord) {
        final int id = program.getID();
        GLES20.glUseProgram(id);

        bindTexture(id, "sTexture", 0, GLES20.GL_TEXTURE_2D, texture);
        bindTexture(id, "sGaussTexture", 1, GLES20.GL_TEXTURE_2D, gauss_texture);
        bindTexture(id, "sColorPalette", 2, GLES20.GL_TEXTURE_2D, palette_texture);

        drawQuad(id, vertex, tex_coord);
    }

    private static void bindTexture(int program, String sampler, int unit, int target, int texture) {
        GLES20.glActiveTexture(GLES20Util.getTextureUnitID(unit));
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static void drawQuad(int program, FloatBuffer vertex, FloatBuffer tex_coord) {
        final int position = GLES20.glGetAttribLocation(program, "aPosition");
        final int coord = GLES20.glGetAttribLocation(program, "aTexCoord");

        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, tex_coord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }
}
