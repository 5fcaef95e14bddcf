/*
 * Wraps one feed item's container view, showing either a video player or a photo, with a thumbnail
 * background, a play-state overlay and an optional TanMu layer tied to playback. initData chooses
 * the video URL and builds a VideoPlayControler, whose PlayerListener callbacks update the
 * overlay, attach or remove the player view and drive the TanMu state field. The outer pause,
 * start and stop calls are forwarded to that controller. A weak-reference Handler delivers the
 * delayed TanMu start, and onPause and onStop cancel it. For a vague item, a header overlay
 * replaces the player and the controller is dropped.
 */
package com.duanqu.qupai.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.OptPlayTimes;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.abs;

public class VideoControler
		implements PlayController
{

	/**
	 * The text_container frame from root, which holds the background image, the overlay, the
	 * player view and the header.
	 */
	protected ViewGroup view;
	protected SubstanceForm mSubstance;

	protected VideoPlayControler mCurrentPlayControler;
	protected ImageView mBackGroundPic;
	protected PlayStateLayout mPlayStateLayout;
	/**
	 * Last position reported by the player, in the same unit as the duration passed to onPrepare;
	 * it is used to delay the TanMu start after a restart.
	 */
	private int mCurrentPoi;

	private VideoStopListener mListener;

	private boolean vague;

	private long mCid;

	private static final int MSG_START_TAN_MU = 16;
	private TanMuControler tanMuControler;
	public final static int TAN_MU_INIT_STATE = 0;
	public final static int TAN_MU_START_STATE = 1;
	public final static int TAN_MU_PAUSE_STATE = 2;
	public final static int TAN_MU_STOP_STATE = 3;
	private static final int TAN_MU_TEXT_SIZE = 16;
	/**
	 * One of the TAN_MU_*_STATE values: getTanMuControler sets INIT, a start sets START, onPause
	 * sets PAUSE and onStop sets STOP.
	 */
	private int tanMuState;

	/**
	 * Completions since the last onLoading call or stop; onPrepare treats zero as a first run and
	 * schedules TanMu instead of resuming it.
	 */
	private int playCount;

	/**
	 * The upload bitmap and the flag form a handshake: whichever of image completion or
	 * showImageAfterAnimation comes second puts the bitmap on screen.
	 */
	private Bitmap uploadAnimationCompleted;
	private boolean releaseAnimationAfter;

	private View.OnClickListener onClickListener;
	protected ViewGroup root;

	/**
	 * URL of the current controller, or null; it is compared to skip rebuilding for the same item
	 * and to ignore stale loads.
	 */
	private String mCurrentPlayerUrl;

	private Handler mHandler;

	/**
	 * Overlay inflated for vague items; it is removed again whenever initData runs.
	 */
	View header;
	protected TokenClient tokenClient;

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}
	
	/**
	 * With a null root nothing is built and view stays null. The tag lets code holding the
	 * container get back to this controller. The background is added first so the overlay draws
	 * above it.
	 */
	public VideoControler(ViewGroup root)
	{
		mHandler = new MyHandler(this);
		if (root != null)
		{
			this.root = root;
			view = (FrameLayout)  root.findViewById(R.id.text_container);
			view.setTag(this);
			mBackGroundPic = new ImageView(view.getContext());
			mPlayStateLayout = new PlayStateLayout(view.getContext());

			view.addView(mBackGroundPic, -1, -1);
			view.addView(mPlayStateLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mBackGroundPic.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * Builds the player for url inside view and wires its callbacks to this object's overlay,
	 * TanMu state and stop listener.
	 */
	private VideoPlayControler getPlayControl(String url)
	{
		
		VideoPlayControler vpc = new VideoPlayControler(view.getContext(),view,
				url);

		vpc.setControlListener(new VideoPlayControler.PlayerListener()
		{

			@Override
			public void onCreatePlayer(View playView)
			{ 
				// The player view is tagged with abs(url.hashCode()), so a view left from an
				// earlier player for the same URL is found and removed before the new one is
				// added.
				View videoview = view.findViewById(abs(mCurrentPlayerUrl.hashCode()));
				if (videoview != null) {

					Log.d("AUTOPLAY","videoplayview: onCreatePlayer 通过ID找到控件，"+abs(mCurrentPlayerUrl.hashCode()) );
					Log.d("AUTOPLAY", "VideoPlayerView->onCreatePlayer...removeView." );
					view.removeView(videoview);
				}else {
					Log.d("AUTOPLAY","videoplayview: onCreatePlayer  通过ID未找到控件" +abs(mCurrentPlayerUrl.hashCode()) );
				}

				if (playView!=null)
				{
					// A view cannot have two parents, so the player view is detached from any old
					// parent before addView.
					ViewGroup vg = (ViewGroup) playView.getParent();
					if (vg!=null)
					{
						Log.d("AUTOPLAY", "VideoPlayerView->onCreatePlayer...播放器playview依然附着在布局上" );
						vg.removeView(playView);
					}
					view.addView(playView);
					playView.setId(abs(mCurrentPlayerUrl.hashCode()));
				}

				AppGlobalSetting mGlobalSetting = new AppGlobalSetting(view.getContext());
				Boolean isTanMuOpen = ((QupaiApplication)view.getContext().getApplicationContext()).getTanMuSetMap(mCid);
				// Seeds the per-cid setting only when none exists yet: a true global "tanMuSwitch"
				// stores false for this cid, otherwise true.
				if (null == isTanMuOpen){
					boolean isTanMuCloser = mGlobalSetting.getBooleanGlobalItem("tanMuSwitch", false);
					if (isTanMuCloser){
						((QupaiApplication)view.getContext().getApplicationContext()).setTanMuSetMap(mCid,false);
					}else {
						((QupaiApplication)view.getContext().getApplicationContext()).setTanMuSetMap(mCid,true);
					}
				}
				//视频开始初始化一次
				if (mSubstance.getType() == 1)
				{
					// Photo items (type 1) have no TanMu; for other types an existing controller
					// is kept and a new one is made only if none exists, at text size 16.
					tanMuControler = null;
				} else if (tanMuControler == null)
				{
					tanMuControler = getTanMuControler(16);
				}
				mPlayStateLayout.hide();
			}

			@Override
			public void onLoading(String url, int percent)
			{
				// Progress shows only for a video still in state 1 whose URL matches the current
				// one, so callbacks from a replaced player only hide the overlay.
				if (mCurrentPlayControler.getState() == 1 &&
						TextUtils.equals(url, mCurrentPlayerUrl) && !isPhotoType())
				{
					mPlayStateLayout.setVideoLoadProgress(percent);
					if (percent >= 100){
						mPlayStateLayout.hide();
					}
				} else
				{
					mPlayStateLayout.hide();
				}
				// Resetting here makes the next onPrepare count as a first run.
				playCount = 0;
			}

			@Override
			public void onLoadStart(String url)
			{
			}

			@Override
			public void onCompletion()
			{
				// Each completion reports one play of mCid to the server; the result and any error
				// are ignored.
				playCount++;
				OptPlayTimes ptOpt = new OptPlayTimes(tokenClient);
				List<Object> ptParam = new ArrayList<>();
				ptParam.add(mCid);
				ptOpt.init(new LoadListenner()
				{
					@Override
					public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation)
					{

					}

					@Override
					public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation)
					{

					}
				}, null, ptParam);
				ptOpt.loadData();
			}


			@Override
			public void onPause(View playView)
			{

				// The play icon is shown only outside state 1 and never for photo items.
				if (mCurrentPlayControler.getState() != 1 && !isAllowIgnorePlay() && mPlayStateLayout != null)
					mPlayStateLayout.showPlayIcon(4);


				// A running TanMu is paused and marked PAUSE; otherwise any pending delayed start
				// is cancelled so it cannot fire while paused.
				if (tanMuState == TAN_MU_START_STATE)
				{
					if (tanMuControler != null)
					{
						tanMuControler.pauseTanMu(true);
						tanMuState = TAN_MU_PAUSE_STATE;
					}
				} else
				{
					mHandler.removeMessages(MSG_START_TAN_MU);
				}
			}

			@Override
			public void getCurrentPosition(int currentPoi)
			{
				mCurrentPoi = currentPoi;
			}

			@Override
			public void onStartPlay(View playView)
			{
				Log.d("AUTOPLAY","videoplayview: onStartPlay ");
				if (playView != null){
					mPlayStateLayout.hide();
				}
			}

			@Override
			public void onPrepare(int duration)
			{
				Log.d("AUTOPLAY", "onPrepare: duration = "+duration+" playCount = "+playCount+" tanMuState = " + tanMuState);
				// For example, with duration 15000 and INIT state the start is sent after 14000;
				// after a restart with mCurrentPoi 5000 it is sent after 9000. Android clamps a
				// negative delay to zero, so a short video starts it at once.
				if (playCount < 1 && tanMuState != TAN_MU_PAUSE_STATE)
				{
					//第一次进入视频播放，或切换后台重启视频播放
					if (tanMuState == TAN_MU_INIT_STATE)
					{
						//弹幕初始化状态，发送播放弹幕消息
						mHandler.sendEmptyMessageDelayed(
								MSG_START_TAN_MU, duration - 1000);
					} else
					{
						//保留之前的播放进度
						mHandler.sendEmptyMessageDelayed(
								MSG_START_TAN_MU, duration - mCurrentPoi - 1000);
					}
				} else
				{
					//已播放过或弹幕在暂停状态，恢复弹幕
					if (tanMuControler != null)
					{
						tanMuControler.startTanMu();
						tanMuState = TAN_MU_START_STATE;
					}
				}
			}

			@Override
			public void onStop(View playView)
			{
				Log.d("AUTOPLAY", "videoplayview: onStop  移除控件" +abs(mCurrentPlayerUrl.hashCode()) );
				// Removes the given player view, or falls back to finding it by the URL-hash id.
				if (playView!=null) {
					Log.d("AUTOPLAY","videoplayview: onStop  控件不为空，移除");
					view.removeView(playView);
				}else {

					Log.d("AUTOPLAY",  "videoplayview: onStop  控件为空，findviewbyId"+abs(mCurrentPlayerUrl.hashCode())  );
					View v = view.findViewById(abs(mCurrentPlayerUrl.hashCode()));
					if (v!=null)
					{
						Log.d("AUTOPLAY",  "videoplayview: onStop  通过ID找到控件，移除"+abs(mCurrentPlayerUrl.hashCode())  );
						view.removeView(v);
					}else {
						Log.d("AUTOPLAY",  "videoplayview: onStop  通过ID未找到控件" );
					}

				}



				if (mCurrentPlayControler.getState() != 1 && !isAllowIgnorePlay() && mPlayStateLayout != null)
					mPlayStateLayout.showPlayIcon(0);
				// TanMu is torn down fully, so the next onCreatePlayer builds a fresh controller
				// in INIT state.
				if (tanMuControler != null)
				{
					tanMuControler.stopTanMu();
					tanMuControler = null;
					playCount = 0;
					tanMuState = TAN_MU_STOP_STATE;
				}
				// Cancelled in every case so a scheduled start cannot reach a stopped or discarded
				// TanMu.
				mHandler.removeMessages(MSG_START_TAN_MU);
				if (mListener != null)
				{
					mListener.videoStop();
				}
			}
		});
		return vpc;
	}

	/**
	 * 用户评论或赞，显示在弹幕中
	 */
	public void addLikeToTanMu(int action, int msg){
		// Does nothing for photo items or before the player has been created, since no TanMu
		// controller exists then.
		if (tanMuControler != null){

			tanMuControler.addLikeToList(action, msg);
		}
	}

	/**
	 * Needs mSubstance and mCurrentPlayControler set, as they are when onCreatePlayer runs; it
	 * starts loading comments and likes and resets the state to INIT.
	 */
	public TanMuControler getTanMuControler(int tanText)
	{
		TanMuControler tc = new TanMuControler(view.getContext(),root, mSubstance, tanText,tokenClient);
		tc.setVideoPlayControler(mCurrentPlayControler);
		tc.loadCommentAndLike();
		tanMuState = TAN_MU_INIT_STATE;
		return tc;
	}

	public int getState()
	{
		// With no controller this reports 1, so isPlaying and isPausing both return false.
		return mCurrentPlayControler != null ? mCurrentPlayControler.getState() : 1;
	}

	public View getView()
	{
		return view;
	}

	public void setListener(VideoStopListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * Binds one item: either the vague header path, which returns early, or the video path,
	 * followed by the background image and overlay. The controller is rebuilt only when the chosen
	 * URL differs from the current one.
	 */
	public void initData(DisplayImageOptions options, DisplayImageOptions vagueOptions, ImageLoader loader, SubstanceForm sf, int position, int hideCount, boolean isTop, TokenClient client)
	{

		this.vague = sf.isVague();
		final String url;
		String vagueUrl = sf.getThumbnailsUrl();

		// This branch returns before tokenClient, mCid and mSubstance are assigned, so those keep
		// the values from an earlier call.
		if (vague)
		{
			if (header != null)
				view.removeView(header);
			header = null;
			loader.displayImage(vagueUrl,mBackGroundPic,vagueOptions);
			mPlayStateLayout.hide();

			header = FontUtil.applyFontByInflate(view.getContext(),R.layout.recommend_header,null,false);
			TextView hideTextView = (TextView) header.findViewById(R.id.hideText);
			hideTextView.setText(String.format(view.getContext().getString(R.string.hideTextFormat),hideCount));

			TextView sure = (TextView)header.findViewById(R.id.sure);
			sure.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d("CONTACT","点击了允许按钮 ： "+(onClickListener==null));
					if (onClickListener != null)
					{
						onClickListener.onClick(v);
					}

				}
			});

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			view.addView(header,lp);
			// Stops any running player and drops the controller, so later pause, start and stop
			// calls do nothing until a playable item is bound.
			stop();
			mCurrentPlayerUrl  = null;
			mCurrentPlayControler = null;
			return;
		}else {
			if (header != null)
				view.removeView(header);
			header=null;

		}


		tokenClient = client;

		// The HD URL is used only if its file is already in the video disc cache; otherwise the
		// Big URL is streamed.
		boolean exists = VideoLoader.getInstance().getDiscCache().isFileExists(
				sf.getVideoUrlHD());
		if (exists)
		{
			url = sf.getVideoUrlHD();
		} else
		{
			url = sf.getVideoUrlBig();
		}
		mCid = sf.getCid();
		mSubstance = sf;
		// An empty URL, or one ending in "null", counts as no video: the player is stopped and
		// cleared.
		if (!TextUtils.isEmpty(url) && !url.endsWith("null"))
		{
			if (!TextUtils.equals(url, mCurrentPlayerUrl)){
				stop();
				mCurrentPlayerUrl  = url;
				mCurrentPlayControler = getPlayControl(url);
			}
		} else
		{
			stop();
			mCurrentPlayerUrl  = null;
			mCurrentPlayControler = null;
		}


		int upload = sf.getUpload();
		// For the first position with upload -1 or 1, the image is loaded without being shown; the
		// listener holds it until showImageAfterAnimation, and a default image fills the gap.
		if (position == 0 && (upload==-1 || upload== 1))
		{
			mBackGroundPic.setImageResource(R.mipmap.default_head_image);
			loader.loadImage(vagueUrl, options, new myImageLoadingListener(mCurrentPlayerUrl, vagueUrl, true));
		}else {
			loader.displayImage(vagueUrl, mBackGroundPic, options, new myImageLoadingListener(mCurrentPlayerUrl, vagueUrl, false), new ImageLoadingProgressListener()
			{
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total)
				{
					if (isPhotoType() && TextUtils.equals(vagueUrl, imageUri))
					{
						if (mCurrentPlayControler != null && mCurrentPlayControler.getState() < 2)
						{
							// The long multiply keeps current*100 from overflowing; for example
							// 512 of 2048 bytes gives 25, and a zero total gives 0.
							int progress = total > 0 ? (int) (current * 100L / total) : 0;
							mPlayStateLayout.setImageLoadProgress(progress);
						} else
						{
							mPlayStateLayout.hideImageLoadProgress();
						}
					}
				}
			});
		}

		mPlayStateLayout.setRecommend(isTop);
		mPlayStateLayout.setIsPhoto(isPhotoType());

		// The play icon stays hidden for photo items and while the player is in state 3.
		if (isAllowIgnorePlay() || (mCurrentPlayControler!=null && mCurrentPlayControler.getState() == 3)){
			mPlayStateLayout.hide();
		}else {
			mPlayStateLayout.showPlayIcon(0);
		}
	}


	@Override
	public void pause()
	{
		Log.d("AUTOPLAY", "VideoView : pause");
		if (mCurrentPlayControler != null )
		{
			int state = mCurrentPlayControler.getState();
			// In state 1 the player is stopped rather than paused.
			if (state == 1){
				stop();
			}else {
				if (!isAllowIgnorePlay()){
					mPlayStateLayout.showPlayIcon(4);
				}
				mCurrentPlayControler.pause();
			}
		}
	}

	@Override
	public void start()
	{
		Log.d("AUTOPLAY", "VideoView : start " + (mCurrentPlayControler == null));
		if (mCurrentPlayControler != null)
		{
			int state = mCurrentPlayControler.getState();
			// In state 1 only the pause flag is cleared instead of calling start.
			if (state == 1){
				mCurrentPlayControler.setIsPause(false);
			}else {
				mCurrentPlayControler.start();
			}
		}
	}




	@Override
	public void stop()
	{
		Log.d("AUTOPLAY", "VideoView : stop " + (mCurrentPlayControler == null));
		if (mCurrentPlayControler != null)
		{
			mCurrentPlayControler.stop();
		}
	}

	@Override
	public boolean isAllowIgnorePlay()
	{
		return isPhotoType();
	}

	public boolean isPhotoType(){
		return mSubstance.getType() == 1;
	}


	/**
	 * If the upload bitmap has already arrived it is shown now; otherwise the flag makes
	 * onLoadingComplete show it as soon as it arrives.
	 */
	public void showImageAfterAnimation(){
		releaseAnimationAfter = true;
		if (uploadAnimationCompleted!=null){
			mBackGroundPic.setImageBitmap(uploadAnimationCompleted);
			uploadAnimationCompleted = null;
			releaseAnimationAfter = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return getState() == 3;
	}

	@Override
	public boolean isPausing() {
		return getState() == 4;
	}


	/**
	 * Captures the player URL at load time so a completion after the item was rebound to another
	 * URL does not show video progress.
	 */
	public class myImageLoadingListener
			implements ImageLoadingListener
	{
		private final String url;
		private final boolean isUpload;

		public myImageLoadingListener(String url, String vagueUrl, boolean isUpload)
		{
			this.url = url;
			this.isUpload = isUpload;
			this.imageUrl = vagueUrl;

		}

		private final String imageUrl;

		@Override
		public void onLoadingCancelled(String imageUri, View loadedView)
		{
			if (TextUtils.equals(imageUri, imageUrl))
			{
				mPlayStateLayout.hideImageLoadProgress();
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage)
		{
			if (TextUtils.equals(imageUri, imageUrl))
			{
				mPlayStateLayout.hideImageLoadProgress();
			}
			// For a non-vague item whose player is still current and in state 1, the video
			// progress ring appears once the thumbnail is in.
			if (url != null && TextUtils.equals(url, mCurrentPlayerUrl) && !vague)
			{
				if (mCurrentPlayControler != null && mCurrentPlayControler.getState() == 1 && mPlayStateLayout!=null){
					mPlayStateLayout.showVideoLoadProgress();
				}
			}
			if (isUpload){
				if (releaseAnimationAfter){
					mBackGroundPic.setImageBitmap(loadedImage);
					releaseAnimationAfter = false;
				}else {
					uploadAnimationCompleted = loadedImage;
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason)
		{
			if (TextUtils.equals(imageUri, imageUrl))
			{
				mPlayStateLayout.hideImageLoadProgress();
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View loadedView)
		{

		}
	}

	/**
	 * Overlay drawn over the player with a play button, an image-load ring, a video-load ring
	 * sharing one percentage text, and a recommend badge.
	 */
	public static class PlayStateLayout
			extends FrameLayout
	{

		protected ImageView mPlayButton;
		protected com.duanqu.qupai.widget.CircleProgressBar mProgressBar;
		protected TextView mProgressTextView;

		protected com.duanqu.qupai.widget.CircleProgressBar mVideoProgress;

		protected boolean isRecommend;
		protected boolean isPhoto;
		protected ImageView recommend;
		protected ImageView triplePlayBtn;

		protected AnimatorSet animaSet;


		public PlayStateLayout(Context context)
		{
			this(context, null);
		}

		public PlayStateLayout(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}

		public PlayStateLayout(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initView(context);
		}

		protected void initView(Context context)
		{
			//播放暂停按钮

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
			layoutParams.gravity = Gravity.CENTER;
			mPlayButton = new ImageView(context);
			mPlayButton.setImageResource(R.mipmap.play_triangle);
			mPlayButton.setVisibility(View.GONE);


			triplePlayBtn = new ImageView(context);
			triplePlayBtn.setScaleType(ImageView.ScaleType.CENTER);
			triplePlayBtn.setImageResource(R.mipmap.video_play_icon);
			triplePlayBtn.setVisibility(GONE);

			recommend = new ImageView(context);
			recommend.setImageResource(R.mipmap.recommend);
			recommend.setVisibility(View.GONE);
			mProgressBar = (CircleProgressBar) FontUtil.applyFontByInflate(context,R.layout.circle_progressbar,null,false);

			mProgressBar.setVisibility(GONE);
			mProgressTextView = new TextView(context);
			mProgressTextView.setGravity(Gravity.CENTER);
			mProgressTextView.setTextColor(Color.parseColor("#FFFFFF"));
			mProgressTextView.setTextSize(17);
			mProgressTextView.setTypeface(null,Typeface.BOLD);

			FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			topLp.gravity = Gravity.RIGHT | Gravity.TOP;

			mVideoProgress = (CircleProgressBar) FontUtil.applyFontByInflate(context,R.layout.circle_progressbar,null,false);
			mVideoProgress.setVisibility(GONE);
			FrameLayout.LayoutParams centerLp = new FrameLayout.LayoutParams(DensityUtil.dip2px(50),DensityUtil.dip2px(50));
			centerLp.gravity = Gravity.CENTER;

			// Both rings and the text are centred at 50dp, so the text sits inside whichever ring
			// is visible.
			addView(mProgressBar,centerLp);
			addView(mProgressTextView,centerLp);
			addView(mPlayButton,layoutParams);
			addView(mVideoProgress,layoutParams);
			addView(recommend,topLp);



		}
		public boolean isRecommend(){
			return isRecommend;
		}
		public void setRecommend(boolean isTop){
			this.isRecommend= isTop;
			showRecommend();
		}

		public void setIsPhoto(boolean isPhoto){
			this.isPhoto = isPhoto;
		}

		/**
		 * Hides every child and then the layout itself, whose visibility is GONE.
		 */
		protected void hide(){
			hidePlayButton();
			hideTriplePlayBtn();
			hideImageLoadProgress();
			hideVideoLoadProgress();
			hideRecommend();
			hidePlayLayout();
		}


		/**
		 * 0 shows the ring, 100 hides it, and any other value updates the ring and the percentage
		 * text.
		 */
		public void setImageLoadProgress(int progress){
			if (progress == 0){
				showImageLoadProgress();
			}else if (progress == 100){
				hideImageLoadProgress();
			}else {
				mProgressBar.setProgress(progress);
				mProgressTextView.setText(progress+"%");
			}
		}

		/**
		 * Writes the same text view as the image ring, so the two progress displays are not meant
		 * to appear together.
		 */
		public void setVideoLoadProgress(int progress){
			if (progress == 0){
				showVideoLoadProgress();
			}else if (progress == 100){
				hideVideoLoadProgress();
			}else {
				mVideoProgress.setProgress(progress);
				mProgressTextView.setText(progress+"%");
			}
		}

		protected void showPlayLayout(){

			setVisibility(VISIBLE);
			// bringToFront keeps the overlay above a player view added after it.
			bringToFront();
		}

		protected void hidePlayLayout(){
			setVisibility(GONE);
		}

		protected void showRecommend()
		{
			if (isRecommend)
			{
				recommend.setVisibility(View.VISIBLE);
			} else
			{
				recommend.setVisibility(View.GONE);
			}
		}

		protected void hideRecommend(){
			recommend.setVisibility(View.GONE);
		}

		/**
		 * State 0 also re-applies the recommend badge; other values leave it as it is. Photo items
		 * never get a play button.
		 */
		public void showPlayIcon(int state){
			showPlayLayout();
			if (state == 0) {
				showRecommend();
			}
			if (isPhoto){
				hidePlayButton();
				hideTriplePlayBtn();
			}else {
				showPlayButton();
			}
			hideVideoLoadProgress();
		}


		protected void showPlayButton(){
			mPlayButton.setVisibility(View.VISIBLE);
			triplePlayBtn.setVisibility(View.VISIBLE);
		}

		protected void hidePlayButton(){
			mPlayButton.setVisibility(View.GONE);
		}

		protected void hideTriplePlayBtn(){
			triplePlayBtn.setVisibility(View.GONE);
		}

		protected void hideImageLoadProgress(){
			hideImageLoadProgressBar();
			hideImageLoadProgressText();
		}

		protected void hideImageLoadProgressBar() {
			mProgressBar.setVisibility(View.GONE);
		}

		protected void hideImageLoadProgressText() {
			mProgressTextView.setVisibility(View.GONE);
		}

		/**
		 * Also resets the image ring to 0, so it restarts from zero next time.
		 */
		protected void hideVideoLoadProgress() {
			mVideoProgress.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
			mProgressTextView.setVisibility(View.GONE);
		}

		protected void showImageLoadProgressText() {
			showPlayLayout();
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(0);
			mProgressTextView.setVisibility(View.GONE);

		}

		public void showImageLoadProgress(){
			showImageLoadProgressBar();
		}

		public void showVideoLoadProgress() {
			showPlayLayout();
			mVideoProgress.setVisibility(View.VISIBLE);
			mVideoProgress.setProgress(0);
			mProgressTextView.setVisibility(View.VISIBLE);
			hidePlayButton();
		}

		protected void showImageLoadProgressBar() {
			showPlayLayout();
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(0);
			mProgressTextView.setVisibility(View.GONE);

		}


		private void startPlayAnimator()
		{
			PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f);
			PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f);
			ObjectAnimator scaleAnimator= ObjectAnimator.ofPropertyValuesHolder(mPlayButton, pvh1, pvh2);
			scaleAnimator.setDuration(700);
			scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
			scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
			animaSet = new AnimatorSet();
			animaSet.play(scaleAnimator);
			animaSet.start();
		}

		private void stopPlayAnimator(){
			if (animaSet != null)
				animaSet.cancel();
		}
	}

	public interface VideoStopListener
	{
		void videoStop();
	}

	static class MyHandler
			extends Handler
	{

		/**
		 * A weak reference so a pending delayed message does not keep the controller alive; a
		 * collected controller makes the message a no-op.
		 */
		private WeakReference<VideoControler> ref;

		public MyHandler(VideoControler controler)
		{
			this.ref = new WeakReference<VideoControler>(controler);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			VideoControler controler = ref.get();
			if (controler != null)
			{
				switch (msg.what)
				{
					case MSG_START_TAN_MU:
						// TanMu starts only if it still exists, since onStop or a photo item may
						// have cleared it in the meantime.
						if (controler.tanMuControler != null)
						{
							controler.tanMuControler.startTanMu();
							controler.tanMuState = TAN_MU_START_STATE;
						}
						break;
				}
			}
		}
	}
}
