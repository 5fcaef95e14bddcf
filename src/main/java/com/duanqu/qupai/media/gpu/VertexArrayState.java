/*
 * Describes named float vertex attributes and binds them for drawing. Callers add arrays, resolve
 * locations with setProgram, assign buffers by name or all at once, and call setup before drawing.
 * Locations and buffers start at 0 until set.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * VertexArrayState
 */
public class VertexArrayState {

    private final HashMap<String, Item> _LocationMap
            = new HashMap<String, Item>();

    public void setProgram(Program program) {
        for(Map.Entry<String, Item> item : _LocationMap.entrySet()) {

            item.getValue().location = program.getAttribLocation(item.getKey());
        }
    }

    public void addVertexArray(String name, int size, int stride, int offset) {
        _LocationMap.put(name, new Item(size, stride, offset));
    }

    /**
     * An unknown name has no item here, so this throws NullPointerException.
     */
    public void setBuffer(String name, int buffer) {
        _LocationMap.get(name).buffer = buffer;
    }

    /**
     * For each array, binds its buffer, enables its location and points it at non-normalized
     * floats, stride and offset in bytes.
     */
    public void setup() {

        for(Map.Entry<String, Item> entry : _LocationMap.entrySet()) {

            final Item item = entry.getValue();

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, item.buffer);
            GLUtil._glAssertNoError();

            GLES20.glEnableVertexAttribArray(item.location);
            GLUtil._glAssertNoError();

            GLES20.glVertexAttribPointer(item.location, item.size
                    , GLES20.GL_FLOAT, false
                    , item.stride, item.offset);
            GLUtil._glAssertNoError();
        }
    }

    /**
     * Assigns one buffer to every array, as when all attributes are interleaved in a single
     * buffer.
     */
    public void setBuffer(int buffer) {
        for(Item value : _LocationMap.values()) {

            value.buffer = buffer;
        }
    }

    private static final class Item {
        public final int size;
        public final int stride;
        public final int offset;
        public int location;
        public int buffer;

        public Item(int _size, int _stride, int _offset) {
            size = _size;
            stride = _stride;
            offset = _offset;
        }
    }
}
