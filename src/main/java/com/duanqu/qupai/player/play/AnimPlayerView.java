package com.duanqu.qupai.player.play;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.List;

/**
 * Plays an overlay animation in a TextureView over the editor preview. The position follows the
 * video (VideoPlay), else the external clock, else its own time since start(); the animation time
 * is mapped through the blocks. Decoding the animation's frames into the view is the media
 * engine's work, which the stand-in engine does not do: the view is only mirrored here.
 */
public class AnimPlayerView {

    private static final long FRAME_INTERVAL = 40;

    private final TextureView _View;
    private final AnimationPlayer _Player = new AnimationPlayer();
    private final Handler _Handler = new Handler(Looper.getMainLooper());

    private String _Path;
    private long _Start;
    private long _End;
    private boolean _Preview;
    private boolean _Playing;
    private Clock _Clock;
    private AnimationPlayer.VideoPlay _VideoPlay;
    private long _StartUptime;
    private long _PausedAt;
    private long _Position;

    private final Runnable _Tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (_Playing) {
                _Handler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public AnimPlayerView(TextureView view) {
        _View = view;
    }

    public void setAnimationBlocks(List<AnimationBlock> blocks) {
        _Player.setAnimationBlocks(blocks);
    }

    public void setDefaltDuration(long ms) {
        _Player.setDefaultDuration(ms);
    }

    /**
     * The span of the overlay on the timeline, in ms.
     */
    public void setPlayTime(long start, long end) {
        _Start = start;
        _End = end;
        _Player.setSpan(end - start);
    }

    public void setAnimationPath(String path) {
        _Path = path;
    }

    public String getAnimationPath() {
        return _Path;
    }

    /**
     * In preview the animation runs on its own; otherwise it shows the frame of the video's time.
     */
    public void setPreview(boolean preview) {
        _Preview = preview;
        update();
    }

    public void setExternalClock(Clock clock) {
        _Clock = clock;
    }

    public void setOnVideoPlayListener(AnimationPlayer.VideoPlay listener) {
        _VideoPlay = listener;
    }

    public void setMirror(boolean mirror) {
        if (_View != null) {
            _View.setScaleX(mirror ? -1 : 1);
        }
    }

    public void start() {
        if (_Playing) {
            return;
        }
        _Playing = true;
        _StartUptime = SystemClock.uptimeMillis() - _PausedAt;
        _Handler.post(_Tick);
    }

    public void pause() {
        if (_Playing) {
            _Playing = false;
            _PausedAt = SystemClock.uptimeMillis() - _StartUptime;
            _Handler.removeCallbacks(_Tick);
        }
    }

    public void stop() {
        _Playing = false;
        _PausedAt = 0;
        _Handler.removeCallbacks(_Tick);
        _Position = 0;
    }

    /**
     * The animation time last shown, in ms.
     */
    public long getCurrentPosition() {
        return _Position;
    }

    private void update() {
        final long span = Math.max(1, _End - _Start);
        long t;
        if (!_Preview && _VideoPlay != null) {
            t = _VideoPlay.getTime() - _Start;
        } else if (_Clock != null) {
            t = _Clock.time() % span;
        } else {
            t = (_Playing ? SystemClock.uptimeMillis() - _StartUptime : _PausedAt) % span;
        }
        _Position = _Player.getAnimationTime(Math.max(0, Math.min(t, span)));
    }
}
