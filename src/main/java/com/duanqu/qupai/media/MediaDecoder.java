/*
 * Wraps a native decoder as a session element that reads one or more primary files plus an
 * optional secondary file and pushes decoded audio and video into the attached out links. Session
 * lifecycle calls map one to one onto native calls. Prepare also copies the decoded output format
 * into a Java object that callers read afterwards.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.gpu.FrameToTexture2DPortLink;
import com.duanqu.qupai.project.Clip;

public class MediaDecoder extends ANativeObject
        implements MediaElement
{
    private static final String TAG = MediaDecoder.class.getSimpleName();

    /**
     * Owned format object, refilled by native code on every prepare. getFormat hands out this same
     * instance, so fields read before prepare hold Java defaults (zero, which getColorRange reads
     * as UNSPECIFIED).
     */
    private final MediaFormat _Format = new MediaFormat();

    public MediaDecoder() {
        _initialize();
    }

    public MediaFormat getFormat() {
        return _Format;
    }

    @Override
    public int prepare(MediaSession session) {
        final int rv = _prepare();
        // The format is copied even when rv is negative, so callers check rv before trusting it.
        _getOutputFormat(_Format);
        return rv;
    }

    public boolean start(MediaSession session, boolean paused) {
        // A native result of zero or more counts as started. The paused flag is not passed on.
        return _start() >= 0;
    }

    @Override
    public void flush(MediaSession session) {
        _flush();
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

    public void setPrimaryTrackMute(boolean value) {
        _setPrimaryTrackMute(value);
    }

    public void setTrackList(final String[] primary_list, final String secondary) {
        // Rejects a null primary list up front. A null secondary is allowed and passed through, as
        // MediaPlayer.setVideoPath does with a single path.
        if (primary_list == null) throw new NullPointerException();
        _setTrackList(primary_list, secondary);
    }

    public void setTrackList(final Clip[] primary_list, final String secondary) {
        // Only each clip's videoFile is forwarded here; MediaPlayer builds per-clip transforms
        // from the other clip data.
        final String[] file_list = new String[primary_list.length];
        for (int i = 0; i < file_list.length; i++) {
            file_list[i] = primary_list[i].videoFile;
        }
        _setTrackList(file_list, secondary);
    }

////////////////////////////////////////////////////////////////////////////////

    public void setAudioOutLink(final FrameToByteBufferPortLink link) {
        _setAudioOutLink(link);
    }

    public void setVideoOutLink(final FrameToTexture2DPortLink link) {
        _setVideoOutLink(link);
    }

    public void setVideoOutLink(final FrameToByteBufferPortLink link) {
        // Both video overloads feed the same native setter, which takes any ANativeObject link.
        _setVideoOutLink(link);
    }

////////////////////////////////////////////////////////////////////////////////

    private native void _flush();
    private native void _getOutputFormat(MediaFormat dst);
    private native void _initialize();
    private native int _prepare();
    private native int _start();
    private native void _stop();
    private native void _release();

    private native void _setPrimaryTrackMute(boolean v);
    private native void _setTrackList(String[] primary_list, String secondary);

    private native void _setVideoOutLink(ANativeObject link);
    private native void _setAudioOutLink(ANativeObject link);
}
