package com.duanqu.qupai.android.camera;

/**
 * What the next capture session is opened with, and what it came out as. previewWidth and
 * previewHeight, when set, ask for that preview size instead of one derived from the content size.
 */
public class SessionRequest {

    public int previewWidth;
    public int previewHeight;

    /** Size of the pictures the session takes. */
    public int picture_width;
    public int picture_height;

    /** Degrees the preview is turned on the display. */
    public int displayOrientation;
}
