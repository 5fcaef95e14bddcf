/*
 * Reads frames from the native source into pooled ByteBuffers and wraps each one as a
 * SimpleSample. A configure method must run before readSample, because it creates the pool:
 * configureAudio sizes buffers to the given frame size, and configure sizes direct buffers to four
 * bytes per pixel.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.buffer.ByteBufferAllocator;
import com.duanqu.qupai.buffer.Pool;
import com.duanqu.qupai.buffer.ShareableByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameToByteBufferPortLink extends FrameInPortLink {

    public FrameToByteBufferPortLink(MediaSession session) {
        super(session);
    }

    public void configureAudio(int frameSize, boolean direct) {
        this._Pool = new Pool<ShareableByteBuffer>(new ByteBufferAllocator(frameSize, direct));
    }

    public void configure(int w, int h, int f) {
        // For example, 1280x720 gives 3,686,400-byte buffers.
        this._Pool = new Pool<ShareableByteBuffer>(
                new ByteBufferAllocator(w * h * 4, true));
    }

    @Override
    public SimpleSample readSample() throws IOException {
        final ShareableByteBuffer buffer = _Pool.allocate();
        final ByteBuffer data = buffer.getData();
        SimpleSample sample = new SimpleSample(buffer, data);

        int rv;
        try {
            rv = _read(data, sample);
        } catch (IOException e) {
            sample.release();
            throw e;
        }

        // A negative count means no frame was read, so the sample is released and null is
        // returned. Otherwise the buffer is set to cover exactly the rv bytes from position 0.
        if (rv < 0) {
            sample.release();
            sample = null;
        } else {
            data.position(0);
            data.limit(rv);
        }

        return sample;
    }

    @Override
    public void release() {
        // The pool exists only if one of the configure methods has run.
        if (_Pool != null) _Pool.release();
        super.release();
    }

    private native int _read(ByteBuffer buffer, SimpleSample sample) throws IOException;

    private Pool<ShareableByteBuffer> _Pool;
}
