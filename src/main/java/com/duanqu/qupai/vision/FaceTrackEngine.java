/*
 * Wraps a native face tracker that runs on camera frames or bitmaps and fills a ByteBuffer, sized
 * by createOutputBuffer, that FaceTrackResult decodes. create initializes the native side with
 * model bytes, frame size and a face limit. configure can later change rotation and frame size.
 * processFrame and processBitmap return the face count, and dispose calls the native dispose.
 */
package com.duanqu.qupai.vision;

import android.graphics.Bitmap;

import com.duanqu.qupai.jni.ANativeObject;

import java.nio.ByteBuffer;

/**
 * 人脸识别引擎
 */
public final class FaceTrackEngine extends ANativeObject {
    /**
     * Sets the size every result buffer must reach: _MaxFaceCount × 148 bytes, e.g. 592 for four
     * faces.
     */
    private final int _MaxFaceCount;

    /**
     * Frame size passed with every processFrame call; it is set at construction and replaced by
     * configure.
     */
    private int _Width, _Height;

    private FaceTrackEngine(byte[] model_data, int width, int height, int max_face_count) {
        int rv = nativeInitialize(model_data, width, height, max_face_count);
        // A non-zero native status stops construction, and the status is kept in the exception
        // message.
        if(0 != rv) {
            throw new IllegalArgumentException("initialization failure: " + rv);
        }
        _Width = width;
        _Height = height;
        _MaxFaceCount = max_face_count;
    }

    public ByteBuffer createOutputBuffer() {
        return FaceTrackResult.createBuffer(_MaxFaceCount);
    }

    /**
     *
     * @param rotation 旋转角度，必须是 90 的整数倍。
     * @param width 摄像头原始帧宽度
     * @param height 摄像头原始帧高度
     */
    public void configure(int rotation, int width, int height) {
        _Width = width;
        _Height = height;
        nativeConfigure(rotation, width, height);
    }

    /**
     * 处理图像帧
     * @param image
     * @param data 存储识别结果，每张人脸占 {@link FaceTrackResult#FACE_DATA_SIZE} 字节
     * @return 人脸数量
     * @throws java.lang.IllegalArgumentException data.capacity < {@link com.duanqu.qupai.vision.FaceTrackResult#FACE_DATA_SIZE} * {@link #_MaxFaceCount}
     */
    public int processFrame(byte[] image, ByteBuffer data) {
        // Rejects buffers that cannot hold _MaxFaceCount faces before the native call writes into
        // them.
        if(data.capacity() < FaceTrackResult.getCapacity(_MaxFaceCount)) {
            throw new IllegalArgumentException("face data buffer is too small");
        }

        return nativeProcessFrame(image, _Width, _Height, data);
    }

    /**
     * 对一张图片进行识别
     * */
    public int processBitmap(Bitmap image, ByteBuffer data) {
        return nativeProcessBitmap(image, data);
    }

    public FaceDetectResult processBitmap(Bitmap image) {
        FaceDetectResult result = null;

        // A new buffer is allocated for each call, so each returned result owns its data. No faces
        // yields null rather than an empty result. The result carries the bitmap's size, not the
        // configured frame size.
        ByteBuffer data = createOutputBuffer();
        int count = processBitmap(image, data);
        if (count > 0) {
            result = new FaceTrackResult(count, data, image.getWidth(), image.getHeight());
        }

        return result;
    }

    public void dispose() {
        nativeDispose();
    }

    public static FaceTrackEngine create(byte[] model_data, int width, int height, int max_face_count) {
        return new FaceTrackEngine(model_data, width, height, max_face_count);
    }

    private native int nativeConfigure(int rotation, int width, int height);

    private native int nativeInitialize(byte[] model_data, int width, int height, int max_face_count);

    private native int nativeProcessFrame(byte[] image, int width, int height, ByteBuffer data);

    private native int nativeProcessBitmap(Bitmap image, ByteBuffer data);

    private native void nativeDispose();
}
