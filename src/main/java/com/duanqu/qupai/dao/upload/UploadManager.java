/*
 * Runs submitted UploadContent tasks one at a time, in the order they were submitted. submit
 * attaches one shared completion callback and queues the task. start takes the head task, marks
 * the manager running and calls uploadStart then startUploadToServer. When a task reports
 * completion, the callback clears it, goes idle and calls start again, so the queue drains without
 * further calls. When start finds the queue empty, it fires the completion listener once and then
 * drops it.
 */
package com.duanqu.qupai.dao.upload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadManager{
	
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    
    
	/**
	 * Holds STATE_IDLE or STATE_RUN. While it is STATE_RUN, start returns at once, and only the
	 * completion callback sets it back to idle.
	 */
	private int state;
	private List<UploadContent> uploadTask = new ArrayList<UploadContent>();
	private UploadContent currentTask;

	private UploadCompletedListener onUploadCompletedListener;
	
	/**
	 * Every submitted task gets this same instance, so each completion pulls the next queued task.
	 */
	private final UploadContent.NotifyUploadComplete completedListener = new UploadContent.NotifyUploadComplete() {
		
		@Override
		public void notifyUploadCompleted() {
			currentTask = null;
			state = STATE_IDLE;
			start();
		}
	};
	
	public void submit(UploadContent content) {
		content.setCompletedListener(completedListener);
		uploadTask.add(content);
	}
	
	public void setOnUploadCompletedListener(
			UploadCompletedListener onUploadCompletedListener) {
		this.onUploadCompletedListener = onUploadCompletedListener;
	}
	
	public boolean isVideoUploading(String md5) {
		if (null == currentTask) {
			return false;
		}
		// Returns false when nothing is running. Otherwise it compares the running task's upload
		// key with the given md5.
		return TextUtils.equals(currentTask.getUploadKey(), md5);
	}
	public void start() {
		if (state == STATE_RUN) {
			return;
		}
		if (uploadTask.isEmpty()) {
			if (null != onUploadCompletedListener) {
				onUploadCompletedListener.onUploadCompleted();
				// Cleared after firing, so the listener must be set again to hear about a later
				// drain.
				onUploadCompletedListener = null;
			}
		}else{
			currentTask = uploadTask.remove(0);
			state = STATE_RUN;
			currentTask.uploadStart();
			currentTask.startUploadToServer();
		}
	}
	/**
	 * Drops the queued tasks first, so nothing is waiting behind the task that is cancelled.
	 */
	public void stop(){
		uploadTask.clear();
		cancel();
	}
	
	public void cancel(){
		if(currentTask != null){
			currentTask.cancel();
			currentTask = null;
		}
	}
	
	public interface UploadCompletedListener {
		public void onUploadCompleted();
	}
}
