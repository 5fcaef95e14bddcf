package com.duanqu.qupai.android.camera.vendor;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.AutoFocusCallback;
import com.duanqu.qupai.android.camera.Camera;
import com.duanqu.qupai.android.camera.Configuration;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps android.hardware.Camera. Both focus callbacks dereference _AutoFocusCallback without a
 * check, so it must be set before focus events arrive.
 */
public final class DefaultCamera extends Camera implements android.hardware.Camera.AutoFocusCallback {

    private static final String TAG = "DefaultCamera";

    private static final PreviewSizeChooser<Parameters, Size> PREVIEW_SIZE_CHOOSER =
            new PreviewSizeChooser<Parameters, Size>() {
                @Override
                protected boolean isLargerThan(Size size, int width, int height) {
                    // This accepts sizes equal to the request, so 1280x720 qualifies for a
                    // 1280x720 request.
                    return size.width >= width && size.height >= height;
                }

                @Override
                protected List<Size> getSupportedPreviewSizes(Parameters params) {
                    return params.getSupportedPreviewSizes();
                }

                @Override
                protected Size getPreferredPreviewSizeForVideo(Parameters
                                                                       params) {
                    return params.getPreferredPreviewSizeForVideo();
                }

                @Override
                protected int getPixelCount(Size size) {
                    return size.width * size.height;
                }

                @Override
                protected float getAspectRatio(Size size) {
                    return (float) size.width / (float) size.height;
                }
            };

    private final android.hardware.Camera _Camera;

    private AutoFocusCallback _AutoFocusCallback;

    private final Rect _FocusRect = new Rect();

    public DefaultCamera(
            android.hardware.Camera camera,
            int id, android.hardware.Camera.CameraInfo info) {
        super(id, info);

        this._Camera = camera;

        enableAutoFocusMoveCallbackIfPossible();
    }

    @Override
    public Object getNativeCamera() {
        return _Camera;
    }

    @Override
    protected void _setPreviewDisplay(SurfaceHolder holder) throws Throwable {
        _Camera.setPreviewDisplay(holder);
    }

    @Override
    protected void _setPreviewTexture(SurfaceTexture surfaceTexture) throws Throwable {
        _Camera.setPreviewTexture(surfaceTexture);
    }

    @Override
    public void configure(Configuration c, boolean config_preview) throws Throwable {
        final Parameters p = _Camera.getParameters();

        final int preview_framerate = c.previewFrameRate;
        final int preview_rotation = getPreviewRotation(c.displayRotation, _Info);

        Size preview_size;

        // The quirk bypasses the chooser. Either path may give null, and the current preview size
        // is used then.
        if(QuirksStorage.getBoolean(Quirk.USE_CAMERA_PREFERRED_PREVIEW_SIZE)) {
            preview_size = p.getPreferredPreviewSizeForVideo();
        } else {
            preview_size = PREVIEW_SIZE_CHOOSER.choose(p, c);
        }
        if (preview_size == null) {
            preview_size = p.getPreviewSize();
        }

        p.setPreviewSize(preview_size.width, preview_size.height);

        setRecording(p, c.recording);

        c.flashlightSupported = isFlashlightSupported(p);

        if (c.flashlightSupported) {
            setFlashlightMode(p, c.flashlight);
        } else {

            // Reset so the configuration never claims a flashlight that is not there.
            c.flashlight = false;
        }

        setExposureCompensation(p, c.exposureCompensation);
        setVideoStabilization(p, true);
        setAutoFocus(p);
        setPreviewFrameRate(p, preview_framerate);
        setAntibanding(p, true);

        _Camera.setParameters(p);
        _Camera.setDisplayOrientation(preview_rotation);

        if (p.isZoomSupported()) {
            // zoom ratios are reported in 1/100 units
            final List<Integer> zoom_list = p.getZoomRatios();
            // This takes the last ratio as the maximum, which assumes ascending order, e.g. 400
            // gives 4.0.
            c.zoomMax = zoom_list.get(zoom_list.size() - 1).intValue() / (float)100;

            final float target_zoom = Math.min(c.zoom, c.zoomMax);
            // Index 0 is the default. The strict comparison keeps the lower index on ties.
            float best_diff = c.zoomMax;
            int   best_idx = 0;

            for (int i = 0, len = zoom_list.size(); i < len; i++) {
                final float current_value = zoom_list.get(i).intValue() / (float)100;
                final float current_diff = Math.abs(current_value - target_zoom);
                if (current_diff < best_diff) {
                    best_idx = i;
                    best_diff = current_diff;
                }

            }

            // setZoom takes an index into the ratio list, not a ratio. For example, with ratios
            // [100,150,200] and a requested zoom of 1.7, index 1 is chosen and c.zoom becomes 1.5.
            p.setZoom(best_idx);
            c.zoom = zoom_list.get(best_idx).intValue() / (float)100;

        } else {
            c.zoom = 1;
            c.zoomMax = 1;
        }

        _Camera.setParameters(p);

        fillConfiguration(c, preview_rotation, preview_size.width, preview_size.height);
    }

