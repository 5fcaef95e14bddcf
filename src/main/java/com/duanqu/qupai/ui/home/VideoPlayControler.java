/*
 * Plays one video URL for a list row. start() either resumes a player that already exists or has
 * VideoLoader download the file; when the download completes, a texture-view MediaPlayer wrapper
 * is created on the local file and then played or paused according to isPause. mState follows
 * STOP, LOADING, READY, PLAYING and PAUSE, and each step is reported through PlayerListener, which
 * must be set before start() because without it no download begins. stop() cancels a pending
 * download or releases the player.
 */
package com.duanqu.qupai.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.VideoLoadingProgressListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.widget.video.IVideoPlayer;
import com.duanqu.qupai.widget.video.VideoTextureViewMediaPlayer;

import java.io.File;

public class VideoPlayControler {

    /**
     * Stays null until a download completes; it is replaced on every completed download.
     */
    private IVideoPlayer mPlayer;// 播放器
    private Context context;

    private final String mVideoUrl;
    /**
     * Records whether the caller wants playback paused; it is checked when a download finishes, so
     * a pause or stop requested during loading leaves the new player paused instead of playing.
     */
    private boolean isPause = false;
    private View view;
    public static final int STATE_STOP = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    /**
     * Updated even when no player exists, so it shows the requested state rather than what the
     * player is doing.
     */
    private int mState = STATE_STOP;
    private PlayerListener mPlayerListener;


    /**
     * Every callback runs on whatever thread VideoLoader or MediaPlayer uses to deliver its event.
     */
    public interface PlayerListener {
        public void getCurrentPosition(int position);

        public void onCompletion();

        /**
         * 停止播放
         */
        public void onStop(View tv);

        /**
         * 准备完成
         *
         * @param duration
         */
        public void onPrepare(int duration);

        public void onLoadStart(String url);

        /**
         * 下载
         *
         * @param url
         * @param progress
         */
        public void onLoading(String url, int progress);

        /**
         * 暂停
         */
        public void onPause(View tv);

        /**
         * 开始播放
         */
        public void onStartPlay(View view);

        /**
         * 创建播放器
         */
        public void onCreatePlayer(View tv);

    }

    public void setControlListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    /**
     * Keeps the row view so VideoLoader can key and cancel its download task by that view.
     */
    public VideoPlayControler(Context context, View view, final String videourl) {
        this.context = context;
        mVideoUrl = videourl;
        isPause = false;
        this.view = view;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public int getState() {
        return mState;
    }

    /**
     * The state and isPause change even without a player or listener, so a download still running
     * will end paused.
     */
    public void pause() {
        isPause = true;
        mState = STATE_PAUSE;
        Log.d("AUTOPLAY", "VideoPlayController: pause");
        if (mPlayerListener == null || mPlayer == null) {
            return;
        }
        View view = mPlayer.getShowView();
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mPlayerListener.onPause(view);
        // Reports where playback stopped so the listener can show or save the position.
        mPlayerListener.getCurrentPosition(mPlayer.getCurrentPoi());
    }


    public void start() {
        isPause = false;
        Log.d("AUTOPLAY", "VideoPlayController : start");
        // Clears isPause first, so a download that finishes after this call will play.
        clickToPlay();
    }

    private void clickToPlay() {
        if (mVideoUrl != null) {//有视频连接
            Log.d("AUTOPLAY", "VideoPlayController: clickToPlay");
            // With a player already built, only a stopped or paused one is restarted and no new
            // download starts.
            if (mPlayer != null && mPlayer.hasPlayer()) {//控件已经有了
                if (!mPlayer.isPlaying()) {
                    play();
                }
                return;
            }
            tryToPlay();
        }
    }

    private void tryToPlay() {
        Log.d("AUTOPLAY", "VideoPlayController: tryToPlay");
        // Returns without loading when no listener is set, so mState stays unchanged.
        if (mPlayerListener == null) {
            return;
        }
        // VideoLoader reports start, failure, completion and progress for this URL through the two
        // listeners.
        VideoLoader.getInstance().displayVideo(mVideoUrl, view, new VideoLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mState = STATE_LOADING;
                if (mPlayerListener != null) {
                    mPlayerListener.onLoadStart(imageUri);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                mState = STATE_STOP;
                if (mPlayerListener != null) {
                    mPlayerListener.onStop(null);
                }
            }


            @SuppressLint("NewApi")
            @Override
            public void onLoadingComplete(String imageUri, View view, File loadedVideo) {
                // READY lasts only until playByFilePath sets PLAYING or PAUSE.
                mState = STATE_READY;
                playByFilePath(loadedVideo.getAbsolutePath());

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new VideoLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view,
                                         int current, int total) {
                // Uses long arithmetic so large byte counts cannot overflow, e.g. 512 of 2048
                // gives 25; a total of 0 or less reports 0.
                int progress = total > 0 ? (int) (current * 100L / total) : 0;
                Log.d("AUTOPLAY", "download progress : " + progress + " curremt : " + current + " total : " + total);
                if (mPlayerListener != null) {
                    mPlayerListener.onLoading(imageUri, progress);
                }
            }
        });

    }


