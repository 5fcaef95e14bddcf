/*
 * Transcodes a list of clips into one output file plus JPEG thumbnails by wiring a decoder, a GPU
 * renderer, an audio PassThrough, a recorder and an image writer into one MediaSession. Decoded
 * video travels through a texture link into the renderer, then through a frame link into the
 * recorder. Decoded audio passes through the PassThrough element to the recorder, and the renderer
 * also sends bitmaps to the image writer. Callers set a listener, call configure and then start.
 * Completion and progress arrive as Handler messages on the chosen looper and become Listener
 * calls, and stop or abort clear the listener so it receives no further callbacks.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.FrameToTexture2DPortLink;
import com.duanqu.qupai.media.gpu.GLUtil;
import com.duanqu.qupai.media.gpu.Texture2DToFramePortLink;
import com.duanqu.qupai.media.gpu.effect.TransformProvider;
import com.duanqu.qupai.utils.FourCC;

public class MediaTranscoder {

    public static final int IMAGE_FORMAT_RGBA = 0;
    public static final int IMAGE_FORMAT_NV12 = -FourCC.getValue("NV12");

    public static interface Listener {

        public void onProgress(MediaTranscoder tr, int progress);

        public void onCompletion(MediaTranscoder tr);

        public void onThumbnail(MediaTranscoder tr, String file, int index);
    }

    private static final String TAG = "MediaTrans";

    /**
     * Minimum rise, in percent, before a new progress value is reported.
     */
    final public static int PROGRESS_STEP = 5;

    private final MediaSession _Session = new MediaSession();
    private final MediaDecoder _Decoder = new MediaDecoder();
    private final MediaRecorder _Recorder = new MediaRecorder(_Session);
    private final ImageWriter _ImageWriter = new ImageWriter(_Session);
    private final FrameToByteBufferPortLink _AudioDecoderLink = new FrameToByteBufferPortLink(_Session);
    private final ByteBufferToFramePortLink _AudioEncoderLink = new ByteBufferToFramePortLink(_Session);
    private final MediaSampleQueue _ImageWriterLink = new MediaSampleQueue();

    final private GPUVideoRenderer _Renderer;

    /**
     * Static, so it is shared by all instances; the transcoder is recovered from msg.obj, so every
     * message must be obtained with this as obj. WHAT_THUMBNAIL has no case, and every message
     * reports as handled.
     */
    private final static Handler.Callback _Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            MediaTranscoder tr = (MediaTranscoder) msg.obj;

            switch (msg.what) {
                case WHAT_DECODE_COMPLETE:
                    tr.onDecodeComplete();
                    break;

                case WHAT_ENCODE_COMPLETE:
                    tr.onEncodeComplete();
                    break;

                case WHAT_PROGRESS:
                    tr.onProgress(msg.arg2);
                    break;
            }

            return true;
        }
    };

    private final Handler _Handler;

    private boolean _Started = false;

    private final Texture2DToFramePortLink _VideoEncoderLink;
    private final FrameToTexture2DPortLink _VideoDecoderLink;

    private long _OutputDuration;
    private String _OutputFile;
    private Listener _Listener;

    private int _Duration;
    private int _Progress;

    public MediaTranscoder(Context context, final Looper looper) {

        _Renderer = new GPUVideoRenderer(context);

        final Compositor c = _Renderer.getCompositor();

        _VideoEncoderLink = new Texture2DToFramePortLink(_Session, c);
        _VideoDecoderLink =new FrameToTexture2DPortLink(_Session, c);

        _Session.addElement(_Renderer);
        _Session.addElement(_AudioPassThrough);
        _Session.addElement(_VideoEncoderLink);
        _Session.addElement(_VideoDecoderLink);
        _Session.addElement(_AudioDecoderLink);
        _Session.addElement(_AudioEncoderLink);
        _Session.addElement(_Decoder);
        _Session.addElement(_Recorder);
        _Session.addElement(_ImageWriter);

        _Renderer.setInLink(_VideoDecoderLink);
        _Renderer.setOutLink(_VideoEncoderLink);

        _AudioPassThrough.setInLink(_AudioDecoderLink);
        _AudioPassThrough.setOutLink(_AudioEncoderLink);

        _Recorder.setVideoInLink(_VideoEncoderLink);
        _Recorder.setAudioInLink(_AudioEncoderLink);

        _Decoder.setVideoOutLink(_VideoDecoderLink);
        _Decoder.setAudioOutLink(_AudioDecoderLink);

        _ImageWriter.setInLink(_ImageWriterLink);

        _Renderer.setBitmapOutLink(_ImageWriterLink);

        // A null looper means the calling thread's Looper, so that thread must have one or
        // constructing the Handler fails.
        final Looper looper1 = (looper == null) ? Looper.myLooper() : looper;

        _Handler = new Handler(looper1, _Callback);
    }

    public void setListener(final Listener listener) {

        _Listener = listener;
    }

    private final static int WHAT_DECODE_COMPLETE = 0;
    private final static int WHAT_ENCODE_COMPLETE = 1;
    private final static int WHAT_THUMBNAIL = 2;
    private final static int WHAT_PROGRESS = 3;


    /**
     * Field initializers run before the constructor body whatever their position in the source, so
     * this is already set when the constructor links it. _Session, declared earlier, is also
     * already set when it is passed in here.
     */
    private final PassThrough _AudioPassThrough = new PassThrough(_Session, "Audio");

    private Uri _ProjectUri;

    private boolean _PrimaryTrackMute;

    public void setPrimaryTrackMute(final boolean value) {
        _PrimaryTrackMute = value;

    }

    public void setOverlay(final String uri, final Matrix transform) {

        _Renderer.setOverlay(uri, transform);
    }

    public void setProjectUri(final Uri uri) {

        _ProjectUri = uri;
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    /**
     * Does nothing once started. It sums the clip lengths into _Duration for progress and
     * thumbnail timing, and builds a transform per clip.
     */
    public void configure(final VideoBean[] list, final String audio, final String output, final String thumb_output) {


        if (_Started) {
            Log.e(TAG, "already started");
            return;
        }

        _Recorder.setOutput(output);
        _ImageWriter.configure(Bitmap.CompressFormat.JPEG, 90, thumb_output);

        _OutputFile = output;
        _Duration = 0;

        for (int i = 0; i < list.length; ++i) {
            final VideoBean clip = list[i];
            // For example, clips of 3000 and 2000 give _Duration 5000.
            _Duration += clip.videoTimes;
        }

        _Decoder.setTrackList(list, audio);

        final float[][] transform_list = new float[list.length][];
        final Matrix m = new Matrix();

        for (int i = 0; i < list.length; ++i) {
            transform_list[i] = new float[16];

            list[i].getDisplayMatrix(m);
            // Conjugates the display matrix by the clip size: coordinates are scaled up by width
            // and height, the display matrix is applied, then they are scaled back down. GLUtil
            // writes the resulting 3x3 matrix into the 16-float array.
            m.preScale(list[i].videoWidth, list[i].videoHeight);
            m.postScale(1.0f / list[i].videoWidth, 1.f / list[i].videoHeight);

            GLUtil.importFromMatrix3(transform_list[i], m);
        }

        final TransformProvider transform = new TransformProvider() {
            public float[] getTransform(Sample sample) {
                // Indexed by the sample's clip ID, so each clip ID must be a valid index into the
                // list given to configure.
                return transform_list[sample.getClipID()];
            }
        };

        _Renderer.setInputTransform(transform);
    }


    public void start() {

        if (_Started) {
            Log.e(TAG, "already started");
            return;
        }

        // Start requires a listener, so the null check before attachProgressMessage below always
        // passes.
        if (_Listener == null)
            throw new NullPointerException("completion listener must not be null");

        _Progress = 0;

        //TODO recorder configuration
        _AudioDecoderLink.configureAudio(40960, true);
        _AudioEncoderLink.configureAudio(44100, 1);

        // TODO
        final int video_size = 480;

        // The output size is fixed at 480 by 480 whatever the input size.
        _VideoEncoderLink.configure(video_size, video_size);

        _Recorder.configureVideo(2, ColorRange.JPEG);

        // The recorder delivers this message when encoding finishes, which leads to
        // onEncodeComplete.
        _Recorder.setCompletionMessage(_Handler.obtainMessage(WHAT_ENCODE_COMPLETE, this));

        // 10 frames
        _Renderer.setBitmapOutInterval(_Duration * 1000 / 10);

        _Started = true;

        _Decoder.setPrimaryTrackMute(_PrimaryTrackMute);


        if (_Listener != null) {
            attachProgressMessage();
        }

        // A negative result is only logged. _Started stays true and the session is not started.
        final int rv = _Session.prepare();

        if (rv < 0) {
            Log.e(TAG, "decoder session preparation failed: " + rv);

        } else {
            _Session.start(false);
        }
    }

    /**
     * Returns false when not started, or when the listener is already null after completion, abort
     * or stop. Clearing the listener keeps a later completion message from reaching the caller,
     * and _Started stays true.
     */
    public boolean abort() {

        if (!_Started) {
            Log.e(TAG, "not started, cannot abort");
            return false;
        } else if (_Listener == null) {
            Log.e(TAG, "already completed, cannot abort");
            return false;
        }

        // interrupts and stops immediately
        _Recorder.abort();

        _Listener = null;

        return true;
    }

    public void stop() {

        if (!_Started) {
            Log.e(TAG, "not started, cannot stop");

        } else {
            // The listener is cleared before the session drains, so no callback reaches it during
            // the stop. Pending messages are removed afterwards, and resetting _Started lets
            // configure and start pass their checks again.
            _Listener = null;

            // interrupts and drain pending work
            _Session.stop();

            // remove pending messages
            _Handler.removeCallbacksAndMessages(null);

            _Started = false;
        }
    }

    private void onDecodeComplete() {


    }

    private void onEncodeComplete() {

        // The output duration is taken from the audio encoder link.
        _OutputDuration = _AudioEncoderLink.getDuration();

        // The listener is called once and then cleared, which also makes a later abort report that
        // the transcode already completed.
        if (_Listener != null) {
            _Listener.onCompletion(this);
            _Listener = null;
        }
    }

    /**
     * The timestamp is clamped to _Duration, then scaled to a percentage, and reported only when
     * it rises by at least PROGRESS_STEP. For example, with _Duration 5000 and a last report of
     * 20, a timestamp of 1300 gives 26 and is reported, while 1200 gives 24 and is not. A new
     * progress message is attached after each one is handled.
     */
    private void onProgress(final int timestamp_ms) {

        int progress_ms = timestamp_ms;

        if (progress_ms > _Duration) {
            Log.e(TAG, "progress exceeds duration: " + progress_ms + " > " + _Duration);

            progress_ms = _Duration;
        }

        final int progress = progress_ms * 100 / _Duration;

        if (progress - _Progress >= PROGRESS_STEP) {
            _Progress = progress;
            if (_Listener != null) {
                _Listener.onProgress(this, _Progress);
            }
        }

        attachProgressMessage();
    }

    private void attachProgressMessage() {

        // this is passed as obj so the static callback can find the instance.
        final Message msg = _Handler.obtainMessage(WHAT_PROGRESS, this);

        _Recorder.setProgressMessage(msg);
    }

    public void release() {

        _Session.release();
    }

    public long getOutputDuration() {

        return _OutputDuration;
    }

    public String getOutputFile() {

        return _OutputFile;
    }

    public String[] getThumbnailList() {

        return _ImageWriter.getOutputList();
    }

    public void setEffect(final GPUImageEffect.Configuration conf) {

        _Renderer.setEffect(conf);
    }


}