    @Override
    public void startPreview() throws Throwable {
        _Camera.startPreview();
    }

    @Override
    public void stopPreview() throws Throwable {
        _Camera.stopPreview();
    }

    @Override
    public void setPreviewCallbackWithBuffer(android.hardware.Camera.PreviewCallback callback) throws Throwable {
        _Camera.setPreviewCallbackWithBuffer(callback);
    }

    @Override
    public void addCallbackBuffer(byte[] buffer) {
        _Camera.addCallbackBuffer(buffer);
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback af_callback) {
        _AutoFocusCallback = af_callback;
    }

    @Override
    public void autoFocus() throws Throwable {
        _Camera.autoFocus(this);
    }

    @Override
    public void cancelAutoFocus() throws Throwable {
        _Camera.cancelAutoFocus();
    }

    @Override
    public void onAutoFocus(boolean success, android.hardware.Camera camera) {
        _AutoFocusCallback.onAutoFocus(success, this);
    }

    @Override
    public void setFocusArea(RectF rect) {
        Parameters p = _Camera.getParameters();
        // Focus coordinates are relative to the preview centre. For example, with a preview width
        // of 1280 the centre is 640, so a left edge of 320 maps to (320-640)/640*1000 = -500.
        final int center_x = getPreviewWidth() / 2;
        final int center_y = getPreviewHeight() / 2;

        // map preview coordinates to the camera's -1000..1000 focus space
        _FocusRect.left = (int) ((rect.left - center_x) / center_x * 1000);
        _FocusRect.right = (int) ((rect.right - center_x) / center_x * 1000);
        _FocusRect.top = (int) ((rect.top - center_y) / center_y * 1000);
        _FocusRect.bottom = (int) ((rect.bottom - center_y) / center_y * 1000);

        if(setFocusArea(p, _FocusRect)) {
            try {
                _Camera.setParameters(p);

                Log.v(TAG, String.format("focus-area: (%d %d, %d %d)",
                        _FocusRect.left, _FocusRect.top,
                        _FocusRect.right, _FocusRect.bottom));

            } catch (Throwable tr) {
                Log.e(TAG, String.format("failed to set focus area: (%f %f, %f %f) -> " +
                        "(%d %d, %d %d)",
                        rect.left, rect.top, rect.right, rect.bottom,
                        _FocusRect.left, _FocusRect.top, _FocusRect.right, _FocusRect.bottom),
                        tr);
            }
        }
    }

    @Override
    public void release() {
        _Camera.release();
    }

