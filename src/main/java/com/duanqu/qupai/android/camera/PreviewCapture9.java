package com.duanqu.qupai.android.camera;

import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.utils.Assert;

import java.util.ArrayDeque;

/**
 * Lends the camera up to BUFFER_COUNT buffers from the callback. _Queue keeps them in the order
 * they were handed to the camera, so its head is the buffer the next frame should arrive in.
 */
public final class PreviewCapture9
        extends CameraCapture
        implements android.hardware.Camera.PreviewCallback {

    public interface Callback
            extends CameraCapture.Callback {
        public ByteArrayHolder dequeueBuffer();

        public void enqueueBuffer(ByteArrayHolder sample, long timestamp);

        public void cancelBuffer(ByteArrayHolder sample);
    }

    private static final String TAG = "PreviewCapture9";

    private static final int BUFFER_COUNT = 5;

    private final ArrayDeque<ByteArrayHolder> _Queue
            = new ArrayDeque<ByteArrayHolder>();

    public PreviewCapture9(Looper looper) {
        super(looper);
    }

    @Override
    protected final Callback getCallback() {
        return (Callback)super.getCallback();
    }

    @Override
    protected boolean doConfigureCamera(boolean reset_config) {
        boolean res = super.doConfigureCamera(reset_config);

        if (res) {
            final Camera camera = _Camera;

            try {
                // Buffers are added only after this succeeds; on failure none are lent and
                // configuration reports false.
                camera.setPreviewCallbackWithBuffer(this);
            } catch (Throwable tr) {
                sendError(3, tr);
                return false;
            }

            fillPreviewQueue();
        }

        return res;
    }

    @Override
    protected void doBeforeDestroy() {
        try {
            // The callback is detached before the flush, so no frame can land in a buffer after it
            // has been cancelled back to the owner.
            _Camera.setPreviewCallbackWithBuffer(null);
        } catch (Throwable tr) {
            sendError(3, tr);
        }

        flushPreviewQueue();

        super.doBeforeDestroy();
    }

    private void fillPreviewQueue() {
        final Camera camera = _Camera;

        while (_Queue.size() < BUFFER_COUNT) {
            final ByteArrayHolder sample = getCallback().dequeueBuffer();

            // The callback has no buffer to spare. This is allowed only while at least one buffer
            // is still lent, so the camera always has somewhere to write.
            if (sample == null) {
                Assert.assertFalse(_Queue.isEmpty());
                break;
            }

            _Queue.addLast(sample);

            camera.addCallbackBuffer(sample.getByteArray());
        }
    }

    private void flushPreviewQueue() {
        for(final ByteArrayHolder sample : _Queue) {
            getCallback().cancelBuffer(sample);
        }
        _Queue.clear();
    }

    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        // getFirst throws if the queue is empty. The fill step keeps at least one buffer here
        // while the callback is attached.
        final ByteArrayHolder sample = _Queue.getFirst();

        // A frame in some other array is dropped, and the head stays queued for the next frame.
        if (sample.getByteArray() != data) {
            Log.w(TAG, data + " does not map to current sample, ignored");
            return;
        }

        _Queue.removeFirst();

        getCallback().enqueueBuffer(sample, System.nanoTime());

        // Replaces the buffer just handed on, keeping up to five lent.
        fillPreviewQueue();
    }
}
