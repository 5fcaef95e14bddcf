/*
 * Chooses which visible item plays. Subclasses supply the visible range, the child view for a
 * position and the item's PlayController. onScroll checks positions in ascending order and plays
 * the first item that has a controller and shows over 67% of its measured area. It stops the item
 * that was playing. init must run before playVideo reaches its settings check.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.utils.AppGlobalSetting;

/**
 * 自动播放帮助类
 */
public abstract class AutoPlayScrollHelper {
    private static final String TAG = AutoPlayScrollHelper.class.getSimpleName();
    /**
     * Compared against visible area over measured area, not height alone.
     */
    private static final float PLAY_LIMIT_PERCENT = 0.67f;
    private static final int NO_PLAY_POSITION = -1;

    /**
     * Controller started last; playVideo compares it by identity.
     */
    protected PlayController mCurrPlayController;

    private AppGlobalSetting sp;

    public void init(Context context, long uid) {
        sp = new AppGlobalSetting(context, uid);
    }

    protected abstract int findFirstVisibleItemPosition();
    protected abstract int findLastVisibleItemPosition();
    public abstract View getChildView(int position);

    /**
     * Always returns the range in ascending order: first 7 and last 4 give [4, 5, 6, 7], and equal
     * ends give one position.
     */
    public int[] getVisibleViewPositions() {
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        int lastVisibleItemPosition = findLastVisibleItemPosition();
        Log.d(TAG, "====== autoPlay recycler firstVisibleItemPosition = " + firstVisibleItemPosition + ", lastVisibleItemPosition = " + lastVisibleItemPosition + "======");
        int[] results;
        if (firstVisibleItemPosition < lastVisibleItemPosition) {
            results = calculateVisibleItemPosition(firstVisibleItemPosition, lastVisibleItemPosition);
        } else {
            results = calculateVisibleItemPosition(lastVisibleItemPosition, firstVisibleItemPosition);
        }
        Log.d(TAG, "========== autoPlay recycler results = " + results + "=======");
        return results;
    }

    /**
     * Needs first not greater than last; the array holds last - first + 1 consecutive positions.
     */
    private int[] calculateVisibleItemPosition(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        int[] results = new int[lastVisibleItemPosition - firstVisibleItemPosition + 1];
        int i = 0;
        for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++) {
            results[i] = position;
            i++;
        }
        return results;
    }

    protected abstract PlayController getPlayControllerByItem(View view);

    /**
     * Visible area divided by measured area. For a 1080x600 view showing 1080x420 the ratio is
     * 0.7, above 0.67, so it can play if it has a controller.
     */
    private boolean viewCanPlay(View v) {
        boolean result = false;
        if (v != null) {
            int maxHeight = v.getMeasuredHeight();
            int maxWidth = v.getMeasuredWidth();
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            int visualHeight = rect.bottom - rect.top;
            int visualWidth = rect.right - rect.left;
            Log.d(TAG, " ===== autoPlay visualHeight = " + visualHeight + "======");
            float visualPercent = visualHeight * 1.0f * visualWidth / (maxHeight * maxWidth);
            Log.d(TAG, " ===== autoPlay visualPercent = " + visualPercent + "======");
            if (visualPercent > PLAY_LIMIT_PERCENT) {
                if (getPlayControllerByItem(v) != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no visible item qualifies.
     */
    private View getPlayView() {
        int[] visiblePostions = getVisibleViewPositions();
        if (visiblePostions != null && visiblePostions.length > 0) {
            int count = visiblePostions.length;
            for (int i = 0; i < count; i++) {
                int position = visiblePostions[i];
                View v = getChildView(position);
                if (viewCanPlay(v)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * If nothing qualifies, nothing is stopped, so the current video keeps its state.
     */
    public void onScroll() {
        View v = getPlayView();
        if (v != null) {
            PlayController controller = getPlayControllerByItem(v);
            playVideo(controller);
        }
    }


    private void playVideo(PlayController videoControler) {
        // A controller that is already current and playing or paused is left alone, so scrolling
        // does not restart a paused video. If the new item neither ignores the setting nor has
        // auto-play allowed, the old controller stays current after being stopped.
        if (videoControler != mCurrPlayController
                || mCurrPlayController == null
                || (!mCurrPlayController.isPlaying() && !mCurrPlayController.isPausing())) {
            if (mCurrPlayController != null && mCurrPlayController.isPlaying()) {
                mCurrPlayController.stop();
            }
            if (videoControler != null && (videoControler.isAllowIgnorePlay() || sp.isAllowAutoPlay())) {
                mCurrPlayController = videoControler;
                mCurrPlayController.start();
            }
        }

    }
}