    private void enableAutoFocusMoveCallbackIfPossible() {
        // The move callback needs API 16. A device that rejects it only loses the moving
        // notifications.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            final android.hardware.Camera.AutoFocusMoveCallback afm = new android.hardware.Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, android.hardware.Camera camera) {
                    _AutoFocusCallback.onAutoFocusMoving(start, DefaultCamera.this);
                }
            };

            try {
                _Camera.setAutoFocusMoveCallback(afm);
            } catch (Throwable tr) {
                Log.e(TAG, "AutoFocusMoveCallback not supported", tr);
            }
        }
    }

    public static void configureSurface(SurfaceHolder holder) {
        if(android.os.Build.VERSION.SDK_INT < 11) {
            // Preview surfaces below API 11 must use push buffers.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @TargetApi(14)
    public static boolean setAutoWhiteBalanceLock(
            Parameters params, boolean value) {

        if (android.os.Build.VERSION.SDK_INT >= 14 &&
                params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(value);
            return true;
        }

        return false;
    }

    public static boolean setAntibanding(
            Parameters params, boolean value) {
        final List<String> supported_list = params.getSupportedAntibanding();
        final String found = findString(
                supported_list, value ? Parameters.ANTIBANDING_AUTO : Parameters.ANTIBANDING_OFF);

        if (found != null)
            params.setAntibanding(found);

        return found != null;
    }

    @TargetApi(15)
    public static boolean setVideoStabilization(
            Parameters params, boolean value) {
        if (android.os.Build.VERSION.SDK_INT >= 15 &&
                params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(value);
            return true;
        }
        return false;
    }

    /**
     * The supported rates are sorted by distance from the target, nearest first. For a target of
     * 25, the list [15,24,30] picks 24. This returns -1 and leaves the parameters untouched when
     * no list is reported.
     */
    private static int setPreviewFrameRate5(Parameters params, final int target_fps) {
        final List<Integer> supported_list = params.getSupportedPreviewFrameRates();

        final int actual_fps;

        if(supported_list == null) {

            actual_fps = -1;

        } else {
            // closest frame rate first
            Collections.sort(supported_list, new Comparator<Integer>() {

                private int getScore(int value) {
                    return -Math.abs(value - target_fps);
                }

                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return getScore(rhs) - getScore(lhs);
                }
            });

            actual_fps = supported_list.get(0);

            Log.w(TAG, "setPreviewFrameRate: requested(" + target_fps + ") actual(" + actual_fps + ")");

            params.setPreviewFrameRate(actual_fps);
        }

        return actual_fps;
    }

    @TargetApi(9)
    private static void setPreviewFrameRate9(Parameters params, final int target_fps) {
        final List<int[]> supported_list = params.getSupportedPreviewFpsRange();

        if (supported_list == null || supported_list.isEmpty()) return;

        // FPS ranges are in thousandths, so 30 fps becomes 30000.
        final int fps_1000 = target_fps * 1000;

        // prefer the narrowest range containing the target, otherwise the nearest range
        Collections.sort(supported_list, new Comparator<int[]>() {
            private int getScore(int[] value) {
                // A range containing the target scores the target minus the range width. So
                // [30000,30000] scores 30000 and beats [15000,30000], which scores 15000.
                return
                        value[0] > fps_1000 ? -value[0] :
                                value[1] < fps_1000 ? -value[1] :
                                        fps_1000 - (value[1] - value[0]);
            }

            @Override
            public int compare(int[] lhs, int[] rhs) {
                return getScore(rhs) - getScore(lhs);
            }
        });

        final int[] value = supported_list.get(0);
        Log.v(TAG, "setPreviewFpsRange requested(" + target_fps + ") actual([" + value[0] + "," + value[1] + "])");
        params.setPreviewFpsRange(value[0], value[1]);
    }

    public static void setPreviewFrameRate(Parameters params, int target_fps) {

        // On API 9+, the fps range is set as well, after the single rate.
        setPreviewFrameRate5(params, target_fps);

        if(android.os.Build.VERSION.SDK_INT >= 9) {
            setPreviewFrameRate9(params, target_fps);
        }
    }

    public static String setAutoFocus(Parameters params, String... options) {
        List<String> supported_list = params.getSupportedFocusModes();

        String found = findString(supported_list, options);
        if (found != null)
            params.setFocusMode(found);

        return found;
    }

    public static String setAutoFocus(Parameters params) {
        return setAutoFocus14(params);
    }

    public static boolean setFocusArea(Parameters params, Rect rect) {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            return false;
        }
        return setFocusArea14(params, rect);
    }

    @TargetApi(14)
    private static boolean setFocusArea14(Parameters params, Rect rect) {
        final int focus_area_count_max = params.getMaxNumFocusAreas();

        // Devices report 0 when focus areas are unsupported.
        if(focus_area_count_max < 1) return false;

        final List<android.hardware.Camera.Area> focus_area =
                Arrays.asList(new android.hardware.Camera.Area(rect, 1));

        params.setFocusAreas(focus_area);

        return true;
    }

    @TargetApi(14)
    private static String setAutoFocus14(Parameters params) {
        // Only FOCUS_MODE_AUTO is tried. If it is unsupported, this returns null and leaves the
        // focus mode unchanged.
        return setAutoFocus(params, Parameters.FOCUS_MODE_AUTO);
    }

    @TargetApi(14)
    public static void setRecording(Parameters params, boolean value) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            params.setRecordingHint(value);
        }
    }

    public static String chooseFlashlightMode(Parameters params, boolean enabled) {
        final List<String> supported_list = params.getSupportedFlashModes();
        
        // A null mode list means there is no flash. Callers treat null as unsupported and leave
        // the mode alone.
        if (supported_list == null) return null;
        
        // When enabled, the first supported of torch, on, then red-eye is used. When disabled,
        // only off is accepted.
        return 
                enabled ? findString(supported_list, 
                Parameters.FLASH_MODE_TORCH, 
                Parameters.FLASH_MODE_ON, 
                Parameters.FLASH_MODE_RED_EYE) : 
                findString(supported_list, 
                        Parameters.FLASH_MODE_OFF);
    }

    public static boolean isFlashlightSupported(Parameters params) {
        return chooseFlashlightMode(params, true) != null;
    }

    public static String setFlashlightMode(Parameters params, boolean enabled) {
        final String mode = chooseFlashlightMode(params, enabled);
        if (mode != null) params.setFlashMode(mode);
        return mode;
    }

    public static void setExposureCompensation(Parameters params, float value) {
        final int max = params.getMaxExposureCompensation();
        final int min = params.getMinExposureCompensation();
        // The value scales by the larger side of the range and is then clamped. For min -12 and
        // max 12, a value of 0.5 gives 6. For min -6 and max 12, a value of -1 gives -12, which is
        // clamped to -6.
        final int offset = Math.max(max, -min);
        int index = Math.round(offset * value);
        index = Math.max(Math.min(index, max), min);
        params.setExposureCompensation(index);
    }

    /**
     * This returns the first candidate in candidate order, not list order. It returns null for a
     * null list or no match.
     */
    public static String findString(List<String> list, String...candidate_list) {
        if (list != null) {
            for (String s : candidate_list) {
                if (list.contains(s)) return s;
            }
        }
        
        return null;
    }

    public static class Connection implements Camera.Connection {
        public static int findCameraByFacing(int facing) {
            return findCameraByFacing(facing, null);
        }

        public static int findCameraByFacing(int facing, android.hardware.Camera.CameraInfo info) {
            if (info == null) info = new android.hardware.Camera.CameraInfo();

            // Returns the first id whose facing matches, or -1. info holds the data of the last
            // camera queried.
            for(int i = 0, len = android.hardware.Camera.getNumberOfCameras(); i < len; ++i) {
                android.hardware.Camera.getCameraInfo(i, info);

                if (info.facing == facing) return i;
            }

            return -1;
        }

        @Override
        public DefaultCamera openCamera(int camera_id, int camera_facing) throws Throwable {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

            // An explicit id wins over facing. info is filled only when one of them is
            // non-negative.
            if (camera_id >= 0) {
                android.hardware.Camera.getCameraInfo(camera_id, info);
            } else if(camera_facing >= 0) {
                camera_id = findCameraByFacing(camera_facing, info);
            }

            final android.hardware.Camera camera = android.hardware.Camera.open(camera_id);
            // The device is released if the wrapper constructor throws, so a failed open never
            // leaves the camera held.
            boolean should_release = true;
            try {
                final DefaultCamera camera_wrapper = new DefaultCamera(camera, camera_id, info);
                should_release = false;
                return camera_wrapper;
            } finally {
                if (should_release) camera.release();
            }
        }
    }
}
