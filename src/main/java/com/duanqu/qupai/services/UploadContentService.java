/*
 * A bound Android service whose binder queues content uploads and forwards each upload's progress
 * to listeners registered by id. Every onBind call builds a fresh binder with its own
 * UploadManager and listener map, so listeners registered on one binder are not visible to
 * another. The lifecycle overrides only delegate to the base Service.
 */
package com.duanqu.qupai.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.upload.UploadContent;
import com.duanqu.qupai.upload.UploadManager;
import com.duanqu.qupai.utils.AndroidDeviceManager;
import com.duanqu.qupai.widget.TimelineMessageLayout;

import java.util.HashMap;
import java.util.Map;

public class UploadContentService extends Service {

    private UploadServiceBinder myBinder;
    private ActionForm actionform;

    @Override
    public IBinder onBind(Intent intent) {
        myBinder = new UploadServiceBinder();
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class UploadServiceBinder extends Binder {
        /**
         * Keyed by the upload id that the progress callback reports; at most one listener per id.
         */
        private Map<String, TimelineMessageLayout.UploadProgress> mProgressListeners = new HashMap<>();
        private UploadManager uploadManager;
        public UploadServiceBinder() {
            uploadManager = new UploadManager();
        }

        /**
         * Wraps the submission with the device's current APN, attaches the caller's load listener
         * and a progress forwarder, then hands it to the upload manager.
         */
        public void startUpload(ContentSubmit contentSub, String gvId, DataLoader.LoadListenner loadListener){
            Log.d("UploadService","---------------发布服务开始发布------------------");
            UploadContent acs = new UploadContent(contentSub, AndroidDeviceManager.Instance().getAPN());
            acs.setLoadListener(loadListener);


            acs.setProgressListener(new UploadContent.ProgressListener() {
                @Override
                public void onProgressUpdate(String vid, int progress) {

                    // Progress for an id with no registered listener is dropped.
                    TimelineMessageLayout.UploadProgress progressListener = mProgressListeners.get(vid);
                    if(progressListener != null){
                        progressListener.onProgressUpdate(progress,vid);
                    }
                }
            });
            uploadManager.submit(acs);
        }


        public void registProgressListener(String gvId, TimelineMessageLayout.UploadProgress progressListener){
            // The first registration for an id wins; registering again under the same id keeps the
            // earlier listener.
            if(!mProgressListeners.containsKey(gvId)) {
                mProgressListeners.put(gvId, progressListener);
            }
            Log.d("UPLOAD","REGISTER"+mProgressListeners.size()+gvId);
        }

        public void unRegistProgressListener(String gvId){
            if(mProgressListeners.containsKey(gvId)) {
                mProgressListeners.remove(gvId);
            }
            Log.d("UPLOAD","UNREGISTER"+mProgressListeners.size()+gvId);
        }

        /**
         * Uploads keep running after this, but their progress is no longer forwarded.
         */
        public void clearProgressListener(){
            mProgressListeners.clear();
        }

    }

}
