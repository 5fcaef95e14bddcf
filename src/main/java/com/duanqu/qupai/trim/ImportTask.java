package com.duanqu.qupai.trim;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;

/**
 * Transcodes a media file into another through the native engine: the video filter profile
 * (FilterProfile) trims, crops and scales, the encoder names the output format. The completion
 * listener is called on the thread that created the task, also when it is set after start().
 */
public class ImportTask extends ANativeObject {

    public interface OnCompletionListener {
        void onCompletion(ImportTask task);

        void onError(ImportTask task, int error);
    }

    private static final String TAG = "ImportTask";

    private final Handler _Handler;

    private String _SourceURL;
    private String _OutputURL;
    private int _OutputWidth;
    private int _OutputHeight;
    private int _OutputAngle;
    private String _VideoEncoder;
    private String _VideoFilterProfile;

    private OnCompletionListener _CompletionListener;

    public ImportTask() {
        final Looper looper = Looper.myLooper();
        _Handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setSourceURL(String url) {
        _SourceURL = url;
    }

    public void setOutputURL(String url) {
        _OutputURL = url;
    }

    public String getOutputURL() {
        return _OutputURL;
    }

    /**
     * @param angle degrees the output is turned, usually getAngle()
     */
    public void setOutputSize(int width, int height, int angle) {
        _OutputWidth = width;
        _OutputHeight = height;
        _OutputAngle = angle;
    }

    /**
     * The rotation recorded in the source file, in degrees; 0 when it has none.
     */
    public int getAngle() {
        return (int) readNumber(_SourceURL, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * A number that the file's metadata holds under the key; 0 when it has none.
     */
    static long readNumber(String path, int key) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            final String value = mmr.extractMetadata(key);
            return value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "no metadata " + key + " in " + path, e);
            return 0;
        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                Log.w(TAG, "release failed", e);
            }
        }
    }

    public void setVideoEncoder(String encoder) {
        _VideoEncoder = encoder;
    }

    public void setVideoFilterProfile(String profile) {
        _VideoFilterProfile = profile;
    }

    public void setCompletionListener(OnCompletionListener listener) {
        _CompletionListener = listener;
    }

    public void realize() {
        nativeInitialize();
        nativeConfigure(_SourceURL, _OutputURL, _OutputWidth, _OutputHeight, _OutputAngle,
                _VideoEncoder, _VideoFilterProfile);
    }

    public void start() {
        nativeStart();
    }

    public void stop() {
        nativeStop();
    }

    public void dispose() {
        nativeDispose();
    }

    /**
     * Called by the native engine, on any thread, when the task ends: 0 done, else an error code.
     */
    private void notifyCompletion(final int status) {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                final OnCompletionListener listener = _CompletionListener;
                if (listener == null) {
                    return;
                }
                if (status == 0) {
                    listener.onCompletion(ImportTask.this);
                } else {
                    listener.onError(ImportTask.this, status);
                }
            }
        });
    }

    private native void nativeInitialize();

    private native void nativeConfigure(String source, String output, int width, int height, int angle,
                                        String encoder, String video_filter);

    private native void nativeStart();

    private native void nativeStop();

    private native void nativeDispose();
}
