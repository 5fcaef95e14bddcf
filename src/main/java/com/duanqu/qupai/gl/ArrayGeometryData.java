/*
 * Pairs a GL array buffer name with a float array that commit uploads into that buffer.
 */
package com.duanqu.qupai.gl;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;

public final class ArrayGeometryData {

    public final FloatBuffer data;
    public final int id;
    public final int size;
    public final int hint;

    public ArrayGeometryData(int _id, float[] _data, int _hint) {

        this.id   = _id;
        this.data = FloatBuffer.wrap(_data);
        this.hint = _hint;
        // The size is in bytes: Float.SIZE is 32 bits, so 8 floats give 8*32/8 = 32.
        this.size = _data.length * Float.SIZE / 8;

    }

    /**
     * FloatBuffer.wrap shares this array, so edits made through it are uploaded by the next
     * commit.
     */
    public float[] getArray() {

        return data.array();

    }

    public void commit() {

        glBindBuffer(GL_ARRAY_BUFFER, id);
        glBufferData(GL_ARRAY_BUFFER, size, data, GL_STREAM_DRAW);
    }

    public void release() {

        int[] tmp = {id};
        glDeleteBuffers(1, tmp, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);

    }

    public static ArrayGeometryData wrap(float[] data) {

       return new ArrayGeometryData(GLES20Util.genBuffer(), data, GL_STREAM_DRAW);

    }

}
