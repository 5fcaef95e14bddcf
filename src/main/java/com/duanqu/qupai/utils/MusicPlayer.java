package com.duanqu.qupai.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.duanqu.qupai.widget.CircleProgressBar;

import java.io.IOException;

/**
 * Plays one music preview of a resource list at a time (streamed from its address). The row that
 * plays shows its progress ring (with its background and animation, where the row has them) and
 * hides its play mark; when the music ends, fails or is stopped, the row shows the play mark again.
 * The list row (line) and the item in it (position) of the music are kept for the lists that
 * stop it when it scrolls away.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "MusicPlayer";
    private static final int PROGRESS_INTERVAL = 200;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;

    private ImageView mStartImage;
    private CircleProgressBar mProgressView;
    private ImageView mProgressBg;
    private ImageView mAnimImage;

    private int mCurPosition = -1;
    private int mCurLine = -1;
    private String mCurUrl;

    private final Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || mProgressView == null) {
                return;
            }
            int duration = mPlayer.getDuration();
            if (duration > 0) {
                mProgressView.setProgress(mPlayer.getCurrentPosition() * CircleProgressBar.MAX / duration);
            }
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MusicPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setVideoURIWithImage(Uri uri, ImageView startImage, CircleProgressBar progressView) {
        setVideoURIWithImage(uri, startImage, progressView, null, null);
    }

    /**
     * Stops what plays now and starts the music of the address; the views are those of its row.
     */
    public void setVideoURIWithImage(Uri uri, ImageView startImage, CircleProgressBar progressView,
            ImageView progressBg, ImageView animImage) {
        stopPlayback();
        mStartImage = startImage;
        mProgressView = progressView;
        mProgressBg = progressBg;
        mAnimImage = animImage;
        if (mStartImage != null) {
            mStartImage.setVisibility(View.GONE);
        }
        if (mProgressView != null) {
            mProgressView.setProgress(0);
            mProgressView.setVisibility(View.VISIBLE);
        }
        if (mProgressBg != null) {
            mProgressBg.setVisibility(View.VISIBLE);
        }

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mContext, uri);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot play " + uri, e);
            stopPlayback();
        }
    }

    /** The item (in its list row) and address of the music that plays. */
    public void setPlayerPosition(int position, int line, String url) {
        mCurPosition = position;
        mCurLine = line;
        mCurUrl = url;
    }

    public boolean isPlayerSameRes(int position, String url) {
        return position == mCurPosition && url != null && url.equals(mCurUrl);
    }

    public int getCurPosition() {
        return mCurPosition;
    }

    public int getCurLine() {
        return mCurLine;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
        mHandler.removeCallbacks(mProgressUpdate);
        showAnimation(false);
    }

    /** Releases the player; the row of the music shows its play mark again. */
    public void stopPlayback() {
        mHandler.removeCallbacks(mProgressUpdate);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        showAnimation(false);
        if (mStartImage != null) {
            mStartImage.setVisibility(View.VISIBLE);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
        if (mProgressBg != null) {
            mProgressBg.setVisibility(View.GONE);
        }
        mStartImage = null;
        mProgressView = null;
        mProgressBg = null;
        mAnimImage = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        showAnimation(true);
        mHandler.post(mProgressUpdate);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "playback error " + what + "/" + extra);
        stopPlayback();
        return true;
    }

    private void showAnimation(boolean on) {
        if (mAnimImage == null) {
            return;
        }
        mAnimImage.setVisibility(on ? View.VISIBLE : View.GONE);
        Drawable d = mAnimImage.getDrawable();
        if (d instanceof AnimationDrawable) {
            if (on) {
                ((AnimationDrawable) d).start();
            } else {
                ((AnimationDrawable) d).stop();
            }
        }
    }
}
