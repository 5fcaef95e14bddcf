/*
 * Passes encoded audio packets to a native handle and counts the samples it writes, so that
 * recording stops at a duration limit. The call order is: construct (native init with the task),
 * configure, then repeated write, then writeEOS. Once the counted samples reach the limit, write
 * drops every later packet and posts a single WHAT_RECORDER_DURATION_LIMIT message to the handler.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

/**
 * 封装音频的Packet数据到句柄中
 */
public class AudioPacketWriter extends ANativeHandle {
    public static final String TAG = "AudioWriter";
    public static final int WHAT_RECORDER_DURATION_LIMIT = 3;
    /**
     * Fixed at 44100 and used only to turn sample counts into milliseconds; configure's
     * sample_rate never updates it.
     */
    private int _SampleRate = 44100;
    /**
     * In milliseconds; 0 means no limit (see isLimitReached).
     */
    private long _DurationLimit; // 录音时长限制
    private long _SampleCount = 0;
    private Handler mMasterThreadHandler;

    /**
     * Counts limit messages already posted, so the handler is notified at most once.
     */
    private int mRepeatTime = 0;

    /**
     * 根据传入的参数初始化音频的句柄
     * @param recorderTask
     */
    public AudioPacketWriter(RecorderTask recorderTask) {
        nativeInitialize(recorderTask);
    }

    /**
     * 设置录制音频的时长
     * @param mDurationLimit
     */
    public void setDurationLimit(long mDurationLimit) {
        this._DurationLimit = mDurationLimit;
    }

    public long getDurationMilli() {
        // Multiplying by 1000L first keeps the math in long. Example: 88200 samples gives 1000 *
        // 88200 / 44100 = 2000 ms.
        return 1000l * _SampleCount / _SampleRate;
    }

    public void setHandler(Handler mHandler) {
        this.mMasterThreadHandler = mHandler;
    }

    /**
     * 对音频数据进行配置
     * @param sample_rate 音频的采样频率
     * @param channel_count 音频的信道数量
     * @param private_data
     */
    public void configure(int sample_rate, int channel_count, byte[] private_data) {

        nativeConfigure(sample_rate, channel_count, private_data);
    }

    /**
     * 写入音频的数据
     * @param chunk_buffer
     * @param chunk_size
     * @param chunk_offset
     * @param chunk_written
     * @param chunk_nsamples
     */
    public void write(ByteBuffer chunk_buffer, long chunk_size, int chunk_offset, int chunk_written, int chunk_nsamples) {
       // The check runs before writing, so a chunk that crosses the limit is still written whole;
       // the limit takes effect from the next call.
       if(isLimitReached()) { // 超出录音上限就不记录数据到文件

            Log.i(TAG,"Duration limit (" + _DurationLimit + "ms) is reached!");
        } else {

            if(_SampleCount == 0){
                Log.e(TAG, "YYL3 System time of first audio frame is " + System.nanoTime()/1000000 + "ms!");
            }

            nativeWrite(chunk_buffer, chunk_size, chunk_offset, chunk_written, chunk_nsamples);
            // The count grows by the samples in the chunk, not by its bytes.
            _SampleCount += chunk_nsamples;
        }
    }

    public void writeEOS() {

        nativeWriteEOS();
    }

    private boolean isLimitReached() {
        if(_DurationLimit == 0)
            return false;
        else{
            // The math is long times int, so it cannot overflow int. Example: a 3000 ms limit
            // gives ceil(3000 * 44100 / 1000.0) = 132300 samples.
            long sampleLimit = (long)Math.ceil(_DurationLimit * _SampleRate / 1000.0);
            if(_SampleCount < sampleLimit)
                return false;
            else {
                // If no handler is set when the limit is first hit, mRepeatTime stays 0, so a
                // handler set later still gets one message.
                if(mMasterThreadHandler != null && mRepeatTime < 1){
                    mMasterThreadHandler.sendEmptyMessage(WHAT_RECORDER_DURATION_LIMIT);
                    mRepeatTime++;
                }
                return true;
            }
        }
    }

    private native void nativeInitialize(RecorderTask task);


    private native void nativeConfigure(int sample_rate, int channel_count, byte[] private_data);

    private native void nativeWrite(ByteBuffer chunk_buffer, long chunk_size, int chunk_offset, int chunk_written, int chunk_nsamples);

    private native void nativeWriteEOS();
}
