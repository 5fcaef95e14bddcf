package com.duanqu.qupai.gl;

/**
 * Immutable record of one active sampler uniform: location, array element count, and GL type enum.
 */
public final class ActiveSampler {

    public final int location;
    public final int size;
    public final int type;
    public final String name;

    public ActiveSampler(int _location,
                    int _size,
                    int _type,
                    String _name) {

        this.location = _location;
        this.name     = _name;
        this.size     = _size;
        this.type     = _type;

    }


}
