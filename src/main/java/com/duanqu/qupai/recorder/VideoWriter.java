package com.duanqu.qupai.recorder;

import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

/**
 * Writes raw camera preview frames into a RecorderTask, which encodes them.
 */
public class VideoWriter extends ANativeHandle {

    public VideoWriter(RecorderTask task) {
        nativeInitialize(task);
    }

    /**
     * The frames are h_stride x v_stride pixels in the given ImageFormat; only the crop rectangle
     * is encoded.
     */
    public void configure(int h_stride, int v_stride,
                          int crop_x, int crop_y, int crop_width, int crop_height,
                          int format, int color_primaries, int color_space, int color_range) {
        nativeConfigure(h_stride, v_stride, crop_x, crop_y, crop_width, crop_height,
                format, color_primaries, color_space, color_range);
    }

    /**
     * Takes over the caller's reference to the frame and releases it once written.
     *
     * @param timestamp microseconds since the recording started
     */
    public void write(ShareableByteBuffer frame, long timestamp) {
        try {
            nativeWrite(frame.getData(), timestamp);
        } finally {
            frame.release();
        }
    }

    public void writeEOS() {
        nativeWriteEOS();
    }

    private native void nativeInitialize(RecorderTask task);

    private native void nativeConfigure(int h_stride, int v_stride,
                                        int crop_x, int crop_y, int crop_width, int crop_height,
                                        int format, int color_primaries, int color_space, int color_range);

    private native void nativeWrite(ByteBuffer data, long timestamp);

    private native void nativeWriteEOS();
}
