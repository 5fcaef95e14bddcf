/*
 * Plays mono 16-bit PCM at 44100 Hz through a streaming AudioTrack. Samples come from a scheduler
 * queue, which is fed by the input link and timeline handed to it. prepare attaches the playback
 * task to the queue, start starts both the queue and the track, stop halts the track and detaches
 * the task, and release frees the track. Each run of the playback task takes one sample and writes
 * all of its bytes to the track.
 */
package com.duanqu.qupai.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * MediaElement代理播放器
 */
public class AudioPlayer implements MediaElement {

    private static final String TAG = "AudioPlayer";

    private AudioTrack mTrack;

    private final MediaSampleScheduler mQueue = new MediaSampleScheduler();

    private final Runnable mPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            Sample sample = mQueue.dequeueSample(true);

            if (sample != null) {
                // Only the sample's first buffer is played, and buf.array() needs a heap buffer
                // that has a backing array.
                ByteBuffer buf = (ByteBuffer) sample.getBuffer(0);

                // In stream mode AudioTrack.write can accept fewer bytes than offered, so the
                // position moves forward by the count written until the buffer is drained.
                while (buf.hasRemaining()) {
                    final int bytes_written = mTrack.write(buf.array(),
                            buf.position(), buf.remaining());

                    // A negative result is an AudioTrack error code, so the rest of this sample is
                    // dropped, but the sample is still released.
                    if (bytes_written < 0) {
                        Log.w(TAG, "error writing AudioTrack: " + bytes_written);
                        break;
                    }

                    buf.position(buf.position() + bytes_written);
                }

                sample.release();
            } else {
                Log.e(TAG, "audio buffer underflow");
            }
        }
    };

    private MediaSession mSession;

    private MediaTimeline mTimeline;

    public AudioPlayer() {
        // The track's buffer is set to the platform minimum for this rate, channel layout and
        // encoding.
        int bufSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufSize, AudioTrack.MODE_STREAM);
    }

    public void setTimeline(MediaTimeline timeline) {
        mTimeline = timeline;

        mQueue.setTimeline(timeline);
    }

    @Override
    public int prepare(MediaSession session) {
        mSession = session;
        mQueue.attach(mPlaybackRunnable);

        return 0;
    }

    @Override
    public boolean start(MediaSession session, boolean paused) {
        mQueue.start();
        mTrack.play();
        return true;
    }

    @Override
    public void flush(MediaSession session) {
        mQueue.flush();
    }

    @Override
    public void stop(MediaSession session) {
        mTrack.stop();
        mQueue.detach();
    }

    @Override
    public void release() {
        mTrack.release();
    }

    public void setInLink(MediaSampleInLink link) {
        mQueue.setInLink(link);
    }
}
