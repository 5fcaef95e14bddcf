package com.duanqu.qupai.android.camera.impl;

import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.AutoFocusCallback;
import com.duanqu.qupai.android.camera.Camera;
import com.duanqu.qupai.android.camera.CameraDevice;
import com.duanqu.qupai.android.camera.CaptureRequest;
import com.duanqu.qupai.android.camera.Configuration;
import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.buffer.ByteArrayHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

/**
 * A preview of an open device: configures the camera, shows the preview on a display surface,
 * lends buffers of a PreviewQueue to the camera and hands them back filled, focuses and carries out
 * capture requests. Everything runs on the device's camera thread; the callback is called there.
 */
public class DefaultCaptureSession implements
        android.hardware.Camera.PreviewCallback,
        PreviewQueue.OnBufferAvailableListener,
        AutoFocusCallback {

    public interface StateCallback {
        /** The queue that takes the preview frames of the configured camera, or null for none. */
        PreviewQueue onCreatePreviewQueue(DefaultCaptureSession session, Configuration c);

        void onConfigured(DefaultCaptureSession session, Configuration c);

        void onConfigureFailed(DefaultCaptureSession session, Throwable tr);

        void onCaptureCompleted(DefaultCaptureSession session, CaptureRequest request, int result);

        void onAutoFocus(DefaultCaptureSession session, boolean success, CameraDevice camera);

        void onAutoFocusMoving(DefaultCaptureSession session, boolean start, CameraDevice camera);
    }

    private static final String TAG = "DefaultCaptureSession";

    private static final int BUFFER_COUNT = 5;

    private final DefaultDevice _Device;
    private final Handler _Handler;
    private final Configuration _Config = new Configuration();
    private final SurfaceHolder _Display;
    private final StateCallback _Callback;

    private final ArrayDeque<ByteArrayHolder> _Lent = new ArrayDeque<ByteArrayHolder>();
    private final RectF _FocusArea = new RectF();

    private PreviewQueue _Queue;
    private volatile boolean _Closed;

    private int _PictureWidth;
    private int _PictureHeight;

    public DefaultCaptureSession(DefaultDevice device, Configuration c,
                                 SurfaceHolder display, StateCallback callback) {
        _Device = device;
        _Handler = device.getHandler();
        _Config.set(c);
        _Display = display;
        _Callback = callback;
    }

    public DefaultDevice getDevice() {
        return _Device;
    }

    public int getPictureWidth() {
        return _PictureWidth;
    }

    public int getPictureHeight() {
        return _PictureHeight;
    }

    public void configure() {
        DefaultCallback.configure(_Handler, this);
    }

    public void capture(CaptureRequest request) {
        request.target = this;
        DefaultCallback.configure(_Handler, request);
    }

    /**
     * area is in preview pixels; an empty area focuses where the camera chooses.
     */
    public void autoFocus(RectF area) {
        synchronized (_FocusArea) {
            _FocusArea.set(area);
        }
        DefaultCallback.autoFocus(_Handler, this);
    }

    public void close() {
        _Closed = true;
        DefaultCallback.removeBufferAvailable(_Handler, this);
        DefaultCallback.close(_Handler, this);
    }

    void doConfigure() {
        final Camera camera = _Device.getCamera();
        if (camera == null || _Closed) {
            return;
        }

        try {
            camera.setAutoFocusCallback(this);
            camera.configure(_Config, true);

            final Object native_camera = camera.getNativeCamera();
            if (native_camera instanceof android.hardware.Camera) {
                android.hardware.Camera.Size picture =
                        ((android.hardware.Camera) native_camera).getParameters().getPictureSize();
                if (picture != null) {
                    _PictureWidth = picture.width;
                    _PictureHeight = picture.height;
                }
            }

            if (_Display != null) {
                camera.setPreviewDisplay(_Display);
            }

            _Queue = _Callback.onCreatePreviewQueue(this, _Config);
            if (_Queue != null) {
                _Queue.setBuffersGeometry(_Config.previewWidth, _Config.previewHeight, ImageFormat.NV21);
                _Queue.setOnBufferAvailableListener(this);
                camera.setPreviewCallbackWithBuffer(this);
                fillQueue(camera);
            }

            camera.startPreview();
        } catch (Throwable tr) {
            Log.e(TAG, "failed to configure camera", tr);
            _Callback.onConfigureFailed(this, tr);
            return;
        }

        _Callback.onConfigured(this, _Config);
    }

    void doSetCaptureRequest(CaptureRequest req) {
        final Camera camera = _Device.getCamera();
        if (camera == null || _Closed) {
            _Callback.onCaptureCompleted(this, req, 0);
            return;
        }

        int result = 1;
        try {
            final android.hardware.Camera native_camera = (android.hardware.Camera) camera.getNativeCamera();

            if (req.flashMode != null) {
                final android.hardware.Camera.Parameters p = native_camera.getParameters();
                final List<String> modes = p.getSupportedFlashModes();
                if (modes != null && modes.contains(req.flashMode)) {
                    p.setFlashMode(req.flashMode);
                    native_camera.setParameters(p);
                } else {
                    result = 0;
                }
            }

            if (req.flashlight != null) {
                _Config.flashlight = req.flashlight;
                camera.configure(_Config, false);
                if (_Config.flashlight != req.flashlight) {
                    result = 0;
                }
            }

            if (req.picturePath != null && result == 1) {
                takePicture(native_camera, req);
                return;
            }
        } catch (Throwable tr) {
            Log.e(TAG, "capture request failed", tr);
            result = 0;
        }

        _Callback.onCaptureCompleted(this, req, result);
    }

    private void takePicture(final android.hardware.Camera native_camera, final CaptureRequest req) {
        native_camera.takePicture(null, null, new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                int result = 1;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(req.picturePath);
                    if (data != null) {
                        out.write(data);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "failed to write picture " + req.picturePath, e);
                    result = 0;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            result = 0;
                        }
                    }
                }

                // taking a picture stops the preview
                if (!_Closed) {
                    try {
                        native_camera.startPreview();
                    } catch (Throwable tr) {
                        Log.e(TAG, "failed to restart preview", tr);
                    }
                }

                _Callback.onCaptureCompleted(DefaultCaptureSession.this, req, result);
            }
        });
    }

    void doAutoFocus() {
        final Camera camera = _Device.getCamera();
        if (camera == null || _Closed) {
            return;
        }

        final RectF area = new RectF();
        synchronized (_FocusArea) {
            area.set(_FocusArea);
        }

        try {
            camera.cancelAutoFocus();
            if (!area.isEmpty()) {
                camera.setFocusArea(area);
            }
            camera.autoFocus();
        } catch (Throwable tr) {
            Log.e(TAG, "auto focus failed", tr);
            _Callback.onAutoFocus(this, false, camera);
        }
    }

    void doBufferAvailable() {
        final Camera camera = _Device.getCamera();
        if (camera != null && !_Closed && _Queue != null) {
            fillQueue(camera);
        }
    }

    void doClose() {
        final Camera camera = _Device.getCamera();
        if (camera != null) {
            try {
                camera.stopPreview();
                if (_Queue != null) {
                    camera.setPreviewCallbackWithBuffer(null);
                }
            } catch (Throwable tr) {
                Log.e(TAG, "failed to stop preview", tr);
            }
        }

        if (_Queue != null) {
            _Queue.setOnBufferAvailableListener(null);
            synchronized (_Lent) {
                for (ByteArrayHolder buffer : _Lent) {
                    _Queue.cancelBuffer(buffer);
                }
                _Lent.clear();
            }
            _Queue = null;
        }
    }

    private void fillQueue(Camera camera) {
        synchronized (_Lent) {
            fillQueueLocked(camera);
        }
    }

    private void fillQueueLocked(Camera camera) {
        while (_Lent.size() < BUFFER_COUNT) {
            final ByteArrayHolder buffer = _Queue.dequeueBuffer();
            if (buffer == null) {
                break;
            }
            _Lent.addLast(buffer);
            camera.addCallbackBuffer(buffer.getByteArray());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        if (_Closed || _Queue == null) {
            return;
        }

        // The camera may call back on another thread than the one that lends the buffers.
        ByteArrayHolder filled = null;
        synchronized (_Lent) {
            for (Iterator<ByteArrayHolder> it = _Lent.iterator(); it.hasNext(); ) {
                final ByteArrayHolder buffer = it.next();
                if (buffer.getByteArray() == data) {
                    it.remove();
                    filled = buffer;
                    break;
                }
            }
        }

        if (filled == null) {
            Log.w(TAG, "frame in a buffer that was not lent, ignored");
            return;
        }

        _Queue.enqueueBuffer(filled);

        final Camera c = _Device.getCamera();
        if (c != null) {
            fillQueue(c);
        }
    }

    @Override
    public void onBufferAvailable(PreviewQueue queue) {
        DefaultCallback.bufferAvailable(_Handler, this);
    }

    @Override
    public void onAutoFocus(boolean success, CameraDevice camera) {
        if (!_Closed) {
            _Callback.onAutoFocus(this, success, camera);
        }
    }

    @Override
    public void onAutoFocusMoving(boolean start, CameraDevice camera) {
        if (!_Closed) {
            _Callback.onAutoFocusMoving(this, start, camera);
        }
    }
}
