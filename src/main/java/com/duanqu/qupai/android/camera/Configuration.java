package com.duanqu.qupai.android.camera;

/**
 * What a capture session asks of the camera (width, height, rotation, frame rate, flashlight, zoom,
 * exposure) and, once Camera.configure has run, what the camera actually gives (preview size and
 * rotation, zoom range, flashlight support).
 */
public class Configuration {

    /** Smallest preview wanted, in the camera's own orientation. */
    public int width;
    public int height;

    /** 0 leaves the aspect ratio free, unless it may be deduced from the camera's preferred size. */
    public float previewAspectRatio;
    public boolean allowAspectRatioDeduction;

    public int previewFrameRate = 30;

    /** Surface.ROTATION_* of the display. */
    public int displayRotation;

    public boolean recording;

    public boolean flashlight;
    public boolean flashlightSupported;

    /** -1..1 of the camera's exposure compensation range. */
    public float exposureCompensation;

    public float zoom = 1;
    public float zoomMax = 1;

    /** Filled by the camera: the chosen preview size and its rotation in degrees. */
    public int previewWidth;
    public int previewHeight;
    public int previewRotation;

    public void set(Configuration c) {
        width = c.width;
        height = c.height;
        previewAspectRatio = c.previewAspectRatio;
        allowAspectRatioDeduction = c.allowAspectRatioDeduction;
        previewFrameRate = c.previewFrameRate;
        displayRotation = c.displayRotation;
        recording = c.recording;
        flashlight = c.flashlight;
        flashlightSupported = c.flashlightSupported;
        exposureCompensation = c.exposureCompensation;
        zoom = c.zoom;
        zoomMax = c.zoomMax;
        previewWidth = c.previewWidth;
        previewHeight = c.previewHeight;
        previewRotation = c.previewRotation;
    }
}
