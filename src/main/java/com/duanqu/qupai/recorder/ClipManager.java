/*
 * Tracks the clips of the current project: the committed clips in its primary track, plus at most
 * one in-progress clip (_LastClip) while recording. Recording goes onRecordStart, then
 * onRecordProgress any number of times, then onRecordStop, which commits the clip through the
 * connection. Duration, count and index queries combine committed and in-progress clips. Changes
 * are reported to one list listener and one single-clip listener, and a project replaced by the
 * connection arrives through onChange.
 */
package com.duanqu.qupai.recorder;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.duanqu.qupai.utils.Assert;

import java.util.concurrent.TimeUnit;

public class ClipManager implements ProjectConnection.OnChangeListener {


	public interface OnClipChangeListener {
        void onClipChange(ClipManager cm, Clip ci);
    }

    /**
     * Event codes passed to onClipListChange; EVENT_UNKNOWN marks a general refresh.
     */
    public interface Listener{
        int EVENT_UNKNOWN = 0;
        int EVENT_RECORD_START = 0x1;
        int EVENT_RECORD_STOP = 0x2;
        int EVENT_DELETE = 0x3;

        void onClipListChange(ClipManager cm, int event);
    }

    private final ProjectConnection _Connection;
	private int _MinDuration;
    private int _MaxDuration;

    /**
     * Non-null only between onRecordStart and onRecordStop; isRecording relies on this.
     */
    private Clip _LastClip;

    private OnClipChangeListener _OnClipChangeListener; // 片段的改变
	private Listener _OnClipListChangeListener; // 片段列表的改变
    private Project _Project;

    /**
     * 片段管理
     * @param c
     */
    public ClipManager(ProjectConnection c) {

        _Connection = c;
        _Connection.addOnChangeListener(this);
        // The project may still be null here, which is why most queries check _Project for null.
        _Project = c.getProject();
    }

    public void setOnClipChangeListener(OnClipChangeListener listener)
    {
            _OnClipChangeListener = listener;
    }

    public void setOnClipListChangeListener(Listener listener)
    {
        _OnClipListChangeListener = listener;
    }

	public Project getProject() {

		return _Project;
	}

    @Override
    public void onChange(ProjectConnection pc, Project pj) {

		// pj may be null, for example when onDestroy passes null; after that isReady returns
		// false.
		_Project = pj;

        dispatchListChange(Listener.EVENT_UNKNOWN);
    }
    public void dispatchChange(){
        dispatchListChange(Listener.EVENT_UNKNOWN);
    }

    public boolean isRecording()
    {
        return (_LastClip != null);
    }

	
	/**
	 * ci must not be null, because its state is set directly.
	 */
	public void onRecordStart(Clip ci) {
		_LastClip = ci;
		_LastClip.setState(Clip.State.CAPTURING); // 设置先暂时为录制片段的状态
        dispatchListChange(Listener.EVENT_UNKNOWN);
        Log.w("Recorder9","onRecordStart add LastClip");
	}
	
    public void onRecordProgress(long rt) {
        // Valid only between start and stop; _LastClip is null at any other time.
        _LastClip.setDurationMilli(rt);
        Log.w("Recorder9","onRecordProgress LastClip");
        dispatchClipChange(_LastClip);
    }
	public void onRecordStop(final Clip ci) {

        // The clip being stopped must be the same object that was started.
        Assert.assertSame(_LastClip, ci);
		_LastClip = null;
        Log.w("Recorder9","onRecordStop _lastClip=null");
		if (ci != null)
			ci.setState(Clip.State.READY); // 录制结束后片段状态为准备状态


		// Commits the clip and fires both the clip event and the list event with
		// EVENT_RECORD_STOP.
		addClip(ci, Listener.EVENT_RECORD_STOP);
	}

    public void setMaxDuration(int maxDuration) {

        this._MaxDuration = maxDuration;
    }

    public int getMaxDuration() {
        return _MaxDuration;
    }

    public long getMaxDurationNano() {
        // Example: 15000 ms becomes 15,000,000,000 ns.
        return TimeUnit.MILLISECONDS.toNanos(_MaxDuration);
    }

    public void setMinDuration(int minDuration) {
        this._MinDuration = minDuration;
    }

    public int getMinDuration() {
        return _MinDuration;
    }

    public long getMinDurationNano() {
        return TimeUnit.MILLISECONDS.toNanos(_MinDuration);
    }

    private long getLastClipDuration() {

        return _LastClip == null ? 0 : _LastClip.getDurationMilli();
    }

    /**
     * 小于最小录制时长 返回false
     * @return
     */
	public boolean isMinDurationReached() {
        // Includes the in-progress clip, so the minimum can be reached during recording.
        return getDuration() >= _MinDuration;
	}

