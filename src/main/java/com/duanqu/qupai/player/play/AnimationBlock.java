/*
 * Describes a time range of an animation that may be played over a different span. crossTime maps
 * elapsed play time back into the original range, cycling through it. It wraps at normal speed
 * unless the per-play duration set through setPerPlayDuration is shorter than the range and the
 * flag is nonzero, in which case it compresses the range.
 */
package com.duanqu.qupai.player.play;

import android.util.Log;

public class AnimationBlock {
    private static final String TAG = "AnimationBlock";
    private long mOriginStart;

    private long mOriginStop;

    private long mMinPlayDuration;
    private long mMaxPlayDuration;

    // used to play others which is less than the origin duration.
    private int mFlag;

    /**
     * Fixed at construction as stop minus start; crossTime takes a modulo by it, so a zero-length
     * range throws ArithmeticException.
     */
    private long mOriginDuartion;

    /**
     * Starts equal to the original duration, so crossTime wraps at normal speed until
     * setPerPlayDuration lowers it.
     */
    private long mPerPlayDuration;

    public AnimationBlock(long mOriginStart, long originStop,
                          long mMinPlayDuration, long mMaxPlayDuration, int flag) {
        this.mOriginStart = mOriginStart;
        this.mOriginStop = originStop;
        this.mMinPlayDuration = mMinPlayDuration;
        this.mMaxPlayDuration = mMaxPlayDuration;
        mFlag = flag;
        mOriginDuartion = mOriginStop - mOriginStart;
        mPerPlayDuration = mOriginStop - mOriginStart;
    }

    /**
     * Copies the current per-play duration as well, so any cap already applied carries over to the
     * copy.
     */
    public AnimationBlock(AnimationBlock block){
        this.mOriginStart = block.mOriginStart;
        this.mOriginStop = block.mOriginStop;
        this.mMinPlayDuration = block.mMinPlayDuration;
        this.mMaxPlayDuration = block.mMaxPlayDuration;
        this.mFlag = block.mFlag;
        this.mOriginDuartion = block.mOriginDuartion;
        this.mPerPlayDuration = block.mPerPlayDuration;
    }

    /**
     * Maps the animation time into the original time range, cycling through it.
     * If the play duration is shorter than the original duration and the flag is set,
     * the original range is played faster.
     */
    public long crossTime(long animTime) {
        long t;
        if (mPerPlayDuration >= mOriginDuartion) {
            // Example: start 1000, stop 3000, animTime 4500 gives 4500 % 2000 = 500, so t = 1500.
            t = mOriginStart + (animTime % mOriginDuartion);
            return t > mOriginStop ? mOriginStop : t;
        } else {

            if (mFlag == 0) {
                t = mOriginStart + (animTime % mOriginDuartion);
                return t > mOriginStop ? mOriginStop : t;
            } else {
                Log.i(TAG, "faster");
                // faster
                long cross_time = (long) (animTime * (mOriginDuartion * 1.0) / mPerPlayDuration);
                t = mOriginStart + (cross_time % mOriginDuartion);

                return t > mOriginStop ? mOriginStop : t;
            }
        }
    }

    public void setPerPlayDuration(long duartion) {

        // A max of 0 means no cap; otherwise longer durations are clamped, so max 5000 with 8000
        // stores 5000.
        if (mMaxPlayDuration != 0) {
            if (duartion > mMaxPlayDuration) {
                mPerPlayDuration = mMaxPlayDuration;
                return;
            }
        }
        mPerPlayDuration = duartion;
    }

    public long getPerPlayDuration() {
        return mPerPlayDuration;
    }

    /**
     * Recomputed from start and stop; it equals mOriginDuartion because neither value changes
     * after construction.
     */
    public long getOriginDuration() {
        return mOriginStop - mOriginStart;
    }

    public long getFlag() {
        return mFlag;
    }

    public long getMinPlayDuration() {
        return mMinPlayDuration;
    }

    public long getMaxPlayDuration() {
        return mMaxPlayDuration;
    }
}
