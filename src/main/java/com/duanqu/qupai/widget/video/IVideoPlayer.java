/*
 * Contract for a video player: playback control, current position, release, and the view that
 * shows the video.
 */
package com.duanqu.qupai.widget.video;

import android.view.View;

public interface IVideoPlayer {
    public boolean hasPlayer();
    public void start();
    public void pause();
    public boolean isPlaying();
    public int getCurrentPoi();
    public void releaseMediaPlayer();
    public View getShowView();
}
