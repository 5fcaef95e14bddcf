/*
 * Reads the next frame from the port into a new GL texture through native code, and wraps it in a
 * SimpleSample that is given the texture twice.
 */
package com.duanqu.qupai.media.gpu;

import com.duanqu.qupai.media.FrameInPortLink;
import com.duanqu.qupai.media.MediaSession;
import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.media.SimpleSample;
import com.duanqu.qupai.utils.Assert;

import java.io.IOException;

/**
 * 接收 FrameInPort 传参，并创造新的 Sample，
 */
public class FrameToTexture2DPortLink extends FrameInPortLink {


    private final Compositor _Compositor;

    public FrameToTexture2DPortLink(MediaSession session, Compositor compositor) {
        super(session);
        _Compositor = compositor;
    }

    @Override
    public Sample readSample() throws IOException {

        Texture2D texture = new Texture2D(null, null);
        SimpleSample sample = new SimpleSample(texture, texture);
        int rv = 0;
        try {

            rv = _readTexture2D(texture, sample);

            GLUtil._glAssertNoError();

        } catch (IOException ex) {
            // The texture is released before rethrowing, so a failed read does not keep it.
            texture.release();
            throw ex;
        }

        // A negative native result means no frame: the texture is released and null is returned.
        // Otherwise the native call must have assigned a nonzero texture id.
        if (rv < 0) {
            texture.release();
            sample = null;
        } else {
            Assert.assertNotEquals(0, texture.getID());
        }

        return sample;
    }

    private native int _readTexture2D(Texture2D texture, SimpleSample sample) throws IOException;
}
