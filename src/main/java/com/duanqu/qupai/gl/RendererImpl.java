/*
 * Issues one draw call from a DrawingPass. draw activates the program and uploads every uniform
 * slot. It then binds each sampler slot's texture to unit i, updating filter and wrap settings
 * when needed. Next it points each attribute at its buffer, draws with or without an index buffer,
 * and disables the attributes. checkGLError follows each GL call and throws on the first error, so
 * later steps are skipped.
 */
package com.duanqu.qupai.gl;

import static android.opengl.GLES20.*;
import static com.duanqu.qupai.gl.GLES20Util.checkGLError;

import android.opengl.GLES20;
import android.util.Log;

import com.google.common.base.Charsets;

public final class RendererImpl {

    private static final String TAG = "RendererImpl";

    // CALL ONLY ON GL THREAD
    public void draw(final DrawingPass pass) {

        Pipeline        pipeline = pass.pipeline;

        glUseProgram(pipeline.program.id);
        checkGLError();

        // 1. apply setup
        {
            final int uniform_count = pass.uniformDataList.length;
            // The pass arrays were sized from this same Program, so index i of the pass lines up
            // with uniformList[i].
            for (int i = 0; i < uniform_count; i++) {

                final float[] data = pass.uniformDataList[i];
                final int offset  = pass.uniformOffsetList[i];
                final ActiveUniform    info = pipeline.program.uniformList[i];

                switch (info.type) {
                    case GL_FLOAT:
                    {
                        GLES20.glUniform1fv(info.location, info.size, data, offset);
                        checkGLError();
                    }
                    break;

                    case GL_FLOAT_VEC2:
                    {
                        // size is an element count: for vec2, size 2 with offset 4 reads data[4]
                        // through data[7].
                        GLES20.glUniform2fv(info.location, info.size, data, offset);
                        checkGLError();
                    }
                    break;
                    case GL_FLOAT_VEC3:
                    {
                    GLES20.glUniform3fv(info.location, info.size, data, offset);
                    checkGLError();
                    }
                    break;
                    case GL_FLOAT_VEC4:
                    {
                        GLES20.glUniform4fv(info.location, info.size, data, offset);
                        checkGLError();
                    }
                    break;
                    case GL_FLOAT_MAT4: {

                        // OpenGL ES 2.0 requires transpose to be false, so data must already be in
                        // column-major order.
                        GLES20.glUniformMatrix4fv(info.location,
                                info.size, false, data, offset);
                        checkGLError();
                    }
                    break;

                    default:
                        // Any other type, such as an int or a sampler uniform, stops the draw
                        // here.
                        throw new UnsupportedOperationException();

                }

            }
        }

        // 1.1 bind sampler - texture id mapping and texture parameter
        {
            int sampler_count = pass.samplerList.length;
            Sampler toBind = null;
            ActiveSampler info = null;
            Texture texture = null;

            for (int i = 0; i < sampler_count; i++) {

                toBind   = pass.samplerList[i];
                texture  = pass.textureList[i];
                info     = pipeline.program.samplerList[i];


                // Sampler uniform i is set to texture unit i, so slot index and unit number always
                // match. Thirty-two or more samplers throw in getTextureUnitID.
                glUniform1i(info.location, i);
                checkGLError();

                glActiveTexture(GLES20Util.getTextureUnitID(i));
                checkGLError();

                // Each slot needs a texture set through setSamplerData before drawing.
                int target = texture.target;

                glBindTexture(target, texture.id);
                checkGLError();

                // Filter and wrap settings are stored in the texture object, so they are re-sent
                // only when a different Sampler instance was last applied. The check compares
                // references, so an equal but distinct Sampler still triggers the update.
                if(texture.currentSampler != toBind){
                    glTexParameteri(target, GL_TEXTURE_MAG_FILTER, toBind.magFilter);
                    checkGLError();

                    glTexParameteri(target, GL_TEXTURE_MIN_FILTER, toBind.minFilter);
                    checkGLError();

                    glTexParameteri(target, GL_TEXTURE_WRAP_S, toBind.wrapS);
                    checkGLError();

                    glTexParameteri(target, GL_TEXTURE_WRAP_T, toBind.wrapT);
                    checkGLError();

                    texture.currentSampler = toBind;
                }

            }
        }

        // 2. setup and draw
        {
            final int attrib_count = pass.vertexBufferList.length;

            final ActiveAttrib[] attrib_list = pass.pipeline.program.attribList;
            ActiveAttrib attrib;
            VertexAccessor         accessor;

            for (int i = 0; i < attrib_count; i++) {

                attrib      = attrib_list[i];
                accessor    = pass.vertexAccessorList[i];

                glEnableVertexAttribArray(attrib.location);
                checkGLError();

                // glVertexAttribPointer captures the buffer bound at that moment, so each
                // attribute binds its own buffer first. accessor.offset is a byte offset into that
                // buffer.
                glBindBuffer(GL_ARRAY_BUFFER, pass.vertexBufferList[i]);
                checkGLError();

                glVertexAttribPointer(attrib.location,
                        accessor.size, accessor.type, false, accessor.stride, accessor.offset);
                checkGLError();

            }

            // Without an index buffer, elementCount vertices are drawn from vertexOffset; offset 4
            // and count 4 draw vertices 4 to 7.
            if (pass.elementArrayBuffer == 0) {

                glDrawArrays(pipeline.primitiveType, pass.vertexOffset, pass.elementCount);
                checkGLError();

            } else {

                // Indices are 2-byte values, so the byte offset 12 skips the first 6 indices. The
                // index buffer stays bound after the draw.
                glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, pass.elementArrayBuffer);
                checkGLError();

                // only support GL_UNSIGNED_SHORT
                glDrawElements(pipeline.primitiveType, pass.elementCount, GL_UNSIGNED_SHORT, pass.elementArrayBufferOffset);
                checkGLError();

            }

            // Disabling the attributes keeps a later pass that uses fewer of them from drawing
            // with stale arrays enabled.
            for (int i = attrib_count - 1; i >= 0; i--) {

                attrib = attrib_list[i];
                glDisableVertexAttribArray(attrib.location);
                checkGLError();

            }

        }

    }

    /**
     * Validates the program, then logs each active uniform's name, location, size and type.
     */
    private void checkProgram(int id) {

        glValidateProgram(id);
        checkGLError();

        {
            int[] ret = new int[1];
            GLES20.glGetProgramiv(id, GLES20.GL_VALIDATE_STATUS, ret, 0);
        }

        {
            int[] length_buf = new int[1];
            int[] size_buf = new int[1];
            int[] type_buf = new int[1];

            GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_UNIFORMS, size_buf, 0);
            GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, length_buf, 0);
            final int count = size_buf[0];
            final int max_length = length_buf[0];

            // The buffer is sized to the longest active uniform name GL reports, and each name is
            // decoded as ASCII using the returned length.
            byte[] name_buffer = new byte[max_length];
            int length;
            int size;
            int type;
            String name;
            int location;


            for (int j = 0; j < count; j++) {

                GLES20.glGetActiveUniform(id, j,
                        name_buffer.length, length_buf, 0, size_buf, 0, type_buf, 0,
                        name_buffer, 0);

                length = length_buf[0];
                size = size_buf[0];
                type = type_buf[0];

                name = new String(name_buffer, 0, length, Charsets.US_ASCII);
                location = GLES20.glGetUniformLocation(id, name);

                Log.d(TAG, "Program info "
                        + "name " + name
                        + " location " + location
                        + " size " + size
                        + " type " + type
                        + " length " + length);

            }
        }
    }
}
