/*
 * Plays one or more video files with an optional separate audio track. A native decoder feeds
 * decoded video through a texture link to a GPU renderer drawing on a surface, and feeds audio
 * through a byte-buffer link to an audio player. One MediaTimeline is handed to both the audio
 * player and the renderer. Callers set the surface and track list, then start; start prepares the
 * session, sets color range and audio buffering, and starts playback. Video completion reaches the
 * listener through a handler message.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.gpu.FrameToTexture2DPortLink;
import com.duanqu.qupai.media.gpu.GLUtil;
import com.duanqu.qupai.media.gpu.effect.TransformProvider;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;

public class MediaPlayer {
    private static final int WHAT_VIDEO_COMPLETION = 1;

    /**
     * Static and shared; the player comes from msg.obj. Only WHAT_VIDEO_COMPLETION is acted on,
     * and it calls the listener without a null check, so a listener must be set before playback
     * completes.
     */
    private static final Handler.Callback _Callback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            final MediaPlayer self = (MediaPlayer)msg.obj;
            switch (msg.what){
                case WHAT_VIDEO_COMPLETION: self._CompletionListener.onCompletion(self);
                default:break;
            }
            return false;
        }
    };
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }

    private static final String TAG = MediaPlayer.class.getSimpleName();
    private final MediaSession _Session = new MediaSession();
    private final FrameToByteBufferPortLink _AudioLink = new FrameToByteBufferPortLink(_Session);
    private final GPUVideoRenderer _VideoRenderer;
    private final FrameToTexture2DPortLink _VideoLink;
    private AudioPlayer _AudioPlayer;
    private MediaDecoder _MediaDecoder = new MediaDecoder();
    private MediaTimeline _Timeline;
    private final Handler _Handler;

    private OnCompletionListener _CompletionListener;

    public MediaPlayer(final Context context) {
        //media session
        _Session.addElement(_MediaDecoder);
        //video
        _VideoRenderer = new GPUVideoRenderer(context);
        _VideoLink = new FrameToTexture2DPortLink(_Session, _VideoRenderer.getCompositor());
        _Session.addElement(_VideoRenderer);
        //audio
        _AudioPlayer = new AudioPlayer();
        _Session.addElement(_AudioPlayer);

        // timeline
        _Timeline = new MediaTimeline();
        _Session.addElement(_Timeline);

        _Session.addElement(_VideoLink);
        _Session.addElement(_AudioLink);

        _AudioPlayer.setTimeline(_Timeline);

        _AudioPlayer.setInLink(_AudioLink);
        _VideoRenderer.setInLink(_VideoLink);

        _MediaDecoder.setAudioOutLink(_AudioLink);
        _MediaDecoder.setVideoOutLink(_VideoLink);

        // Bound to the constructing thread's looper, so the player must be built on a looper
        // thread, and completion is reported on that thread.
        _Handler = new Handler(_Callback);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        _CompletionListener = listener;
    }

    public void setSurface(SurfaceHolder holder) {
        _VideoRenderer.setSurface(holder, _Timeline);
    }

    public void setVideoList(final String[] video_list, final String audio) {
        _MediaDecoder.setTrackList(video_list, audio);
    }

    public void setVideoList(final Clip[] video_list, final String audio) {
        // One 4x4 matrix per clip, indexed in list order. The renderer looks it up by
        // sample.getClipID(), so clip IDs must be positions in this array.
        final float[][] transform_list = new float[video_list.length][];

        final Matrix m = new Matrix();

        for (int i = 0; i < video_list.length; i++) {
            transform_list[i] = new float[16];

            video_list[i].getDisplayMatrix(m);
            // preScale then postScale gives S⁻¹·D·S, where S is the clip size. This turns the
            // pixel-space display matrix into one acting on unit coordinates.
            m.preScale(video_list[i].videoWidth, video_list[i].videoHeight);
            m.postScale(1f / video_list[i].videoWidth, 1f / video_list[i].videoHeight);
            GLUtil.importFromMatrix3(transform_list[i], m);
        }

        final TransformProvider transform = new TransformProvider() {
            public float[] getTransform(final Sample sample) {
                return transform_list[sample.getClipID()];
            }
        };

        _MediaDecoder.setTrackList(video_list, audio);
        _VideoRenderer.setInputTransform(transform);
    }

    public void setPrimaryTrackMute(boolean value) {
        _MediaDecoder.setPrimaryTrackMute(value);
    }

    public void setVideoPath(final String path) {
        // A single path gets no per-clip transform, so any transform left over from a clip list is
        // cleared first.
        _VideoRenderer.setInputTransform(null);
        _MediaDecoder.setTrackList(new String[] {path}, null);
    }

    public boolean start(boolean paused) {
        // Re-armed on each start so every playback run can report completion.
        _VideoRenderer.setCompletionMessage(_Handler.obtainMessage(WHAT_VIDEO_COMPLETION, this));
        final int rv = _Session.prepare();
        if (rv >= 0) {
            // Read only after a successful prepare, which is when the decoder has refilled it.
            final MediaFormat format = _MediaDecoder.getFormat();
            ColorRange color_range = format.getColorRange();
            if (color_range == ColorRange.UNSPECIFIED)
                color_range = (ColorRange)QuirksStorage.get(Quirk.CAMERA_COLOR_RANGE);

            _AudioLink.configureAudio(40 * 1024, false);

            _VideoRenderer.setColorRange(color_range);
            // The paused flag goes to the session; resume later continues the timeline.
            _Session.start(paused);
            return true;
        }
        else return false;
    }

    public boolean start() {
        return start(false);
    }

    public void stop() {
        _Session.stop();
    }

    // TODO rename to release
    public void onDestroy() {
        _Session.release();
    }

    public void resume() {
        _Timeline.resume();
    }
}
//class MediaPlayer
