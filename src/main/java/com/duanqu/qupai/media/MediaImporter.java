/*
 * Transcodes a time range of one input file into an output file. The decoder sends video through a
 * GPU renderer that can crop and rotate it, and sends audio through a pass-through; both then
 * reach a recorder. Every element and link joins one MediaSession, and the importer's prepare,
 * start, stop and release act on that session. Callers configure the input, output and optional
 * content rect, then prepare and start. Recorder progress and completion arrive as messages on the
 * main looper and become Callback calls, with progress given as a fraction of the requested
 * duration.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.FrameToTexture2DPortLink;
import com.duanqu.qupai.media.gpu.Texture2DToFramePortLink;
import com.duanqu.qupai.media.gpu.effect.TransformProvider;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;

public class MediaImporter {
    public interface Callback {

        void onProgress(MediaImporter sender, float progress);

        void onCompletion(MediaImporter sender);

    } // Callback

    /**
     * Static, so it holds no importer; the target importer travels in msg.obj. Code 18 leads to
     * completion and 131076 to progress, matching the messages armed in the constructor and in
     * onProgress. Progress is read from arg2, where MediaRecorder.onProgress stores it.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            final MediaImporter self = (MediaImporter)msg.obj;
            switch (msg.what){
                case 18:
                    self.onCompletion();
                    break;
                case 131076:
                    self.onProgress(msg.arg2);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private Callback _Callback;

    private final MediaSession _Session = new MediaSession();

    private final MediaDecoder2 _Decoder = new MediaDecoder2(_Session);
    private final MediaRecorder _Recorder = new MediaRecorder(_Session);

    private final PassThrough _AudioPassThrough = new PassThrough(_Session, "Audio");

    private final FrameToByteBufferPortLink _AudioDecoderLink = new FrameToByteBufferPortLink(_Session);;
    private final ByteBufferToFramePortLink _AudioEncoderLink = new ByteBufferToFramePortLink(_Session);

    private final Texture2DToFramePortLink _VideoEncoderLink;
    private final FrameToTexture2DPortLink _VideoDecoderLink;

    private final GPUVideoRenderer _Renderer;

    /**
     * Length of the requested range divided by 1000. It is the denominator for progress fractions.
     */
    private int _Duration;

    private final Handler _Handler;

    /**
     * 4x4 matrix built in prepare and returned by _Transform for every sample, so all frames share
     * one crop and rotation.
     */
    private final float[] _InputTransform = new float[16];

    private final TransformProvider _Transform = new TransformProvider() {
        @Override
        public float[] getTransform(Sample sample) {
            return _InputTransform;
        }
    };

    /**
     * Crop in source pixels. A zero width or height means no crop and an identity transform.
     */
    private final Rect _CropRect = new Rect();

    public MediaImporter(final Context context) {
        _Renderer = new GPUVideoRenderer(context);

        final Compositor c = _Renderer.getCompositor();
        _VideoEncoderLink = new Texture2DToFramePortLink(_Session, c);
        _VideoDecoderLink = new FrameToTexture2DPortLink(_Session, c);

        _Session.addElement(_Renderer);
        _Session.addElement(_AudioPassThrough);
        _Session.addElement(_VideoEncoderLink);
        _Session.addElement(_VideoDecoderLink);
        _Session.addElement(_AudioDecoderLink);
        _Session.addElement(_AudioEncoderLink);

        _Session.addElement(_Decoder);
        _Session.addElement(_Recorder);

        // Video path: decoder to _VideoDecoderLink to renderer to _VideoEncoderLink to recorder.
        // Audio path: decoder to _AudioDecoderLink to pass-through to _AudioEncoderLink to
        // recorder. Both video links were built on the renderer's compositor.
        _Renderer.setInLink(_VideoDecoderLink);
        _Renderer.setOutLink(_VideoEncoderLink);
        _Renderer.setInputTransform(_Transform);

        _AudioPassThrough.setInLink(_AudioDecoderLink);
        _AudioPassThrough.setOutLink(_AudioEncoderLink);

        _Recorder.setVideoInLink(_VideoEncoderLink);
        _Recorder.setAudioInLink(_AudioEncoderLink);

        _Decoder.setVideoOutLink(_VideoDecoderLink);
        _Decoder.setAudioOutLink(_AudioDecoderLink);

        // Bound to the main looper, so Callback methods run on the main thread. The recorder sends
        // each armed message once and then drops it, which is why onProgress arms a new one.
        _Handler = new Handler(Looper.getMainLooper(), CALLBACK);
        _Recorder.setProgressMessage(_Handler.obtainMessage(131076, this));
        _Recorder.setCompletionMessage(_Handler.obtainMessage(18, this));
    }

    public int prepare() {
        // Output video is a fixed 480x480 square.
        final int video_size = 480;

        _VideoEncoderLink.configure(video_size, video_size);

        _AudioEncoderLink.configureAudio(44100, 1);

        _AudioDecoderLink.configureAudio(40 * 1024, true);

        // TODO 这些设置，不应该与导入强相关
        _Recorder.configureAudio(CodecID.AUDIO_PCM_LE);
        _Recorder.configureVideo(MediaRecorder.VIDEO_PRESET_DRAFT, ColorRange.JPEG);

        final int rv = _Session.prepare();
        if (rv >= 0) {
            final MediaFormat format = new MediaFormat();
            _Decoder.getFormat(format);

            // Falls back to the CAMERA_COLOR_RANGE quirk when the source does not state a range.
            ColorRange color_range = format.getColorRange();
            if (color_range == ColorRange.UNSPECIFIED)
                color_range = (ColorRange)QuirksStorage.get(Quirk.CAMERA_COLOR_RANGE);

            _Renderer.setColorRange(color_range);

            if (_CropRect.width() == 0 || _CropRect.height() == 0) {
                Matrix.setIdentityM(_InputTransform, 0);
            }else{
                // The result is ortho * translate * rotate * scale, so a vertex is first scaled
                // from -1..1 to half the frame size, then rotated back by the stored rotation,
                // then moved so the frame corner sits at the origin. Finally it is mapped so the
                // crop rect fills -1..1. The y bounds are subtracted from the height to turn the
                // top-down crop rect into bottom-up coordinates.
                final int cx = format.videoWidth / 2;
                final int cy = format.videoHeight / 2;

                // At 90 and 270 the shown frame is videoHeight wide and videoWidth tall. That is
                // why the translate swaps cx and cy and the y flip uses videoWidth.
                switch (format.videoRotation) {
                case 0:
                case 180:
                    Matrix.orthoM(_InputTransform, 0
                            , _CropRect.left, _CropRect.right
                            , format.videoHeight - _CropRect.bottom
                            , format.videoHeight - _CropRect.top
                            , 1, -1);
                    Matrix.translateM(_InputTransform, 0, cx, cy, 0);
                    break;
                case 90:
                case 270:
                    Matrix.orthoM(_InputTransform, 0
                            , _CropRect.left, _CropRect.right
                            , format.videoWidth - _CropRect.bottom
                            , format.videoWidth - _CropRect.top
                            , 1, -1);
                    Matrix.translateM(_InputTransform, 0, cy, cx, 0);
                    break;
                }

                // Example: a 640x480 frame at rotation 0 with crop (80, 0, 560, 480) gives cx 320
                // and cy 240. The frame centre (0, 0) becomes (320, 240), the middle of the x
                // range 80..560 and the y range 0..480, so it stays at (0, 0). The 80-pixel side
                // strips land outside -1..1.
                Matrix.rotateM(_InputTransform, 0, -format.videoRotation, 0, 0, 1);
                Matrix.scaleM(_InputTransform, 0, cx, cy, 1);
            }
        }
        return rv;
    }

    public void start() {
        _Session.start(false);
    }

    public void stop() {
        _Session.stop();
    }

    /**
     * Aborts only the recorder; the session is not stopped here.
     */
    public void cancel() {
        _Recorder.abort();
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    public void release() {
        _Session.release();
    }

    public void configure(final String input, final String output, final long from, final long to) {
        _Decoder.configure(input, from, to);
        // Example: from 0 and to 5000000 give 5000. A difference of 999 or less, or a to before
        // from, gives 0 or less and throws.
        _Duration = (int)((to - from) / 1000);
        if(_Duration <= 0) {
            throw new IllegalArgumentException("from " + from + " to " + to + " is invalid");
        }
        _Recorder.setOutput(output);
    }

    public void setContentRect(int left, int top, int right, int bottom) {
        _CropRect.set(left, top, right, bottom);
    }

    public long getDuration() {
        return _Duration;
    }

    /**
     * Callback is called without a null check, so setCallback must come before start. Example:
     * progress 2500 with _Duration 5000 reports 0.5. A fresh message is armed after each report
     * because the recorder consumes the previous one.
     */
    private void onProgress(int progress) {
        _Callback.onProgress(this, (float)progress / _Duration);
        _Recorder.setProgressMessage(_Handler.obtainMessage(131076, this));
    }

    private void onCompletion() {
        _Callback.onCompletion(this);
    }

}
