/*
 * Drives a live camera session as a small state machine. The constructor builds a CameraClient and
 * a LiveRecorder that takes that client as video input. After that, calls must follow the order
 * startPreview, startLiveRecord, stopLiveRecord, stopPreview, release. Each step requires exactly
 * one prior status and otherwise logs and refuses. A new RecorderTask is made for each recording
 * and carries the outputs and the feedback listener.
 */
package com.duanqu.qupai.live;

import android.os.Build;
import android.util.Log;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.engine.session.LiveSessionCreateInfo;
import com.duanqu.qupai.media.LiveRecorder;
import com.duanqu.qupai.recorder.RecorderStatisticData;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.render.Renderer;
import com.duanqu.qupai.utils.ProgressIndicator;

public class LiveSession {
	
	private static final String TAG = "LiveSession";
	
	/**
	 * The values are distinct bits, but mStatus only ever holds one of them: CREATED to PREVIEW to
	 * RECORD and back, then NONE after release.
	 */
	private final int STATUS_NONE = 0x00;
	private final int STATUS_CREATED = 0x01;
	private final int STATUS_PREVIEW = 0x02;
	private final int STATUS_RECORD = 0x04;

    private int mStatus = STATUS_CREATED;
    
    private CameraClient mCameraClient = null;
    private RecorderTask mCurrentTask = null;
    private LiveRecorder mLiveRecorder = null;
    
    private ProgressIndicator.ProgressListener mProgressListener = null;
    private RecorderTask.OnFeedbackListener mFeedbackListener = null;
    
    private int mErrorCode = 0;
    
    public LiveSession(LiveSessionCreateInfo createInfo, int initialRotation){
    	Log.e(TAG, "LiveSession created!");
    	mCameraClient = new CameraClient();
        mCameraClient.setContentSize(createInfo.getDisplayWidth(), createInfo.getDisplayHeight());
    	mCameraClient.setCameraFacing(createInfo.getCameraFacing());
        mCameraClient.setDisplayRotation(initialRotation);

    	mLiveRecorder = new LiveRecorder();
        // Below API 18 the constructor throws, so no session exists on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	mLiveRecorder.initVideoRecorder(createInfo.getDisplayWidth(), 
        			createInfo.getDisplayHeight(), 30, createInfo.getBitRate(), createInfo.getIframeInterval());
		}else {
			throw new RuntimeException("System version not supported!");
		}
        // Wires the camera client in as the video recorder's input before any preview starts.
        mLiveRecorder.getVideoRecorder().setInput(mCameraClient);
    }
    
    public int getStatus(){
    	return mStatus;
    }
    
    public CameraClient getCameraClient(){
    	return mCameraClient;
    }

    /**
     * This listener and the feedback listener are only stored here and are handed over in
     * startLiveRecord, so setting either one during a recording takes effect only with the next
     * one.
     */
    public void setProgressListener(ProgressIndicator.ProgressListener listener) {
    	mProgressListener = listener;
    }
    
    public void setFeedbackListener(RecorderTask.OnFeedbackListener listener){
    	mFeedbackListener = listener;
    }

    public void setCameraClientErrorListener(CameraClient.OnErrorListener listener){
        mCameraClient.setOnErrorListener(listener);
    }
    
    public void setRenderer(Renderer renderer){
    	mCameraClient.setRendererCallback(renderer);
    }
    
    public boolean startPreview(){
    	Log.e(TAG, "LiveSession startPreview!");
    	if(mStatus != STATUS_CREATED){
    		Log.e(TAG, "Status Error!" + mStatus);
    		return false;
    	}
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		mCameraClient.startPreview();
        }else {
        	Log.e(TAG, "Android version 18 or higher required! Current version is " + Build.VERSION.SDK_INT);
			return false;
		}
    	mStatus = STATUS_PREVIEW;
    	return true;
    }
    
    
    public boolean startLiveRecord(String transDst, String liveDst){
    	Log.e(TAG, "LiveSession startRecord!");
    	if(mStatus != STATUS_PREVIEW){
    		Log.e(TAG, "Status Error!" + mStatus);
    		return false;
    	}
    	
    	// If setting the output fails, the new task is disposed and the status stays PREVIEW, so
    	// the call can be retried.
    	mCurrentTask = new RecorderTask();
    	if(!mCurrentTask.setOutPut(transDst, liveDst)){
    		mCurrentTask.dispose();
    		mCurrentTask = null;
    		return false;
    	}else{
    		mCurrentTask.setFeedbackListener(mFeedbackListener);
    	}
    	
    	mLiveRecorder.setProgressListener(mProgressListener);
    	mLiveRecorder.startRecord(mCurrentTask);
    	mStatus = STATUS_RECORD;
    	return true;
    }

    public int switchCamera(){
        return mCameraClient.nextCamera();
    }


    /**
     * Returns data only while recording. The video delay is the current time in ms minus the task
     * timestamp minus the recorder start time divided by 1000. For example, nanoTime 5,000,000,000
     * gives 5000; with timestamp 1200 and start time 3,000,000 the delay is 5000 - 1200 - 3000 =
     * 800.
     */
    public RecorderStatisticData getStatisticData(){
        if(mStatus == STATUS_RECORD && mCurrentTask != null){
            RecorderStatisticData data = mCurrentTask.getStatisticData();
            /**
             * |--------------------------|-----------------------|-----------------------|
             * t0                         t1                      t2                      t3
             *                                                   s1
             */
            long t3 = System.nanoTime();
            long t2ms = data.getTimeStamp();
            long s1ms = mLiveRecorder.getmStartTime() / 1000;
            data.setVideoDelay(t3 / 1000000 - t2ms - s1ms);

            return data;
        }
        return null;
    }
 
    public void stopLiveRecord(){
    	Log.e(TAG, "LiveSession stopRecord!");
    	if(mStatus != STATUS_RECORD){
    		Log.e(TAG, "Status Error!" + mStatus);
    		return;
    	}
    	// The task's listener is cleared and the task dropped first, and the recorder's progress
    	// listener after stopping, which leaves the session in preview and ready for another
    	// startLiveRecord.
    	mCurrentTask.setFeedbackListener(null);
    	mCurrentTask = null;
    	
    	mLiveRecorder.stopRecord();
    	mLiveRecorder.setProgressListener(null);
    	mStatus = STATUS_PREVIEW;
    }
    
    public void stopPreview(){
    	Log.e(TAG, "LiveSession stopPreview!");
    	if(mStatus != STATUS_PREVIEW){
    		Log.e(TAG, "Status Error!" + mStatus);
    		return;
    	}
    	mCameraClient.stopPreview();
    	mStatus = STATUS_CREATED;
    }
    
    /**
     * Allowed only once preview is stopped; from any other status it logs and returns without
     * freeing the camera or the recorder.
     */
    public void release(){
    	if(mStatus != STATUS_CREATED){
    		Log.e(TAG, "Status Error!" + mStatus);
    		return;
    	}
    	
    	mCameraClient.onDestroy();
    	mLiveRecorder.release();
    	mStatus = STATUS_NONE;
    }
    
    public int getErrorCode(){
    	return mErrorCode;
    }
}
