/*
 * Mutable holder for recording counters: frames, buffers, dropped buffers, video and audio data,
 * video delay, a timestamp and network bandwidth. Each field has a plain getter and setter with no
 * checks or synchronization. Some accessor pairs use different names for the same field, such as
 * getVideoFrameCount with setFrameCount.
 */
package com.duanqu.qupai.recorder;

public class RecorderStatisticData {

    private int mFrameCount;
    private long mVideoData;
    private long mAudioData;

    private long mVideoDelay;

    private long mTimeStamp;

    /**
     * Read by getVideoBufferCount and written by setBufferCount.
     */
    private int mBufferCount;

    /**
     * Read by getVideoDroppedFrameCount and written by setVideoDroppedFrameCount, although the
     * field name says buffers.
     */
    private int mDroppedBufferCount;

    private int mNetworkBandwidth;

    public int getVideoFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int frame_count) {
        mFrameCount = frame_count;
    }

    public long getVideoData() {
        return mVideoData;
    }

    public void setVideoData(long video_data) {
        mVideoData = video_data;
    }

    public long getAudioData() {
        return mAudioData;
    }

    public void setAudioData(long data) {
        mAudioData = data;
    }

    public long getVideoDelay() {
        return mVideoDelay;
    }

    public void setVideoDelay(long mVideoDelay) {
        this.mVideoDelay = mVideoDelay;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long time_stamp) {
        mTimeStamp = time_stamp;
    }

    public int getVideoBufferCount() {
        return mBufferCount;
    }

    public void setBufferCount(int buffer_count) {
        mBufferCount = buffer_count;
    }

    public int getVideoDroppedFrameCount() {
        return mDroppedBufferCount;
    }

    public void setVideoDroppedFrameCount(int dropped_buffer_count) {
        mDroppedBufferCount = dropped_buffer_count;
    }

    public int getNetworkBandwidth() {
        return mNetworkBandwidth;
    }

    public void setNetworkBandwidth(int network_bandwidth) {
        mNetworkBandwidth = network_bandwidth;
    }
}
