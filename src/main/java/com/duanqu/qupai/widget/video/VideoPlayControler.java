package com.duanqu.qupai.widget.video;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.cache.CacheManager;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.OptPlayLoader;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;

public class VideoPlayControler {
	private Context mContext;
	private String mVid;
	private String mVideoUrl;
	/**
	 * At most one download task is kept; a new download cancels the old one, and the task is
	 * cleared when a download ends.
	 */
	private VideoDownloadAsyncTask downloadTask;
	private long mCid;
	private int position;
	private NotifyIncreasePlayTime mCommonAdapterHelper;
	
	private PlayerListener mPlayerListener;
	private IVideoPlayer mPlayer;
	private boolean isPause = false;
	/**
	 * Automatic retries left for failed downloads; the constructor and start() reset it to 1, so
	 * each start allows one retry.
	 */
	private int mRetryCount = 1;
	/**
	 * Built in the constructor, so it posts to the constructing thread's Looper; download
	 * callbacks use it to call the listener on that thread.
	 */
	private Handler mHandler;
	/**视频未加载*/
	public final static int STATE_READY = 0; 
	/**暂停状态*/ 
	public final static int STATE_PAUSE = 1;
	/**加载中*/
	public final static int STATE_LOADING = 2;
	/**播放中*/
	public final static int STATE_PLAYING = 3;
	/**停止以后*/
	public final static int STATE_STOP = 4;
	
	public interface PlayerListener {
		public void onStartPlay(View videoview);
		/**暂停时候调用*/
		public void onPause(View videoview);
		public void onStop(View videoview);
		
		/** 视频控件初始化完成  */
		public void onCreatePlayer(View videoview);
		
		/** 开始加载视频 */
		public void onLoadStart(String vid);
		/** 视频加载完毕  */
		public void onLoadEnd(String vid,boolean result);
		/** 视频加载进度  */
		public void onLoading(String vid,int progress);
	}
	
	public VideoPlayControler(Context context,NotifyIncreasePlayTime commonAdapterHelper,long cid,int pos,String vid,String videourl) {
		mContext = context;
		
		mVid = FileUtil.getVideoVid(videourl);
		mVideoUrl = videourl;
		isPause = false;
		mRetryCount =1;
		
		mCid = cid;
		position = pos;
		mCommonAdapterHelper = commonAdapterHelper;
		mHandler = new Handler();
	}
	
	public void setControlListener(PlayerListener listener){
		mPlayerListener = listener;
	}
	
	public void setIsPause(boolean puase){
		isPause = puase;
	}
	
	/**
	 * tryToPlay reads STATE_LOADING to avoid starting a second download while one is running.
	 */
	private int mState = STATE_READY;
	
	public int getState(){
		return mState;
	}
	
	/**
	 * The flag and state change even with no listener or player, so a later playByFilePath or
	 * download callback stays paused; the player itself is only paused when a listener is set.
	 */
	public void pause() {
		isPause = true;
		mState =  STATE_PAUSE;
		Log.d("AUTOPLAY","VideoPlayController: pause");
		if(this.mPlayerListener != null){
			if(mPlayer != null){
				View videoview = mPlayer.getShowView();
				this.mPlayerListener.onPause(videoview);
				if (mPlayer != null ) {
					mPlayer.pause();
				}
			}
		}
	}
	
	/**
	 * Because clickToPlay toggles, calling start while the video is already playing pauses it.
	 */
	public void start() {
		isPause = false;
		mRetryCount = 1;
		Log.d("AUTOPLAY","VideoPlayController : start");
		clickToPlay();
	}

	private void clickToPlay(){
		if(mVideoUrl!=null){
			Log.d("AUTOPLAY","VideoPlayController: clickToPlay");
			// A missing player, or one whose media player was released by stop, goes back through
			// the file check and possible download.
			if(mPlayer == null||!mPlayer.hasPlayer()){
				tryToPlay();
			}else{
				if(mPlayer.isPlaying())
					pause();
				else 
					play();
			}
		}
	}
	
	private void tryToPlay() {
		Log.d("AUTOPLAY","VideoPlayController: tryToPlay");
		boolean result = isFileLoaded();
		if(result){//視頻文件已經下載，直接播放
			//播放視頻，創建視頻控件對象
			if (mVideoUrl.startsWith("file://")) {
				//本地文件
				playByFilePath(mVideoUrl.replace("file://", "/"));
			} else {
				// Cached downloads are stored under the id plus ".mp4" in the disk cache.
				File videofile = CacheManager.getInstance().getDiscCache().get(mVid+".mp4");
				playByFilePath(videofile.getAbsolutePath());
			}
		}else{
			//視頻未下載故需要下載後調用初始話播放控件
			if(mVideoUrl!=null && mState != STATE_LOADING){
				downloadByUrl(mVideoUrl,mVid);
			}
		}
	}
	
