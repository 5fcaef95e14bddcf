/*
 * Chooses which video row of a ListView to auto-play and records play and stop state so playback
 * can be resumed later. setInit must run first: it stores the list, the item helper and the screen
 * height, and installs the inner scroll listener. That listener tracks scroll distance, fires a
 * half-screen callback and, when scrolling settles, asks the helper to autoPlay the row whose
 * video is most fully shown. The MessageHelper methods (setPlayStatus, clearPlayStatus,
 * stopLastPlay, resumePlay) share the position and status fields with playPosition and
 * moveToScreen, so starting a row first stops the previously recorded player. Auto-play only
 * proceeds when the per-user setting allows it.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.home.VideoControler;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;

/**
 * 列表自动播放控制器，使用前需先调用 setInit 初始化.
 */
public class FunnyAutoPlayController implements TimelineMessageLayout.MessageHelper {
    private static final String TAG = FunnyAutoPlayController.class.getSimpleName();
    /**
     * 第一次自动播放标志位，在自动播放之后加1
     **/
    protected int iFirstInAutoPlayFlag = 0;
    /**
     * 用于保存上次播放localview
     **/
    protected FunnyVideoController lastVideoPlayer = null;
    /**
     * 界面初始化时需要自动播放的position
     **/
    protected int mPlayPositionWhenInit = -1;
    /**
     * 用户操作的标志
     */
    protected int mUserOpState = 0;
    /**
     * 上次停止播放时的位置
     **/
    public int iLastStopPlayPosition = -1;
    /**
     * 上次停止播放的状态，3：用户点击停止播放状态. 4:自动暂停状态.
     **/
    protected int iLastStopPlayStatus = -1;
    /**
     * 当前正在播放的view的position
     **/
    protected int iPlayPosition = -1;
    /**
     * 当前正在播放的view的状态
     **/
    protected int iPlayStatus = -1;

    int iFlag = 0;

    /**
     * 停止时设置状态为用户点击停止播放状态
     **/
    public static final int USER_STOP = 3;
    /**
     * 播放时设置状态为用户播放状态
     **/
    public static final int USER_PLAY = 1;
    /**
     * 自动设置状态为播放状态
     **/
    public static final int AUTO_PLAY = 2;
    /**
     * 自动设置状态为停止播放状态
     **/
    public static final int AUTO_STOP = 4;

    /**
     * 播放状态.
     **/
    public static final int STATUS_PLAY = 1;
    /**
     * 暂停状态.
     **/
    public static final int STATUS_PAUSE = 2;
    /**
     * 停止状态.
     **/
    public static final int STATUS_STOP = 0;

    /**
     * Actual screen height captured in setInit; while it is 0 the scroll listener only forwards
     * events, and half of it is the threshold for the half-screen callback.
     */
    private int mScreenHeight = 0;
    /**
     * 需要自动播放的listview.
     **/
    private ListView listview;

    /**
     * Receives the chosen adapter position when scrolling goes idle, and is told to pause image
     * loading on a fling and resume it on idle.
     */
    private AutoPlayListViewHelper mHelper;

    protected Context mContext;

    /**
     * fragment/Activity onpause/onresume 状态.
     **/
    private boolean pause;
    /**
     * 此标志位用于监控ListView当前是否显示在页面上
     **/
    private boolean isVisibleToUser;

    /**
     * 如果有外部需求，接管OnScrollListener接口.
     **/
    private AbsListView.OnScrollListener onScrollListener;

    /**
     * Installed on the list by setInit; its accumulated scrollY is also read by
     * setHalfScreenListener as a baseline.
     */
    private MyChannelListViewListener myOnscrollListener = new MyChannelListViewListener();

    /**
     * 滑动半个屏幕触发一次的监听
     **/
    private OnHalfScreenFling halfScreenListener;

    /**
     * scrollY baseline taken when the half-screen listener is set; the once-only check in onScroll
     * runs only while this is positive, and it is set to -1 after firing.
     */
    private int startScrollY;

