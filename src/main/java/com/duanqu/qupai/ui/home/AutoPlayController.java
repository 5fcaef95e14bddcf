/*
 * Decides which video row in a ListView plays as the user scrolls, and keeps the playing position
 * and state that the rows report back through the MessageHelper callbacks. setInit must run first:
 * it installs the inner scroll listener on the list and sets the flag that most methods check.
 * While the list scrolls, the inner listener picks the first row whose player container is visible
 * enough and remembers its index. When scrolling goes idle and the page is visible, that index
 * goes to the helper's autoPlay. resumePlay restarts the last recorded row unless the user stopped
 * it.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;

/**
 * 自动播放控制器
 */
public class AutoPlayController implements TimelineMessageLayout.MessageHelper {

    private static final String TAG = AutoPlayController.class.getSimpleName();
    //第一次初始化列表时的自动播放标记，=0表示尚未播放指定视频
    protected int iFirstInAutoPlayFlag = 0;
    /**
     * Used only to reach the tracking agent when a row starts playing.
     */
    protected Context mContext;
    /**
     * Controller started last; stopLastPlay stops it, and only a USER_STOP status clears it.
     */
    protected VideoControler lastVideoPlayer = null;
    /**
     * Adapter position to auto-play the first time it is bound; -1 until setInit or a setter
     * supplies one.
     */
    protected int mPlayPositionWhenInit = -1;

    /**
     * Called when scrolling passes half a screen; see onScroll.
     */
    private OnHalfScreenFling halfScreenListener;
    private boolean isInit;
    private ListView listview;
    private AbsListView.OnScrollListener onScrollListener;
    private AutoPlayListViewHelper mHelper;
    /**
     * Gates the first-play path and the play request sent when scrolling goes idle.
     */
    private boolean isVisibleToUser;
    private AppGlobalSetting sp;
    /**
     * While true, play requests carry AUTO_STOP, so a row is recorded but not started.
     */
    private boolean pause;
    /**
     * Accumulated scroll offset taken when the half-screen listener is set; a positive value arms
     * a one-shot callback in onScroll.
     */
    private int startScrollY;

    /**
     * 用户操作的播放状态
     */
    protected int mUserOpState = 0;

    /**
     * 用户手动播放
     */
    public static final int USER_PLAY = 1;

    /**
     * 自动播放
     */
    public static final int AUTO_PLAY = 2;

    /**
     * 用户手动暂停
     */
    public static final int USER_STOP = 3;

    /**
     * 自动暂停
     */
    public static final int AUTO_STOP = 4;

    /**
     * 最后一次播放或停止时的position
     */
    public int iLastStopPlayPosition = -1;
    /**
     * 最后一次播放或停止时的播放状态
     */
    protected int iLastStopPlayStatus = -1;
    /**
     * 当前播放position
     */
    protected int iPlayPosition = -1;
    /**
     * 当前播放状态
     */
    protected int iPlayStatus = -1;

    public static final int STATUS_STOP = 0;
    public static final int STATUS_PLAY = 1;//播放
    public static final int STATUS_PAUSE = 2; //暂停


    /**
     * Stays 0 until setInit, and both scroll callbacks do nothing while it is 0.
     */
    private int mScreenHeight = 0;

    /**
     * Created with the controller, so setHalfScreenListener can read its scrollY even before
     * setInit.
     */
    private MyChannelListViewListener myOnscrollListener = new MyChannelListViewListener();

    /**
     * Reset to 0 each time scrolling goes idle.
     */
    int iFlag = 0;

    /**
     * Must run before the other methods do any work. It builds per-uid settings, reads the screen
     * height and takes over the list's single scroll listener slot, so the list's scroll events go
     * through the inner listener.
     */
    public void setInit(Context context, long uid, int defaultplayindex, ListView listview, AutoPlayListViewHelper autoListviewHelper) {
        mContext = context;
        sp = new AppGlobalSetting(context, uid);
        mScreenHeight = DensityUtil.getActualScreenHeight();
        mHelper = autoListviewHelper;
        this.listview = listview;
        this.mPlayPositionWhenInit = defaultplayindex;
        this.listview.setOnScrollListener(myOnscrollListener);
        isInit = true;
    }

    /**
     * Chained behind the inner listener, which forwards every scroll and state event to it first,
     * since setInit occupies the list's own listener slot.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Uses the current accumulated scroll as a baseline; onScroll fires the listener once more
     * after another half screen of scrolling, but only when this baseline is positive.
     */
    public void setHalfScreenListener(OnHalfScreenFling halfScreenFling) {
        this.halfScreenListener = halfScreenFling;
        startScrollY = myOnscrollListener.getScrollY();
    }

