/*
 * Draws like effects on a SurfaceView with two worker threads that share mChildViews as their
 * lock: AnimCalThread advances each started animation and then drops views queued for removal, and
 * DrawThread clears the surface and draws every child, each pausing 16 ms per pass. Both threads
 * start when the surface is created, and stop with the child list emptied when it is destroyed or
 * stopDraw is called. addView registers a view at once, while removeView only queues it, so a
 * removed view can still be drawn until the next calculation pass.
 */
package com.duanqu.qupai.ui.anim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.duanqu.qupai.ui.anim.animation.LikeAnimation;

import java.util.ArrayList;

/**
 * Desc: 在SurfaceView上绘制点赞特效的view
 */
public class LikeSurfaceView implements SurfaceHolder.Callback{

    /**
     * Despite its name, FPS is the sleep in milliseconds after each frame, which caps drawing at
     * roughly 60 frames per second and gives fewer when drawing is slow.
     */
    private static final long FPS = 16;
    private static final String TAG = "LikeSurfaceView";
    /**
     * Pause in milliseconds between animation calculation passes.
     */
    private static final long CALCULATE_SPAN = 16;

    private SurfaceView mSurfaceView;
    private DrawThread mDrawThread;
    private AnimCalThread mAnimCalThread;
    private ArrayList<LikeView> mChildViews = new ArrayList<>();
    //待移除的view
    private ArrayList<LikeView> mRemoveViews = new ArrayList<>();

    public LikeSurfaceView(SurfaceView surfaceView){
        mSurfaceView = surfaceView;
        // Placing the surface above the window with a translucent format lets cleared, transparent
        // pixels show the content behind it.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().addCallback(this);
    }


    /**
     * Adding a view that is still in the list throws; the parent link is set after the list lock
     * is released.
     */
    public void addView(LikeView likeView){
        synchronized (mChildViews) {
            if (mChildViews.contains(likeView))
                throw new RuntimeException("this view already has parent");
            mChildViews.add(likeView);
        }
        likeView.setParent(this);
    }

    /**
     * Removal is deferred: the view is queued and released now, but stays in mChildViews until the
     * next AnimCalThread pass applies removeAll under the list lock.
     */
    public void removeView(LikeView likeView){
        if(mRemoveViews != null) {
            mRemoveViews.add(likeView);
            likeView.onRelease();
        }
    }

    public int getChildCount(){
        synchronized (mChildViews) {
            return mChildViews.size();
        }
    }

    /**
     * Returns null for any out-of-range position instead of throwing.
     */
    public LikeView getChildAt(int position){
        if(mChildViews == null || position < 0 || position >= mChildViews.size())
            return null;
        LikeView childAt = mChildViews.get(position);
        return childAt;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //surface被创建时,启动计算线程和绘制线程
        if(mAnimCalThread == null || !mAnimCalThread.isAlive()) {
            mAnimCalThread = new AnimCalThread();
            mAnimCalThread.start();
        }

        // Threads are created only if missing or finished, so repeated surfaceCreated calls never
        // run two live loops. destroy() drops the threads it stops.
        if(mDrawThread == null || !mDrawThread.isAlive()) {
            mDrawThread = new DrawThread(holder);
            mDrawThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "===== surface destroy ====");
        destroy();
    }

    public void stopDraw(){
        destroy();
    }


    /**
     * Stopping only clears each thread's flag, so a thread may finish its current pass and sleep
     * before it exits. Clearing the list means a later surfaceCreated starts with no children.
     */
    private void destroy(){
        if(mDrawThread != null){
            Log.d(TAG, "==== draw thread interrupt, thread id = " + mDrawThread.getId() + " ====");
            mDrawThread.setRunning(false);
            mDrawThread = null;
        }

        if(mAnimCalThread != null){
            Log.d(TAG,"==== anim thread interrupt, thread id = " + mAnimCalThread.getId()+ "====");
            mAnimCalThread.cancel();
            mAnimCalThread = null;
        }

        synchronized (mChildViews) {
            if (mChildViews != null) {
                mChildViews.clear();
            }
        }

    }


    private class DrawThread extends Thread{

        private SurfaceHolder mHolder;
        /**
         * setRunning writes this under mRunningLock, which the draw loop holds while drawing, so
         * the call waits until any frame in progress is posted.
         */
        private boolean isRunning = true;
        private Object mRunningLock = new Object();

        public DrawThread(SurfaceHolder holder){
            mHolder = holder;
        }

        public void setRunning(boolean running) {
            synchronized (mRunningLock){
                isRunning = running;
            }
        }


        @Override
        public void run() {

            while (isRunning){
                Canvas c = null;
                synchronized (mRunningLock) {
                    // Checked again under the lock so that once setRunning(false) returns, no
                    // further canvas is locked.
                    if (isRunning) {
                        try {
                            c = mHolder.lockCanvas();
                            if (c != null) {
                                // CLEAR mode wipes the previous frame to transparent before every
                                // child is drawn again.
                                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                synchronized (mChildViews) {
                                    for (LikeView likeView : mChildViews) {
                                        if (likeView != null) {
                                            likeView.draw(c);
                                        }
                                    }
                                }
                            }
                        } finally {
                            if (c != null) {
                                try
                                {
                                    mHolder.unlockCanvasAndPost(c);
                                }
                                catch (Exception e)//当surfaceview销毁时，unlock会抛出异常
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                //在绘制结束后再睡眠
                try {
                    // Sleeping outside mRunningLock keeps setRunning from waiting through the
                    // pause.
                    Thread.sleep(FPS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class AnimCalThread extends Thread{

        private boolean isRunning = true;

        @Override
        public void run() {

            while (isRunning){
                // Animations are stepped and removals applied under the same lock the draw thread
                // uses, so a frame never sees a half-updated list.
                synchronized (mChildViews) {
                    //在每次绘制开始前先计算变化
                    for (LikeView likeView : mChildViews) {
                        LikeAnimation animation = likeView.getAnimation();
                        if (animation != null && animation.isStart()) {
                            animation.run();
                        }
                    }
                    // Queued removals are applied after the loop, because removing inside the
                    // for-each would throw ConcurrentModificationException.
                    mChildViews.removeAll(mRemoveViews);
                    mRemoveViews.clear();
                }
                try {
                    Thread.sleep(CALCULATE_SPAN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only clears the flag; the loop exits after its current pass and sleep.
         */
        public void cancel(){
            isRunning = false;
        }
    }

    public void setVisibility(int visibility){
        mSurfaceView.setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        mSurfaceView.setOnClickListener(mOnClickListener);
    }

    public int getMeasuredWidth(){
        return mSurfaceView.getMeasuredWidth();
    }

    public int getMeasuredHeight(){
        return mSurfaceView.getMeasuredHeight();
    }

    public int getVisibility(){
        return mSurfaceView.getVisibility();
    }

    public SurfaceView getSurfaceView(){
        return mSurfaceView;
    }

}
