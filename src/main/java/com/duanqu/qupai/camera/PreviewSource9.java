/*
 * Takes camera preview frames in pooled buffers of w*h*3/2 bytes. While idle it keeps only the
 * newest frame; while recording it hands each frame to a VideoWriter with a microsecond timestamp.
 * enqueueBuffer routes each filled buffer to saveSample or writeSample. The first frame held while
 * idle posts WHAT_READY to the UI handler, which sets the ready flag that start requires. start
 * and stop post record messages to the preview handler made in setBuffersGeometry, then wait on
 * this object's monitor until that thread changes _Recording.
 */
package com.duanqu.qupai.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.buffer.ByteBufferAllocator;
import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.buffer.SynchronizedPool;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ProgressIndicator;
import com.duanqu.qupai.utils.ThreadUtil;

public class PreviewSource9
        implements PreviewQueue,
            SynchronizedPool.OnBufferAvailableListener,
            ProgressIndicator {

    private static final String TAG = "PreviewSource9";

    private static final int WHAT_RECORD_START = 0;
    private static final int WHAT_RECORD_STOP = 1;
    private static final int WHAT_READY = 3;

    /**
     * Runs on the thread that constructed this object, because _UIHandler is built without a
     * Looper. It handles only WHAT_READY.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            PreviewSource9 self = (PreviewSource9)message.obj;
            switch (message.what) {
                case WHAT_READY:
                    self.onReady();
                    return true;
            }
            throw new IllegalArgumentException("invalid message: " + message.what);
        }
    };
    /**
     * Serves _PreviewHandler, which setBuffersGeometry creates on its calling thread, so record
     * start and stop run on that thread.
     */
    private static final Handler.Callback PREVIEW_CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            PreviewSource9 self = (PreviewSource9)message.obj;
            switch (message.what) {
                case WHAT_RECORD_START:
                    self.doRecordStart();
                    break;
                case WHAT_RECORD_STOP:
                    self.doRecordStop();
                    break;
                default:
                    throw new IllegalArgumentException("invalid message: " + message.what);
            }
            return true;
        }
    };

    /**
     * Newest frame held while not recording. It is released when replaced and written as the first
     * sample when recording starts.
     */
    private ShareableByteBuffer _LastSample;

    private VideoWriter _Writer;

    private long _RecordStartTimestamp;

    /**
     * Changed only on the preview handler thread under this monitor; start and stop wait for it to
     * change.
     */
    private boolean _Recording;

    /**
     * Set on the UI thread once a first idle frame is held, and cleared by start.
     */
    private boolean _Ready;

    private PreviewQueue.OnBufferAvailableListener _OnBufferAvailableListener;

    private final PreviewColorDetector9 _ColorDetector = new PreviewColorDetector9();
    private long mDuration = 0;
    private long mDurationLimit = 0;
    private long mTimeInterval = 33;
    private boolean mDurationLimitReached = false;
    private ProgressListener mProgressListener = null;
    private final Matrix _DisplayMatrix = new Matrix();
    private final Rect _DataCrop = new Rect();
    private final Handler _UIHandler =
            new Handler(CALLBACK);

    private Handler _PreviewHandler;

    private int _Width;
    private int _Height;


    private final SynchronizedPool<ShareableByteBuffer> _Alloc;

    /**
     * page_size is the byte size of a w x h frame at 12 bits per pixel; for example, 1280x720
     * gives 1382400. queue_size is passed to the pool and also sizes the array below.
     */
    public PreviewSource9(int w, int h,
            Rect data_crop,
            Matrix display_need_flip,
            int queue_size) {

        _Width = w;
        _Height = h;
        final int page_size = (w * h) * 3 / 2;

        // grow process heap
        int heap_size = page_size * queue_size;
        // Allocates one array as large as the whole queue and drops it. A failure here is only
        // logged.
        try {
            byte[] extra = new byte[heap_size];
            Log.e(TAG, "heap grown: " + extra.toString());
        }catch(Throwable e) {
            Log.e(TAG, "growing-heap hack failed", e);
        }

        _Alloc = new SynchronizedPool<ShareableByteBuffer>(
                new ByteBufferAllocator(page_size, false), this, queue_size);

        _DataCrop.set(data_crop);

        _ColorDetector.reset(w, h);

        _DisplayMatrix.set(display_need_flip);
        //if has dataCrop, would preTranslate by the left and top
        _DisplayMatrix.preTranslate(_DataCrop.left, _DataCrop.top);
    }

    public boolean isReady() {
        return _Ready;
    }

    /**
     * timestamp is in microseconds on the System.nanoTime()/1000 clock that writeSample subtracts
     * it from. Requires a held idle frame (ready) and no recording in progress. It must not be
     * called on the preview handler's thread, because that thread has to handle the message that
     * ends the wait.
     */
    public void start(long timestamp) {
        Assert.assertFalse(_Recording);
        Assert.assertTrue(_Ready);
        _Ready = false;
        _RecordStartTimestamp = timestamp;
        mDurationLimitReached = false;
        sendToPreviewHandler(WHAT_RECORD_START);

        synchronized (this) {
            while (! _Recording) {
                ThreadUtil.wait(this);
            }
        }
    }

    /**
     * Blocks until doRecordStop has run on the preview thread. Frames enqueued before that message
     * is handled are still written.
     */
    public void stop() {
        Assert.assertTrue(_Recording);
        sendToPreviewHandler(WHAT_RECORD_STOP);

        synchronized (this) {
            while(_Recording) {
                ThreadUtil.wait(this);
            }
        }
    }

    @Override
    public void setDurationLimit(long duration) {
        mDurationLimit = duration;
    }
    @Override
    public long getDuration() {
        return mDuration;
    }
    @Override
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Once the limit is reached, samples go back to the pool unwritten. The check compares
     * microseconds with mDurationLimit * 1000, so the limit is in ms: a 3000 ms limit trips at a
     * frame 3000000 µs after start. Written samples are not released here.
     */
    private void writeSample(ShareableByteBuffer sample) {
        Log.v(TAG, "recording frame " + sample);
        if (mDurationLimitReached) {
            sample.release();
            return;
        }

        long timeStamp = (System.nanoTime() / 1000) - _RecordStartTimestamp;

        // Real pts may not be consistent....
        mDuration = timeStamp/1000 + mTimeInterval;

        _Writer.write(sample, timeStamp);

        if (mProgressListener != null) {
            mProgressListener.onProgress(timeStamp/1000);
            if (mDurationLimit != 0 && !mDurationLimitReached && timeStamp >= mDurationLimit * 1000) {
                mProgressListener.onLimitReached();
                mDurationLimitReached = true;
            }
        }
    }

    /**
     * Keeps only the newest idle frame and releases the one it replaces. Only the change from no
     * frame held to one held posts WHAT_READY, so ready is signalled once per idle period.
     */
    private void saveSample(ShareableByteBuffer sample) {
        final boolean ready;
        synchronized (this) {
            if(_LastSample != null) {
                _LastSample.release();
                ready = false;
            } else {
                ready = true;
            }
            _LastSample = sample;
        }
        if(ready) {
            sendToUIHandler(WHAT_READY);
        }
    }

    /**
     * Sets _Recording and wakes start, then writes the held idle frame as the first sample.
     * Clearing the slot afterwards is required because doRecordStop asserts that it is empty.
     */
    private void doRecordStart() {
        Assert.assertNotNull(_LastSample);
        Assert.assertFalse(_Recording);

        synchronized (this) {
            _Recording = true;
            notifyAll();
        }

        // first sample
        writeSample(_LastSample);
        _LastSample = null;
    }

    private void doRecordStop() {
        Assert.assertNull(_LastSample);
        Assert.assertTrue(_Recording);

        synchronized (this) {
            _Recording = false;
            notifyAll();
        }
    }

    private void onReady() {
        _Ready = true;
    }

    @Override
    public ByteArrayHolder dequeueBuffer() {
        return _Alloc.allocate();
    }

    @Override
    public void cancelBuffer(ByteArrayHolder item) {
        ((ShareableByteBuffer) item).release();
    }

    /**
     * The frame's luma is sampled before routing, and a log line is written only when the min/max
     * range widens.
     */
    @Override
    public void enqueueBuffer(ByteArrayHolder item) {
        if(_ColorDetector.addSample(item.getByteArray())) {
            Log.i(TAG, "color changed: min: " + _ColorDetector.getLumaValueMin()
                    + " max: " + _ColorDetector.getLumaValueMax());
        }

        final ShareableByteBuffer buffer = (ShareableByteBuffer)item;

        if(! _Recording) {
            saveSample(buffer);
        } else {
            writeSample(buffer);
        }
    }

    public void setVideoWriter(final VideoWriter writer) {
        _Writer = writer;
    }

    public VideoWriter getVideoWriter() {
        return _Writer;
    }

    public Matrix getDisplayMatrix(Matrix m) {
        m.set(_DisplayMatrix);
        return m;
    }

    public Rect getDataCrop() {
        return _DataCrop;
    }

    public int getWidth() {
        return _Width;
    }

    public int getHeight() {
        return _Height;
    }

    /**
     * May be called only once, with the constructor's size. The calling thread owns the preview
     * handler, so record messages run there. format is not used.
     */
    @Override
    public void setBuffersGeometry(int w, int h, int format) {
        Assert.assertNull(_PreviewHandler);
        Assert.assertEquals(_Width, w);
        Assert.assertEquals(_Height, h);

        _PreviewHandler = new Handler(PREVIEW_CALLBACK);
    }

    @Override
    synchronized
    public void setOnBufferAvailableListener(PreviewQueue.OnBufferAvailableListener l) {
        _OnBufferAvailableListener = l;
    }

    /**
     * Forwards the pool's buffer-available notice, telling the queue listener it can dequeue
     * again.
     */
    @Override
    synchronized
    public void onBufferAvailable(SynchronizedPool<?> pool) {
        if(_OnBufferAvailableListener != null) {
            _OnBufferAvailableListener.onBufferAvailable(this);
        }
    }

    /**
     * Messages carry this object as obj, because the static callbacks read it back from there.
     */
    private void sendToUIHandler(final int what) {
        _UIHandler.obtainMessage(what, this).sendToTarget();
    }

    private void sendToPreviewHandler(final int what) {
        _PreviewHandler.obtainMessage(what, this).sendToTarget();
    }


}
