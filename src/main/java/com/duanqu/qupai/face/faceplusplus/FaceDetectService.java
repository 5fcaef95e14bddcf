/*
 * Bound-only service that owns the detection task manager and two wrapper lists and hands them to
 * clients through LocalBinder. onCreate loads a model asset and builds the task factory and the
 * manager before any bind returns. The lists live as long as the service, so wrappers persist
 * across a client rebinding.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.duanqu.qupai.face.FacesWrapper;
import com.duanqu.qupai.utils.AssetUtil;
import com.duanqu.qupai.vision.VideoFaceTrackDataAdapter;
import com.duanqu.qupai.vision.VideoFaceTrackTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectService extends Service {

    private FaceDetectTaskManager _Manager;
    private List<FacesWrapper> _WrapperList;
    private List<FacesWrapper> _ObjectWrapperList;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients share one manager and one set of
        // lists.
        return binder_;
    }

    private final IBinder binder_ = new LocalBinder();

    public class LocalBinder extends Binder {
        FaceDetectService getService() {
            return FaceDetectService.this;
        }

        public FaceDetectTaskManager getTaskManager() {
            return _Manager;
        }

        public List<FacesWrapper> getTemplateWrapperList(){
            return _WrapperList;
        }

        public List<FacesWrapper> getObjectTemplateWrapperList(){
            return _ObjectWrapperList;
        }

    }

    @Override
    public void onCreate() {
        // The model bytes are read from the app assets once per service instance.
        final byte[] model_data = AssetUtil.loadData(getAssets(), "Qupai/FaceDynamic/face_key_data_135.dat");
        final VideoFaceTrackTaskFactory factory = new VideoFaceTrackTaskFactory(model_data, 4);

        _Manager = new FaceDetectTaskManager(factory,new VideoFaceTrackDataAdapter());
        _WrapperList = new ArrayList<>();
        _ObjectWrapperList = new ArrayList<>();
        super.onCreate();
    }

}
