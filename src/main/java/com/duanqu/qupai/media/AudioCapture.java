/*
 * Captures 16-bit mono PCM at 44100 Hz from the DEFAULT audio source and hands each buffer to an
 * optional amplitude listener and an optional audio writer. onSetup sizes the buffer and builds
 * the AudioRecord, onCreate needs that recorder to start capture and post the first read, onStart
 * and onStop toggle delivery, and onDestroy stops and frees everything. Reading is a
 * self-rescheduling loop on the Handler, and it keeps running while delivery is off. The last
 * buffer read while off is kept and delivered by the next onStart.
 */
package com.duanqu.qupai.media;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.permission.PermissionChecker;
import com.duanqu.qupai.recorder.AudioWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioCapture extends ACaptureDevice
{
    public interface OnAmplitudeChangeListener
    {
        void onAmplitudeChange(AudioCapture aCapture, int amplitude);
    }

    private static final String TAG         = "AudioCapture";
    private static final int WHAT_READ      = 0;

    /**
     * Static and shared by every instance. The instance comes from msg.obj, so each WHAT_READ
     * message must carry the capture it reads for. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private static final Handler.Callback _HandlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(final Message msg)
        {
            final AudioCapture capture = (AudioCapture)msg.obj;

            switch(msg.what)
            {
                case WHAT_READ: capture.doReadData();break;
            }

            return false;
        }
    };

    private AudioRecord     _Recorder;

    private int             _SampleRate         = 44100;
    private int             _SampleSize;
    private int             _BufferSize;
    private ByteBuffer      _Buffer;
    private boolean         _Recording          = false;
    private AudioWriter     _Writer;
    private OnAmplitudeChangeListener _OnAmplitudeChangeListener;

    private final Handler         _Handler;
    private final PermissionChecker _Permission;

    private long mStartTime;
    /**
     * Timestamp given to the writer, computed at the first written buffer after onStart.
     */
    private long mStartTimeRelative;

    public int getSampleRate() { return _SampleRate; }

    public int getSampleDepth() { return 16; }

    public int getChannelCount() { return 1; }

    public AudioCapture(final Looper looper, final String type, final PermissionChecker permission) {
        super(looper, type);
        _Handler = new Handler(this.getLooper(), _HandlerCallback);
        _Permission = permission;
    }
    public AudioCapture(final Looper looper, final String type){
        this(looper, type, null);
    }
    public AudioCapture() {
        this(null, null);
    }

	public void setAudioWriter(AudioWriter writer) {
		_Writer = writer;
	}

    public void setStartTime(long startTime){
        mStartTime = startTime;
    }

    public void setOnAmplitudeChangeListener(OnAmplitudeChangeListener l){
        _OnAmplitudeChangeListener = l;
    }

    public AudioWriter getAudioWriter(){
        return _Writer;
    }

    public int getBufferSize() {
        return _BufferSize;
    }

	@Override
	protected boolean onSetup() {
        boolean result          = false;
        int channel_config      = AudioFormat.CHANNEL_IN_MONO;
        int sample_format       = AudioFormat.ENCODING_PCM_16BIT;
        // A negative result is an error code for an unsupported format; the check below treats it
        // as failure and creates no recorder.
        int bufferSize          = AudioRecord.getMinBufferSize(_SampleRate, channel_config, sample_format);

        _BufferSize     = bufferSize;

        if (bufferSize > 0)
        {
            Log.i(TAG, "audio buffer size: " + bufferSize);

            _SampleSize     = 2;

            _Recorder = AudioUtil.getRecorder(
                    MediaRecorder.AudioSource.DEFAULT,
                    _SampleRate,
                    channel_config,
                    sample_format,
                    _BufferSize);

            if(null != _Recorder)
            {
                _Buffer         = ByteBuffer.allocateDirect(_BufferSize);

                result = true;
            }
        }

        return result;
	}

	@Override
	protected boolean onCreate() {
        Object token    = null;
        if(_Permission != null)
        {
            // The token brackets only startRecording, and the finally block releases it on both
            // the success and the failure path.
            token       = _Permission.startPrivilegedOperation(Manifest.permission.RECORD_AUDIO);
        }
        boolean result  = false;

        try
        {
	        _Recorder.startRecording();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "startRecording failed", t);

            // On failure the recorder is freed and nulled, and no read is posted, so the read loop
            // never starts.
            _Recorder.release();
            _Recorder = null;

            return result;
        }
        finally
        {
            if(_Permission != null)
            {
                _Permission.stopPrivilegedOperation(token);
            }
        }

        _Handler.obtainMessage(WHAT_READ, this).sendToTarget();

        return true;
	}

	@Override
	protected boolean onStart() {
		_Recording = true;
        mStartTimeRelative = 0;
		// Delivers a buffer read while stopped that has not been consumed yet; after that, the
		// flag lets each later read through.
		writeSavedSample();
		return true;
	}

	@Override
	protected void onStop() {
        _Recording = false;
    }
	
	@Override
	protected void onDestroy() {
        try
        {
            // The catch makes sure release and the cleanup below still run if stop throws.
            _Recorder.stop();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "stop failed", t);

        }

        _Recorder.release();
        _Recorder = null;
        clearSavedSample();
        // Removes any pending read so the loop does not touch the released recorder.
        clearRead();
	}

    private void writeSample(final ByteBuffer buffer)
    {
        if (null != _OnAmplitudeChangeListener)
        {
            // duplicate leaves the caller's position and limit untouched, and native order reads
            // the PCM bytes as 16-bit samples.
            final ShortBuffer sample_buffer = buffer.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
            int value                       = AudioSampleUtil.getAmplitude(sample_buffer);

            _OnAmplitudeChangeListener.onAmplitudeChange(this, value);
        }

        if (null != _Writer)
        {
            // Computed once per start. nanoTime 10,000,000,000 becomes 10,000,000 after dividing
            // by 1000; with mStartTime 9,500,000 the result is 500,000. Later buffers reuse that
            // stored value.
            if(mStartTimeRelative == 0){
                mStartTimeRelative = System.nanoTime() / 1000 - mStartTime;
            }
            _Writer.write(buffer, mStartTimeRelative);
        }

        // Marks the buffer as consumed, so writeSavedSample skips it.
        buffer.limit(0);
    }

    private void writeSavedSample()
    {
        if(0 != _Buffer.limit())
        {
            writeSample(_Buffer);
        }
    }

    private void clearSavedSample()
    {
        _Buffer.limit(0);
    }

    private void doReadData()
    {
        // AudioRecord.read leaves the ByteBuffer's position unchanged, so the limit and position
        // are set by hand to frame the bytes just read.
        int length = _Recorder.read(_Buffer, _Buffer.capacity());

        // A negative result is an error code; no next read is posted, so the loop ends here.
        if (length < 0)
        {
            Log.e(TAG, "AudioRecord read error: " + length);
        }
        else
        {
            _Buffer.limit(length);
            _Buffer.position(0);

            // While stopped, the data stays in the buffer with its limit set; this is the saved
            // sample that onStart delivers.
            if (_Recording)
            {
                writeSample(_Buffer);
            }
            // schedule the next read on the capture looper
            _Handler.obtainMessage(WHAT_READ, this).sendToTarget();
        }
    }

   private void clearRead()
   {
        _Handler.removeMessages(WHAT_READ);
    }
}
