/*
 * Writes raw PCM chunks to a native encoder and counts samples so that the total stops exactly at
 * a duration limit. The chunk that crosses the limit is cut down so that only the samples up to it
 * are written. After that, further chunks are dropped and one WHAT_RECORDER_DURATION_LIMIT message
 * goes to the handler. The usual order is construct, configure, write repeatedly, then writeEOS.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

/**
 * 音频JNI操作句柄对外接口
 */
public class AudioWriter extends ANativeHandle {

    public static final String TAG = "AudioWriter";

    private int _SampleRate = 44100;
    /**
     * Bytes per sample, used to turn a chunk's byte count into a sample count.
     */
    private int _SampleSize = 2;
    private long _DurationLimit;
    private long _SampleCount = 0;
    private Handler _Handler;

    private boolean _isLimit = false;

    public static final int WHAT_RECORDER_DURATION_LIMIT = 3;

    public AudioWriter(RecorderTask task) {

        nativeInitialize(task);
    }

    /**
     * 音频JNI交互句柄代理
     * @param task
     * @param isIncCamera 是否使用精简的初始化
     */
    public AudioWriter(RecorderTask task, boolean isIncCamera) {

        // When isIncCamera is true, the reduced native initializer is used instead of the full
        // one.
        if(isIncCamera)
            miniNativeInitialize(task);
        else
            nativeInitialize(task);
    }

    public void setDurationLimit(long limit) {
        this._DurationLimit = limit;
    }

    public void setHandler(Handler hdl) {
        this._Handler = hdl;
    }

    public void write(ByteBuffer chunk, long chunk_size) {
        // The byte count is taken from the buffer's limit, not its remaining bytes.
        long lc = chunk.limit();
        long sc = lc / _SampleSize;
        // The limit must be set before writing. With _DurationLimit left at 0, cl is 0, so the
        // first call already takes the limit branch and nothing is written.
        long cl = (long) Math.ceil(_DurationLimit * _SampleRate / 1000.0);
        if (_SampleCount >= cl) {

            // _isLimit keeps this to one message per writer; a null handler leaves it false, so a
            // later handler can still be told.
            if (_Handler != null && !_isLimit) {

                _Handler.sendEmptyMessage(WHAT_RECORDER_DURATION_LIMIT); // 触发录音机的限制
                _isLimit = true;
            }
        }
        else {
            // 只写入到达时长上限为止的采样
            if (_SampleCount + sc > cl) {
                // Example: with a 1000 ms limit, cl is 44100. If the count is 44000 and a 400-byte
                // chunk arrives (200 samples), then d is 100, 200 bytes are written, and the count
                // becomes exactly 44100.
                int d= (int)(cl  - _SampleCount);
                int c = _SampleSize*d;
                nativeWrite(chunk,c, chunk_size);
                _SampleCount+=d;

            }else {
                nativeWrite(chunk,chunk.limit(), chunk_size);
                _SampleCount += sc;
            }
        }
    }

    /**
     * This overload skips the limit check and the sample count, so what it writes is not reflected
     * in getDurationMilli.
     */
    public void write(ByteBuffer chunk,int size, long chunk_size) {
        nativeWrite(chunk, size, chunk_size);
    }
    public void writeEOS() {
        nativeWriteEOS();
    }


    /**
     * 对编码器进行配置
     * @param smpl_rate 音频采样率
     * @param ch_cnt 声道数量
     */
    public void configure(int smpl_rate, int ch_cnt) {

        nativeConfigure(smpl_rate, ch_cnt);
    }


    public long getDurationMilli() {

        // Counts only samples that passed through the limited write; for example, 44100 samples
        // gives 1000 ms.
        return 1000l * _SampleCount / _SampleRate;
    }

    // 原生函数 初始化并配置编码器
    private native void miniNativeInitialize(RecorderTask task);

    private native void nativeInitialize(RecorderTask task);

    private native void nativeWrite(ByteBuffer data,int limit,  long samplect);

    private native void nativeConfigure(int smpl_rate, int ch_cnt);

    private native void nativeWriteEOS();
}