	private boolean isFileLoaded(){
		boolean result = !TextUtils.isEmpty(mVid);
		if(result){
			String path = null;
			if (mVideoUrl.startsWith("file://")) {
				//本地文件
				path = mVideoUrl.replace("file://", "");
			} else {
				File videofile = CacheManager.getInstance().getDiscCache().get(mVid+".mp4");
				path = videofile.getAbsolutePath();
			}
			File videofile = new File(path);
			result = videofile.exists() && videofile.length() > 200;
			videofile.setReadable(result, false);
		}
		Log.d("AUTOPLAY","isFileLoaded: "+result);
		return result;
	}

	/**
	 * 播放视频，在调用本方法前，this.mPlayer必须赋值完毕
	 */
	private void play() {
		// The state becomes PLAYING before the checks; the player is started only when both a
		// listener and a player exist.
		mState = STATE_PLAYING;
     	Log.d("AUTOPLAY","VideoPlayController: play");
		if(this.mPlayerListener != null){
			if(this.mPlayer !=null){
				View videoview = this.mPlayer.getShowView();
				this.mPlayerListener.onStartPlay(videoview);
				if(this.mPlayer !=null){
					this.mPlayer.start();
				}
			}
		}
	}
	
	
	/**
	 * 播放视频，本地路径
	 * 流程：先创建播放器控件，然后根据暂停标志播放或暂停
	 * @param filepath
	 */
	private void playByFilePath(String filepath) {
		// The isPause flag, set by pause, stop or setIsPause, decides whether the new player
		// starts or stays paused.
		Log.d("AUTOPLAY","VideoPlayController: playByFilePath");
		//创建控件
		initPlayer(filepath);
		
		//根据播放标志，判断此处是调用暂停还是播放
		if (isPause) {//本地仍处于暂停状态，则暂停
			this.pause();
		} else {//本地目前没有暂停，可以播放
			play();
		}

	}
	
	/**
	 * 初始化播放控件
	 */
	private void initPlayer(String path){
		// The previous media player is released first, so the controller holds only one player at
		// a time.
		if(this.mPlayer != null){
			if(this.mPlayer.hasPlayer()){
				this.mPlayer.releaseMediaPlayer();
			}
			this.mPlayer = null;
		}
		//创建控件
		Log.d("AUTOPLAY","VideoPlayController: initPlayer  控件为空,重新创建");
		// On SDK below 14 createPlayer returns null, so no onCreatePlayer fires, and play or pause
		// then leave the player untouched.
		this.mPlayer = createPlayer(mContext,mCid, position,Uri.parse(path));
		Log.d("AUTOPLAY","VideoPlayController: initPlayer  this.mPlayer没有创建过");
		if(mPlayerListener!=null){
			if(this.mPlayer != null){
				Log.d("AUTOPLAY","VideoPlayController: initPlayer  将播放控件加入布局");
				View videoview = this.mPlayer.getShowView();
				this.mPlayerListener.onCreatePlayer(videoview);
			}
		}
	}
	
	
	public void stop(){
		Log.d("AUTOPLAY","VideoPlayControler->stop.....");
		// Setting isPause stops pending download callbacks from raising onLoadStart or onLoadEnd
		// and blocks retries.
		isPause = true;
		if(mState == STATE_LOADING){//当前正在下载
			Log.d("AUTOPLAY","VideoPlayControler:video loading....");
			mState = STATE_STOP;
			// While loading, the task is only flagged as stopped and no onStop is sent; the other
			// branch releases the player and reports onStop with its view, or with null when there
			// is no player.
			if(downloadTask!=null){
				downloadTask.setStopped(true);
				Log.d("AUTOPLAY","VideoPlayControler:video loading cancel");
			}
		}else{
			mState = STATE_STOP;
			if(this.mPlayer!=null){
				this.mPlayer.releaseMediaPlayer();
				View videoview = this.mPlayer.getShowView();
				if(mPlayerListener!=null){
					mPlayerListener.onStop(videoview);
				}
			}else{
				if(mPlayerListener!=null){
					mPlayerListener.onStop(null);
				}
			}
		}
	}
	
