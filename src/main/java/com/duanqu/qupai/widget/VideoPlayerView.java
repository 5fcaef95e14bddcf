/*
 * Shows a square video tile: a thumbnail ImageView sits under a PlayStateLayout overlay, and a
 * VideoPlayControler's player view is appended when a player is created. initData binds one
 * ContentForm and derives a vid from the video URL. It replaces the controller only when that vid
 * changes, so rebinding the same item keeps its player. Controller callbacks and the thumbnail
 * listener compare their vid with mCurrentVideoId before changing the overlay. The shared
 * isPicShow flag records whether the bound video's thumbnail has loaded. The player view takes the
 * absolute hash of the vid as its id, so a leftover player can be found and removed later.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ContentForm;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.widget.video.VideoPlayControler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class VideoPlayerView extends FrameLayout{
	private Context mContext;
	private String mCurrentPlayerUrl;
	private ImageView mBackGruondPic;
	/**
	 * Set when the bound video's thumbnail finishes loading or progress arrives for it, and reset
	 * by initData. While it is true, showProgressBar restarts the ring and text at 0%.
	 */
	private boolean isPicShow=false;
	/**
	 * Null when the bound item has no video URL; getState, pause, start and stop check for that.
	 */
	private VideoPlayControler mCurrentPlayControler;
    private PlayStateLayout mPlayStateLayout;
    /**
     * Screen width, used by initData as both width and height so the tile is square.
     */
    private int mPicWidth;
    /**
     * vid derived from the bound video URL. Its absolute hashCode is the id given to the player
     * view, so findViewById can locate a leftover player.
     */
    private String mCurrentVideoId;
    
    public VideoPlayerView(Context context) {
		this(context,null);
	}
    
	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		mBackGruondPic=new ImageView(mContext);
		mPlayStateLayout=new PlayStateLayout(mContext);
		// The thumbnail is added first so the overlay draws above it.
		addView(mBackGruondPic,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(mPlayStateLayout,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mBackGruondPic.setScaleType(ImageView.ScaleType.CENTER_CROP);//缩放
		mBackGruondPic.setImageResource(R.drawable.video_thumbnails_loading_720);
		mPicWidth=MySystemParams.getInstance().screenWidth;
		// The overlay starts in the play-icon state, which also shows the bottom info bar.
		mPlayStateLayout.showPlayIcon();
	}

	/**
	 * Overlay that switches between a play button, a circular progress ring with percentage text,
	 * and a cleared state. The recommend icon follows isRecommend in each state, and the top badge
	 * appears only through show().
	 */
	private class PlayStateLayout extends FrameLayout{
		private ImageView mPlayButton;
		private ImageView recommendIcon;
		private boolean isRecommend;
		private TextView mProgressTextView;
		private CircleProgressView mProgressBar;
		private View buttom_info;
		private TextView video_home_location_text;
		private TextView video_home_showtimes_text;
		private ImageView top;
		private boolean isTop;
		
		public PlayStateLayout(Context context) {
			this(context,null);
		}
		public PlayStateLayout(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}
		
		public PlayStateLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}
		
		private void initView(Context context){
			// The progress, text and play button share these centered params.
			LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER;
			mPlayButton=new ImageView(context);
			mPlayButton.setImageResource(R.drawable.play_on);
			mPlayButton.setVisibility(View.GONE);
			
			recommendIcon=new ImageView(mContext);
			recommendIcon.setImageResource(R.drawable.home_rec_icon);
			recommendIcon.setVisibility(View.GONE);
			
			top=new ImageView(context);
			top.setImageResource(R.drawable.action_top);
			top.setVisibility(View.GONE);
			
			mProgressBar=new CircleProgressView(context);
			mProgressBar.setVisibility(View.GONE);
			
			mProgressTextView=new TextView(context);
			mProgressTextView.setGravity(Gravity.CENTER);
			mProgressTextView.setTextColor(Color.parseColor("#FFFFFF"));
			mProgressTextView.setTextSize(17);
			mProgressTextView.setTypeface(null,Typeface.BOLD);
			
			buttom_info = LayoutInflater.from(context).inflate(R.layout.thumbnail_info_bottom, null);
			video_home_location_text = (TextView)buttom_info.findViewById(R.id.video_home_location_text);
			video_home_showtimes_text = (TextView)buttom_info.findViewById(R.id.video_home_showtimes_text);
		
			// The bottom info bar is fixed at 30dp high and pinned to the bottom edge; dip2px
			// converts dp to pixels with the stored scale.
			LayoutParams buttomLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(MySystemParams.getInstance().scale, 30));
			LayoutParams recommendLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			recommendLayoutParams.gravity=Gravity.TOP | Gravity.RIGHT;
			// The recommend icon sits 83dp in from the right and 10dp down, while the top badge
			// takes the top-right corner with no margin.
			recommendLayoutParams.rightMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 83);
			recommendLayoutParams.topMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 10);
			buttomLayoutParams.gravity=Gravity.BOTTOM;
			
			LayoutParams topLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			topLp.gravity=Gravity.TOP | Gravity.RIGHT;
			
			// Add order sets draw order: the play button draws over the ring and text, and the
			// corner icons draw last.
			addView(mProgressBar, layoutParams);
			addView(mProgressTextView,layoutParams);
			addView(mPlayButton, layoutParams);
			addView(buttom_info, buttomLayoutParams);
			addView(recommendIcon, recommendLayoutParams);
			addView(top, topLp);
		}
		
		public boolean isRecommend(){
			return isRecommend;
		}
		
		/**
		 * Only stores the flag; the badge changes on the next show(), through showPlayIcon or
		 * showProgressBar.
		 */
		public void setTop(boolean isTop){
			this.isTop=isTop;
		}
		public void setRecommend(boolean isRecommend){
			this.isRecommend=isRecommend;
			if(isRecommend){
				recommendIcon.setVisibility(View.VISIBLE);
			}else{
				recommendIcon.setVisibility(View.GONE);
			}
		}
		
		public void setLocation(String location){
			// The literal text "null", in any case, counts as missing, just as an empty string
			// does.
			if (!TextUtils.isEmpty(location) && !"null".equalsIgnoreCase(location)) {
				video_home_location_text.setVisibility(View.VISIBLE);
				video_home_location_text.setText(location);
			}else{
				video_home_location_text.setVisibility(View.GONE);
			}
		}

		public void setShowTimes(String times){
			video_home_showtimes_text.setText(times);
		}
		
		/**
		 * Does nothing when the item is not recommended. Otherwise it clears the centre controls
		 * and the info bar but leaves the top badge as it was.
		 */
		public void showRecommendIcon(){
			if(isRecommend){
				recommendIcon.setVisibility(View.VISIBLE);
				mPlayButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mProgressTextView.setVisibility(View.GONE);
				buttom_info.setVisibility(View.GONE);
				bringToFront();
			}
		}
		
		/**
		 * Clears everything except the recommend icon. It is used when playback starts, when
		 * loading reaches 100, or when progress belongs to another video.
		 */
		private void hide(){
			if(isRecommend){
				recommendIcon.setVisibility(View.VISIBLE);
			}else{
				recommendIcon.setVisibility(View.GONE);
			}
			mPlayButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mProgressTextView.setVisibility(View.GONE);
			buttom_info.setVisibility(View.GONE);
			top.setVisibility(View.GONE);
			// Raises the overlay above its siblings, including a player view appended later by
			// onCreatePlayer.
			bringToFront();
		}
		
		/**
		 * A non-negative value shows the ring and text at that percentage, so 45 sets the ring to
		 * 45 and the text to "45%". A negative value hides the overlay. showProgressBar reveals
		 * the ring only when isPicShow is set, so the following check covers the other case.
		 */
		public void setProgress(int progress){
			if(progress>=0){
				showProgressBar();
				if(!isPicShow){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressTextView.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(progress);
				mProgressTextView.setText(progress+"%");
			}else{
				hide();
			}
		}
		
		private void show(){
			if(isRecommend){
				recommendIcon.setVisibility(View.VISIBLE);
			}else{
				recommendIcon.setVisibility(View.GONE);
			}
			buttom_info.setVisibility(View.VISIBLE);
			if(isTop){
				top.setVisibility(View.VISIBLE);
			}else{
				top.setVisibility(View.GONE);
			}
		}
		
		/**
		 * The button is first made visible and then hidden again when the global auto-play setting
		 * is on. With auto-play, only the info bar and badges remain.
		 */
		public void showPlayIcon(){
			show();
			bringToFront();
			mPlayButton.setVisibility(View.VISIBLE);
			//自动播放
			AppGlobalSetting sp = new AppGlobalSetting(mContext);
			if(sp.isAllowAutoPlay()){
				mPlayButton.setVisibility(View.GONE);
			}else{
				mPlayButton.setVisibility(View.VISIBLE);
			}
			if(isRecommend){
				recommendIcon.setVisibility(View.VISIBLE);
			}else{
				recommendIcon.setVisibility(View.GONE);
			}
			mProgressTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
		
		/**
		 * When the thumbnail has loaded, the ring and text restart at 0%; otherwise their
		 * visibility is left unchanged. The play button is hidden in both cases.
		 */
		public void showProgressBar(){
			show();
			bringToFront();
			if(isPicShow){
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				mProgressTextView.setVisibility(View.VISIBLE);
				mProgressTextView.setText(0+"%");
			}
			mPlayButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates a controller for one video and wires its callbacks to this view. The callbacks read
	 * mCurrentVideoId and mCurrentPlayControler when they fire, not the values passed here, so
	 * they act on whatever is bound at that moment.
	 */
	private VideoPlayControler getPlayControl(NotifyIncreasePlayTime notify,long cid,int Position,String vid,String url){
		VideoPlayControler controler=new VideoPlayControler(mContext, notify,cid,Position,vid,url);
		controler.setControlListener(new VideoPlayControler.PlayerListener() {
			
			// Removes the passed player view or, when none is passed, the child carrying the
			// current vid's hash id. The play icon then returns unless the controller reports
			// state 2.
			@Override
			public void onStop(View playView) {
				Log.d("AUTOPLAY", "videoplayview: onStop  移除控件"+Math.abs(mCurrentVideoId.hashCode()));
				if(playView != null){
					Log.d("AUTOPLAY", "videoplayview: onStop  控件不为空，移除");
					removeView(playView);
				}else{
					Log.d("AUTOPLAY", "videoplayview: onStop  控件为空，findviewbyId"+Math.abs(mCurrentVideoId.hashCode()));
					View videoview=findViewById(Math.abs(mCurrentVideoId.hashCode()));
					if(videoview != null){
						Log.d("AUTOPLAY", "videoplayview: onStop  通过ID找到控件，移除"+Math.abs(mCurrentVideoId.hashCode()));
						removeView(videoview);
					}else{
						Log.d("AUTOPLAY", "videoplayview: onStop  通过ID未找到控件");
					}
				}
				if(mCurrentPlayControler.getState()!=2 
						&& mPlayStateLayout!=null){
					mPlayStateLayout.showPlayIcon();
				}
			}
			
			// The overlay clears only when the controller supplies a player view.
			@Override
			public void onStartPlay(View playView) {
				Log.d("AUTOPLAY", "videoplayview: onStartPlay  ");
				if(playView!=null){
					mPlayStateLayout.hide();
				}
			}

			@Override
			public void onPause(View playView) {
				if(mCurrentPlayControler.getState()!=2 
						&& mPlayStateLayout!=null){
					mPlayStateLayout.showPlayIcon();
				}
			}
			
			@Override
			public void onLoading(String vid, int percent) {
				// A stopped controller's queued progress may still arrive after an unbind.
				if(mCurrentPlayControler==null){
					return;
				}
				// Progress counts only for the bound vid while the controller is in state 2, and
				// it sets isPicShow so the ring becomes visible. At 100 or above the overlay
				// hides; in every other case it hides at once.
				if(mCurrentPlayControler.getState()==2
						&& TextUtils.equals(vid, mCurrentVideoId)){
					isPicShow = true;
					mPlayStateLayout.setProgress(percent);
					if(percent>=100){
						mPlayStateLayout.hide();
					}
				}else{
					mPlayStateLayout.hide();
				}
			}
			
			@Override
			public void onLoadStart(String vid) {
			}

			// A successful load of the bound vid starts playback; loads for a vid that has since
			// been replaced are ignored.
			@Override
			public void onLoadEnd(String vid, boolean isLoadOk) {
				if(isLoadOk && TextUtils.equals(vid, mCurrentVideoId)){
					mCurrentPlayControler.start();
				}
			}

			// Any earlier player with the same id is removed first, so only one stays attached.
			// The new view is then detached from any old parent, because addView throws for a view
			// that already has a parent.
			@Override
			public void onCreatePlayer(View playView) {
				View videoview=findViewById(Math.abs(mCurrentVideoId.hashCode()));
				if(videoview != null){
					Log.d("AUTOPLAY", "videoplayview: onCreatePlayer 通过ID找到控件，"+Math.abs(mCurrentVideoId.hashCode()));
					Log.d("AUTOPLAY", "VideoPlayerView->onCreatePlayer...removeView.");
					removeView(videoview);
				}else{
					Log.d("AUTOPLAY", "videoplayview: onCreatePlayer  通过ID未找到控件"+Math.abs(mCurrentVideoId.hashCode()));
				}
				if(playView!=null){
					ViewGroup vg =  ((ViewGroup)playView.getParent());
					if(vg!=null){
						Log.d("AUTOPLAY", "VideoPlayerView->onCreatePlayer...播放器playview依然附着在布局上");
						vg.removeView(playView);
					}
					addView(playView);
					// The hash id lets onStop and later onCreatePlayer calls find this player by
					// vid.
					playView.setId(Math.abs(mCurrentVideoId.hashCode()));
				}
			}
		});
		return controler;
	}
	/**
	 * Returns 1 when no controller is bound, otherwise the controller's own state.
	 */
	public int getState(){
		return  mCurrentPlayControler!=null?mCurrentPlayControler.getState():1;
	}

	public void initData(NotifyIncreasePlayTime notify,DisplayImageOptions options,ContentForm contentform,int Position,boolean showTop){
		String thumbnailurl = contentform.getThumbnailsUrl();
        String videourl = contentform.getVideoUrlBig();
        String location = contentform.getLocation();
		int showtimes = contentform.getShowTimes();

		// The cast requires this view to sit in a LinearLayout and already have layout params when
		// initData is called.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
		layoutParams.height = mPicWidth;
		layoutParams.width = mPicWidth;
		setLayoutParams(layoutParams);
		
		mCurrentPlayerUrl=videourl;//视频地址
		isPicShow=false;//默认没加载缩略图
		
		// Without a video URL, the thumbnail or placeholder is shown and the controller is stopped
		// and dropped, so later start and pause calls do nothing.
		if(TextUtils.isEmpty(videourl)){
			if(TextUtils.isEmpty(thumbnailurl)){
				mBackGruondPic.setImageResource(R.drawable.video_thumbnails_loading_720);
			}else{
				ImageLoader.getInstance().displayImage(thumbnailurl, mBackGruondPic, options);
			}
			stop();
			mCurrentPlayControler=null;
			mCurrentVideoId=null;
		}else{
			String vid = FileUtil.getVideoVid(mCurrentPlayerUrl);//视频的id 根据视频地址来的一个
			// The placeholder is set before the load, so a reused tile does not keep the previous
			// image while the new one arrives.
			mBackGruondPic.setImageResource(R.drawable.video_thumbnails_loading_720);
			ImageLoader.getInstance().displayImage(thumbnailurl, mBackGruondPic,options,new myImageLoadingListener(vid));
			// The controller is replaced only for a new non-empty vid, so rebinding the same video
			// keeps its controller and player. An empty vid leaves the previous controller and
			// mCurrentVideoId in place.
			if(!TextUtils.equals(vid, mCurrentVideoId) && !TextUtils.isEmpty(vid)){//当前播放的不等于缓存的视频
				stop();//初始化，停止播放操作
                mCurrentPlayControler=getPlayControl(notify,contentform.getCid(), Position, vid, videourl);
				mCurrentVideoId=vid;
			}
		}
        mPlayStateLayout.setLocation(location);
        // The count is shown as plain decimal text; 1200 becomes "1200".
        mPlayStateLayout.setShowTimes(""+showtimes);
        mPlayStateLayout.setRecommend(contentform.getRecommend() > 0);
		mPlayStateLayout.setTop(showTop);
	}
	public void setShowTies(int times){
		if(mPlayStateLayout != null){
			mPlayStateLayout.setShowTimes(""+times);
		}
	}
	
	/**
	 * In state 2 the controller is stopped rather than paused. Otherwise the play icon returns and
	 * the controller pauses.
	 */
	public void pause(){
		Log.d("AUTOPLAY", "VideoView : pause");
		if(mCurrentPlayControler!=null){
			if(mCurrentPlayControler.getState()==2){
				stop();
			}else{
				if(mPlayStateLayout!=null)
					mPlayStateLayout.showPlayIcon();
				mCurrentPlayControler.pause();
			}
		}
	}
	
	/**
	 * In state 2 only the controller's pause flag is cleared. Otherwise the overlay switches to
	 * the progress display before the controller starts.
	 */
	public void start(){
		Log.d("AUTOPLAY", "VideoView : start");
		if(mCurrentPlayControler!=null){
			if(mCurrentPlayControler.getState()==2){
				mCurrentPlayControler.setIsPause(false);
			}else{
				if(mPlayStateLayout!=null)
					mPlayStateLayout.showProgressBar();
				mCurrentPlayControler.start();
			}
		}
	}
	
	/**
	 * Does nothing when no controller is bound.
	 */
	public void stop(){
		Log.d("AUTOPLAY", "VideoView : stop");
		if(mCurrentPlayControler!=null){
			mCurrentPlayControler.stop();
		}
	}
	
	/**
	 * Holds the vid of its request, so a thumbnail that finishes after the tile has been rebound
	 * to another video changes nothing.
	 */
	public class myImageLoadingListener implements ImageLoadingListener{

		private String vid;
		
		public myImageLoadingListener(String vid){
			this.vid=vid;
		}
		
		public void onLoadingStarted(String imageUri, View view) {
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Set only when the vid still matches the bound video.
			if(vid!=null && TextUtils.equals(vid, mCurrentVideoId)){
				isPicShow = true;
			}
			// If the controller is already in state 2, the overlay switches to the progress
			// display once the thumbnail is there, starting the ring at 0%.
			if(vid!=null 
					&& TextUtils.equals(vid, mCurrentVideoId) 
					&& mCurrentPlayControler.getState()==2 
					&& mPlayStateLayout!=null){
				mPlayStateLayout.showProgressBar();
			}
		}

		public void onLoadingCancelled(String imageUri, View view) {
		}
		
	}
}
