/*
 * Declares the player contract: set a data source, surface, cache and volume, prepare, then
 * control playback from seekTo through dispose. Listeners report info events, seek completion and
 * errors. The declarations fix no call order and give no units for time, position or volume.
 */
package com.duanqu.qupai.mediaplayer;

import android.view.Surface;

public interface QuPlayer {

    public interface OnInfoListener{
        void onProgress(long time);
        void onAndroidBufferQueueCount(int count);
        void onVideoStreamInfo(int width,int height);
        void onStart();
        void onStop();
    }
    public interface OnSeekCompleteListener{
        void onSeekCompletion();
    }

    public interface OnErrorListener{
        void onError(int error_num);
    }

    void setDataSource(DataSpec dataSpec);

    void setSurface(Surface surface);

    void setLooping(boolean looping);

    void setMute(boolean mute);

    void setVolumeLevel(int level);

    int getMaxVolumeLevel();

    int getMinVolumeLevel();

    int getVolumeLevel();

    long getDuration();

    long getCurrentPositon();

    void setInfoListener(OnInfoListener infoListener);

    void setSeeCompleteListener(OnSeekCompleteListener seeCompleteListener);

    void setErrorListener(OnErrorListener errorListener);

    void setDataCache(DataCache dataCache);

    int prepare();

    void seekTo(long positon);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void dispose();

    boolean isPlaying();

}
