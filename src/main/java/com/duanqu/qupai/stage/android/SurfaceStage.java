/*
 * Native-backed stage that renders into a SurfaceGlue and lays content out at requested times. The
 * constructor hands the host and surface to native code. setSource or setContent loads content and
 * refreshes the cached duration. setTimeNano starts a layout whose callback native code triggers
 * through onLayoutReady.
 */
package com.duanqu.qupai.stage.android;

import com.duanqu.qupai.graphics.android.SurfaceGlue;
import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.TimeUnitUtil;

public final class SurfaceStage extends ANativeObject {
	
	@SuppressWarnings("unused")
	private final StageHost _Host;
	private final SurfaceGlue _Surface = new SurfaceGlue();
	private long _DurationNano;
	public interface OnLayoutReadyCallback {
		public void onLayoutReady(final SurfaceStage surface);
	}
	private OnLayoutReadyCallback _Callback;
	
	public long getDurationNano(){
		return _DurationNano;
	}
	
	public void setSource(final String source_uri_str) {
		nativeSetSource(source_uri_str);
		// The duration is cached in nanoseconds after each load, converted from the native value
		// in seconds.
		_DurationNano = TimeUnitUtil.secondsToNanos(nativeGetDuration());
	}

	public void setContent(final String content,final String source) {
		nativeSetContent(content,source);
		_DurationNano = TimeUnitUtil.secondsToNanos(nativeGetDuration());
	}
	
	public SurfaceGlue getSurface() { return _Surface; }
	
	public void setTimeNano(long timestamp_nano, final OnLayoutReadyCallback callback) {
		float timestamp = TimeUnitUtil.nanosToSeconds(timestamp_nano);
		nativeSetTime(timestamp);
		// Only one pending callback is kept; a newer call replaces an older one that has not
		// fired.
		_Callback = callback;
	}
	
	public void cancelLayout() {
		_Callback = null;
	}
	
	public void realize() {
		nativeRealize();
	}
	
	public void unrealize() {
		nativeUnrealize();
	}
	
	public void dispose() {
		nativeDispose();
		_Surface.dispose();
	}
	
	public SurfaceStage(final StageHost host){
		_Host = host;
		nativeInitialize(_Host, _Surface);
	}
	
	// Called from native code when the layout is ready.
	@SuppressWarnings("unused")
	private void onLayoutReady() {
		if(_Callback != null) {
			// Cleared before the call, so the callback fires once and may register a new one
			// through setTimeNano.
			OnLayoutReadyCallback callback = _Callback;
			_Callback = null;
			callback.onLayoutReady(this);
		}
	}
	
	private static native void nativeClassInitialize();
	private native void nativeInitialize(StageHost host, SurfaceGlue surface);
	private native void nativeDispose();
	private native void nativeSetSource(final String data);
	private native float nativeGetDuration();
	private native void nativeSetContent(final String content,final String source);
	private native void nativeSetTime(float timestamp);
	private native void nativeRealize();
	private native void nativeUnrealize();

	
	
	static{
		// Runs once when the class loads, before any instance calls native methods.
		nativeClassInitialize();
	}
	
}
