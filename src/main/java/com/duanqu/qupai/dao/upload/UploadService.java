/*
 * A process-wide singleton that keeps the list of pending ContentSubmit publications, saves it to
 * a per-user file and feeds uploads into one UploadManager. init must run first: it sets the
 * context and uid, reloads the saved list and installs a drain listener that unbinds the token
 * client. startUpload wraps an item in an UploadContent, routes its progress to listeners
 * registered by md5, queues it, and starts the manager once the token client is bound. Results
 * come back through the shared listener, which sets the item's upload state and shows a toast,
 * then either removes the item or saves its failed state before forwarding an IndexForm to
 * UploadServiceListener.
 */
package com.duanqu.qupai.dao.upload;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadService {

	public static final String TAG = UploadService.class.getSimpleName();

	private Context context;

	private UploadServiceListener uploaderListener;
	
	private TokenClient tokenClient = new TokenClient();
	
	/**
	 * Keyed by md5. Registration keeps the first listener for a key and ignores later ones until
	 * that key is unregistered.
	 */
	private Map<String, TimelineMessageLayout.UploadProgress> mProgressListeners = new HashMap<String, TimelineMessageLayout.UploadProgress>();
	
	/**
	 * Newest items are kept at index 0, because addUploadForm inserts at the front.
	 */
	private List<ContentSubmit> releasedcontentformlist;

	/**
	 * The upload states below are stored on each ContentSubmit through setUpload and decide
	 * whether startUpload queues it.
	 */
	public static final int NOUPLOAD = -1;

	public static final int UPLOADING = 1;

	public static final int COMPLETEDUPLOAD = 2;

	public static final int FAILEDUPLOAD = 3;

	public static final int UPLOADNOFILE = 4;

	/**
	 * Set by init. Until then add, remove and save do nothing, because the save path needs the
	 * context and uid.
	 */
	private boolean isInit;

	private static UploadService instance;
	
	private long mUid;

	/**
	 * 单例模式返回实例
	 * 
	 * @return
	 */
	public static UploadService getInstance() {
		// Creates the instance lazily and checks again under the class lock, so concurrent first
		// calls build only one.
		if (instance == null) {
			synchronized (UploadService.class) {
				if (instance == null)
					instance = new UploadService();
			}
		}
		return instance;
	}
	
	private UploadManager uploadManager=new UploadManager();

	private UploadService() {
        releasedcontentformlist=Collections.synchronizedList(new ArrayList<ContentSubmit>());
	}

	/**
	 * 初始化上传服务
	 * 
	 * @param context
	 */
	public void init(Context context,long uid) {
		mUid = uid;
		this.context = context;
        // UploadManager drops this listener after it fires once. The token client is therefore
        // unbound on the first queue drain after each init.
        uploadManager.setOnUploadCompletedListener(new UploadManager.UploadCompletedListener() {

			@Override
			public void onUploadCompleted() {
				Log.d(TAG, " tokenclient binding : "+tokenClient.isBindCompleted());
				if (tokenClient.isBindCompleted()) {
					tokenClient.onStop(UploadService.this.context);
				}
			}
		});
		// Clearing before loading means a repeated init replaces the list rather than appending to
		// it.
		releasedcontentformlist.clear();
		List<ContentSubmit> unload = readUploadList();
		Log.d(TAG, "读取待传视频列表大小："+(unload==null?"null":unload.size()));
		// A null or empty read leaves the list empty.
		if (unload!=null&&unload.size()>0) {
			releasedcontentformlist.addAll(unload);
		}
		isInit = true;
	}

	public void setUploaderListener(UploadServiceListener uploaderListener) {
		this.uploaderListener = uploaderListener;
	}
	
	public List<ContentSubmit> getReleasedcontentformlist() {
		return releasedcontentformlist;
	}
	
	public void clear() {
		releasedcontentformlist.clear();
	}
	
	/**
	 * Returns -1 before init. Otherwise it inserts the item at the front, rewrites the saved file
	 * and returns 0.
	 */
	public int addUploadForm(ContentSubmit cs) {
		if(!isInit)
			return -1;

		releasedcontentformlist.add(0, cs);
		saveUploadList();
		return 0;
	}

	public boolean isVideoUploading(String md5) {

	   return uploadManager.isVideoUploading(md5);
	}
	
	public void registUploadProgressListener(String key, TimelineMessageLayout.UploadProgress listener){
		if (!mProgressListeners.containsKey(key)) {
			mProgressListeners.put(key, listener);
		}
	}
	public void unRegistUploadProgressListener(String key){
		if (mProgressListeners.containsKey(key)) {
			mProgressListeners.remove(key);
		}
	}
	
	public void clearProgressListener() {
		mProgressListeners.clear();
	}

	public void removeUploadForm(SubstanceForm substanceForm) {
		if (!isInit)
			return ;
		// The form is matched by creation time. When nothing matches, the index is -1 and the
		// range check below ignores it.
		int index = searchUploadIndex(substanceForm);

		removeUploadForm(index);
	}
	
	public void removeUploadForm(int index){
		if(index<0||index>=releasedcontentformlist.size())
			return;
		
	    ContentSubmit con= releasedcontentformlist.remove(index);
	    // Removing a type 1 item also deletes its video file from disk.
	    if(con!=null&&con.getType()==1){
	        File v= con.getVideo(); 
	        if(v!=null){
	        	v.delete();
	        }
		}
        
		saveUploadList();
	}

	public void saveUploadList() {
		if (!isInit)
			return ;
		// An empty list deletes the file instead of writing it, so the next read finds nothing
		// saved.
		if (releasedcontentformlist.size() > 0) {
			SerializeObject.WriteSettings(releasedcontentformlist,
					new File(FileUtil.getDEFAULT_SAVE_UNUPLOAD_PATH(context, mUid)));
		} else {
			File file = new File(FileUtil.getDEFAULT_SAVE_UNUPLOAD_PATH(context, mUid));
			file.delete();
		}
	}

	public List<ContentSubmit> readUploadList() {
		// The stored object is cast to a list unchecked, and the path depends on the context and
		// mUid set by init.
		List<ContentSubmit> list = (List<ContentSubmit>) SerializeObject
				.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_UNUPLOAD_PATH(context,mUid)));
		
		return list;
	}

	public boolean start() {
		boolean is = false;
		if (releasedcontentformlist.size() > 0) {
			// Starts only the head item, which is the newest one added.
			startUpload(releasedcontentformlist.get(0), false);
			is = true;
		}
		return is;
	}

	public boolean start(SubstanceForm substanceForm) {
		boolean is = false;
		int index = searchUploadIndex(substanceForm);
		if (index >= 0) {
			startUpload(releasedcontentformlist.get(index), false);
			is = true;
		}
		return is;
	}
	
	public void start(ContentSubmit contentSubmit, final boolean twoGNetIsNotUpload) {
		Log.d(TAG, "---------------开始发布------------------"+ (uploaderListener==null));
		// addUploadForm refuses before init, but the upload below is started anyway.
		addUploadForm(contentSubmit);
		startUpload(contentSubmit, twoGNetIsNotUpload);
	}

	private void startUpload(ContentSubmit contentSubmit, final boolean twoGNetIsNotUpload) {
		// When the flag is set, the item is marked NOUPLOAD and announced as started without being
		// queued. It stays in the list for a later uploadToBeList.
		if (twoGNetIsNotUpload) {
			contentSubmit.setUpload(NOUPLOAD);
			if (uploaderListener != null) {
				IndexForm indexForm = new IndexForm();
				indexForm.setData(contentSubmit.asSubstance());
				indexForm.setType(0);
				uploaderListener.onUploadStart(indexForm);
			}
		} else {
			int upload = contentSubmit.getUpload();
			// An item marked uploading whose md5 is not the manager's running task is treated as
			// failed, so it gets queued again.
			if(upload == UPLOADING){
				if(isVideoUploading(contentSubmit.getMd5())){
					return;
				}else{
					upload = FAILEDUPLOAD;							
				}
			}
			// Items that are COMPLETEDUPLOAD or UPLOADNOFILE are never queued here.
			if(upload == NOUPLOAD
					||  upload == FAILEDUPLOAD){
				startUpload(contentSubmit, contentSubmit.getMd5(), listener, topicListener);
			}
		}
	}
	
	public void startUpload(ContentSubmit contentSubmit, String mkey, UploadContent.OnUploadListener listener, GetShareTextListener shareTextListener) {
		Log.d("UploadService", "---------------发布服务开始发布------------------ ");
		UploadContent uploader = new UploadContent(tokenClient, contentSubmit, CommonDefine.getAPN(context));
		uploader.setLoadListener(listener);
		uploader.setShareTextListener(shareTextListener);
		uploader.setProgressListener(new UploadContent.ProgressListener() {

			@Override
			public void onProgressUpdate(String md5, int progress) {
				TimelineMessageLayout.UploadProgress upLis = mProgressListeners.get(md5);
				if (upLis != null) {
					upLis.onProgressUpdate(progress, md5);
				}				
			}
		});
		uploadManager.submit(uploader);
		
		// If the token client is already bound, the manager starts now. Otherwise binding begins,
		// and bindComplete starts the manager and registers a token-invalidate handler that stops
		// all uploads. A failed bind leaves the task queued.
		if (tokenClient.isBindCompleted()) {
			uploadManager.start();
		}else {
			tokenClient.onStart(context);
			tokenClient.setTokenListener(new TokenClient.TokenListener() {
				
				@Override
				public void bindTokenFailed() {
				}
				
				@Override
				public void bindComplete() {
					tokenClient.addListenerOnTokenInvalidate(new TokenManager.OnTokenInvalidate() {
						@Override
						public void onTokenInvalidate() {
							UploadService.this.stop();
						}
					});
					uploadManager.start();
				}
			});					
		}
	}

	private final UploadContent.OnUploadListener listener = new UploadContent.OnUploadListener() {

		@Override
		public void onLoadStart(ContentSubmit content) {

			// The item is marked UPLOADING when its upload begins, which lets startUpload
			// recognise it as running.
			content.setUpload(UPLOADING);
			if (uploaderListener != null) {
				IndexForm indexForm = new IndexForm();
				indexForm.setData(content.asSubstance());
				indexForm.setType(0);
				uploaderListener.onUploadStart(indexForm);
			}
		}

		@Override
		public void onLoadEnd(Object data, int state_code, DataLoader.LoadType type) {
			// A null result is ignored, and only a SubstanceForm result counts as a completion.
			if (data != null) {
				SubstanceForm substanceForm = (SubstanceForm) data;
				Log.d(TAG, substanceForm.toString());
				ToastUtil.showToast(context, R.string.upload_success);
				onUploadCompleted(substanceForm);
			}
		}

		@Override
		public void onLoadError(int statecode, Object data, DataLoader.LoadType type) {
			// The error data is the ContentSubmit itself. Code 2 marks it UPLOADNOFILE, and codes
			// 0, 3 and all others mark it FAILEDUPLOAD, each with its own toast.
			ContentSubmit contentSubmit = (ContentSubmit) data;
			if (statecode == 2) {
				ToastUtil.showToast(context, R.string.upload_nofile_error);
				contentSubmit
						.setUpload(UPLOADNOFILE);
			} else if(statecode == 0){
				ToastUtil.showToast(context, R.string.local_video_error);
				contentSubmit.setUpload(FAILEDUPLOAD);
			} else if (statecode == 3) {
				ToastUtil.showToast(context, R.string.token_error);
				contentSubmit.setUpload(FAILEDUPLOAD);				
			}else{
				ToastUtil.showToast(context, R.string.upload_error);
				contentSubmit.setUpload(FAILEDUPLOAD);
				
			}
			onUploadFailed(contentSubmit);
		}

	};
	
	private final GetShareTextListener topicListener = new GetShareTextListener() {
		
		@Override
		public void getShareText(String shareText) {
			if (uploaderListener != null) {
				uploaderListener.getShareText(shareText);
			}
		}
	};

	/**
	 * Passes every listed item through startUpload, which chooses which ones are queued from their
	 * upload state.
	 */
	public void uploadToBeList() {
		Log.d("UPLOAD", "WIFI CHANGED : "+releasedcontentformlist.size());
		if (releasedcontentformlist.size() > 0) {
			Iterator<ContentSubmit> iterator = releasedcontentformlist.iterator();
			while (iterator.hasNext()) {
				ContentSubmit next = iterator.next();				
				startUpload(next, false);
			}
		}
	}
	
	/**
	 * Clears the manager's queue and cancels the running task. The pending list is kept as it is,
	 * and its states are only logged.
	 */
	public void stop(){
		Log.d(TAG, "---------------stop------------------");
        uploadManager.stop();
        for(ContentSubmit consub:releasedcontentformlist){
        	Log.d(TAG, "upload : "+ consub.getUpload());
        }
	}


	public void cancel() {
        uploadManager.cancel();
	}
	
	private int searchUploadIndex(SubstanceForm substanceForm) {
		int len = releasedcontentformlist.size();
		int index = -1;
		for (int i = 0; i < len; i++) {
			ContentSubmit cs = releasedcontentformlist.get(i);
			// createtime is parsed as a long and compared with the form's creation time. The first
			// match wins, and -1 means none matched.
			long creattime = Long.valueOf(cs.getCreatetime());
			if (creattime == substanceForm.getCreateTime()) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void onUploadCompleted(SubstanceForm substanceForm) {
		Log.d(TAG, "---------------上传成功------------------");
		int clen = releasedcontentformlist.size();

		// When the list is empty, the completion is neither forwarded nor removed.
		if (clen != 0) {
			substanceForm.setUpload(COMPLETEDUPLOAD);
			if (uploaderListener != null) {
				IndexForm indexForm = new IndexForm();
				indexForm.setData(substanceForm);
				indexForm.setType(0);
				uploaderListener.onUploadCompleted(indexForm);
			}
			// 如果上传成功远从乐传队列里删除
			int index = searchUploadIndex(substanceForm);
			if (index >= 0) {
				// The removal also saves the list and may delete the local video.
				removeUploadForm(index);
			}
		}
	}

	public void onUploadFailed(ContentSubmit contentSubmit) {
		int upload = contentSubmit.getUpload();
		Log.d(TAG, "---------------上传失败------------------"+upload);
		// The matching entry is found by equals and replaced with this instance, so the saved list
		// carries its new state.
		int index = releasedcontentformlist.indexOf(contentSubmit);
		if (index!=-1) {
			releasedcontentformlist.set(index, contentSubmit); 
		}
		StringBuilder sb = new StringBuilder();
		for (ContentSubmit cs : releasedcontentformlist) {
			sb.append("md5 : ").append(cs.getMd5()).append(" upload : ").append(cs.getUpload());
		}
		// Items whose file is missing are dropped before saving, while failed items stay in the
		// list to be retried.
		if (upload == UPLOADNOFILE) {
			releasedcontentformlist.remove(contentSubmit);
		}
		saveUploadList();
		SubstanceForm substanceForm = contentSubmit.asSubstance();
		if (uploaderListener != null) {
			IndexForm indexForm = new IndexForm();
			indexForm.setData(substanceForm);
			indexForm.setType(0);
			uploaderListener.onUploadFailed(indexForm);
		}
	}

	public interface UploadServiceListener {
		void onUploadStart(IndexForm indexForm);

		void onUploadCompleted(IndexForm indexForm);

		void onUploadFailed(IndexForm indexForm);
		
		void getShareText(String shareText);
	}
	
	public interface GetShareTextListener {
		void getShareText(String shareText);
	}

}
