/*
 * Native-backed decoder element for a single file limited to a from–to range, used by
 * MediaImporter. It forwards session lifecycle calls to native code and sends decoded frames to
 * the attached audio and video links. It fills a caller-supplied format object on request rather
 * than keeping its own.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.gpu.FrameToTexture2DPortLink;

public class MediaDecoder2 extends ANativeObject
        implements MediaElement
{
    public MediaDecoder2(final MediaSession session) {
        _initialize();
    }

    /**
     * Sets the source and range. MediaImporter calls this before preparing and derives its
     * duration from the same from and to values.
     */
    public void configure(final String path, final long from, final long to) {
        _configure(path, from, to);
    }

    @Override
    public int prepare(MediaSession session) {
        final int rv = _prepare();
        return rv;
    }

    public boolean start(MediaSession session, boolean paused) {
        // Succeeds when the native start result is zero or more.
        return _start() >= 0;
    }

    @Override
    public void flush(MediaSession session) {

    }

    @Override
    public void stop(MediaSession session) {
        _stop();
    }

    @Override
    public void release() {
        _release();
    }

////////////////////////////////////////////////////////////////////////////////

    public void setVideoOutLink(final FrameToTexture2DPortLink link) {
        _setVideoOutLink(link);
    }

    public void setAudioOutLink(final FrameToByteBufferPortLink link) {
        _setAudioOutLink(link);
    }

    /**
     * Fills the given object in place. MediaImporter reads it only after a successful prepare.
     */
    public void getFormat(MediaFormat _Format) {
        _getFormat(_Format);
    }

////////////////////////////////////////////////////////////////////////////////


    private native void _configure(String path, long from, long to);
    private native void _initialize();
    private native int _prepare();
    private native int _start();
    private native void _stop();
    private native void _release();

    private native void _setVideoOutLink(ANativeObject link);
    private native void _setAudioOutLink(ANativeObject link);

    private native void _getFormat(MediaFormat format);
}