	/**
	 * 根据地址和保存在本地的名称，下载视频文件
	 * @param url
	 * @param filename
	 */
	private void downloadByUrl(String url,String filename){
		// The state is set before the task starts, so a repeated tryToPlay during the download
		// sees STATE_LOADING.
		mState = STATE_LOADING;
		Log.d("AUTOPLAY","上一个视频下载的状态:"+((downloadTask!=null)?(downloadTask.loadState):"null"));
		if(downloadTask!=null){//一定防止同时出现很多个任务
			downloadTask.cancelTask();
			downloadTask = null;
		}
		downloadTask = new VideoDownloadAsyncTask(url,filename,downloadlistener);			
		// The thread pool executor lets this download run alongside other AsyncTasks instead of
		// queueing behind them on the default serial executor.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Log.d("AUTOPLAY","VideoPlayController: downloadByUrl");
	}
	
	/**
	 * 视频文件下载进度监听器
	 */
	private VideoDownloadAsyncTask.DownLoaderListener downloadlistener = new VideoDownloadAsyncTask.DownLoaderListener()  {
		@Override
		public void onDownLoadStart(final String videoid) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("AUTOPLAY","下载已经开始，弹出下载进度条"+isPause+":"+(mPlayerListener==null));
					if(mPlayerListener!=null){
						if(!isPause){
							mPlayerListener.onLoadStart(videoid);
						}
					}
				}
					
			});
		}
		@Override
		public void onDownLoadProgress(String videoid,final int downloadProgress) {
			final int progress = downloadProgress;
			if(mPlayerListener!=null){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Progress is reported with this controller's id, not the id passed to the
						// callback.
						mPlayerListener.onLoading(mVid,progress);
					}
				});
			}
		}
		/**
		 * @param isSuccess	是否下载成功
		 * @param videoid	视频id
		 * @param errorMessage   下载失败原因
		 */
		@Override
		public void onDownLoadEnd(Boolean isSuccess,String videoid,String errorMessage) {
			// The state and task reset run on the calling thread before anything is posted, so a
			// retry can start a new download at once.
			mState = STATE_READY;
			downloadTask = null;
			// On success the listener is only told the load ended; this method does not create a
			// player.
			if(isSuccess){
				Log.d("AUTOPLAY"," 视频下载成功 "+videoid);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(mPlayerListener!=null){
							if(!isPause){
								mPlayerListener.onLoadEnd(mVid,true);
							}
						}
					}
				});
			}else{
				Log.d("AUTOPLAY"," 视频下载失败 "+videoid
						+" 错误类型："+errorMessage);
				// Codes "2", "3" and "6" retry while not paused and retries remain. Codes "1", "5"
				// and "7" show a toast, and "4" and "8" do nothing.
				if("1".equals(errorMessage)){
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.mobilecachelow));
				}else if("2".equals(errorMessage)){
					retryDownload();
				}else if("3".equals(errorMessage)){
					retryDownload();
				}else if("4".equals(errorMessage)){
				}else if("5".equals(errorMessage)){
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.video_not_download));
				}else if("6".equals(errorMessage)){
					retryDownload();
				}else if("7".equals(errorMessage)){
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.video_idenfy_failed));
				}else if("8".equals(errorMessage)){
				}
			}
		}
	};
	
	
	/**
	 * With mRetryCount starting at 1, the first retryable failure drops it to 0 and calls
	 * clickToPlay again; with no player, that reaches tryToPlay and a new download. A second
	 * failure makes no further attempt.
	 */
	private void retryDownload(){
		if(!isPause && mRetryCount > 0){
			mRetryCount--;
			clickToPlay();
		}
	}
	
	/**
	 * 需要创建的播放控件
	 */
	public IVideoPlayer createPlayer(Context context,final long cid,final int position,Uri uri){
		int sdk = android.os.Build.VERSION.SDK_INT; // >=14 的版本支持Textureview 播放视频
		Log.d("AUTOPLAY","createPlayer->SDK_INT="+Build.VERSION.SDK_INT);
		if(sdk>=14){
			return new VideoTextureViewMediaPlayer(context,null,uri,
					new VideoTextureViewMediaPlayer.CompletionCallback() {
						
						@Override
						public void onComplete() {
							 optPlay(cid);
								if(mCommonAdapterHelper!=null){
									//更新播放界面数字
									mCommonAdapterHelper.notifyPlayTimesChange(position);
								}
						}
					});
		}else{
			return null;
		}
	}
	
	
	/**
	 * 发起视频播放统计请求
	 */
	private void optPlay(Long cid) {
		// The request result is not used: all three listener callbacks are empty.
		OptPlayLoader mLoader = new OptPlayLoader(QupaiApplication.getTokenManager(mContext), cid);
		mLoader.init(new DataLoader.LoadListenner() {
			
			@Override
			public void onLoadStart(int flag) {
				
			}
			
			@Override
			public void onLoadError(Object info, int statusCode, int flag) {
				
			}
			
			@Override
			public void onLoadEnd(Object result, Object multy_data, int flag) {
				
			}
		}, null, null);
		mLoader.reload();
	}
}
