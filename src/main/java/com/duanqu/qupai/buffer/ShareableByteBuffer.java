package com.duanqu.qupai.buffer;

import java.nio.ByteBuffer;

/**
 * A pooled ByteBuffer. A direct buffer has no backing array, so getByteArray needs a heap one.
 */
public class ShareableByteBuffer extends AtomicShareable<ShareableByteBuffer>
        implements ByteArrayHolder {

    private final ByteBuffer _Data;

    public ShareableByteBuffer(Recycler<ShareableByteBuffer> recycler, int size, boolean direct) {
        super(recycler);
        _Data = direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
    }

    public ByteBuffer getData() {
        return _Data;
    }

    @Override
    public byte[] getByteArray() {
        return _Data.array();
    }

    /**
     * Back to one reference, with the whole buffer as its window.
     */
    @Override
    public void reset() {
        super.reset();
        _Data.clear();
    }

    @Override
    protected void onLastRef() {
        if (_Recycler != null) {
            _Recycler.recycle(this);
        }
    }
}
