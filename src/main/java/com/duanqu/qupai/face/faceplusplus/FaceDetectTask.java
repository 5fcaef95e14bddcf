/*
 * Wraps a native face detection job over a video file and relays its results back to Java. The
 * constructor sets up the native object first, then binds a Handler to the constructing thread's
 * Looper. That thread therefore needs a Looper, and it receives every listener callback.
 * setVideoFile and configure pass the input, output, rotation and mirroring to native code, and
 * realize and start run the job. The face queries read detection results for a given nanosecond
 * time. Completion and have-face events go from notifyCompletion or notifyHaveFace, as a Handler
 * message, through CALLBACK to the listener.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceSet;
import com.duanqu.qupai.jni.ANativeObject;

/**
 * 人脸识别异步任务
 */
public class FaceDetectTask extends ANativeObject{
	
	public static final String TAG = "FaceDetectTask";
	
	/**
	 * Message codes that CALLBACK uses to choose which listener method to call.
	 */
	private static final int WHAT_TASK_COMPLETION = 1;	
	private static final int WHAT_TASK_HAVE_FACE = 2;	
	private OnCompletionListener _CompletionListener;	

	public interface OnCompletionListener {
		/**
		 * 检测任务完成的回调
		 */
		void OnCompletion(FaceDetectTask task);
		
		/**
		 * 当检测到视频有人脸时回调
		 */
		void OnHaveFace(FaceDetectTask task);
	};
	
	/**
	 * 设置检测任务的回调
	 */
	
	public void setCompletionListener(OnCompletionListener listener){
		_CompletionListener = listener;
	}

	private Handler _Handler;
	private long _StartNano;
	private String _VideoFile;
	/**
	 * Both video times are only stored and returned here; none of the shown methods pass them to
	 * native code.
	 */
	private long _VideoStartTime;
	private long _VideoFinishTime;
	
	/**
	 * Runs on the Handler's thread. The listener must be set before any event is delivered, since
	 * it is called without a null check. Returning false lets the Handler's own handleMessage run
	 * too.
	 */
	private final Handler.Callback CALLBACK = new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_TASK_COMPLETION:
				_CompletionListener.OnCompletion((FaceDetectTask)msg.obj);
				break;
			case WHAT_TASK_HAVE_FACE:
				_CompletionListener.OnHaveFace((FaceDetectTask)msg.obj);
				break;
			default:
			}
			return false;
		}
	};
	
	public FaceDetectTask(){
		this._initialize();
		_Handler = new Handler(CALLBACK);
	}
	
	/**
	 * 设置检测视频起始时间点
	 * @param nano 视频起始点/纳秒
	 */
	public void setVideoStartTime(long nano){
		_VideoStartTime = nano;
	}
	
	/**
	 * 获取检测视频起始点
	 * @return 时间点/纳秒
	 */
	public long getVideoStartTime(){
		return _VideoStartTime;
	}
	
	/**
	 * 设置检测视频结束时间点
	 * @param nano 时间点/纳秒
	 */
	public void setVideoFinishTime(long nano){
		_VideoFinishTime = nano;
	}
	
	/**
	 * 获取检测视频结束时间点
	 * @return 时间
	 */
	public long getVideoFinishTime(){
		return _VideoFinishTime;
	}
	
	/**
	 * 设置视频文件路径和输出路径
	 */
	public void setVideoFile(String videoPath,String dataPath){
		_VideoFile = videoPath;
		// The path is kept in Java for getVideoFile and is also handed to native code as the
		// input; dataPath goes only to native code, as the output.
		this._setInput(_VideoFile);
		this._setOutput(dataPath);
	}
	
	public String getVideoFile() {
		return _VideoFile;
	}
	
	/**
	 * 初始化
	 */
	public int realize() {
		return this._realize();
	}
	
	/**
	 * 配置
	 * @param rotation 旋转角度
	 * @param mirror 是否镜像
	 */
	public void configure(int rotation,boolean mirror) {
		this._configure(rotation, mirror);
	}
	
	/**
	 * 获得前置攝像頭时间点 nano 的人脸集合
	 * @param nano 时间点
	 */
	public FaceSet getFrontFaceSet(long nano) {
		return _getFrontFaceSet(nano);
	}
	
	/**
	 * 获取后置摄像頭时间点 nano 的人脸集合
	 * @param nano 时间点
	 */
	public FaceSet getBackFaceSet(long nano) {
		return _getBackFaceSet(nano);
	}
	
	/**
	 * 获得前置摄像头时间点 nano ，id 的人脸对象
	 * @param nano 时间点
	 * @param id 人脸索引
	 */
	public Face getFrontFace(long nano,int id) {
		return _getFrontFace(nano, id);
	}
	
	/**
	 * 获得后置摄像头时间点 nano ，id 的人脸对象
	 * @param nano 时间点
	 * @param id 人脸索引
	 */
	public Face getBackFace(long nano,int id) {
		return _getBackFace(nano, id);
	}
	
	/**
	 * 获得前置攝像頭指定时间点最大的人脸対像
	 */
	public Face getFrontBigFace(long nano) {
		return this._getFrontBigFace(nano);
	}

	/**
	 * 获得后置摄像头指定时间点最大的人脸对像
	 */
	public Face getBackBigFace(long nano) {
		return this._getBackBigFace(nano);
	}
	
	/**
	 * 检测指定的时间点前置和后置是否都存在人脸
	 * @param nano 时间点
	 */
	public boolean haveFace(long nano){
		Face frontBigFace = this.getFrontBigFace(nano);
		Face backBigFace = this.getBackBigFace(nano);
		// True only when both cameras report a biggest face at this time; a missing face on either
		// side is enough for false.
		if(frontBigFace == null || backBigFace == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 开始人脸识别
	 */
	public void start() {
		// Recorded before the native start, so getDuration measures from this call.
		this._StartNano = System.nanoTime();
		this._start();
	}

	/**
	 * 终止脸部识别
	 */
	public void stop(){
		this._stop();
	}
	
	/**
	 * 强制终止脸部识别
	 */
	public void abort(){
		this._abort();
	}
	
	/**
	 * 释放资源
	 */
	public void dispose() {
		this._dispose();
	}
	
	/**
	 * 返回从发起 start 至今的时间间隔
	 * @return 秒
	 */
	public float getDuration(){
		// Converts nanoseconds to seconds: 1,500,000,000 ns elapsed gives 1.5.
		return ((float)(System.nanoTime() - _StartNano)) / 1e9f;
	}
	
	private void notifyCompletion() {
		Log.d(TAG, "Face Detect Task Completion");
		// Posting instead of calling the listener directly moves the callback onto the Handler's
		// thread; the task itself travels as msg.obj.
		_Handler.obtainMessage(WHAT_TASK_COMPLETION,this).sendToTarget();
	}
	
	private void notifyHaveFace() {
		Log.d(TAG, "Video have face");
		_Handler.obtainMessage(WHAT_TASK_HAVE_FACE,this).sendToTarget();
	}
	
	private native void _abort();
	private native void _stop();
	private native void _dispose();
	private native void _setInput(String path);
	
	private native void _setOutput(String path);
	private native void _initialize();
	private native int _realize();
	private native void _configure(int rotation,boolean mirror);
	private native FaceSet _getFrontFaceSet(long nano);
	private native FaceSet _getBackFaceSet(long nano);
	private native Face _getFrontFace(long nano,int id);
	private native Face _getBackFace(long nano,int id);
	private native Face _getFrontBigFace(long nano);
	private native Face _getBackBigFace(long nano);
	private native void _start();
}
