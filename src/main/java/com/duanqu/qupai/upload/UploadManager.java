/*
 * Runs queued uploads one at a time: submit appends to the list and tries to start, and each
 * upload's completion callback returns the state to idle and starts the next in submission order.
 */
package com.duanqu.qupai.upload;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {

	private int state;
	private static final int STATE_IDLE = 0;
	private static final int STATE_RUN = 1;
	private List<UploadContent> uploadTast = new ArrayList<UploadContent>();
	private final UploadContent.NotifyUploadComplete completedListener = new UploadContent.NotifyUploadComplete() {
		
		@Override
		public void notifyUploadCompleted() {
			state = STATE_IDLE;
			start();
		}
	};
	
	public void submit(final UploadContent uploadConent){
		uploadConent.setCompletedListener(completedListener);
		uploadTast.add(uploadConent);
		start();
	}
	
	private void start(){
		if(state == STATE_IDLE && !uploadTast.isEmpty()){
			UploadContent uploadConent = uploadTast.remove(0);
			state = STATE_RUN;
			uploadConent.startUploadToServer();
		}
	}
	
}
