/*
 * Moves one LikeView along a Path while fading it out and optionally rescaling it, all based on
 * wall-clock time since start. start records the start time and runs one frame; the caller must
 * then keep calling run. Each call samples the path, alpha and scale tracks independently, each
 * with its own duration and interpolator. When the elapsed time reaches the overall duration, run
 * reports the end and isStart turns false; cancel stops it the same way without touching the
 * target.
 */
package com.duanqu.qupai.ui.anim.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.duanqu.qupai.ui.anim.LikeView;
import com.duanqu.qupai.ui.anim.PathPoint;

public class LikeAnimation {
    private LikeView mTarget;

    private long mStartTime;

    private long mCurrTime;

    private long mDuration;

    private static final int STATUS_STOP=0;

    private static final int STATUS_START=1;

    private int mStatus=STATUS_STOP;

    /**
     * motion Path
     *
     */
    private PathMeasure mPathMeasure;

    /**
     * path, alpha and scale interpolators
     *
     */
    private Interpolator mPathInterpolator = new LinearInterpolator();

    private Interpolator mAlphaInterpolator = new LinearInterpolator();

    private Interpolator mScaleInterpolator = new OvershootInterpolator(5.0f);

    private AnimationListener mAnimListener;

    private long mAlphaDuration=1000;

    private long mScaleDuration=1000;

    private long mPathDuration=1000;

    private float[] mCurrPos = new float[2];

    private float mPathLength;

    private boolean mScaleEnable=false;

    private float  mInitScale=1.5f;

    /**
     * The length is measured once and reused on every frame to turn a fraction into a distance
     * along the path.
     */
    public LikeAnimation(final LikeView v, final Path path) {
        mTarget = v;
        mPathMeasure = new PathMeasure(path, false);
        mPathLength=mPathMeasure.getLength();
        
    }

    public void run() {
        // mDuration defaults to 0, so without setDuration the animation ends at once: elapsed time
        // is never below 0, and start immediately fires onAnimationEnd.
        mCurrTime = System.currentTimeMillis() - mStartTime;

        if (mCurrTime < mDuration) {

            /**
             * update position
             */
            if (mCurrTime < mPathDuration) {
                // Example with a linear interpolator: a 300-pixel path and a 1000 ms path duration
                // put the view 150 pixels along it at 500 ms. After the path duration the location
                // is no longer updated.
                float alpha = mCurrTime * 1.0f / mPathDuration;
                alpha = mPathInterpolator.getInterpolation(alpha);
                mPathMeasure.getPosTan(mPathLength * alpha, mCurrPos, null);
                mTarget.setLocation(PathPoint.moveTo(mCurrPos[0], mCurrPos[1]));
            }

            /**
             * update alpha
             */
            if (mCurrTime < mAlphaDuration) {
                float alpha = mCurrTime * 1.0f / mAlphaDuration;
                alpha = mAlphaInterpolator.getInterpolation(alpha);
                // Opacity falls from 1 toward 0 as the interpolated fraction rises. Past the alpha
                // duration it is held at 0, so the view stays hidden for the rest of the overall
                // duration.
                mTarget.setAlpha(1 - alpha);
            }else{
                mTarget.setAlpha(0f);
            }



            /**
             * update scale
             */
            if(mScaleEnable) {
                if (mCurrTime < mScaleDuration) {
                    float alpha = mCurrTime * 1.0f / mScaleDuration;
                    alpha = mScaleInterpolator.getInterpolation(alpha);
                    // With the default initial scale of 1.5, an interpolated value of 1 gives a
                    // scale of 1.0. The overshoot interpolator goes above 1 before settling, so
                    // the view briefly shrinks below 1.0, and results under 0.5 are ignored by
                    // LikeView.setScale.
                    mTarget.setScale(mInitScale - alpha / 2);
                }

            }


            if(mAnimListener!=null)
                mAnimListener.onAnimationUpdate();

        } else {

            if(mAnimListener!=null)
                mAnimListener.onAnimationEnd();

            // The status goes back to stop here, or when cancel is called.
            mStatus=STATUS_STOP;

        }
    }

    public LikeAnimation setPathInterpolator(final Interpolator interpolator) {
        mPathInterpolator = interpolator;
        return this;
    }

    public LikeAnimation setAlphaInterpolator(final Interpolator interpolator) {
        mAlphaInterpolator = interpolator;
        return this;
    }

    /**
     * Only stops and notifies; the target's position, alpha and scale stay at their last values.
     */
    public void cancel() {
        mStatus=STATUS_STOP;
        if(mAnimListener!=null)
            mAnimListener.onAnimationCancel();
    }

    public LikeAnimation setAnimationListener(AnimationListener listener) {
        mAnimListener = listener;
        return this;
    }


    public LikeAnimation setAlphaDuration(final long duration) {
        this.mAlphaDuration = duration;
        return this;
    }

    public LikeAnimation setScaleDuration(final long duration) {
        this.mScaleDuration = duration;
        return this;
    }


    public void start() {

        mStartTime = System.currentTimeMillis();
        if(mAnimListener!=null)
            mAnimListener.onAnimationStart();
        mStatus=STATUS_START;
        this.run();
    }


    public boolean isStart() {

        return mStatus==STATUS_START;
    }

    public LikeAnimation setScaleInterpolator(final Interpolator interpolator) {
        mScaleInterpolator = interpolator;
        return this;
    }


    public LikeAnimation setPathDuration(final long duration) {
        this.mPathDuration=duration;
        return  this;
    }

    public LikeAnimation enableScaleAnimation(final boolean enabled) {

        mScaleEnable = enabled;
        return this;

    }


    public LikeAnimation setDuration(final long duration) {
        this.mDuration = duration;
        return  this;
    }

    /**
     * Also applies the scale to the target right away, so the view has its starting size before
     * the first frame.
     */
    public LikeAnimation setInitScale(final float scale) {

        mInitScale=scale;
        mTarget.setScale(mInitScale);
        return this;
    }

}
