package com.duanqu.qupai.android.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.impl.DefaultCaptureSession;
import com.duanqu.qupai.android.camera.impl.DefaultDevice;
import com.duanqu.qupai.android.camera.vendor.DefaultCamera;
import com.duanqu.qupai.camera.PreviewSource9;
import com.duanqu.qupai.render.Renderer;

import java.util.ArrayList;

/**
 * The camera of a screen. Between startPreview and stopPreview it keeps a device open on its own
 * camera thread and a capture session on it that shows the preview on the first added SurfaceHolder
 * and, in MODE_PREVIEW_SOURCE, passes the frames to a PreviewSource9 for recording. Every callback
 * and listener is called on the thread that created the client.
 */
public class CameraClient {

    public interface Callback {
        void onDeviceAttach(CameraClient client);

        void onSessionAttach(CameraClient client);

        void onCaptureUpdate(CameraClient client);

        void onSessionDetach(CameraClient client);

        void onDeviceDetach(CameraClient client);
    }

    public interface OnErrorListener {
        void onError(CameraClient client, int error);
    }

    /** Preview frames go to a PreviewSource9 (getSource) as well. */
    public static final int MODE_PREVIEW_SOURCE = 4;

    public static final int ERROR_OPEN = 1;
    public static final int ERROR_CONFIGURE = 2;

    private static final String TAG = "CameraClient";

    /** Preview buffers of the source: those lent to the camera, the newest frame and those being written. */
    private static final int SOURCE_QUEUE_SIZE = 8;

    private final Handler _Handler;
    private final Camera.Connection _Connection = new DefaultCamera.Connection();
    private final SessionRequest _SessionRequest = new SessionRequest();
    private final ArrayList<CameraSurfaceController> _SurfaceList = new ArrayList<CameraSurfaceController>();
    /** Requests made while the preview starts, carried out once its session is configured. */
    private final ArrayList<CaptureRequest> _PendingList = new ArrayList<CaptureRequest>();

    private HandlerThread _Thread;
    private Handler _CameraHandler;

    private DefaultDevice _Device;
    private CameraCharacteristics _Characteristics;
    private DefaultCaptureSession _Session;
    private boolean _SessionConfigured;
    private volatile PreviewSource9 _Source;

    private boolean _Previewing;
    private int _Mode;
    private int _CameraFacing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    private int _CameraID = -1;
    private int _DisplayRotation;
    private int _ContentWidth;
    private int _ContentHeight;
    private boolean _Flashlight;

    private Callback _Callback;
    private OnErrorListener _OnErrorListener;
    private AutoFocusCallback _AutoFocusCallback;
    private Renderer _Renderer;

