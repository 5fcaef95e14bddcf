/*
 * Runs native face analysis over a whole video and collects one FaceTrackResult per analysed
 * frame. setSpec points the native side at the source, with its rotation and mirroring, before
 * start. onVideoInfo records the frame size. onFaceDetected drains results into a list in arrival
 * order and signals OnHaveFace. onCompletion saves the list beside the video and posts the
 * completion callback through a Handler. The list is guarded by the task's lock, which the time
 * queries also hold.
 */
package com.duanqu.qupai.vision;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;
import com.duanqu.qupai.jni.ANativeObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频预分析任务
 */
public class VideoFaceTrackTask extends ANativeObject implements FaceDetectTask  {
    private final static String TAG="VideoFaceTrackTask";

    /**
     * Shared by all tasks. The task arrives in msg.obj, and only WHAT_COMPLETION is handled; any
     * other message returns false.
     */
    private final static Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            VideoFaceTrackTask task = (VideoFaceTrackTask)msg.obj;
            switch(msg.what) {
                case WHAT_COMPLETION: {
                    task.dispatchOnCompletion();
                    ret = true;
                    break;
                }
            }
            return ret;
        }
    };

    final private static int WHAT_COMPLETION = 1;

    final private ArrayList<FaceTrackResult> _Data = new ArrayList<FaceTrackResult>();

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so
     * OnCompletion runs on that thread.
     */
    final private Handler _Handler = new Handler(CALLBACK);
    final private int _MaxFaceCount;
    private VideoAnalyticsTaskSpec _Spec;
    private int _Width, _Height;
    private FaceDetectTask.OnCompletionListener _OnCompletion;

    /**
     * A false result from native initialization fails construction.
     */
    public VideoFaceTrackTask(byte[] model_data, int max_face_count) {
        _MaxFaceCount = max_face_count;
        if(!nativeInitialize(model_data, max_face_count)) {
            throw new RuntimeException("check logcat");
        }
    }

    public void setSpec(VideoAnalyticsTaskSpec spec) {
        _Spec = spec;
        nativeSetSource(_Spec.src);
        nativeConfigure(spec.rotationDeg,spec.mirrored);
    }

    public VideoAnalyticsTaskSpec getSpec() {
        return _Spec;
    }

    @Override
    public void setCompletionListener(FaceDetectTask.OnCompletionListener listener) {
        _OnCompletion = listener;
    }

    @Override
    public int realize() {
        // No preparation happens here; the call always reports 0.
        return 0;
    }

    @Override
    public void start() {
        nativeStart();
    }

    @Override
    public synchronized boolean haveFace(long timeNano) {
        // Only the newest entry is checked, so the list is taken to be in ascending time. With
        // entries at 0 and 40 ms, a query for 30 ms gives true and one for 50 ms gives false.
        boolean ret = false;

        if(!_Data.isEmpty()) {
            final FaceTrackResult data = _Data.get(_Data.size() - 1);
            if(data.timeNano >= timeNano) {
                ret = true;
            }
        }

        return ret;
    }

    public synchronized FaceTrackResult getFrontFaceSet(long timeNano) {
        FaceTrackResult ret = null;

        // Scans from the newest entry for the latest one at or before timeNano. With 0, 40 and 80
        // ms stored, 50 ms yields the 40 ms entry; if no entry is that early, the result is null.
        for(int i = _Data.size() - 1; i >= 0; --i) {
            final FaceTrackResult data = _Data.get(i);
            if(data.timeNano <= timeNano) {
                ret = data;
                break;
            }
        }

        return ret;
    }

    public synchronized FaceTrackResult getBackFaceSet(long timeNano) {
        FaceTrackResult ret = null;

        // Scans from the oldest entry for the first one at or after timeNano; 50 ms yields the 80
        // ms entry in the same example.
        for(final FaceTrackResult data : _Data) {
            if(data.timeNano >= timeNano) {
                ret = data;
                break;
            }
        }

        return ret;
    }

    @Override
    public void stop() {
        nativeStop();
    }

    @Override
    public void abort() {
        nativeCancel();
    }

    @Override
    public void dispose() {
        nativeDispose();
    }

    private void onVideoInfo(int width, int height) {
        // Results created before this runs carry a width and height of 0.
        _Width = width;
        _Height = height;
    }

    private void onFaceDetected() {

        for(;;) {
            // A new buffer for each result keeps each stored FaceTrackResult's data separate; a
            // negative return ends the drain.
            ByteBuffer buffer = FaceTrackResult.createBuffer(_MaxFaceCount);
            long rv = nativeReadResult(buffer);
            if(rv < 0)
                break;

            // high byte: face count, low 56 bits: timestamp in microseconds
            int face_count = (int)(rv >> 56);

            // For example, rv = (2L << 56) | 1500 gives 2 faces at 1,500,000 ns. A non-negative rv
            // keeps the face count within 0 to 127.
            long timestamp = (rv & 0x00FFFFFFFFFFFFFFL) * 1000;

            FaceTrackResult result = new FaceTrackResult(face_count, buffer, _Width, _Height);
            result.timeNano = timestamp;

            // Only the append is locked, so the query methods can run while the drain goes on.
            synchronized(this) {
                _Data.add(result);
            }
        }

        // OnHaveFace is called on the thread running this drain, not through the Handler. It is
        // called once per drain, even when the drain read nothing.
        if (_OnCompletion != null) {
            _OnCompletion.OnHaveFace(this);
        }
    }

    private void onCompletion(boolean cancelled) {
        // A cancelled run neither saves results nor reports completion. A failed save is logged,
        // and completion is still posted.
        if(!cancelled) {
            try {
                VideoFaceTrackDataAdapter.write(_Spec.src, _Data);
            } catch(IOException e) {
                Log.e(TAG, "unable to write detection result");
            }

            _Handler.obtainMessage(WHAT_COMPLETION, this).sendToTarget();
        }
    }

    private void dispatchOnCompletion() {
        if (_OnCompletion != null) {
            _OnCompletion.OnCompletion(VideoFaceTrackTask.this);
        }
    }

    private void onError(int code) {
        // Errors post the same completion message but save no results.
        _Handler.obtainMessage(WHAT_COMPLETION, this).sendToTarget();
    }

    private static native void nativeClassInitialize();
    private native boolean nativeInitialize(byte[] model_data, int maxFaceCount);
    private native void nativeDispose();
    private native void nativeSetSource(String src);
    private native void nativeStart();
    private native void nativeStop();
    private native void nativeCancel();
    private native long nativeReadResult(ByteBuffer buffer);
    private native void nativeConfigure(int rotate, boolean mirror);

    static {
        // Runs once, when the class loads and before any instance exists.
        nativeClassInitialize();
    }

}
