/*
 * Playback control contract: start, pause and stop, plus three boolean state queries.
 */
package com.duanqu.qupai.ui.home;

/**
 * 播放控制接口
 */
public interface PlayController {

    public void start();

    public void pause();

    public void stop();

    public boolean isPausing();

    public boolean isAllowIgnorePlay();

    public boolean isPlaying();


}
