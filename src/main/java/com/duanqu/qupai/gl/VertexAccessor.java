package com.duanqu.qupai.gl;

/**
 * Where one vertex attribute lies in its buffer, as glVertexAttribPointer takes it: component
 * count, component type, and stride and offset in bytes.
 */
public final class VertexAccessor {

    public final int size;
    public final int type;
    public final int stride;
    public final int offset;

    public VertexAccessor(int _size, int _type, int _stride, int _offset) {

        this.size   = _size;
        this.type   = _type;
        this.stride = _stride;
        this.offset = _offset;

    }

}