    public CameraClient() {
        Looper looper = Looper.myLooper();
        _Handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Degrees the preview of the camera turns on a display at display_rotation (Surface.ROTATION_*).
     */
    public static int getDisplayOrientation(int display_rotation, CameraCharacteristics info) {
        return Camera.getPreviewRotation(display_rotation, info.facing, info.orientation);
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        _OnErrorListener = listener;
    }

    public void setAutoFocusCallback(AutoFocusCallback callback) {
        _AutoFocusCallback = callback;
    }

    /**
     * The renderer that draws the frames into the added surfaces where they are drawn on the GPU.
     */
    public void setRendererCallback(Renderer renderer) {
        _Renderer = renderer;
    }

    public Renderer getRendererCallback() {
        return _Renderer;
    }

    public void setMode(int mode) {
        _Mode = mode;
    }

    public void setCameraFacing(int facing) {
        _CameraFacing = facing;
        _CameraID = -1;
    }

    public void setDisplayRotation(int rotation) {
        _DisplayRotation = rotation;
    }

    /**
     * The size of the picture wanted from the preview, as shown on the display.
     */
    public void setContentSize(int width, int height) {
        _ContentWidth = width;
        _ContentHeight = height;
    }

    public SessionRequest getSessionRequest() {
        return _SessionRequest;
    }

    /** The open camera, null while no device is attached. */
    public CameraDevice getDevice() {
        return _Device != null && _Characteristics != null ? _Device.getCamera() : null;
    }

    /** Null while no device is attached. */
    public CameraCharacteristics getCharacteristics() {
        return _Characteristics;
    }

    public int getCameraID() {
        return _Characteristics != null ? _Characteristics.id : _CameraID;
    }

    public boolean isFrontCamera() {
        return _Characteristics != null
                ? _Characteristics.isFrontFacing()
                : _CameraFacing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean hasSession() {
        return _Session != null && _SessionConfigured;
    }

    /** The source of the recorded frames, while a MODE_PREVIEW_SOURCE session runs. */
    public PreviewSource9 getSource() {
        return _Source;
    }

    public void startPreview() {
        _Previewing = true;
        openDevice();
    }

    public void stopPreview() {
        _Previewing = false;
        closeDevice();
        runPending(false);
    }

    public void onDestroy() {
        stopPreview();
        if (_Thread != null) {
            _Thread.quitSafely();
            _Thread = null;
            _CameraHandler = null;
        }
    }

    /**
     * Switches to the next camera, reopening it when the preview runs.
     *
     * @return the id of the camera now chosen
     */
    public int nextCamera() {
        final int count = android.hardware.Camera.getNumberOfCameras();
        if (count < 2) {
            return getCameraID();
        }

        final int next = (getCameraID() + 1) % count;
        final android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(next, info);
        _CameraFacing = info.facing;
        _CameraID = next;

        if (_Device != null) {
            closeDevice();
            if (_Previewing) {
                openDevice();
            }
        }
        return next;
    }

    public CameraSurfaceController addSurface(SurfaceHolder holder) {
        final CameraSurfaceController c = new CameraSurfaceController(holder);
        _SurfaceList.add(c);
        restartSession();
        return c;
    }

    public CameraSurfaceController addSurface(Surface surface) {
        final CameraSurfaceController c = new CameraSurfaceController(surface);
        _SurfaceList.add(c);
        return c;
    }

    public void removeSurface(SurfaceHolder holder) {
        if (removeController(holder)) {
            restartSession();
        }
    }

    public void removeSurface(Surface surface) {
        removeController(surface);
    }

    private boolean removeController(Object surface) {
        for (int i = 0; i < _SurfaceList.size(); i++) {
            if (_SurfaceList.get(i).isFor(surface)) {
                _SurfaceList.remove(i);
                return true;
            }
        }
        return false;
    }

    private SurfaceHolder getDisplay() {
        for (CameraSurfaceController c : _SurfaceList) {
            if (c.getSurfaceHolder() != null) {
                return c.getSurfaceHolder();
            }
        }
        return null;
    }

    /**
     * Focuses on a point of the displayed preview.
     *
     * @param x 0..1 of the display width
     * @param y 0..1 of the display height
     * @return false when no session runs
     */
    public boolean autoFocus(float x, float y, CameraSurfaceController surface) {
        if (!hasSession()) {
            return false;
        }

        final int rotation = _SessionRequest.displayOrientation;
        float sx, sy;
        switch (rotation) {
            case 90:    sx = y;     sy = 1 - x; break;
            case 180:   sx = 1 - x; sy = 1 - y; break;
            case 270:   sx = 1 - y; sy = x;     break;
            default:    sx = x;     sy = y;     break;
        }

        final int w = _SessionRequest.previewWidth;
        final int h = _SessionRequest.previewHeight;
        final float half = Math.min(w, h) / 10f;
        final float cx = Math.max(half, Math.min(w - half, sx * w));
        final float cy = Math.max(half, Math.min(h - half, sy * h));

        _Session.autoFocus(new RectF(cx - half, cy - half, cx + half, cy + half));
        return true;
    }

    public void setFlashlight(boolean value) {
        _Flashlight = value;
        if (hasSession()) {
            final CaptureRequest req = new CaptureRequest();
            req.flashlight = value;
            _Session.capture(req);
        }
    }

    /**
     * Sets a Camera.Parameters flash mode; the listener learns whether the camera took it.
     */
    public void setFlashMode(String mode, CaptureRequest.OnCaptureRequestResultListener listener) {
        final CaptureRequest req = new CaptureRequest();
        req.flashMode = mode;
        req.listener = listener;
        submit(req);
    }

    /**
     * Writes a picture of the camera to path; the listener gets 1 once it is written.
     */
    public void takePicture(String path, CaptureRequest.OnCaptureRequestResultListener listener) {
        final CaptureRequest req = new CaptureRequest();
        req.picturePath = path;
        req.listener = listener;
        submit(req);
    }

    private void submit(final CaptureRequest req) {
        if (hasSession()) {
            _Session.capture(req);
        } else if (_Previewing && _Device != null && (_Session != null || _Characteristics == null)) {
            _PendingList.add(req);
        } else if (req.listener != null) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    req.listener.onCaptureResult(0);
                }
            });
        }
    }

    /** Carries out the requests waiting for the session, or tells their listeners they failed. */
    private void runPending(boolean run) {
        final ArrayList<CaptureRequest> list = new ArrayList<CaptureRequest>(_PendingList);
        _PendingList.clear();
        for (CaptureRequest req : list) {
            if (run) {
                _Session.capture(req);
            } else if (req.listener != null) {
                req.listener.onCaptureResult(0);
            }
        }
    }

    // device and session

    private void openDevice() {
        if (_Device != null) {
            return;
        }

        if (_Thread == null) {
            _Thread = new HandlerThread("CameraClient");
            _Thread.start();
            _CameraHandler = DefaultDevice.createHandler(_Thread.getLooper());
        }

        _Device = new DefaultDevice(_CameraHandler, _Connection, _CameraID, _CameraFacing, _DeviceCallback);
        _Device.open();
    }

    private void closeDevice() {
        closeSession();

        final DefaultDevice device = _Device;
        if (device == null) {
            return;
        }
        _Device = null;

        final boolean attached = _Characteristics != null;
        _Characteristics = null;
        device.close();

        if (attached && _Callback != null) {
            _Callback.onDeviceDetach(this);
        }
    }

    private void openSession() {
        if (_Device == null || _Session != null || _Characteristics == null) {
            return;
        }

        final int rotation = getDisplayOrientation(_DisplayRotation, _Characteristics);
        final boolean turned = rotation == 90 || rotation == 270;

        final Configuration c = new Configuration();
        if (_SessionRequest.previewWidth > 0 && _SessionRequest.previewHeight > 0) {
            c.width = _SessionRequest.previewWidth;
            c.height = _SessionRequest.previewHeight;
        } else {
            c.width = turned ? _ContentHeight : _ContentWidth;
            c.height = turned ? _ContentWidth : _ContentHeight;
        }
        c.allowAspectRatioDeduction = true;
        c.displayRotation = _DisplayRotation;
        c.recording = (_Mode & MODE_PREVIEW_SOURCE) != 0;
        c.flashlight = _Flashlight;

        _SessionConfigured = false;
        _Session = new DefaultCaptureSession(_Device, c, getDisplay(), _SessionCallback);
        _Session.configure();
    }

    private void closeSession() {
        final DefaultCaptureSession session = _Session;
        if (session == null) {
            return;
        }
        _Session = null;
        _Source = null;

        final boolean attached = _SessionConfigured;
        _SessionConfigured = false;
        session.close();

        if (attached && _Callback != null) {
            _Callback.onSessionDetach(this);
        }
    }

    private void restartSession() {
        if (_Session != null) {
            closeSession();
            openSession();
        }
    }

    private void reportError(int error) {
        if (_OnErrorListener != null) {
            _OnErrorListener.onError(this, error);
        }
    }

    /**
     * Called on the camera thread: the source for a configured preview, cropped to the content
     * size about the centre and turned and mirrored the way the preview is displayed.
     */
    private PreviewQueue createSource(Configuration c) {
        if ((_Mode & MODE_PREVIEW_SOURCE) == 0) {
            return null;
        }

        final boolean turned = c.previewRotation == 90 || c.previewRotation == 270;
        int cw = turned ? _ContentHeight : _ContentWidth;
        int ch = turned ? _ContentWidth : _ContentHeight;
        if (cw <= 0 || ch <= 0 || cw > c.previewWidth || ch > c.previewHeight) {
            // the largest part of the preview with the content's aspect ratio
            final float ratio = cw > 0 && ch > 0 ? (float) cw / ch : (float) c.previewWidth / c.previewHeight;
            cw = Math.min(c.previewWidth, Math.round(c.previewHeight * ratio));
            ch = Math.min(c.previewHeight, Math.round(cw / ratio));
        }

        final int left = ((c.previewWidth - cw) / 2) & ~1;
        final int top = ((c.previewHeight - ch) / 2) & ~1;
        final Rect crop = new Rect(left, top, left + cw, top + ch);

        final Matrix m = new Matrix();
        m.setTranslate(-left, -top);
        if (_Characteristics != null && _Characteristics.isFrontFacing()) {
            m.postScale(-1, 1, cw / 2f, ch / 2f);
        }
        m.postRotate(c.previewRotation, cw / 2f, ch / 2f);

        final PreviewSource9 source = new PreviewSource9(c.previewWidth, c.previewHeight, crop, m, SOURCE_QUEUE_SIZE);
        return source;
    }

    private final DefaultDevice.StateCallback _DeviceCallback = new DefaultDevice.StateCallback() {
        @Override
        public void onOpened(final DefaultDevice device) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (device != _Device) {
                        return;
                    }
                    _Characteristics = device.getCharacteristics();
                    _CameraID = _Characteristics.id;
                    _CameraFacing = _Characteristics.facing;

                    if (_Callback != null) {
                        _Callback.onDeviceAttach(CameraClient.this);
                    }
                    if (_Previewing) {
                        openSession();
                    }
                }
            });
        }

        @Override
        public void onError(final DefaultDevice device, Throwable tr) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (device != _Device) {
                        return;
                    }
                    _Device = null;
                    runPending(false);
                    reportError(ERROR_OPEN);
                }
            });
        }
    };

    private final DefaultCaptureSession.StateCallback _SessionCallback = new DefaultCaptureSession.StateCallback() {
        @Override
        public PreviewQueue onCreatePreviewQueue(final DefaultCaptureSession session, Configuration c) {
            final PreviewQueue queue = createSource(c);
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (session == _Session) {
                        _Source = (PreviewSource9) queue;
                    }
                }
            });
            return queue;
        }

        @Override
        public void onConfigured(final DefaultCaptureSession session, final Configuration c) {
            final int picture_width = session.getPictureWidth();
            final int picture_height = session.getPictureHeight();
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (session != _Session) {
                        return;
                    }
                    _SessionRequest.previewWidth = c.previewWidth;
                    _SessionRequest.previewHeight = c.previewHeight;
                    _SessionRequest.displayOrientation = c.previewRotation;
                    _SessionRequest.picture_width = picture_width;
                    _SessionRequest.picture_height = picture_height;
                    _SessionConfigured = true;

                    Log.i(TAG, "preview " + c.previewWidth + "x" + c.previewHeight + " rotation " + c.previewRotation);

                    if (_Callback != null) {
                        _Callback.onSessionAttach(CameraClient.this);
                        _Callback.onCaptureUpdate(CameraClient.this);
                    }
                    runPending(true);
                }
            });
        }

        @Override
        public void onConfigureFailed(final DefaultCaptureSession session, Throwable tr) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (session != _Session) {
                        return;
                    }
                    _Session = null;
                    _Source = null;
                    runPending(false);
                    reportError(ERROR_CONFIGURE);
                }
            });
        }

        @Override
        public void onCaptureCompleted(DefaultCaptureSession session, final CaptureRequest request, final int result) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.listener != null) {
                        request.listener.onCaptureResult(result);
                    }
                    if (_Callback != null && result == 1) {
                        _Callback.onCaptureUpdate(CameraClient.this);
                    }
                }
            });
        }

        @Override
        public void onAutoFocus(DefaultCaptureSession session, final boolean success, final CameraDevice camera) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_AutoFocusCallback != null) {
                        _AutoFocusCallback.onAutoFocus(success, camera);
                    }
                }
            });
        }

        @Override
        public void onAutoFocusMoving(DefaultCaptureSession session, final boolean start, final CameraDevice camera) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_AutoFocusCallback != null) {
                        _AutoFocusCallback.onAutoFocusMoving(start, camera);
                    }
                }
            });
        }
    };
}
