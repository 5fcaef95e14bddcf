/*
 * Encodes camera frames to "video/avc" through a MediaCodec input surface and hands the output
 * packets to a PacketWriter. Calls must come in this order: init creates and starts the encoder
 * and its surface; setInput registers that surface with the camera so each render calls
 * onSurfaceRendered; start arms recording; stop raises the end-of-stream flag and blocks until the
 * render callback has drained the encoder; release frees the codec. onSurfaceRendered records each
 * render time in timestamp_que, and writeSampleToFile pairs each non-config output packet with the
 * oldest queued time. The caller thread and the render callback share this state under this
 * object's monitor.
 */
package com.duanqu.qupai.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.utils.ProgressIndicator;
import com.duanqu.qupai.utils.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class MediaCodecRecorder implements CameraSurfaceController.Callback,ProgressIndicator{
    private static final String TAG = "MediaCodecRecorder";

    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 3;           // 3 seconds between I-frames

    private MediaCodec mEncoder;
    private Surface mSurface;
    private CameraSurfaceController mSurfaceController;
    /**
     * Codec-specific data from the encoder's config packet. It is passed to the writer again with
     * every frame packet.
     */
    private byte[] mConfigData = null;
    private PacketWriter mWriter = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private long mStartTime = 0;
    private int mFrameCount = 0;
    private long mDuration = 0;
    private long mDurationLimit = 0;
    /**
     * Assumed length of one frame in ms, added to the last frame's time to give mDuration. 33 ms
     * is roughly one frame at 30 fps.
     */
    private long mTimeInterval = 33; //ms
    /**
     * Set once the limit has been reported. After that, frame packets are still pulled from the
     * encoder but dropped.
     */
    private boolean mDurationLimitReached = false;
    private ProgressListener mProgressListener = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private boolean mIsRecording = false;
    /**
     * Render times in microseconds since mStartTime, one per rendered frame, in render order. The
     * head is consumed by each non-config output packet, so a packet is stamped with the time its
     * frame was rendered.
     */
    Queue<Long> timestamp_que = new LinkedList<Long>();
    @Override
    public void setDurationLimit(long duration) {
        mDurationLimit = duration;
    }
    @Override
    public long getDuration() {
        return mDuration;
    }
    @Override
    public void setProgressListener(ProgressListener listener) {
        synchronized (this) {
            mProgressListener = listener;
        }
    }


    /**
     * Returns false if any codec step throws, and in that case mWidth and mHeight are left unset.
     * The width and height also go to the surface controller and the writer later on.
     */
    public boolean init(int width,int height,int rate,int bps,int iframe_int){
        Log.i(TAG, "Media codec recorder resolution is " + width + "/" + height + ", frame rate is " + rate + ", bit rate is " + bps);
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bps);
            format.setInteger(MediaFormat.KEY_WIDTH, width);
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, rate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe_int);

            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Per the MediaCodec API, createInputSurface has to come after configure and before
            // start.
            mSurface = mEncoder.createInputSurface();
            mEncoder.start();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        mWidth = width;
        mHeight = height;
        return true;

    }

    /**
     * Needs a successful init, since it hands mSurface to the camera. This object becomes the
     * callback for every render into that surface.
     */
    public void setInput(final CameraClient camera_client) {
        mSurfaceController = camera_client.addSurface(mSurface);
        mSurfaceController.setCallback(this);
        mSurfaceController.setResolution(mWidth, mHeight);
        mSurfaceController.addFlag(1);
        mSurfaceController.setDisplayMethod(112/*Hard Code*/);
    }

    public void removeInput(final CameraClient camera_client) {
        camera_client.removeSurface(mSurface);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * start_time is in microseconds on the System.nanoTime()/1000 clock, because onSurfaceRendered
     * subtracts it from that value. Making the controller visible is what starts frames rendering
     * into the encoder.
     */
    public void start(PacketWriter writer, long start_time) {
        mWriter = writer;
        mStartTime = start_time;
        synchronized (this) {
            mFrameCount = 0;
            mIsRecording = true;
            mDurationLimitReached = false;
            mSurfaceController.setVisible(true);
        }
    }

    /**
     * Blocks the caller until onSurfaceRendered sees flag 2 with at least one frame written and
     * clears mIsRecording. ThreadUtil.wait on this monitor lets the callback take the lock in the
     * meantime. The writer gets EOS outside the lock and is then cleared, so start must run again
     * before more frames can be written.
     */
    public void stop() {
        long t1 = System.nanoTime() / 1000000;
        synchronized (this) {
            // end-of-stream flag
            mSurfaceController.addFlag(2);

            while (mIsRecording) {
                ThreadUtil.wait(this);
            }
            setProgressListener(null);
        }
        mWriter.writeEOS();
        mWriter = null;

        long t2 = System.nanoTime() / 1000000;
        t2 = t2 - t1;
        Log.i(TAG, "It takes " + t2 + "ms to stop video recorder!");
        Log.i(TAG, "Frame count = " + mFrameCount + ", duration = " + mDuration + "ms!");
    }

    /**
     * End of input is signalled only when frames were encoded. The fields are nulled afterwards,
     * so a second call does nothing.
     */
    public void release() {
        if (mEncoder != null) {
            if (mFrameCount > 0)
                mEncoder.signalEndOfInputStream();
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }


    /**
     * Runs once per frame rendered into the encoder surface. The limit check uses mDuration from
     * frames already written, so it trips on the render after the limit is passed. Example: with a
     * 3000 ms limit and a last frame at 2970000 µs, mDuration is 2970 + 33 = 3003, so the next
     * render reports the limit.
     */
    @Override
    public void onSurfaceRendered() {
        boolean eos = false;

        synchronized (this) {
            if ((mSurfaceController.getFlags() & 2) != 0) {
                eos = true;
            }


            // Microseconds since start. It is passed to the listener as milliseconds.
            long timeStamp = (System.nanoTime() / 1000) - mStartTime;
            timestamp_que.add(timeStamp);

            if (mProgressListener != null) {
                mProgressListener.onProgress(timeStamp / 1000);
                if (mDurationLimit != 0 && !mDurationLimitReached && mDuration >= mDurationLimit) {
                    mProgressListener.onLimitReached();
                    mDurationLimitReached = true;
                }
            }

            writeSampleToFile(eos);
            // Recording ends only after the flag is seen and at least one frame has been written.
            // Otherwise the flag stays set and later renders try again.
            if (eos && mFrameCount > 0) {
                mSurfaceController.removeFlag(2);
                mSurfaceController.setVisible(false);
                mIsRecording = false;
                notifyAll();
            }
        }
    }

    /**
     * Drains the encoder without blocking (timeout 0). Normally it stops at the first
     * INFO_TRY_AGAIN_LATER; at end of stream it keeps polling until every queued timestamp has
     * been matched to an output packet.
     */
    private void writeSampleToFile(boolean eos) {
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();

        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // at end of stream, keep draining until every queued timestamp is consumed
                if(!eos || timestamp_que.isEmpty()){
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            } else if (encoderStatus < 0) {
                Log.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else { // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // The config packet (codec setup data) holds no frame, so it takes no timestamp
                // from the queue.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mConfigData = new byte[mBufferInfo.size];
                    encodedData.position(mBufferInfo.offset);
                    encodedData.get(mConfigData, 0, mBufferInfo.size);
                    mWriter.configure(mWidth, mHeight, mConfigData);
                } else {
                    mWriter.configure(mWidth, mHeight, mConfigData);
                    // Taken before the drop checks below, so the queue stays in step with output
                    // order even for skipped packets.
                    long timeStamp = timestamp_que.remove();
                    // Once the limit is reached, later packets are dropped, but the frame-count
                    // check lets the first frame through.
                    if (mDurationLimitReached && mFrameCount > 0) {
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    boolean isKeyframe = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                    // Output before the first sync frame can't be decoded on its own, so recording
                    // begins at a key frame.
                    if(!isKeyframe && mFrameCount ==0 ){
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }
                    if(mFrameCount == 0){
                        Log.e("YYL3","First video frame available is at " + System.nanoTime()/1000000);
                    }

                    mFrameCount++;

                    // Real pts may not be consistent....
                    mDuration = timeStamp/1000 + mTimeInterval;

                    // Only the packet that empties the queue at end of stream is written with true
                    // as the last argument.
                    if (eos && timestamp_que.isEmpty()) {
                        mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, timeStamp, true);
                    } else {
                        mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, timeStamp, false);
                    }
                }

                mEncoder.releaseOutputBuffer(encoderStatus, false);
            }

        }
    }


}
