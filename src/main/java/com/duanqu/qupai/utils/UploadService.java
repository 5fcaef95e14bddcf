/*
 * Keeps one process-wide queue of content waiting to upload, persists it to a file, and feeds
 * entries to a bound UploadContentService, reporting start, completion and failure to an optional
 * UploadServiceListener. init must be called with a context before anything reads or saves the
 * queue or binds the service. While the service isn't bound, startUpload binds it and parks the
 * entry in currentUpload, and onServiceConnected then starts each parked entry in NOUPLOAD or
 * FAILEDUPLOAD state. The shared load listener moves each entry to its final state, drops it from
 * the queue on success or a missing file, and rewrites the saved file.
 */
package com.duanqu.qupai.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.services.UploadContentService;
import com.duanqu.qupai.widget.TimelineMessageLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UploadService {
	
	public static final String TAG = UploadService.class.getSimpleName();
	private static UploadService instance ;
	
    /**
     * Upload states stored on each ContentSubmit; only NOUPLOAD and FAILEDUPLOAD entries get
     * started.
     */
    public static final int NOUPLOAD = -1;
	public static final int UPLOADING = 1;
	public static final int COMPLETEDUPLOAD = 2;
	public static final int FAILEDUPLOAD = 3;
	public static final int UPLOADNOFILE = 4;
	
	private UploadContentService.UploadServiceBinder binder;
	private Context mContext;
	
	private UploadServiceListener uploaderListener;
	
	/**
	 * Entries waiting for the service to connect or still in flight; the error and end callbacks
	 * remove them.
	 */
	private List<ContentSubmit> currentUpload = new ArrayList<ContentSubmit>();
	/**
	 * Pending queue, newest first, written back to the saved file after each change.
	 */
	private List<ContentSubmit> releasedcontentformlist = Collections
			.synchronizedList(new ArrayList<ContentSubmit>());

	/**
	 * Lazy double-checked creation; the first call builds the instance under the class lock.
	 */
	public static UploadService getInstance(){
		
		if(instance == null){
			
			synchronized (UploadService.class) {
				if(instance == null){
					instance = new UploadService();
				}
			}
			
		}
		
		return instance;
	}
	
	public void init(Context context){
		// The queue is replaced, not merged, with what was saved, so calling init twice doesn't
		// duplicate entries.
		this.releasedcontentformlist.clear();
		this.mContext = context;
		
		List<ContentSubmit> unload = readUploadList();
		
		Log.d(TAG,"读取待传视频列表大小："  + (unload==null? "null" : unload.size()) );
		
		if(unload!=null && unload.size()>0){
			this.releasedcontentformlist.addAll(unload);
		}

		
		
	}
	
	public void setUploaderListener(UploadServiceListener uploaderListener) {
		this.uploaderListener = uploaderListener;
	}

	public List<ContentSubmit> getReleasedcontentformlist() {
		return releasedcontentformlist;
	}

	public void clear(){
		this.releasedcontentformlist.clear();
	}
	
	public int addUploadForm(ContentSubmit cs){
		// New entries go to index 0 and are saved at once; the return value is always 0.
		this.releasedcontentformlist.add(0,cs);
		
		this.saveUploadList();
		return 0;
	}
	
	public void registUploadProgressListener(String key,TimelineMessageLayout.UploadProgress progressListener){
		if(binder != null){
			binder.registProgressListener(key, progressListener);
		}
		
	}
	
	public void unRegistUploadProgressListener(String key){
		if(binder != null){
			binder.unRegistProgressListener(key);
		}
		
	}
	
	public void removeUploadForm(ActionForm af){
		
		int uploadIndex = searchUploadIndex(af);
		removeUploadForm(uploadIndex);
	}
	
	

	public void removeUploadForm(int index){
		
		// An index of -1, as searchUploadIndex returns for no match, or any other out-of-range
		// index leaves the queue and the file untouched.
		if(index < 0 || index>=releasedcontentformlist.size()){
			return;
		}else{
			releasedcontentformlist.remove(index);
		}
		
		this.saveUploadList();

	}
	
	private void saveUploadList(){
		// A non-empty queue is written whole; an empty one deletes the file so no stale list is
		// left behind.
		if(this.releasedcontentformlist.size()>0){
			SerializeObject.WriteSettings(this.releasedcontentformlist, new File(AppConfig.getAppConfig().getDEFAULT_SAVE_UNUPLOAD_PATH(mContext)));
		}else{
			
			File file = new File(AppConfig.getAppConfig().getDEFAULT_SAVE_UNUPLOAD_PATH(mContext));
			
			file.delete();
		}
	}
	
	
		@SuppressWarnings("unchecked")
		public List<ContentSubmit> readUploadList(){
		Log.d(TAG,"读取待传视频列表："+UserContext.getInstance().getUserForm().getUid() + "ul.list");
		
		File f = new File(AppConfig.getAppConfig().getDEFAULT_SAVE_UNUPLOAD_PATH(mContext));
		
		List<ContentSubmit> list = (List<ContentSubmit>) SerializeObject.ReadSetting(f);
		
		return list;
	}
	
	
	

	public boolean start(ActionForm actionform) {
		// Restarts a queued entry found by create time; returns false when none matches.
		int ind = searchUploadIndex(actionform);
		if (ind >= 0) {
			startUpload(this.releasedcontentformlist.get(ind));
			return true;
		}
		return false;
	}

	/**
	 * twoGNetIsNotUpload holds this upload back in the queue (a 2G network).
	 */
	public void start(ContentSubmit contentSub, boolean twoGNetIsNotUpload) {
		AppConfig.twoGNetIsNotUpload = twoGNetIsNotUpload;
		start(contentSub);
	}

	public void start(ContentSubmit contentSub) {
		Log.d(TAG, "---------------开始发布------------------服务是否为空："
				+ (this.binder == null));
		this.addUploadForm(contentSub);
		startUpload(contentSub);
	}

	private void startUpload(ContentSubmit contentSub) {
		// On 2G the entry is held as NOUPLOAD and reported as started without sending anything; it
		// stays queued for uploadToBeList.
		if (AppConfig.twoGNetIsNotUpload) {
			contentSub.setUpload(NOUPLOAD);
			if (this.uploaderListener != null) {
				uploaderListener.onUploadStart(contentSub.asActionForm());
			}
		} else {
			if (this.binder == null) {
					Intent uploadIn = new Intent(mContext,UploadContentService.class);
					// Binding completes asynchronously, so the entry is parked here and started
					// from onServiceConnected.
					mContext.bindService(uploadIn, conn, Context.BIND_AUTO_CREATE);
					
					contentSub.setUpload(NOUPLOAD);
					currentUpload.add(contentSub);
					
			} else {
				int uploadstate = contentSub.getUpload();
				// Entries already UPLOADING or COMPLETEDUPLOAD are left alone, so repeated calls
				// don't resend an item in progress.
				if (uploadstate == NOUPLOAD || uploadstate == FAILEDUPLOAD) {
					contentSub.setUpload(UPLOADING);
					if (this.uploaderListener != null) {
						uploaderListener.onUploadStart(contentSub.asActionForm());
					}
					this.binder.startUpload(contentSub,
							contentSub.getMd5(), listener);
				}
			}
		}
		// The 2G flag is cleared after every call, so it holds back only the one upload it was set
		// for.
		AppConfig.twoGNetIsNotUpload = false;
	}

	public void uploadToBeList() {

		Log.d("UPLOAD", "WIFI CHANGED : " + releasedcontentformlist.size());
		if (releasedcontentformlist.size() > 0) {
			// Tries every queued entry; with the service unbound each one is parked and
			// bindService is requested once per entry.
			for (ContentSubmit contentSub : releasedcontentformlist) {
				startUpload(contentSub);
			}
		}
	}

	private int searchUploadIndex(ActionForm actionform) {
		int ind = -1;
		int size = releasedcontentformlist.size();
		for (int i = 0; i < size; i++) {
			ContentSubmit cs = releasedcontentformlist.get(i);
			// Entries are matched by their content's create time, and the first match wins; for
			// example an entry created at 1000 matches any form whose content also has create time
			// 1000.
			long creattime = cs.asActionForm().getContent().getCreateTime();
			long actformCreateTime = actionform.getContent().getCreateTime();

			if (creattime == actformCreateTime) {
				ind = i;
				break;
			}
		}
		return ind;
	}

	private final ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "upload service disconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG,
					"upload service connected : " + currentUpload.size());
			binder = (UploadContentService.UploadServiceBinder) service;

			// Parked entries stay in currentUpload until the load listener removes them.
			if (currentUpload.size() > 0) {
				Iterator<ContentSubmit> iterator = currentUpload.iterator();
				while (iterator.hasNext()) {
					ContentSubmit contentSub = iterator.next();
					int uploadstate = contentSub.getUpload();
					if (uploadstate == NOUPLOAD || uploadstate == FAILEDUPLOAD) {
						contentSub.setUpload(UPLOADING);

						if (uploaderListener != null) {
							uploaderListener.onUploadStart(contentSub.asActionForm());
						}
						binder.startUpload(contentSub, contentSub.getMd5(), listener);

					}

				}
			}

		}
	};
	
	private final DataLoader.LoadListenner listener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadError(Object obj, int optCode, int errResId) {

			// The error resource is toasted before the entry is marked and handed to
			// onUploadFailed.
			ToastUtil.showToast(mContext,mContext.getResources()
							.getString(errResId).toString());
			ContentSubmit contentSub = (ContentSubmit) obj;
			
			currentUpload.remove(contentSub);

			// operation 2: the media file to upload is missing
			if (optCode == 2) {
				contentSub.setUpload(UploadService.UPLOADNOFILE);
			} else {
				contentSub.setUpload(UploadService.FAILEDUPLOAD);
			}

			onUploadFailed(contentSub);
		}

		@Override
		public void onLoadEnd(Object obj, Object in, int operation) {
			if (obj != null) {
				ActionForm af = (ActionForm) obj;
				// obj is the finished item as an ActionForm; onUploadCompleted removes it from the
				// queue by create time.
				onUploadCompleted(af);
				
				currentUpload.remove(obj);
			}
		}

		@Override
		public void onLoadStart(int operation) {

		}

	};

	

	public void onUploadCompleted(ActionForm actionform) {
		Log.d(TAG, "---------------上传成功------------------");

		int size = releasedcontentformlist.size();
		// With an empty queue nothing is marked or reported.
		if (size == 0) {
			return;
		} else {

			int ind = searchUploadIndex(actionform);
			if (ind >= 0) {
				UploadService.this.removeUploadForm(ind);
			}
			this.saveUploadList();
			actionform.setUpload(UploadService.COMPLETEDUPLOAD);
			
			if (uploaderListener != null) {
				uploaderListener.onUploadCompleted(actionform);
			}
		}

	}

	public void onUploadFailed(ContentSubmit contentSub) {
		int uploadstate = contentSub.getUpload();
		Log.d(TAG, "---------------上传失败------------------" + uploadstate);
		// Only a missing file drops the entry from the queue; FAILEDUPLOAD entries stay for a
		// later retry.
		if (uploadstate == UPLOADNOFILE) {
			releasedcontentformlist.remove(contentSub);
		}
		ActionForm actionform = contentSub.asActionForm();
		if (uploaderListener != null) {
			uploaderListener.onUploadFailed(actionform);
		}
		
		this.saveUploadList();

	}

	public void unBindService(){
		if(this.binder!=null){
			binder.clearProgressListener();
			mContext.unbindService(conn);
			// Clearing the binder makes the next startUpload bind the service again.
			binder = null;
		}
		  
	}	

	public interface UploadServiceListener {

		void onUploadCompleted(ActionForm actionform);

		void onUploadFailed(ActionForm actionform);

		void onUploadStart(ActionForm actionform);
	}
}
