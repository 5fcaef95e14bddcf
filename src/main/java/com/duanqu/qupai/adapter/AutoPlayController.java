/*
 * Tracks which video in a ListView is playing and decides which one to start automatically.
 * setInit must run first: it stores the list, helper and settings, and installs a scroll listener.
 * On each scroll that listener picks the first row whose video view is at least two thirds on
 * screen, and when scrolling stops on a visible page it passes that row to the helper's autoPlay.
 * Current and last-stopped position and status, plus the last VideoPlayerView, are shared fields
 * set by setPlayStatus and updated by clearPlayStatus and stopLastPlay. resumePlay and
 * moveToScreen go through playPosition, which stops the previous video and starts the new one only
 * when the global auto-play setting allows.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.widget.ChannelListViewListener;
import com.duanqu.qupai.widget.TimelineMessageLayout;
import com.duanqu.qupai.widget.VideoPlayerView;

/**
 * 用来控制列表中视频自动播放工具类.
 *
 */
public class AutoPlayController implements TimelineMessageLayout.MessageHelper {
	/**
	 * 状态播放
	 */
	public static final int STATUS_PLAY = 1;
	/**
	 * 状态暂停
	 */
	public static final int STATUS_PAUSE = 2;
	/**
	 * 状态停止
	 */
	public static final int STATUS_STOP = 0;
	/**
	 * 自动播放
	 */
	public static final int AUTO_PLAY = 2;
	/**
	 * 用户点击播放
	 */
	public static final int USER_PLAY = 1;
	/**
	 * 用户点击停止
	 */
	public static final int USER_STOP = 3;
	/**
	 * 自动停止
	 */
	public static final int AUTO_STOP = 4;

	private static final String TAG = AutoPlayController.class.getSimpleName();

	/**
	 * Number of first-time auto-plays done by checkNeedAutoPlayWhenInitTest; the initial position
	 * can play only while this is 0, and clearFisrtPlayFlag resets it.
	 */
	protected int iFirstInAutoPlayFlag = 0;

	/**
	 * View last passed to setPlayStatus; stopLastPlay stops it, and only a USER_STOP status drops
	 * it back to null.
	 */
	protected VideoPlayerView lastVideoPlayer = null;

	protected Context mContext;

	/**
	 * Set by setInit; resumePlay, stopLastPlay, stopAllPlay and the first-play check do nothing
	 * until then, because they need sp and listview.
	 */
	private boolean isInit;

	/**
	 * Data position to auto-play when its row is first bound; -1 until setInit supplies one.
	 */
	protected int mPlayPositionWhenInit = -1;

	protected int mUserOpState = 0;

	/**
	 * Position and status remembered for resumePlay; it replays this position unless the status is
	 * USER_STOP.
	 */
	public int iLastStopPlayPosition = -1;

	protected int iLastStopPlayStatus = -1;

	/**
	 * Position and status of the video currently recorded as playing; -1 means none.
	 */
	protected int iPlayPosition = -1;

	protected int iPlayStatus = -1;

	/**
	 * Screen height from MySystemParams; while it is 0 or less the scroll listener does nothing.
	 */
	private int mScreenHeight = 0;

	private AppGlobalSetting sp;

	/**
	 * Set by onPause and cleared by onReume; while true, first-time and moveToScreen plays pass
	 * AUTO_STOP, so no video starts.
	 */
	private boolean pause;

	private ListView listview;

	/**
	 * The scroll listener triggers autoPlay on idle only while this is true.
	 */
	private boolean isVisibleToUser;

	/**
	 * When 4, the first-time play position is reset to 0 after it has been used once.
	 */
	private int mRequestType;
	private AutoPlayListViewHelper mHelper;

	int iFlag = 0;

	public void setInit(Context mContext, int playPosition,
			int requestType,
			ListView listView,
			AutoPlayListViewHelper helper) {
		this.mContext = mContext;
		sp = new AppGlobalSetting(mContext);
		mScreenHeight = MySystemParams.getInstance().screenHeight;
		mRequestType = requestType;
		this.mHelper = helper;
		this.listview = listView;
		mPlayPositionWhenInit = playPosition;
		// ListView keeps a single OnScrollListener, so this replaces any listener set earlier on
		// the list.
		listview.setOnScrollListener(new MyChannelListViewListener());
		isInit = true;
	}