    /**
     * Set last in setInit; the methods that touch sp, the list or the last player check it first.
     */
    private boolean isInit;

    /**
     * Stores every value the listener and play methods read and installs the scroll listener;
     * isInit becomes true only after all fields are in place, and calling it again replaces the
     * list's listener and the settings object for the new user id.
     */
    public void setInit(Context mContext, long userid, int defaultplayindex,
            ListView listview, AutoPlayListViewHelper Listviewhelper) {
        this.mContext = mContext;
        // Per-user settings whose isAllowAutoPlay gates every play path.
        sp = new AppGlobalSetting(mContext, userid);
        this.mScreenHeight = DensityUtil.getActualScreenHeight();
        this.mHelper = Listviewhelper;
        this.listview = listview;
        this.mPlayPositionWhenInit = defaultplayindex;
        this.listview.setOnScrollListener(myOnscrollListener);
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 接管OnScrollListener接口，有需求的话.
     * 
     * @param onScrollListener
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnHalfScreenFling {
        /**
         * 半个屏幕滑动触发的事件.
         */
        public void onHalfScreenFling();
    }

    public void setHalfScreenListener(OnHalfScreenFling halfScreenListener) {
        this.halfScreenListener = halfScreenListener;
        // Records the current accumulated scroll so the once-only trigger measures half a screen
        // from here, e.g. scrollY 800 on a 1920 screen fires once scrollY reaches 1760.
        startScrollY = myOnscrollListener.getScrollY();
    }

    public class MyChannelListViewListener implements AbsListView.OnScrollListener {

        /**
         * Scroll bookkeeping: start and top are the first visible item and its top when a touch
         * scroll begins, distance is the offset from that point, and scrollY sums the increments
         * across gestures.
         */
        int lastDistance;
        int top;
        int distance;
        int start;
        int scrollY;
        int iFirst = -1;

        /**
         * lastPosition carries the previous candidate across calls so a frame with no qualifying
         * video keeps it; iPosition is the candidate forcePlay uses, as an adapter index without
         * headers.
         */
        int lastPosition = 0;
        int iPosition = -1;

        /**
         * Hands the last chosen position to the helper, but only when one was found and it is
         * below the list's item count.
         */
        public void forcePlay() {
            if (iPosition >= 0) {
                int position = iPosition;
                Log.d("AUTOPLAY", "播放位置" + iFirst + "weizhi" + position);
                if (position < listview.getCount() && mHelper != null) {
                    mHelper.autoPlay(position);
                }
            }
        }

        boolean end;

        @Override
        public void onScroll(AbsListView view,
                int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (onScrollListener != null) { // 外部监听事件.
                onScrollListener.onScroll(
                        view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Everything below needs setInit to have supplied a positive screen height.
            if (mScreenHeight > 0) {
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    int top = firstView.getTop();
                    // Same first item: the change of its top; otherwise each item passed adds the
                    // current first child's height, e.g. start top 0, now two items on with height
                    // 400 and top -100 gives 0+100+800 = 900.
                    if (start == firstVisibleItem) {
                        distance = this.top - top;
                    } else {
                        distance = this.top - top
                                + (firstVisibleItem - start) * firstView.getHeight();
                    }
                    // Adds only the change since the previous call, e.g. distances 30 then 50 add
                    // 30 and then 20.
                    scrollY += distance - lastDistance;
                    // Fires on every scroll call while the first child's top is hidden by half a
                    // screen or more, unlike the once-only check below.
                    if (-top >= mScreenHeight / 2) { // 滑动半屏.
                        if (halfScreenListener != null) {
                            halfScreenListener.onHalfScreenFling();
                        }
                    }
                }
                if (startScrollY > 0 &&
                        (scrollY - startScrollY) >= mScreenHeight / 2) {
                    // Disarms this path so it fires only once per setHalfScreenListener call.
                    startScrollY = -1;
                    if (halfScreenListener != null) {
                        halfScreenListener.onHalfScreenFling();
                    }
                }
                lastDistance = distance;
                iFirst = firstVisibleItem;
                int headercount = listview.getHeaderViewsCount();
                // Start from the previous candidate; the loop replaces it with the first visible
                // row whose video qualifies and returns at once.
                iPosition = lastPosition;
                for (int i = 0; i < visibleItemCount; i++) {
                    if (iFirst + i < totalItemCount) {
                        View timelineExtension = listview.getChildAt(i);
                        if (timelineExtension != null) {
                            View timeLineVideo = timelineExtension.findViewById(R.id.video);
                            if (timeLineVideo != null) {
                                Rect rect = new Rect();
                                int height = timeLineVideo.getHeight();
                                // The local visible rect is the unclipped part of the video in its
                                // own coordinates, so top > 0 means its upper part is hidden and
                                // bottom < height means its lower part is hidden.
                                timeLineVideo.getLocalVisibleRect(rect);
                                int top = rect.top;
                                int bottom = rect.bottom;
                                if (height > 0) {
                                    // A fully shown video that starts at its own top wins
                                    // immediately.
                                    if (bottom - top == height) {
                                        if (bottom == height) {
                                            iPosition = iFirst + i
                                                    - headercount;
                                            lastPosition = iPosition;
                                            return;
                                        }
                                    } else {
                                        if (top > 0) { // 下滑过程.
                                            // Partly clipped videos count only when more than
                                            // two-thirds is shown, e.g. height 300 with top 120
                                            // leaves 180 <= 200 and is skipped, while top 90
                                            // leaves 210 and is chosen.
                                            if ((height - top) <= height * 2 / 3) {
                                                continue;
                                            }
                                        } else { // 上滑过程.
                                            if (bottom <= height * 2 / 3) {
                                                continue;
                                            }
                                        }
                                        // Subtracting the header views turns the list index into
                                        // the adapter position used by playPosition and the
                                        // helper.
                                        iPosition = iFirst + i - headercount;
                                        lastPosition = iPosition;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        public int getScrollY() {
            return scrollY;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onScrollListener != null) { // 外部监听事件.
                onScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (mScreenHeight > 0) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // 中断下载的图片线程
                    if (mHelper != null)
                        mHelper.pauseGetImage();

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Playback starts only once scrolling settles and the list is shown to the
                    // user, using the candidate chosen during onScroll.
                    if (isVisibleToUser) {
                        forcePlay();
                    }
                    iFlag = 0;
                    if (mHelper != null)
                        mHelper.resumeGetImage();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Records the reference point that onScroll measures distance from and resets
                    // the increment base.
                    start = view.getFirstVisiblePosition();
                    top = view.getChildAt(0).getTop();
                    lastDistance = 0;
                }
            }
        }
    }

    private AppGlobalSetting sp;

    /**
     * Implemented by the list's owner: autoPlay receives an adapter position, and the two image
     * calls bracket flings.
     */
    public interface AutoPlayListViewHelper {

        public void autoPlay(int ii);

        public void pauseGetImage();

        public void resumeGetImage();
    }

    /**
     * 清零首次自动播放标志
     **/
    public void clearFisrtPlayFlag() {
        this.iFirstInAutoPlayFlag = 0;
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
     * 清除某个状态值
     * 
     * @param playstate
     */
    @Override
    public void clearPlayStatus(int playstate) {
        Log.w("AUTOPLAY", "停止视频，调用  clearPlayStatus.  playstate:" + playstate);

        // Each handled state records the current position as last stopped and the state as both
        // last and current status; only USER_STOP also drops the player reference, and it is the
        // state that keeps resumePlay from restarting. Other values are ignored.
        if (playstate == USER_STOP) { // 保存/恢复 不恢复的.
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;
            lastVideoPlayer = null;

        } else if (playstate == AUTO_STOP) {
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;

        } else if (playstate == AUTO_PLAY) { // 保存/恢复 需恢复的.
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;
        }
    }

    /**
     * 恢复播放，继续播放
     * 
     */
    @Override
    public void resumePlay() {
        if (isInit) {
            // Restarts the last recorded position with AUTO_PLAY unless the user stopped it or
            // auto-play is turned off.
            if (sp.isAllowAutoPlay() && iLastStopPlayStatus != USER_STOP) {
                playPosition(iLastStopPlayPosition, AUTO_PLAY);
            }
        }
    }

    /**
     * 获取上次播放的view
     * 
     * @return
     **/
    @Override
    public FunnyVideoController getLastPlayView() {
        return lastVideoPlayer;
    }

    /** 用于设置播放按钮播放时的position、last、status等值，控制下次播放. **/
    @Override
    public void setPlayStatus(VideoControler view, int position,
            int playState) {
        Log.w("AUTOPLAY", "播放视频，调用  setPlayStatus." + (lastVideoPlayer == null));
        // Position and state become both current and last-stopped, so later resumePlay and
        // moveToScreen compare against this row; the view must be a FunnyVideoController or the
        // cast throws.
        iPlayStatus = playState;
        iLastStopPlayStatus = playState;
        iPlayPosition = position;
        iLastStopPlayPosition = position;
        lastVideoPlayer = (FunnyVideoController) view;
    }

    /** 停止上一次播放的视频并记录为自动暂停状态 **/
    @Override
    public void stopLastPlay() {
        // Does nothing before setInit or when no player is recorded; after USER_STOP the reference
        // is null, so that player is not stopped again here.
        if (isInit) {
            if (lastVideoPlayer != null) {
                lastVideoPlayer.stop();
                clearPlayStatus(AUTO_STOP);
            }
        }
    }

    /**
     * 检查第一次自动播放，进行判断播放的条件：当前position、设置的需要播放的视频的position，加个标志位保证只播放一次
     **/
    public void checkNeedAutoPlayWhenInitTest(final FunnyItemLayout meditor,
            final int position) {
        if (isInit) {
            Log.w("AUTOPLAY", "当第一次初始化列表时播放指定的视频，状态:" + "position : " + position
                    + " mPlayPositionWhenInit : " + mPlayPositionWhenInit
                    + " iFirstInAutoPlayFlag : " + iFirstInAutoPlayFlag
                    + " isVisibleToUser " + isVisibleToUser + " pause : "
                    + pause);
            // Only the configured row qualifies, and only while the list is visible and auto-play
            // is allowed; when paused, the play is posted with AUTO_STOP instead of AUTO_PLAY.
            if (position == mPlayPositionWhenInit
                    && iFirstInAutoPlayFlag == 0
                    && isVisibleToUser
                    && sp.isAllowAutoPlay()) {
                stopLastPlay();
                if (pause) {
                    meditor.postDelayedPlay(position, AUTO_STOP);
                } else {
                    meditor.postDelayedPlay(position, AUTO_PLAY);
                }
                mPlayPositionWhenInit = 1;
                // Blocks later calls until clearFisrtPlayFlag resets it.
                iFirstInAutoPlayFlag++;
            }
        }
    }

    /**
     * 列表中删除时，重新设置需要播放的position
     * 
     * @param itemNum
     * @param deleteIndex
     */
    public void resetPlayPositionWhenDelete(int itemNum, int deleteIndex) {
        Log.d("AUTOPLAY", " itemNum=" + itemNum
                + " deleteIndex=" + deleteIndex);
        // Deleting before the end keeps the same index, which now holds the next item, e.g. 5
        // items deleting 2 gives 2; otherwise it moves back one and clears the first-play flag so
        // the check can fire again, e.g. 3 items deleting 3 gives 2.
        if (itemNum > deleteIndex) {
            setPalyPositionWhenInit(deleteIndex);
        } else {
            this.clearFisrtPlayFlag();
            setPalyPositionWhenInit(deleteIndex - 1);
        }
    }

    /** 设置初始化时需要播放的ItemPosition **/
    public void setPalyPositionWhenInit(int playPosition) {
        this.mPlayPositionWhenInit = playPosition;
    }

    @Override
    public void showKeyboard() {
    }

    /**
     * 用于播放指定位置
     * 
     * @param inPosition
     */
    private boolean playPosition(int inPosition, int playstate) {
        Log.d("AUTOPLAY", "playPosition inPosition : " + inPosition + " playstate : " +
                playstate + " FirstVisiblePosition : " +
                listview.getFirstVisiblePosition() + " HeaderViewsCount : " +
                listview.getHeaderViewsCount());
        boolean hasPlayed = false;
        // Converts the adapter position to a child index, e.g. first visible 5 with one header
        // gives start 4, so position 6 is child 2; positions off screen find no child and return
        // false.
        final int start = listview.getFirstVisiblePosition() - listview.getHeaderViewsCount();
        View v = listview.getChildAt(inPosition - start);
        if (v != null) {
            View view = v.findViewById(R.id.video);
            if (view != null) {
                Log.d("AUTOPLAY", "playPosition 播放之前停止之前播放的视频");
                // 首先停止之前播放
                stopAllPlay();
                if (sp.isAllowAutoPlay()) {
                    // AUTO_STOP only records the row as current without starting it; the tracking
                    // event is sent for both starting states.
                    if (playstate == AUTO_PLAY || playstate == USER_PLAY) {
                        UmengTrackingAgent.getInstance(mContext).sendEvent("video_manualplay");
                        ((FunnyVideoController) view.getTag()).start();
                    }
                    setPlayStatus(((FunnyVideoController) view
                            .getTag()), inPosition,
                            playstate);
                    hasPlayed = true;
                }
            } else {
                Log.d("AUTOPLAY", "videoplayview控件没有找到");
            }
        } else {
            Log.d("AUTOPLAY", "没有找到position对应的timelinemessageLayout");
        }

        return hasPlayed;
    }

    /** 返回view底部在屏幕中的纵坐标，可见部分不足时返回0 **/
    private int getInScreenLen(View v) {
        // e.g. a 300-high view at screen y 500 returns 800 when its global visible rect top is
        // positive and the screen height is known.
        int location[] = new int[2];
        int h = v.getHeight();
        v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
        int y = location[1];
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        int visibleln = y + h;
        if (r.top > 0) {
            if (mScreenHeight != 0 && h > 0) {
                if (visibleln > h * 2 / 3) {
                    return visibleln;
                }
            }

        }
        return 0;
    }

    /**
     * 停止所有播放.
     */
    public void stopAllPlay() {
        if (isInit) {
            // Stops only the one recorded player, not every row.
            stopLastPlay();
        }
    }

    /**
     * 滑到播放位置时更新状态
     * 
     * @param position
     */
    public void moveToScreen(int position) {
        Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen position" + position
                + "iPlayPosition:" + iPlayPosition);
        // Acts only on a change of position; the new position is stored before the checks, so a
        // negative or last-stopped position is remembered but not played, and a repeat call with
        // it does nothing.
        if (position != iPlayPosition) {
            iPlayPosition = position;
            if (iPlayPosition < 0 || iLastStopPlayPosition == position) {
                Log.d("AUTOPLAY", "---------------位置异常--------------");
                return;
            }
            // While paused, the row is recorded with AUTO_STOP without starting; otherwise it
            // starts with AUTO_PLAY. The list and sp are used here, so setInit must have run.
            if (pause) {
                Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen iPlayPosition="
                        + position + "fragment onpuse");
                playPosition(position, AUTO_STOP);
            } else {
                Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen iPlayPosition="
                        + position);
                playPosition(position, AUTO_PLAY);
            }
        }

    }

}
