/*
 * Wraps a Recorder9 for square capture. The constructor installs an internal listener and a 480 by
 * 480 preview crop, and setCameraControl asks the camera for a 480 preview at 15 frames per
 * second. Events from Recorder9 arrive at that internal listener, which fills in the descriptor
 * returned by startRecord. It then passes start, frame and stop events on to every listener added
 * with addRecordListener. setCameraControl has to run before switchCamera, and startRecord before
 * start and stop events are reported.
 */
package com.duanqu.qupai.media;

import android.view.SurfaceHolder;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.camera.CameraControl9;
import com.duanqu.qupai.camera.RecordListener;

import java.io.File;
import java.util.ArrayList;

public class Recorder9Adapter {

    private final Recorder9 _Recorder = new Recorder9();
    
    private final int _VideoSize = 480;
    
    private File _OutputPath;

    private VideoBean _MediaDesc;

    private final RecordListener _RecordListener = new RecordListener() {
        
        @Override
        public void onSetupError() {
         
        }
        
        @Override
        public void onRecordStart(long ms, VideoBean desc) {
            
            // Reports the descriptor from startRecord instead of the one passed in, with its file
            // set to the path given to startRecord; the start time is always sent as 0.
            _MediaDesc.videoFile = _OutputPath.getAbsolutePath();
            for(RecordListener listener : _ListenerList) {
                listener.onRecordStart(0, _MediaDesc);
            }
        }

        @Override
        public void onRecordFrame(long ms) {
            for(RecordListener listener : _ListenerList) {
                listener.onRecordFrame(ms);
            }
            
            // The test is strictly greater: with a limit of 15000, a frame at 15000 does not
            // trigger but 15001 does, and every later frame triggers again. Before
            // setMaxRecordTimes is called the limit is 0, so any positive time triggers.
            if(ms > _DurationLimit) {
                for(RecordListener listener : _ListenerList) {
                    listener.onDurationLimitReached();
                }
            }
        }

        @Override
        public void onRecordStop(long ms, VideoBean desc) {
            
            // Stores the stopped length in the descriptor before forwarding it.
            _MediaDesc.videoTimes = ms;
            for(RecordListener listener : _ListenerList) {
                listener.onRecordStop(ms, _MediaDesc);
            }
        }

        @Override
        public void onRecordError() {
            
        }

        @Override
        public void onDurationLimitReached() {

        }
    };
    
    private final ArrayList<RecordListener> _ListenerList = new ArrayList<RecordListener>();
    
    private CameraControl9 _CameraControl;

    private int _DurationLimit;
    
    public Recorder9Adapter() {
        
        _Recorder.setListener(_RecordListener);
        _Recorder.setPreviewCrop(0, 0, _VideoSize, _VideoSize);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        _Recorder.setSurface(holder);
    }

    public void setCameraControl(CameraControl9 cc) {

        _Recorder.setCameraControl(cc);
        _CameraControl = cc;
        _CameraControl.setTargetPreviewSize(_VideoSize);
        _CameraControl.setTargetPreviewFrameRate(15);
    }

    public void setMaxRecordTimes(int maxRecordTimes) {
        
        _DurationLimit = maxRecordTimes;
    }

    public void setMute(boolean mute) {
        
    }

    public boolean isCompleted() {
        
        // Treats the recorder as finished once it is back in the IDLE state.
        return _Recorder.getState() == Recorder9.State.IDLE;
    }
    
    public void onResume() {
        _Recorder.onResume();
    }
    
    public void onPause() {
        _Recorder.onPause();
    }
    
    public void onDestroy() {
        _Recorder.onDestroy();
    }

    public void switchCamera() {
        
        _CameraControl.switchCamera();
    }

    public boolean startRecord(File outputPath, File thumbnail) {
        
        _OutputPath = outputPath;
        _Recorder.setOutputFile(outputPath);
        _Recorder.setThumbnailFile(thumbnail);
        _MediaDesc = _Recorder.startRecord();
        
        // A null descriptor from Recorder9.startRecord means recording did not start.
        return _MediaDesc != null;
    }

    public void pauseRecord() {
        
        // Pausing is done by stopping the underlying recorder.
        _Recorder.stopRecord();
    }
    
    public Recorder9 getImpl() {
        return _Recorder;
    }

    public void addRecordListener(RecordListener listener) {
        
        _ListenerList.add(listener);
    }
}