	public void clearFisrtPlayFlag() {
		iFirstInAutoPlayFlag = 0;
	}

	public void onPause() {
		pause = true;
	}

	public void onReume() {
		pause = false;
	}

	public void setIsVisibleToUser(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
	}

	/**
	 * iPosition is the chosen data index, with header rows subtracted; lastPosition carries the
	 * previous choice into the next scroll event.
	 */
	public class MyChannelListViewListener extends ChannelListViewListener {

		int iFirst = -1;

		int lastPosition = 0;

		int iPosition = -1;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);

			if (mScreenHeight <= 0) {
				return;
			}

			iFirst = listview.getFirstVisiblePosition();
			int ifHeadCount = listview.getHeaderViewsCount();
			// Start from the previous choice, so when no visible row qualifies this time the last
			// found row is kept.
			iPosition = lastPosition;
			// 找到第一个至少有2/3在屏幕中可见的视频控件
			for (int i = 0; i < 5; i++) {
				if (iFirst + i >= listview.getCount()) {
					return;
				}
				View itemLay =  listview.getChildAt(i);
				if (itemLay != null) {
					View videoPlayer = itemLay.findViewById(R.id.video_view);
					if (videoPlayer != null) {
						int[] location = new int[2];
						int itemHeight = videoPlayer.getHeight();
						videoPlayer.getLocationOnScreen(location);
						int y1 = location[1];
						int y2 = itemHeight + y1;

						if (itemHeight > 0) {
							// Top edge is on screen: the row qualifies if the distance to the
							// screen bottom is at least two thirds of the height, e.g. screen
							// 1920, height 600, top 1500 gives 420 ≥ 400, while top 1600 gives 320
							// and fails.
							if (y1 > 0) {

								if (y1 <= mScreenHeight) {
									int h1 = mScreenHeight - y1;
									if (h1 >= (itemHeight * 2 / 3)) {
										// Subtracting the header count turns the list position
										// into the data index that playPosition and the helper
										// expect.
										iPosition = iFirst + i - ifHeadCount;
										lastPosition = iPosition;
										break;
									}
								}
							} else {
								// Top is at or above the screen top: qualifies if at least two
								// thirds lies below it, e.g. height 600, top -150 gives y2 450 ≥
								// 400.
								if (y2 >= (itemHeight * 2 / 3)) {
									iPosition = iFirst + i - ifHeadCount;
									lastPosition = iPosition;
									break;
								}
							}
						}
					}
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);

			if (mScreenHeight <= 0) {
				return;
			}

			// Image loading is paused during a fling and resumed when scrolling comes to rest.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (mHelper != null) {
					mHelper.pauseGetImage();
				}
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isVisibleToUser) {

					forcePlay();
				}
				iFlag = 0;

				if (mHelper != null) {
					mHelper.resumeGetImage();
				}

			}

		}

	
		/**
		 * Passes the chosen row to the helper's autoPlay; does nothing while iPosition is still
		 * -1, i.e. before any scroll event has found a row.
		 */
		public void forcePlay()
		{
			if (iPosition >= 0) {
				int iAutoPlayPosition = iPosition;
				Log.d("AUTOPLAY", "播放位置" + iFirst + "weizhi" + iAutoPlayPosition);
				if (iAutoPlayPosition < listview.getCount()) {
					

					if (mHelper != null) {
						mHelper.autoPlay(iAutoPlayPosition);
					}

				}
			}
		}

	}

	/**
	 * For USER_STOP, AUTO_STOP and STATUS_PAUSE the current position becomes the last-stop
	 * position, and the state is stored as both current and last-stop status; any other value
	 * changes nothing.
	 */
	@Override
	public void clearPlayStatus(int playstate) {
		Log.w("AUTOPLAY", "停止视频，调用  clearPlayStatus.  playstate:" + playstate);

		if (playstate == USER_STOP) {
			
			this.iLastStopPlayPosition = this.iPlayPosition;
			this.iLastStopPlayStatus = playstate;

			this.iPlayStatus = playstate;
			// Dropping the view means a later stopLastPlay will not stop it again.
			lastVideoPlayer = null;

		} else if (playstate == AUTO_STOP) {
			
			this.iLastStopPlayPosition = this.iPlayPosition;
			this.iLastStopPlayStatus = playstate;

			this.iPlayStatus = playstate;
		} else if (playstate == STATUS_PAUSE) {

			this.iLastStopPlayPosition = this.iPlayPosition;
			this.iLastStopPlayStatus = playstate;

			this.iPlayStatus = playstate;
		}

	}

	/**
	 * 恢复上一次的播放位置
	 */
	@Override
	public void resumePlay() {
		// Needs setInit and the auto-play setting; a user stop is remembered and blocks the
		// replay.
		if (isInit) {
			if (this.sp.isAllowAutoPlay()) {
				if (this.iLastStopPlayStatus != USER_STOP)
				{
					this.playPosition(this.iLastStopPlayPosition,AUTO_PLAY);
				}
			}
		}
	}

	@Override
	public VideoPlayerView getLastPlayView() {
		return this.lastVideoPlayer;
	}

	/**
	 * position is the list position and playState the state. Both the current and last-stop
	 * fields are set, so resumePlay returns to this video.
	 */
	@Override
	public void setPlayStatus(View view, int position, int playState) {

		Log.w("AUTOPLAY", "播放视频，调用  setPlayStatus." + (this.lastVideoPlayer == null));

		iPlayStatus = playState;
		iLastStopPlayStatus = playState;
		iPlayPosition = position;
		this.iLastStopPlayPosition = position;

		// The view must be a VideoPlayerView, or the cast throws ClassCastException.
		this.lastVideoPlayer = (VideoPlayerView) view;


	}

	@Override
	public void stopLastPlay() {

		if (isInit) {
			if(lastVideoPlayer != null)
			{
				lastVideoPlayer.stop();
				// AUTO_STOP keeps lastVideoPlayer set, so a later call stops the same view again.
				this.clearPlayStatus(AutoPlayController.AUTO_STOP);
			}
		}

	}

	/**
	 * Plays the initial position once, when the bound position matches it, the flag is 0, the page
	 * is visible and auto-play is allowed. The play is posted through the layout's
	 * postDelayedPlay.
	 */
	protected void checkNeedAutoPlayWhenInitTest(ActionForm actionform, TimelineMessageLayout meditor, int position) {

		if (actionform != null) {

			if (isInit) {

				Log.w("AUTOPLAY", "当第一次初始化列表时播放指定的视频，状态:" + "position : " + position
						+" mPlayPositionWhenInit : "
						+ mPlayPositionWhenInit + " iFirstInAutoPlayFlag : "
						+ this.iFirstInAutoPlayFlag + " isVisibleToUser "
						+ this.isVisibleToUser +" pause : " + this.pause

				);

				if (position == mPlayPositionWhenInit
						&& this.iFirstInAutoPlayFlag == 0) {
					if (this.isVisibleToUser) {
						if (sp.isAllowAutoPlay()) {
							
							// The previous video is stopped before the new play is posted.
							this.stopLastPlay();

							if (pause) {

								meditor.postDelayedPlay(position,AUTO_STOP);
							} else {

								meditor.postDelayedPlay(position,AUTO_PLAY);
							}

							if(mRequestType == 4){
								this.mPlayPositionWhenInit = 0;
							}
							// Blocks any further first-time play until clearFisrtPlayFlag resets
							// the flag.
							this.iFirstInAutoPlayFlag++;
						}

					}

				}

			}

		}
	}
	
	/**
	 * The new initial position depends on the two arguments. For example, itemNum 5 and
	 * deleteIndex 2 keep 2 and leave the flag alone. itemNum 3 and deleteIndex 3 give 2 and clear
	 * the flag, so that row can auto-play again.
	 */
	public void resetPlayPositionWhenDelete(int itemNum, int deleteIndex) {

		Log.d("AUTOPLAY", " itemNum=" + itemNum
				+ " deleteIndex=" + deleteIndex);

		if (itemNum > deleteIndex) {
			this.setPalyPositionWhenInit(deleteIndex);
		} else {
			clearFisrtPlayFlag();
			this.setPalyPositionWhenInit(deleteIndex - 1);
		}
	}

	public void setPalyPositionWhenInit(int position) {
		mPlayPositionWhenInit = position;
	}

	/**
	 * 播放视频
	 * 
	 * @param inPosition
	 *            列表索引
	 * @param playstate
	 *            播放状态
	 * @return 是否已设置播放状态
	 */
	private boolean playPosition(int inPosition, int playstate) {

		boolean b = false;

		Log.d("AUTOPLAY", "playPosition inPosition : " + inPosition
				+ " playstate : " + playstate + " FirstVisiblePosition : "
				+ listview.getFirstVisiblePosition() + " HeaderViewsCount : "
				+ listview.getHeaderViewsCount() );

		// Converts the data index into a child index. For example, first visible position 3 with 1
		// header gives iFirst 2, so inPosition 4 maps to child 2. Returns false when that row is
		// off screen or has no video view.
		int iFirst = listview.getFirstVisiblePosition()
				- listview.getHeaderViewsCount();
		View itemView = listview.getChildAt(inPosition
				- iFirst);

		if (itemView != null) {
			View videoView = itemView.findViewById(R.id.video_view);
			if (videoView != null) {

				Log.d("AUTOPLAY", "playPosition 播放之前停止之前播放的视频");
				// Stopping happens before the setting check, so the previous video stops even when
				// auto-play is disabled.
				this.stopAllPlay();

				if (sp.isAllowAutoPlay()) {
					// AUTO_STOP and STATUS_PAUSE only record the status without starting playback.
					if (playstate == AUTO_PLAY || playstate == USER_PLAY) {

						((VideoPlayerView) videoView).start();
					}
					this.setPlayStatus(videoView, inPosition, playstate);
					b = true;
				}

			} else {
				Log.d("AUTOPLAY", "videoplayview控件没有找到");
			}

		} else {
			Log.d("AUTOPLAY", "没有找到position对应的timelinemessageLayout");
		}

		return b;
	}

	/**
	 * autoPlay receives a data index without header rows; pauseGetImage and resumeGetImage are
	 * called around a fling.
	 */
	public interface AutoPlayListViewHelper {
		public void autoPlay(int position);

		public void pauseGetImage();

		public void resumeGetImage();
	}

	/**
	 * 判断视频播放控件是否满足自动播放情况
	 * 
	 * @param view
	 * @return 播放控件在屏幕中的可见底部Y坐标，不满足时为0
	 */
	private int getInScreenLen(View view) {

		int[] location = new int[2];
		int iItemHeight = view.getHeight();

		view.getLocationOnScreen(location);// 可以得到X,Y坐标

		Rect rect = new Rect();

		view.getGlobalVisibleRect(rect);// 判断控件所在的view是否显示了

		int itemLocalY1 = location[1] ;
		int itemLocalY2 = itemLocalY1 + iItemHeight ;
		if (rect.top <= 0 || mScreenHeight == 0 || iItemHeight <= 0) {

			return 0;
		} else {

			if (itemLocalY2 >  (iItemHeight * 2 / 3)) {

				return itemLocalY2;
			}
		}

		return 0;

	}

	/**
	 * False when no player is recorded. Otherwise true when the current position is -1 or
	 * getInScreenLen reports 0 for the last player.
	 */
	private boolean isForbidPlay() {
		if (lastVideoPlayer != null) {

			if (iPlayPosition <= -1) {
				return true;
			}

			if (lastVideoPlayer == null) {
				return true;
			}
				


			int y = getInScreenLen(lastVideoPlayer);
			if (y <= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops only the last recorded view, through stopLastPlay.
	 */
	public void stopAllPlay() {

		if (isInit) {
			stopLastPlay();
		}

	}

	/**
	 * 滑动卡片视频自动播放
	 * 
	 * @param position
	 */
	public void moveToScreen(int position, ActionForm actionform) {

		Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen position"
				+ position + "iPlayPosition:" + iPlayPosition);

		// iPlayPosition is set before trying to play, so a repeat call with the same position is
		// ignored even if nothing started. The last-stop position and a null actionform are also
		// skipped.
		if (position != iPlayPosition) {

			iPlayPosition = position;

			if (iPlayPosition >= 0 && this.iLastStopPlayPosition != position && actionform != null) {

				if (pause) {
					Log.d("AUTOPLAY",
							" AutoPlayAdapter: moveToScreen iPlayPosition="
									+ position + "fragment onpuse");

					playPosition(position, AUTO_STOP);
				} else {
					Log.d("AUTOPLAY",
							" AutoPlayAdapter: moveToScreen iPlayPosition="
									+ position);

					playPosition(position, AUTO_PLAY);
				}

			} else {
				Log.d("AUTOPLAY", "---------------位置异常--------------");
			}
		}
	}

}
