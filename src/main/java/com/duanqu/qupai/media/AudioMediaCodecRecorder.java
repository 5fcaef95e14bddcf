/*
 * Captures mono 16-bit PCM from the microphone, encodes it to AAC with a MediaCodec encoder and
 * hands each encoded packet to an AudioPacketWriter. The encoder is configured and started in the
 * constructor. onSetup then builds the AudioRecord and its buffer, and onCreate starts capture and
 * posts the first read. Each successful read re-posts itself on the capture handler, so reads loop
 * on that looper, and samples are encoded only while the flag set by onStart is on. onDestroy
 * releases the encoder and the recorder and drops any pending read.
 */
package com.duanqu.qupai.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.recorder.AudioPacketWriter;
import com.duanqu.qupai.utils.PermissionUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioMediaCodecRecorder extends ACaptureDevice {

    private static final String TAG                  = "AudioMediaCodecRecorder";

    private final int           CHANNEL_COUNT        = 1;
    private final int           AAC_PROFILE          = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    /**
     * Session start in microseconds, set by setStartTime and compared against
     * System.nanoTime()/1000 on the first recorded read.
     */
    private long                mStartTime;
    /**
     * Offset in microseconds from mStartTime to the first read after onStart. A value of 0 means
     * it is not yet measured, and every packet of the session is written with this one value.
     */
    private long                mStartTimeRelative;
    private boolean           _Recording           = false;

    private AudioPacketWriter _Writer;

    private int                 _SampleRate          = 44100;

    private AudioRecord         _Recorder;

    private ByteBuffer          _Buffer;

    private final static int WHAT_READ = 0;

    /**
     * Static so one callback serves every instance: the target recorder travels in msg.obj, and
     * returning false leaves the message to the Handler's own handleMessage.
     */
    private final static Handler.Callback _HandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            AudioMediaCodecRecorder capture = (AudioMediaCodecRecorder) msg.obj;
            switch (msg.what) {
                case WHAT_READ:
                    capture.doReadData();
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    private final Handler mAudioCaptureHandler;

    //Media Codec
    private MediaCodec  mAACEncoder;
    private final int  AACExtraDataLength   = 2;
    // samples per AAC frame
    private final int AACSampleCountDefault = 1024;

    /**
     * Expected codec configuration bytes, filled by generateAACExtraData and checked against the
     * codec's own config output in writeSample.
     */
    private byte[]   mAACExtraData = new byte[AACExtraDataLength];

    public AudioMediaCodecRecorder(){
        this(null,null);
    }

    public AudioMediaCodecRecorder(Looper looper, String name){
        super(looper, name);
        // The handler is built on getLooper(), so every doReadData call runs on that looper's
        // thread.
        mAudioCaptureHandler = new Handler(getLooper(), _HandlerCallback);

        generateAACExtraData();

        try {
            mAACEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Mono, 44100 Hz, 32 kbps AAC-LC. The sample rate and channel count must match what
        // onSetup passes to AudioRecord, since raw PCM carries no format header.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, _SampleRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);

        mAACEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Starting the encoder here makes input buffers available before the first read reaches
        // writeSample.
        mAACEncoder.start();
    }

    public int getSampleRate() {
        return _SampleRate;
    }

    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    public void setAudioWriter(AudioPacketWriter w) {
        _Writer = w;
    }

    public AudioPacketWriter getAudioWriter() {
        return _Writer;
    }

    public void setStartTime(long start_time) {
        mStartTime = start_time;
    }

    protected boolean onSetup() {
        int channel_config = AudioFormat.CHANNEL_IN_MONO;
        int sample_format  = AudioFormat.ENCODING_PCM_16BIT;
        // getMinBufferSize returns a negative error code when the rate or format is unsupported,
        // which is why setup goes on only for a positive size.
        int min_bytes = AudioRecord.getMinBufferSize(_SampleRate, channel_config, sample_format);

        if(min_bytes > 0) {
            _Recorder = AudioUtil.getRecorder(
                    MediaRecorder.AudioSource.DEFAULT,
                    _SampleRate, channel_config, sample_format, min_bytes);

            if (_Recorder == null) {
                return false;
            }

            // recording buffer
            _Buffer = ByteBuffer.allocateDirect(min_bytes);

            return true;
        }

        return false;
    }

    /**
     * Needs _Recorder from onSetup. startRecording is serialized with other holders of
     * PermissionUtil.permissionLock, and on failure the recorder is released and nulled so no read
     * loop starts.
     */
    protected boolean onCreate() {

        synchronized (PermissionUtil.permissionLock){
            try {
                _Recorder.startRecording();
            } catch (Throwable error) {
                Log.e(TAG, "startRecording failed", error);
                _Recorder.release();
                _Recorder = null;
                return false;
            }
        }

        // Posts the first read; after this, doReadData keeps the loop alive by re-posting itself.
        mAudioCaptureHandler.obtainMessage(
                WHAT_READ, AudioMediaCodecRecorder.this).sendToTarget();

        return true;
    }

    protected  boolean onStart() {
        _Recording = true;
        // Resetting to 0 makes the next recorded read measure a fresh offset from mStartTime.
        mStartTimeRelative = 0;
        return true;
    }

    protected void onStop() {
        _Recording = false;
    }

    /**
     * Stops the encoder before the recorder. A failing AudioRecord.stop is only logged, so release
     * still runs. clearRead removes queued reads so the loop ends.
     */
    protected void onDestroy() {

        mAACEncoder.stop();
        mAACEncoder.release();
        mAACEncoder = null;

        try {
            _Recorder.stop();
        } catch (Throwable error) {
            Log.e(TAG, "stop failed", error);
        }

        _Recorder.release();
        _Recorder = null;

        clearSavedSample();
        clearRead();
    }

    /**
     * Feeds the PCM between the buffer's position and limit into the encoder in chunks no larger
     * than one input buffer, then drains whatever encoded output is ready without waiting. Output
     * can lag input, so packets made from an earlier call's samples may come out here.
     */
    private void writeSample(ByteBuffer buffer) {
        ByteBuffer[] inputBuffers = mAACEncoder.getInputBuffers();

        while(buffer.limit() != buffer.position())
        {
            // A timeout of -1 blocks until an input buffer is free.
            int inputBufferId = mAACEncoder.dequeueInputBuffer(-1);
            if(inputBufferId >= 0)
            {
                ByteBuffer  inputBuffer = inputBuffers[inputBufferId];
                inputBuffer.clear();
                // Saves the original limit in position, then narrows the limit so put copies one
                // chunk. Example: 3584 bytes with 2048-byte input buffers gives limits 2048 and
                // then 3584, so chunks of 2048 and 1536 bytes. Restoring the limit lets the loop
                // go on.
                int position = buffer.limit();
                int limit_exclude = Math.min(buffer.position() + inputBuffer.capacity(), position);
                buffer.limit(limit_exclude);
                inputBuffer.put(buffer);
                buffer.limit(position);

                // Queued with presentation time 0 and no flags; the timestamp written out comes
                // from mStartTimeRelative instead.
                mAACEncoder.queueInputBuffer(inputBufferId, 0, inputBuffer.position(), 0, 0);
            } else {
                Log.e(TAG, "Failed to dequeue input buffers from audio media codec!");
                break;
            }
        }

        // Resets position and limit to capacity for the next read.
        buffer.clear();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Timeout 0 only polls, so any negative result, including MediaCodec INFO codes, ends the
        // drain.
        int outputBufferId = mAACEncoder.dequeueOutputBuffer(bufferInfo, 0);
        ByteBuffer[] outputBuffers = mAACEncoder.getOutputBuffers();
        while(outputBufferId >= 0)
        {
            ByteBuffer outputBuffer = outputBuffers[outputBufferId];

            // This ByteBuffer is CSD
            if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Config output is only compared with mAACExtraData and logged on mismatch; it
                // never reaches the writer.
                byte[] curAACExtraData = new byte[bufferInfo.size];
                outputBuffer.get(curAACExtraData);
                if (!Arrays.equals(mAACExtraData, curAACExtraData)) {
                    Log.e(TAG, "AAC extra data generated differs with config data outputted by media codec!");
                    Log.e(TAG, "Media codec config data is " + curAACExtraData[0] + "," + curAACExtraData[1]);
                }
            }
            else {
                // Each packet is described as 1024 samples, one AAC frame.
                _Writer.write(outputBuffer, mStartTimeRelative, bufferInfo.size, bufferInfo.offset, AACSampleCountDefault);
            }

            // Every dequeued buffer, config or not, goes back to the codec so its pool is not
            // exhausted.
            mAACEncoder.releaseOutputBuffer(outputBufferId, false);

            outputBufferId = mAACEncoder.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    private void generateAACExtraData() {
        mAACExtraData[0] = 0x12;
        mAACExtraData[1] = 0x08;
    }

    /**
     * Returns the internal array itself, so a caller's changes also alter the bytes compared in
     * writeSample.
     */
    public byte[] getAACExtraData() {
        return mAACExtraData;
    }

    private void clearSavedSample() {
        // Limit 0 marks the buffer as holding no samples.
        _Buffer.limit(0);
    }

    /**
     * Reads up to one buffer of PCM. A negative result is logged and ends the loop, because
     * nothing is re-posted. Otherwise the samples are encoded only while recording, and the next
     * read is queued.
     */
    private void doReadData() {
        int size = _Recorder.read(_Buffer, _Buffer.capacity());
        if (size < 0) {
            Log.e(TAG, "AudioRecord read error: " + size);
        } else {
            _Buffer.limit(size);
            _Buffer.position(0);
            if (_Recording) {
                if (mStartTimeRelative == 0) {
                    // Example: mStartTime 1,000,000 and now 1,050,000 give an offset of 50,000
                    // microseconds.
                    long now = System.nanoTime() / 1000;
                    mStartTimeRelative = now - mStartTime;
                }
                writeSample(_Buffer);
            }

            mAudioCaptureHandler.obtainMessage(
                    WHAT_READ, AudioMediaCodecRecorder.this).sendToTarget();
        }
    }

    private void clearRead() {
        mAudioCaptureHandler.removeMessages(WHAT_READ);
    }



}
