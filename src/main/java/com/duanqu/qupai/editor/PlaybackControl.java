/*
 * Keeps a media player in step with the clip manager's edit state. The pause flag records whether
 * playback was requested, and play starts the player only from the paused state and not while the
 * activity is paused. Each clip-list or configuration change stops the player, reapplies clips,
 * audio mix, effect and, if enabled, the overlay, then plays again. On completion, playback that
 * is still running is stopped and started again, so it loops.
 */
package com.duanqu.qupai.editor;

import android.util.Log;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.media.MediaPlayer;
import com.duanqu.qupai.recorder.ClipManager;

// 控制音视频播放
public class PlaybackControl {

    private static final String TAG = "PlaybackControl";

    private final MediaPlayer _Player;
    private final ClipManager _ClipManager;

    /**
     * Read only in configure, so a change takes effect at the next reconfiguration.
     */
    private boolean _ShowOverlay;

    public PlaybackControl(ClipManager clip_manager, MediaPlayer mp) {

        _ClipManager = clip_manager;
        _ClipManager.addListener(_ClipListener);

        _Player = mp;
        _Player.setOnCompletionListener(_CompletionListener);
    }

    // 音频 暂停 继续 状态
    private boolean pause = true;


    /**
     * 切换播放/暂停
     */
    public void togglePlayState() {
        if (pause) {
            play(false);
        } else {
            pause();
        }
    }

    public void play() {
        play(false);
    }

    private boolean _ActivityPaused = false;

    /**
     * paused is passed to the player's start; every caller shown passes false.
     */
    public void play(boolean paused) {
        if (_ActivityPaused) {
            Log.e(TAG, "MediaPlayer.play called after activity has been paused");
        } else if (pause) {
            if(!_Player.start(paused))
                onError();
            // Set even when start fails, so later play calls do nothing until pause runs.
            pause = false;

        }
    }

    public void pause() {
        if (!pause) {
            pause = true;

            // The player is stopped only when it was playing, so repeated pause calls stop it
            // once.
            _Player.stop();
        }

    }

    public void onPause() {
        pause();

        // From here on, play only logs until onResume clears the flag.
        _ActivityPaused = true;
    }

    public void onResume() {

        _ActivityPaused = false;

        // Playback resumes even if the user had paused before, since pause is already true and
        // play starts the player.
        play(false);

    }

    public void setShowOverlay(boolean value) {
        _ShowOverlay = value;
    }

    private final MediaPlayer.OnCompletionListener _CompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Only running playback is restarted; a user pause near the end stays paused.
            if (!pause) {
                pause();
                play(false);
            }

        }
    };
    private final ClipManager.Listener _ClipListener = new ClipManager.Listener() {


        @Override
        public void onConfigurationChange(ClipManager manager) {
            // The player is configured while stopped and then started, even if it was paused
            // before, unless the activity is paused.
            pause();
            configure();
            play(false);
        }

        @Override
        public void onClipCreate(ClipManager manager, VideoBean vb) {

        }

        @Override
        public void onClipListChange(ClipManager manager, int event) {
            pause();
            configure();
            play(false);
        }

        @Override
        public void onClipDelete(ClipManager manager, VideoBean vb) {

        }

    };
    protected void onError() {

    }

    /**
     * Reads the clip manager's current clips, audio mix, effect and overlay; the overlay is
     * applied only when _ShowOverlay is set.
     */
    private void configure() {

        _Player.setVideoList(_ClipManager.getClipArray(),
                _ClipManager.getAudioMix());

        _Player.setVideoEffect(_ClipManager.getVideoEffect());

        if (_ShowOverlay) {
            _Player.setVideoOverlay(_ClipManager.getOverlayURI(),
                    _ClipManager.getOverlayMatrix());
        }
    }
}