    /**
     * Re-arms the one-time first play in checkNeedAutoPlayWhenInitTest.
     */
    public void clearFisrtPlayFlag() {
        iFirstInAutoPlayFlag = 0;
    }

    /**
     * Later play requests from moveToScreen and the first-play path use AUTO_STOP until onReume.
     */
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
     * USER_STOP, AUTO_STOP and AUTO_PLAY each copy the current position into the last-stop fields
     * and record the state. Only USER_STOP drops lastVideoPlayer, so after AUTO_STOP the old
     * player is still reachable. Any other value changes nothing.
     */
    @Override
    public void clearPlayStatus(final int playstate) {
        Log.w("AutoPlay", "停止视频，调用  clearPlayStatus.  playstate:" + playstate);
        if (playstate == USER_STOP) {//手动停止
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;
            lastVideoPlayer = null;
        } else if (playstate == AUTO_STOP) {//自动停止
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;
        } else if (playstate == AUTO_PLAY) {
            iLastStopPlayPosition = iPlayPosition;
            iLastStopPlayStatus = playstate;
            iPlayStatus = playstate;
        }
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void resumePlay() {
        // Restarts the last recorded row as AUTO_PLAY unless the user stopped it, auto-play is off
        // or setInit has not run; playPosition does nothing if that row is off screen.
        if (isInit && sp.isAllowAutoPlay() && iLastStopPlayStatus != USER_STOP) {
            playPosition(iLastStopPlayPosition, AUTO_PLAY);
        }
    }

    @Override
    public VideoControler getLastPlayView() {
        return lastVideoPlayer;
    }

    @Override
    public void setPlayStatus(VideoControler view, int position, int playState) {
        Log.w("AUTOPLAY", "播放视频，调用  setPlayStatus." + (lastVideoPlayer == null));
        iPlayStatus = playState;
        iLastStopPlayStatus = playState;
        iPlayPosition = position;
        iLastStopPlayPosition = position;
        lastVideoPlayer = view;
    }

    @Override
    public void stopLastPlay() {
        if (isInit) {
            if (lastVideoPlayer != null) {
                lastVideoPlayer.stop();
                this.clearPlayStatus(AutoPlayController.AUTO_STOP);
            }
        }

    }

    /**
     * Called with each bound row position. It posts a delayed play at most once per armed flag:
     * the position must match the initial index, the flag must be 0, the page must be visible and
     * auto-play allowed.
     */
    public void checkNeedAutoPlayWhenInitTest(TimelineMessageLayout messageLayout, final int position) {
        if (isInit) {
            Log.w("AUTOPLAY", "当第一次初始化列表时播放指定的视频，状态:" +
                    "position : " + position +
                    " mPlayPositionWhenInit : " + mPlayPositionWhenInit +
                    " iFirstInAutoPlayFlag : " + iFirstInAutoPlayFlag +
                    " isVisibleToUser " + isVisibleToUser + " pause : " + pause);
            if (position == mPlayPositionWhenInit
                    && iFirstInAutoPlayFlag == 0 && isVisibleToUser && sp.isAllowAutoPlay()) {
                //第一次初始化时播放
                stopLastPlay();
                if (pause) {
                    messageLayout.postDelayedPlay(position, AUTO_STOP);
                } else {
                    messageLayout.postDelayedPlay(position, AutoPlayController.AUTO_PLAY);
                }
                // Raising the flag closes the first-play window until clearFisrtPlayFlag resets
                // it.
                mPlayPositionWhenInit = 1;
                iFirstInAutoPlayFlag++;
            }
        }
    }

    /**
     * Moves the first-play target after a deletion. With itemNum 5 and deleteIndex 2 the target
     * stays 2. With itemNum 4 and deleteIndex 4 the target becomes 3, and the flag is cleared so
     * that row can auto-play again.
     */
    public void resetPlayPositionWhenDelete(int itemNum, int deleteIndex) {
        Log.d("AUTOPLAY", " itemNum=" + itemNum + " deleteIndex=" + deleteIndex);
        if (itemNum > deleteIndex) {
            setPalyPositionWhenInit(deleteIndex);
        } else {
            //删除的是最后一条数据
            clearFisrtPlayFlag();
            setPalyPositionWhenInit(deleteIndex - 1);
        }
    }

    public void setPalyPositionWhenInit(int playposition) {
        mPlayPositionWhenInit = playposition;
    }


    /**
     * Returns true only when the row is on screen, has a play container and auto-play is allowed.
     * The earlier player is stopped before the setting is checked, so a disallowed call still
     * stops playback.
     */
    private boolean playPosition(int inPosition, int playstate) {
        Log.d("AUTOPLAY", "playPosition inPosition : " + inPosition + " playstate : " + playstate + " FirstVisiblePosition : " + listview.getFirstVisiblePosition() + " HeaderViewsCount : " + listview.getHeaderViewsCount());
        boolean playFlag = false;
        // Adapter index of child 0: first visible list position minus headers. With first visible
        // 3, 1 header and inPosition 5, child 3 is used.
        int iTempPosition = listview.getFirstVisiblePosition() - listview.getHeaderViewsCount();
        View temp = listview.getChildAt(inPosition - iTempPosition);

        if (temp != null) {
            View container = temp.findViewById(R.id.play_container);
            if (container != null) {
                Log.d("AUTOPLAY", "playPosition 播放之前停止之前播放的视频");
                stopAllPlay();
                if (sp.isAllowAutoPlay()) {
                    //容器正常
                    //需要更新播放项
                    if (playstate == AUTO_PLAY || playstate == USER_PLAY) {
                        UmengTrackingAgent.getInstance(mContext).sendEvent("video_manualplay");
                        ((VideoControler) container.getTag()).start();
                    }
                    setPlayStatus(((VideoControler) container.getTag()), inPosition, playstate);
                    playFlag = true;//判断是否需要继续遍历检查可视项
                }
            } else {
                Log.d("AUTOPLAY", "videoplayview控件没有找到");
            }
        } else {
            //没有对应的item
            Log.d("AUTOPLAY", "没有找到position对应的timelinemessageLayout");
        }
        return playFlag;
    }

    @Override
    public void showKeyboard() {

    }

    public void stopAllPlay() {
        if (isInit) {
            stopLastPlay();
        }
    }

    /**
     * 切换到指定position的视频播放
     */
    public void moveToScreen(int position) {

        Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen position" + position + "iPlayPosition:" + iPlayPosition);
        // Repeat calls for the current position do nothing. iPlayPosition is updated before the
        // checks, so a negative position or the last played or stopped row is recorded but not
        // played.
        if (position != iPlayPosition) {
            iPlayPosition = position;
            if (iPlayPosition >= 0 && iLastStopPlayPosition != position) {
                //播放当前iPlayPosition位置的视频
                if (pause) {
                    Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen iPlayPosition=" + position + "fragment onpuse");
                    playPosition(position, AutoPlayController.AUTO_STOP);
                } else {
                    Log.d("AUTOPLAY", " AutoPlayAdapter: moveToScreen iPlayPosition=" + position);
                    playPosition(position, AutoPlayController.AUTO_PLAY);
                }

            } else {
                //位置异常
                Log.d("AUTOPLAY", "---------------位置异常--------------");
            }
        }


    }


    /**
     * Fired when scrolling passes half a screen height.
     */
    public interface OnHalfScreenFling {
        void onHalfScreenFling();
    }

    /**
     * autoPlay receives the chosen row index when scrolling stops; image loading is paused during
     * a fling and resumed on idle.
     */
    public interface AutoPlayListViewHelper {
        void autoPlay(int postion);

        void pauseGetImage();

        void resumeGetImage();
    }

    /**
     * Measures scroll distance since the last drag began and chooses, on each scroll event, the
     * row whose player is visible enough.
     */
    public class MyChannelListViewListener implements AbsListView.OnScrollListener {
        /**
         * start and top are the first visible position and its top at drag start; lastDistance and
         * distance are the offsets from that point at the previous and current events.
         */
        int start;
        int top;
        int lastDistance;
        int distance;
        boolean end;

        /**
         * Running total of scrolled pixels, grown by each event's change in distance.
         */
        int scrollY;
        int iFirst = -1;
        /**
         * Previous choice, reused as iPosition when no visible row qualifies.
         */
        int lastPosition = 0;

        /**
         * Row to play; stays -1 until onScroll first runs, and forcePlay ignores it then.
         */
        int iPosition = -1;

        public void forcePlay() {
            if (iPosition >= 0) {
                int weizhi = iPosition;
                Log.d("AUTOPLAY", "播放位置" + iFirst + "weizhi" + weizhi);
                // getCount includes header and footer rows, so this is an upper bound on the
                // adapter index.
                if (weizhi < listview.getCount()) {
                    if (mHelper != null)
                        mHelper.autoPlay(weizhi);
                }
            }
        }

        //触碰屏幕滑动的时候才会执行onScroll
        @Override
        public void onScroll(AbsListView view, int firstVishiblePos, int visibleItemCount, int totalItemCount) {
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVishiblePos, visibleItemCount, totalItemCount);
            }
            if (mScreenHeight > 0) {
                View c = view.getChildAt(0);  //this is the first visible row
                if (c != null) {
                    int childTop = c.getTop();
                    // Same first row: distance is how far its top moved. Otherwise the distance is
                    // estimated from the current first row's height. With start 2, top 0, now
                    // first 4, height 300 and top -50, distance is 2*300+50 = 650.
                    if (start == firstVishiblePos) {
                        distance = -childTop + this.top;
                    } else {
                        distance = (firstVishiblePos - start) * c.getHeight() - childTop + this.top;
                    }
                    scrollY += distance - lastDistance;
                    // Fires on every event while the first row is scrolled off by half a screen or
                    // more, not once.
                    if (-childTop >= mScreenHeight / 2) {
                        if (halfScreenListener != null) {
                            halfScreenListener.onHalfScreenFling();
                        }
                    }
                }

                // One-shot: once scrolling from the baseline reaches half a screen, the baseline
                // is set to -1 and the listener fires.
                if (startScrollY > 0) {
                    if (scrollY - startScrollY >= mScreenHeight / 2) {
                        startScrollY = -1;
                        if (halfScreenListener != null) {
                            halfScreenListener.onHalfScreenFling();
                        }
                    }
                }
                lastDistance = distance;
                iFirst = firstVishiblePos;
                int headerViewsCount = listview.getHeaderViewsCount();
                // Start from the previous choice; the loop replaces it with the first row that
                // qualifies, so the topmost candidate wins.
                iPosition = lastPosition;
                //遍历可视项的播放容器，取第一个符合可见条件的播放
                for (int i = 0; i < visibleItemCount; i++) {
                    if (iFirst + i >= totalItemCount) {
                        //到达底部，不在遍历可视项
                        break;
                    }

                    // Child i maps to adapter position iFirst + i - headerViewsCount.
                    View vv = listview.getChildAt(i);
                    if (vv != null) {
                        View item = vv.findViewById(R.id.play_container);
                        if (item != null) {
                            Rect bound = new Rect();
                            int itemHeight = item.getHeight();
                            // The visible part of the container, in the container's own
                            // coordinates.
                            item.getLocalVisibleRect(bound);
                            int bTop = bound.top;
                            int bBottom = bound.bottom;
                            if (itemHeight > 0) {
                                // Full visibility also needs bBottom equal to the height. If the
                                // top is clipped, up to two thirds may be hidden: with height 300,
                                // bTop 200 qualifies and 201 does not.
                                if (bBottom - bTop == itemHeight) {
                                    //此条item完全可见
                                    if (bBottom == itemHeight) {
                                        iPosition = iFirst + i - headerViewsCount;
                                        lastPosition = iPosition;
                                        //发现结束，结束循环
                                        break;
                                    }
                                } else if (bTop > 0) {
                                    //播放器上部不可见
                                    if (bTop <= itemHeight * 2 / 3) {
                                        iPosition = iFirst + i - headerViewsCount;
                                        lastPosition = iPosition;
                                        //发现结束，结束循环
                                        break;
                                    }
                                } else {
                                    // Bottom clipped: more than two thirds must show, so with
                                    // height 300 bBottom must exceed 200.
                                    if (bBottom > itemHeight * 2 / 3) {
                                        iPosition = iFirst + i - headerViewsCount;
                                        lastPosition = iPosition;
                                        //发现结束，结束循环
                                        break;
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
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (mScreenHeight > 0) {
                // A fling pauses image loading. Idle requests play for the chosen row if visible,
                // then resumes images. A new drag records the first row and its top and resets
                // lastDistance.
                if (scrollState == SCROLL_STATE_FLING) {
                    if (mHelper != null) {
                        mHelper.pauseGetImage();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    //滑动停止事件，计算可视范围内的播放项
                    if (isVisibleToUser) {
                        forcePlay();
                    }

                    iFlag = 0;
                    if (mHelper != null) {
                        mHelper.resumeGetImage();
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    /** 滑动开始 **/
                    start = view.getFirstVisiblePosition();
                    View c = view.getChildAt(0);  //this is the first visible row
                    top = c.getTop();
                    lastDistance = 0;
                }

            }
        }
    }
}
