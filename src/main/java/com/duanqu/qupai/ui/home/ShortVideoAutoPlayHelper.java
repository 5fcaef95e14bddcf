package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.view.View;

/**
 * Auto-play over a list of short videos: the scroll handling of {@link AutoPlayScrollHelper} plus
 * the play-state callbacks that the list rows report through {@link TimelineMessageLayout.MessageHelper}.
 * The playing row is the one that started last, from a scroll or a tap.
 */
public abstract class ShortVideoAutoPlayHelper extends AutoPlayScrollHelper
        implements TimelineMessageLayout.MessageHelper {

    private boolean mInit;

    @Override
    public void init(Context context, long uid) {
        super.init(context, uid);
        mInit = true;
    }

    @Override
    protected abstract VideoControler getPlayControllerByItem(View view);

    @Override
    public VideoControler getLastPlayView() {
        return (VideoControler) mCurrPlayController;
    }

    @Override
    public void stopLastPlay() {
        if (mCurrPlayController != null) {
            mCurrPlayController.stop();
        }
    }

    /**
     * Plays the best visible row again, as after a scroll. Nothing happens before init, which
     * gives the auto-play setting.
     */
    @Override
    public void resumePlay() {
        if (mInit) {
            onScroll();
        }
    }

    @Override
    public void setPlayStatus(VideoControler view, int position, int playState) {
        mCurrPlayController = view;
    }

    @Override
    public void clearPlayStatus(int playstate) {
    }

    @Override
    public void showKeyboard() {
    }
}
