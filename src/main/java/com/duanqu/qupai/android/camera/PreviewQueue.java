package com.duanqu.qupai.android.camera;

import com.duanqu.qupai.buffer.ByteArrayHolder;

/**
 * Lends buffers for camera preview frames and takes them back filled. The capture session calls
 * it on the camera thread.
 */
public interface PreviewQueue {

    interface OnBufferAvailableListener {
        void onBufferAvailable(PreviewQueue queue);
    }

    /** Called once before the first buffer, with the preview size and ImageFormat. */
    void setBuffersGeometry(int width, int height, int format);

    /** @return null when no buffer is free */
    ByteArrayHolder dequeueBuffer();

    /** A buffer filled with a frame. */
    void enqueueBuffer(ByteArrayHolder buffer);

    /** A buffer given back unfilled. */
    void cancelBuffer(ByteArrayHolder buffer);

    /** Told when dequeueBuffer may succeed again after it returned null. */
    void setOnBufferAvailableListener(OnBufferAvailableListener listener);
}
