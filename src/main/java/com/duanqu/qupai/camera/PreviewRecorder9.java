/*
 * Captures camera preview frames into pooled buffers and, once recording starts, timestamps them
 * and writes them to an output link. onCreate builds a pool sized for one frame, registers the
 * buffered preview callback and lends the camera a set of buffers. Each returned frame is matched
 * back to its pooled buffer and wrapped as a sample. Before recording, the sample is fed to
 * feedSample and kept as the latest frame; during recording, it is written out. The camera queue
 * is then refilled. onStart writes the saved frame first, and onDestroy releases it and every
 * buffer still lent out.
 */
package com.duanqu.qupai.camera;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.buffer.ByteBufferAllocator;
import com.duanqu.qupai.buffer.Pool;
import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.media.MediaSampleOutLink;
import com.duanqu.qupai.media.SimpleSample;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PreviewRecorder9 extends AbstractRecorder
{
    private static final String TAG = "PreviewRecorder9";

    public interface OnFormatChangeListener
    {
        public void onFormatChange(PreviewRecorder9 sender);
    }

    /**
     * Keyed by the array object itself, since arrays use identity equality. An entry lives here
     * only while its buffer is lent to the camera.
     */
    private HashMap<byte[], ShareableByteBuffer> _BufferMap;
    private Pool<ShareableByteBuffer>            _Alloc;

    /**
     * Target number of buffers lent to the camera at once; the default is 5.
     */
    private int     _EnqueuedBufferCount;

    private MediaSampleOutLink _OutPort;

    /**
     * Microseconds from System.nanoTime; written samples are stamped relative to this.
     */
    private long    _RecordStartTimestamp;

    private boolean  _Recording;

    /**
     * Latest frame seen while not recording. It is held here until it is replaced, released or
     * written.
     */
    private SimpleSample  _LastSample;

    public PreviewRecorder9(Looper looper, String name)
    {
        super(looper, name);
        _BufferMap = new HashMap<byte[], ShareableByteBuffer>();
        _EnqueuedBufferCount = 5;
    }

    public PreviewRecorder9()
    {
        this(null, null);
    }

    public boolean hasPreviewData()
    {
        return _LastSample != null;
    }

    public void setOutPortLink(MediaSampleOutLink queue)
    {
        _OutPort = queue;
    }

    public int getPreviewBufferSize()
    {
        Camera.Parameters params = getCamera().getParameters();
        Camera.Size size = params.getPreviewSize();
        // Uses 1.5 bytes per pixel; for example, 640x480 gives 640*480*3/2 = 460800 bytes.
        int bufferSize = size.width * size.height * 3 / 2;
        return bufferSize;
    }

    private void flushPreviewQueue()
    {
        for (ShareableByteBuffer item : _BufferMap.values())
        {
            item.release();
        }
        _BufferMap.clear();
    }

    private void saveSample(SimpleSample sample)
    {
        if (_LastSample != null)
        {
            // Releasing the previous frame before replacing it hands its buffer back to the pool.
            _LastSample.release();
        }
        _LastSample = sample;
    }

    private void clearSavedSample()
    {
        if (_LastSample != null)
        {
            _LastSample.release();
            _LastSample = null;
        }
    }

    private void writeSavedSample()
    {
        if (_LastSample != null)
        {
            writeSample(_LastSample);
            // The out port now has the sample, so the field is cleared and clearSavedSample will
            // not release it again.
            _LastSample = null;
        }
    }

    private void writeSample(SimpleSample sample)
    {
        Log.v(TAG, "recording frame " + sample);
        // Converts to microseconds and subtracts the start. A start at 5,000,000 and a frame at
        // 5,033,000 give 33,000, which is also passed to notifyProgress as an int.
        long sampleTs = System.nanoTime() / 1000;

        sampleTs -= _RecordStartTimestamp;
        sample.setTimestamp(sampleTs);
        _OutPort.writeSample(sample);
        notifyProgress((int) sampleTs);
    }

    private final Camera.PreviewCallback _PreviewCallback =
    new Camera.PreviewCallback()
    {
        @Override
        public void onPreviewFrame(byte[] buffer, Camera camera)
        {
            PreviewRecorder9.this.onPreviewFrame(buffer, camera);
        }
    };

    private void onPreviewFrame(byte[] array, Camera camera)
    {
        // Removing the entry leaves only buffers still held by the camera in the map. A miss means
        // the array was not handed out by enqueuePreviewFrames, and the frame is dropped.
        ShareableByteBuffer buffer = _BufferMap.remove(array);
        if (null == buffer)
        {
            Log.e(TAG, "receiving a non-existant preview frame: " + array);
        }
        else
        {
            // Sets the readable range to the whole array filled by the camera.
            buffer.getData().limit(array.length);
            SimpleSample sample = new SimpleSample(buffer, buffer.getData());
            if (!_Recording)
            {
                feedSample(sample);
                saveSample(sample);
            }
            else
            {
                writeSample(sample);
            }
            // Lends a replacement buffer so the camera keeps a full queue after this one was
            // consumed.
            enqueuePreviewFrames();
        }
    }

    public void setEnqueuedCount(int value)
    {
        _EnqueuedBufferCount = value;
    }

    private void enqueuePreviewFrames()
    {
        // Stops at the target count, or earlier if the pool has nothing to give.
        while (_BufferMap.size() < _EnqueuedBufferCount)
        {
            ShareableByteBuffer image = _Alloc.allocate();

            if (null == image)
            {
                Log.w(TAG, "preview queue not full");
                break;
            }

            ByteBuffer buffer = image.getData();
            byte[] array = buffer.array();
            // The array is mapped before it is handed to the camera, so the callback can always
            // find its owner.
            _BufferMap.put(array, image);
            getCamera().addCallbackBuffer(array);
        }
    }

    @Override
    protected boolean onCreate()
    {
        boolean dependencyReady = super.onCreate();

        if (!dependencyReady)
        {
            // If the base setup fails, no pool or preview callback is set up.
            return false;
        }

        // getPreviewBufferSize reads getCamera(), so the pool is built only after the base class
        // reported ready.
        _Alloc = new Pool<ShareableByteBuffer>(
                    new ByteBufferAllocator(
                            getPreviewBufferSize()
                            , false
                    )
        );

        getCamera().setPreviewCallbackWithBuffer(_PreviewCallback);
        enqueuePreviewFrames();

        return true;
    }

    @Override
    protected boolean onStart()
    {
        boolean prepared = super.onStart();

        if (!prepared)
        {
            return false;
        }

        // The start time is taken before the saved frame is written, so that frame gets a
        // timestamp near zero.
        _RecordStartTimestamp = System.nanoTime() / 1000;
        _Recording = true;
        writeSavedSample();

        return true;
    }

    @Override
    protected void onStop()
    {
        // From here on, incoming frames are saved again instead of written.
        _Recording = false;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        clearSavedSample();
        // Releases buffers still lent to the camera and empties the map.
        flushPreviewQueue();
    }

    private void onError(int code, Throwable error)
    {
    }

    private final SurfaceHolder.Callback2 _SurfaceCallback = new SurfaceHolder.Callback2()
    {

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder)
        {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int width, int height, int format)
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            try
            {
                // Detaches the preview display when the surface goes away; an IOException is only
                // logged.
                getCamera().setPreviewDisplay(null);
            }
            catch (IOException e)
            {
                Log.e(TAG, "camera setup error", e);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            try
            {
                // Attaches the new surface as the preview display; a failure is logged and passed
                // to onError.
                getCamera().setPreviewDisplay(holder);
            }
            catch (IOException e)
            {
                Log.e(TAG, "camera setup error", e);
                onError(0, e);
            }
        }
    };

    @Override
    protected SurfaceHolder.Callback2 getSurfaceCallback()
    {
        return _SurfaceCallback;
    }

}
