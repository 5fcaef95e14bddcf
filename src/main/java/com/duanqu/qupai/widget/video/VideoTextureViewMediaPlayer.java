package com.duanqu.qupai.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * Plays one local video file on a TextureView: the MediaPlayer is made once the view's surface
 * exists, prepared asynchronously, and started as soon as it is prepared if start() came first.
 */
public class VideoTextureViewMediaPlayer extends TextureView
        implements IVideoPlayer, TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoTextureView";

    private final Uri mUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private CompletionCallback mCompletionCallback;

    public VideoTextureViewMediaPlayer(Context context, AttributeSet attrs, Uri uri) {
        super(context, attrs);
        mUri = uri;
        setSurfaceTextureListener(this);
    }

    public VideoTextureViewMediaPlayer(Context context, AttributeSet attrs, Uri uri,
                                       CompletionCallback callback) {
        this(context, attrs, uri);
        mCompletionCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    private void openVideo(SurfaceTexture texture) {
        releaseMediaPlayer();
        mSurface = new Surface(texture);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
                if (mCompletionCallback != null) {
                    mCompletionCallback.onComplete();
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mUri, e);
            releaseMediaPlayer();
        }
    }

    @Override
    public boolean hasPlayer() {
        return mMediaPlayer != null;
    }

    @Override
    public void start() {
        mStartWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPoi() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mPrepared = false;
    }

    @Override
    public View getShowView() {
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openVideo(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseMediaPlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
