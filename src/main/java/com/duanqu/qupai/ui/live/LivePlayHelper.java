/*
 * Drives live playback by feeding an XAMediaPlayer from a CopyStream that reads a data URL, and
 * tracks a play, pause or stop status. The expected order is: construct with the two clients,
 * create(url), prepare(), start(), then pause or stop as needed, and release() at the end. The
 * surface may be supplied before or after create. mStatusFlag keeps start and stop from repeating
 * work. streamStart and streamStop touch only the stream, and the counters are read from the
 * stream.
 */
package com.duanqu.qupai.ui.live;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.CopyStream;
import com.duanqu.qupai.media.android.XAMediaPlayer;

public class LivePlayHelper {

    private static final int STATUS_PLAY = 0 ;
    private static final int STATUS_PAUSE = 1 ;
    private static final int STATUS_STOP = 2 ;

    /**
     * The status starts as STOP, so the first start() call goes ahead.
     */
    private int mStatusFlag = STATUS_STOP ;

    private CopyStream 			mLiveStream ;
    private CopyStream.Client   mStreamClient ;
    private XAMediaPlayer       mLivePlayer ;
    private XAMediaPlayer.Client mPlayerClient ;
    private Surface             mSurface ;
    private DebugInfoListener   mDebugInfoListener;

    private boolean             isPausing = false ;
    private boolean             isClose   = false ;


    /**
     * Resets the status and disposes both objects, nulling them so that later start, isPlaying and
     * the counters see an empty helper.
     */
    public void release() {

        isPausing = false;
        mStatusFlag = STATUS_STOP;
        if(mLiveStream != null){
            mLiveStream.dispose();
            mLiveStream = null ;
        }
        if(mLivePlayer != null){
            mLivePlayer.dispose();
            mLivePlayer = null;
        }
    }


    public LivePlayHelper(XAMediaPlayer.Client playerClient, CopyStream.Client streamClient){

        mPlayerClient   = playerClient ;
        mStreamClient   = streamClient ;
    }

	/**
	 * mSurface is null here if setSurface has not run yet; a later setSurface call passes the
	 * surface on to the player.
	 */
	public void create(String url){

		mLivePlayer = new XAMediaPlayer(mPlayerClient);

        mLiveStream = new CopyStream();
        mLiveStream.setClient(mStreamClient);
        mLiveStream.setDataURL(url);

        mLivePlayer.setStream(mLiveStream);
        mLivePlayer.setSurface(mSurface);
	}

    /**
     * Requires create() first, because the player is only built there.
     */
    public void prepare(){

        mLivePlayer.prepare();
    }

    /**
     * The surface is cached so that create() can apply it if the player does not exist yet.
     */
    public void setSurface(SurfaceHolder holder){

        this.mSurface = holder.getSurface();
        if(mLivePlayer != null){

            mLivePlayer.setSurface(mSurface);
        }
    }

	public void start(){

        // Calling start before create is a no-op.
        if(mLivePlayer == null || mLiveStream == null) {
            return;
        }
        // Only a transition from PAUSE or STOP does work: the listener is notified, then the
        // stream starts before the player.
        if(mStatusFlag != STATUS_PLAY) {
            if(mDebugInfoListener != null){
                mDebugInfoListener.onRtmpConnectStart();
            }
            mLiveStream.start();
            mLivePlayer.start();
            mStatusFlag = STATUS_PLAY;
            isPausing = false;
        }
	}

    public void stop(){

        // When the status is already STOP this does nothing, so calling it twice, or after
        // release, is harmless.
        if(mStatusFlag == STATUS_PAUSE || mStatusFlag == STATUS_PLAY) {

            if(mLiveStream != null){

                mLiveStream.stop();
            }

            if(mLivePlayer != null){

                mLivePlayer.stop();
                mLivePlayer.release();
            }
            mStatusFlag = STATUS_STOP;
            isPausing = false;
        }
    }

    /**
     * Neither streamStop nor streamStart changes mStatusFlag or isPausing.
     */
    public void streamStop() {
        if (mLiveStream != null) {
            mLiveStream.stop();
        }
    }
    public void streamStart(){
        if(mLiveStream!=null){
            mLiveStream.start();
        }
    }

	/**
	 * Requires create() first; the call pauses only when the player reports it is playing.
	 */
	public void pause(){

        if(mLivePlayer.isPlaying()){

            mLivePlayer.pause();
            mStatusFlag = STATUS_PAUSE;
            isPausing = true;
        }
	}

    public boolean isPlaying(){

        return mLivePlayer == null ? false : mLivePlayer.isPlaying();
    }

    public boolean isPausing(){

        return isPausing ;
    }


    /**
     * Returns 0 before create or after release.
     */
    public long getFrameCount() {
	    return mLiveStream != null ? mLiveStream.getPacketCount() : 0 ;
	}
	
	public long getFlowSize() {
	    return mLiveStream != null ? mLiveStream.getFlowSize() : 0 ;
	}
	
	/**
	 * Called when start() begins a new connection.
	 */
	public interface DebugInfoListener{
        void onRtmpConnectStart();
    }


    public void setDebugInfoListener(DebugInfoListener listener){
        mDebugInfoListener = listener;
    }
}