    /**
     * PLAYING is set even when there is no player or listener, in which case nothing is started.
     */
    private void play() {
        mState = STATE_PLAYING;
        Log.d("AUTOPLAY", "VideoPlayController: play");
        if (mPlayerListener == null || mPlayer == null) {
            return;
        }

        View view = mPlayer.getShowView();
        mPlayer.start();
        mPlayerListener.onStartPlay(view);
    }

    private void playByFilePath(String localUrl) {
        Log.d("AUTOPLAY", "VideoPlayController: playByFilePath");
        initPlayer(localUrl);
        // Plays or pauses as the last start(), pause() or stop() call asked.
        if (isPause) {
            pause();//暂停
        } else {
            play();
        }
    }

    private void initPlayer(String localPath) {
        // Releases any earlier player before building a new one on the new file.
        if (mPlayer != null) {
            if (mPlayer.hasPlayer()) {
                mPlayer.releaseMediaPlayer();
            }

            mPlayer = null;
        }

        Log.d("AUTOPLAY", "VideoPlayController: initPlayer  控件为空,重新创建");
        mPlayer = createPlayer(this.context, Uri.parse(localPath));
        Log.d("AUTOPLAY", "VideoPlayController: initPlayer  this.mPlayer没有创建过");
        if (mPlayerListener == null || mPlayer == null) {
            return;
        }
        Log.d("AUTOPLAY", "VideoPlayController: initPlayer  将播放控件加入布局");
        //回调接口返回播放器
        mPlayerListener.onCreatePlayer(mPlayer.getShowView());
    }

    public void stop() {
        Log.d("AUTOPLAY", "VideoPlayControler->stop.....");
        // Setting isPause means a download that still completes will not start playing.
        isPause = true;
        // While loading, the download is cancelled by view, but only when a listener is set; the
        // state becomes STOP either way.
        if (mState == STATE_LOADING) {
            Log.d("AUTOPLAY", "VideoPlayControler:video loading....");
            mState = STATE_STOP;
            if (mPlayerListener != null) {
                VideoLoader.getInstance().cancelDisplayTask(view);
                mPlayerListener.onStop(null);
                Log.d("AUTOPLAY", "VideoPlayControler:video loading cancel");
            }
        } else {
            mState = STATE_STOP;
            if (mPlayer != null) {
                // Releases the player but keeps the reference, so a later start() sees hasPlayer()
                // and decides from its result.
                mPlayer.releaseMediaPlayer();
                View videoview = mPlayer.getShowView();
                //刷新UI
                if (mPlayerListener != null) {
                    mPlayerListener.onStop(videoview);
                }
            } else {
                if (mPlayerListener != null) {
                    mPlayerListener.onStop(null);
                }
            }
        }
    }

    public IVideoPlayer createPlayer(Context context, Uri videoUri) {
        Log.d("AUTOPLAY", "createPlayer->SDK_INT=" + Build.VERSION.SDK_INT);
        // Always creates the TextureView-based player, whatever the SDK level that is logged.
        VideoTextureViewMediaPlayer textureViewMediaPlayer = new VideoTextureViewMediaPlayer(context, null, videoUri);

        //播放完毕的监听
        textureViewMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onCompletion();
                }

            }
        });
        //准备完毕的
        textureViewMediaPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayerListener != null) {
                    // Passes the prepared duration, in milliseconds, to the listener.
                    mPlayerListener.onPrepare(mp.getDuration());
                }
            }
        });
        return textureViewMediaPlayer;

    }
}
