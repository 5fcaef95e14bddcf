package com.duanqu.qupai.android.camera;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * An opened camera of one vendor API. Every call is made on the camera thread.
 */
public abstract class Camera implements CameraDevice {

    public interface Connection {
        /**
         * Opens camera_id, or when it is negative the first camera facing camera_facing.
         */
        Camera openCamera(int camera_id, int camera_facing) throws Throwable;
    }

    protected final int _ID;
    protected final android.hardware.Camera.CameraInfo _Info;

    private int _PreviewWidth;
    private int _PreviewHeight;

    public Camera(int id, android.hardware.Camera.CameraInfo info) {
        _ID = id;
        _Info = info;
    }

    @Override
    public int getID() {
        return _ID;
    }

    public android.hardware.Camera.CameraInfo getInfo() {
        return _Info;
    }

    public boolean isFrontFacing() {
        return _Info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Degrees the preview must be turned to be upright on a display at display_rotation
     * (Surface.ROTATION_*). A front camera is mirrored, so it turns the other way.
     */
    public static int getPreviewRotation(int display_rotation, android.hardware.Camera.CameraInfo info) {
        return getPreviewRotation(display_rotation, info.facing, info.orientation);
    }

    public static int getPreviewRotation(int display_rotation, int facing, int orientation) {
        int degrees;
        switch (display_rotation) {
            case Surface.ROTATION_90:   degrees = 90;   break;
            case Surface.ROTATION_180:  degrees = 180;  break;
            case Surface.ROTATION_270:  degrees = 270;  break;
            default:                    degrees = 0;    break;
        }

        if (facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (orientation + degrees) % 360) % 360;
        } else {
            return (orientation - degrees + 360) % 360;
        }
    }

    /**
     * Records the preview the camera was configured with, in c and in this camera.
     */
    protected void fillConfiguration(Configuration c, int rotation, int width, int height) {
        _PreviewWidth = width;
        _PreviewHeight = height;
        c.previewRotation = rotation;
        c.previewWidth = width;
        c.previewHeight = height;
    }

    public int getPreviewWidth() {
        return _PreviewWidth;
    }

    public int getPreviewHeight() {
        return _PreviewHeight;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws Throwable {
        _setPreviewDisplay(holder);
    }

    public void setPreviewTexture(SurfaceTexture texture) throws Throwable {
        _setPreviewTexture(texture);
    }

    @Override
    public abstract Object getNativeCamera();

    protected abstract void _setPreviewDisplay(SurfaceHolder holder) throws Throwable;

    protected abstract void _setPreviewTexture(SurfaceTexture surfaceTexture) throws Throwable;

    /**
     * Applies c to the camera and fills in what it got; config_preview also sets the preview size.
     */
    public abstract void configure(Configuration c, boolean config_preview) throws Throwable;

    public abstract void startPreview() throws Throwable;

    public abstract void stopPreview() throws Throwable;

    public abstract void setPreviewCallbackWithBuffer(android.hardware.Camera.PreviewCallback callback) throws Throwable;

    public abstract void addCallbackBuffer(byte[] buffer);

    public abstract void setAutoFocusCallback(AutoFocusCallback callback);

    public abstract void autoFocus() throws Throwable;

    public abstract void cancelAutoFocus() throws Throwable;

    /**
     * rect is in preview pixels.
     */
    public abstract void setFocusArea(RectF rect);

    public abstract void release();
}
