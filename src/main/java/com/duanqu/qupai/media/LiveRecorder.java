/*
 * Drives a live recording made of a MediaCodecRecorder for video and an AudioMediaCodecRecorder
 * for audio, both writing packets into one RecorderTask. startRecord builds one writer per stream
 * and stamps a shared start time in microseconds. It then starts audio, then video, then the task.
 * stopRecord stops both streams and ends the audio one with EOS. release tears down the audio
 * recorder and then the video recorder.
 */
package com.duanqu.qupai.media;

import android.util.Log;

import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.recorder.AudioPacketWriter;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.utils.ProgressIndicator;

public class LiveRecorder {

    private static final String TAG = "LiveRecorder";

    private MediaCodecRecorder mVideoRecorder    = null;
    private AudioMediaCodecRecorder          mAudioRecorder   = null;
    private PacketWriter                     mVideoWriter;
    private AudioPacketWriter                mAudioWriter;

    private long                             mStartTime;

    public LiveRecorder(){

        mVideoRecorder = new MediaCodecRecorder();
        mAudioRecorder = new AudioMediaCodecRecorder();
        // The audio recorder is created once per LiveRecorder here, while start and stop happen
        // once per recording.
        mAudioRecorder.create();
    }

    public void initVideoRecorder(int width, int height, int frameRate, int bitRate, int iFrameInterval){
        mVideoRecorder.init(width, height, frameRate, bitRate, iFrameInterval);
    }

    public MediaCodecRecorder getVideoRecorder() {
        return mVideoRecorder;
    }

    public void setProgressListener(ProgressIndicator.ProgressListener listener){
        if(mVideoRecorder == null){
            Log.e(TAG, "Please set video recorder first!");
            return;
        }

        mVideoRecorder.setProgressListener(listener);
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public void startRecord(RecorderTask task){

        mVideoWriter = new PacketWriter(task);
        mAudioWriter = new AudioPacketWriter(task);

        // One microsecond timestamp goes to both recorders so audio and video timestamps share an
        // origin.
        mStartTime = System.nanoTime() / 1000;

        this.startAudioRecord(mStartTime);
        this.startVideoRecord(mStartTime);

        task.start();
    }

    public void stopRecord(){

        this.stopAudioRecord();
        this.stopVideoRecord();
    }

    public void release(){
        mAudioRecorder.destroy();
        mAudioRecorder.release();
        mVideoRecorder.release();
    }

    private void startAudioRecord(long startTime){
        // The writer gets the recorder's rate, channel count and AAC config bytes before the
        // recorder is handed it, so no packet reaches an unconfigured writer.
        mAudioWriter.configure(mAudioRecorder.getSampleRate(), mAudioRecorder.getChannelCount(), mAudioRecorder.getAACExtraData());
        mAudioRecorder.setStartTime(startTime);
        mAudioRecorder.setAudioWriter(mAudioWriter);
        mAudioRecorder.start();
    }

    private void startVideoRecord(long startTime){
        mVideoRecorder.start(mVideoWriter, startTime);
    }

    private void stopAudioRecord(){
        mAudioRecorder.stop();
        mAudioWriter.writeEOS();
        // Dropping the writer means each startRecord must build a new one.
        mAudioWriter = null;
    }

    private void stopVideoRecord(){
        mVideoRecorder.stop();
    }

}
