/*
 * Wraps a ProjectPlayer with lifecycle gating. Playback runs only while the view is visible, the
 * host is resumed and a start was requested, and clearing any of these stops it. The progress
 * callback is kept here and given to the player only while it plays, so seeks made while stopped
 * report no progress. onStart and onStop map to realize and unrealize, and onDestroy disposes the
 * player before the host.
 */
package com.duanqu.qupai.media.android;

import com.duanqu.qupai.stage.android.StageHost;

import java.io.File;

/**
 * see ProjectPlayer..
 */
public class ProjectPlayerControl {
    private final StageHost _Host;
    private final ProjectPlayer _Impl;
    private boolean _Resumed;
    private boolean _StartRequested;
    private ProjectPlayer.OnProgressCallback _ProgressCallback;
    private boolean _Visible = true;

    public ProjectPlayerControl(StageHost host) {
        _Host = host;
        _Impl = new ProjectPlayer(_Host);
    }

    public StageHost getStageHost() {
        return _Host;
    }

    public void onResume() {
        _Resumed = true;
        internalStart();
    }

    public void onPause() {
        // Stops the player before clearing _Resumed. _StartRequested is kept, so onResume restarts
        // playback.
        internalStop();
        _Resumed = false;
    }

    public void onStart() {
        _Impl.realize();
    }
    public void onStop() {
        _Impl.unrealize();
    }

    public void onDestroy() {
        _Impl.dispose();
        _Host.dispose();
    }

    public void setVisible(boolean visible) {
        _Visible = visible;
        if(visible) {
            internalStart();
        } else {
            internalStop();
        }
    }

    public void start() {
        _StartRequested = true;
        internalStart();
    }

    public void startAt(float time) {
        // The seek sets the player's current time, which start then resumes from. If the gates
        // fail, the player is only positioned there.
        _Impl.seek(time);
        start();
    }

    public void startAtNano(long time_nano) {
        _Impl.seekNano(time_nano);
        start();
    }

    public void seek(float time) {
        _Impl.seek(time);
    }

    public void seekNano(long time_nano) {
        _Impl.seekNano(time_nano);
    }

    public void stopAt(float time) {
        // Stopping first makes the following seek lay out a single frame with no playback chain
        // and no progress report.
        stop();
        _Impl.seek(time);
    }

    public void stopAtNano(long time_nano) {
        stop();
        _Impl.seekNano(time_nano);
    }

    public void stop() {
        internalStop();
        _StartRequested = false;
    }

    // plays only when visible, resumed and a start was requested
    private void internalStart() {
        if(_Visible && _Resumed && _StartRequested) {
            _Impl.setOnProgressCallback(_ProgressCallback);
            _Impl.start();
        }
    }

    private void internalStop() {
        _Impl.stop();
        _Impl.setOnProgressCallback(null);
    }

    public ProjectPlayer getImpl() {
        return _Impl;
    }

    public float getDuration() {
        return _Impl.getDuration();
    }

    public void setOnProgressCallback(ProjectPlayer.OnProgressCallback callback) {
        _ProgressCallback = callback;
    }

    public void setContent(String video_content, String audio_content, String base_url) {
        // The player is stopped before its content changes, but _StartRequested survives, so the
        // next resume or visibility change restarts it.
        _Impl.stop();
        _Impl.setContent(video_content, audio_content, base_url);
    }

    public void update(File video_file, File audio_file) {
    	_Impl.stop();
    	// A null file becomes a null source, and a null audio source turns audio off in the
    	// player.
    	String video_source = video_file == null ? null : video_file.getAbsolutePath();
        String audio_source = audio_file == null ? null : audio_file.getAbsolutePath();
        _Impl.setSource(video_source, audio_source);
    }    
}