    /**
     * 获得片段的总时长
     * @return
     */
	public int getDuration() {

        // Example: committed clips of 8000 ms plus an in-progress clip at 2500 ms gives 10500.
        final long d0 = _Project == null ? 0 : _Project.getPrimaryTrack().getDurationMilli();
        return (int) (getLastClipDuration() + d0);
	}

    public int getRemainingDuration() {

        // Clamped at zero; for example, a max of 15000 with a duration of 16000 gives 0.
        return Math.max(_MaxDuration - getDuration(), 0);
    }

    public Clip getClip(int idx) {

		Track t = _Project.getPrimaryTrack();

        // The index equal to the committed count maps to the in-progress clip (null when not
        // recording). _Project must be loaded.
        return idx == t.getClipCount() ? _LastClip : t.getClip(idx);
    }

	public int getClipCount() {

		// One slot for the in-progress clip plus the committed clips.
		int result = _LastClip == null ? 0 : 1;
		result += _Project != null ? _Project.getPrimaryTrack().getClipCount() : 0;

		return result;
	}

	public void removeLastClip(Clip info) {

		_Connection.removeLastClip(info);

        // Listeners get EVENT_DELETE after the connection removes the clip.
        dispatchListChange(Listener.EVENT_DELETE);
	}

	private void addClip(Clip ci, int code) {
		
		_Connection.addClip(ci);

        dispatchClipChange(ci);
        dispatchListChange(code);
	}

    private void dispatchListChange(int event) {

		if (_OnClipListChangeListener != null)
            _OnClipListChangeListener.onClipListChange(this, event);
    }

    private void dispatchClipChange(Clip ci) {

		if (_OnClipChangeListener != null)
			_OnClipChangeListener.onClipChange(this, ci);
    }

	/**
	 * Returns the last committed clip in the track, not the in-progress _LastClip; it returns null
	 * if there is no project or the track is empty.
	 */
	private Clip getLastClip() {
		
		Clip result = null;

        if (_Project != null) {

			Track t = _Project.getPrimaryTrack();
            if (!t.isEmpty()) {
				result = t.getLastClip();
			}
		}

        return result;
    }

    public boolean setLastClipSelected(boolean selected) {

		boolean result = false;
		Clip ci = getLastClip();
        if (ci != null) {
            ci.setState(selected ? Clip.State.SELECTED : Clip.State.READY);
            dispatchClipChange(ci);
			// Reports the resulting state, so passing false always yields false.
			result = Clip.State.SELECTED == ci.getState();
		}
		return result;
	}


    public boolean isLastClipSelected() {

		Clip ci = getLastClip();
		return ci != null && ci.getState() == Clip.State.SELECTED;
    }

    public boolean applySkinBeautifierConfig(int level, int radius) {

		boolean result;

        // A beautifier setting can only be attached while a clip is being recorded.
        if (_LastClip == null) {

			result = false;
        }
        else {
			result = true;
            _LastClip.skinBeautifier = new SkinBeatifier(level, radius);
		}

        return result;
    }

    /**
     * 设置工程是否生成预览
     * @param gero
     */
	public void setGeneratePreview(boolean gero) {

        if (_Project != null) {
            _Project.setGeneratePreview(gero);
		}
    }

	public boolean getGeneratePreview() {

		return _Project == null ? false : _Project.getGeneratePreview();
    }

    public boolean isEditorMode() {

		return _Project == null ? false : _Project.getUIConfig().isEditorMode();
    }

	public void saveProject(UIMode uiMode) {

        _Connection.saveProject(uiMode);
    }
    public void saveProject() {

        this.saveProject(UIMode.RECORDER);
    }

    public void setProjectUri(Uri uri) {

        _Connection.setProjectUri(uri);
    }

    public void onDestroy() {

        _Connection.removeOnChangeListener(this);
        // Calling onChange with null clears _Project and sends listeners a final EVENT_UNKNOWN
        // refresh.
        if (_Project != null) onChange(_Connection, null);
    }

    public boolean isEmpty()
    {
        return _Connection.isEmpty();
    }

    public boolean isReady() {
        return _Project != null;
    }

    public String newFilename(String val) {

        return _Connection.newFilename(val);
    }

    public void closeProject() {

        // Saves in recorder mode before unloading.
        _Connection.saveProject(UIMode.RECORDER);
        _Connection.unloadProject();
    }

    public void unloadProject() {

        _Connection.unloadProject();
    }

    public void onStart() {

        // Refreshes listeners only when a project is already loaded.
        if (_Project != null) {
            dispatchListChange(Listener.EVENT_UNKNOWN);
        }
    }
}
