package com.duanqu.qupai.widget.android.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Turns a drawable around its centre in steps: one step of 360/framesCount degrees every
 * frameDuration milliseconds while running (a progress bar starts and stops it).
 */
public class AnimatedRotateDrawable extends Drawable implements Drawable.Callback, Runnable, Animatable {

    private final Drawable mDrawable;
    private final int mFrameDuration;
    private final int mFramesCount;
    private float mCurrentDegrees;
    private boolean mRunning;

    private AnimatedRotateDrawable(Drawable drawable, int frameDuration, int framesCount) {
        mDrawable = drawable;
        mFrameDuration = frameDuration;
        mFramesCount = framesCount;
        drawable.setCallback(this);
    }

    public static AnimatedRotateDrawable wrap(Drawable drawable, int frameDuration, int framesCount) {
        return new AnimatedRotateDrawable(drawable, frameDuration, framesCount);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = mDrawable.getBounds();
        int saveCount = canvas.save();
        canvas.rotate(mCurrentDegrees, bounds.exactCenterX(), bounds.exactCenterY());
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            nextFrame();
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private void nextFrame() {
        unscheduleSelf(this);
        scheduleSelf(this, SystemClock.uptimeMillis() + mFrameDuration);
    }

    @Override
    public void run() {
        mCurrentDegrees += 360.0f / mFramesCount;
        if (mCurrentDegrees >= 360.0f) {
            mCurrentDegrees -= 360.0f;
        }
        invalidateSelf();
        if (mRunning) {
            nextFrame();
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        mDrawable.setVisible(visible, restart);
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (mRunning && (changed || restart)) {
                mCurrentDegrees = 0;
                nextFrame();
            }
        } else {
            unscheduleSelf(this);
        }
        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
