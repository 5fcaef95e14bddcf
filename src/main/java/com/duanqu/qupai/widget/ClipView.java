/*
 * Draws a light-grey filled four-sided shape that covers the view below a top edge. The right end
 * of that edge is fixed at rightClipY, and the left end at x=0 is animated. clip() moves the left
 * end down to leftClipY, which slopes the edge, and fill() moves it back up to rightClipY, which
 * levels it. The path is rebuilt from the current size on each draw. Taps are recorded on
 * touch-down and, on click, reported to the ClipAreaClickListener only when they land outside the
 * filled shape.
 */
package com.duanqu.qupai.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.ui.utils.DensityUtil;

public class ClipView extends View {

    private static final String TAG = ClipView.class.getSimpleName();

    private Point leftTop = new Point();
    private Point leftBottom = new Point();
    private Point rightTop = new Point();
    private Point rightBottom = new Point();
    /**
     * Target y values in pixels for the left end of the top edge: leftClipY when clipped and
     * rightClipY when filled. rightClipY is also the fixed y of the right end, so filling makes
     * the top edge level.
     */
    private int leftClipY = DensityUtil.dip2px(180);
    private int rightClipY = DensityUtil.dip2px(110);
    private Paint pathPaint;
    private Path mPath = new Path();
    /**
     * Touch-down coordinates, saved in onTouchEvent because the click listener receives no
     * position.
     */
    private int clickX = 0;
    private int clickY = 0;
    private ClipAreaClickListener clipAreaClickListener;
    private ValueAnimator clipAnimator;
    private ValueAnimator fillAnimator;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(Color.parseColor("#f0f0f0"));
        pathPaint.setStyle(Paint.Style.FILL);
        setOnClickListener(mInnerClickListener);
    }

    /**
     * Re-reads the measured size on each call so the shape follows resizes. leftTop.x and
     * leftBottom.x stay 0, and leftTop.y is left to the animators.
     */
    private void initPoint() {
        rightTop.x = rightBottom.x = getMeasuredWidth();
        leftBottom.y = rightBottom.y = getMeasuredHeight();
        rightTop.y = rightClipY;
    }

    /**
     * Animates the left end to rightClipY over 300 ms, always starting from leftClipY. The clip
     * animation is cancelled first so only one animator writes leftTop.y. Nothing happens if the
     * edge is already level or a fill is running.
     */
    public void fill() {
        if (clipAnimator != null) {
            clipAnimator.cancel();
        }
        Log.d(TAG, "===== fill leftTop.y=" + leftTop.y + "=====");
        if (leftTop.y != rightClipY) {
            if (fillAnimator != null && fillAnimator.isRunning()) {
                return;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            Log.d(TAG, "========ClipView fill view , locationY = " + location[1] + "========");
            fillAnimator = ValueAnimator.ofInt(leftClipY, rightClipY);
            fillAnimator.setDuration(300);
            fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    leftTop.y = value;
                    invalidate();
                }
            });
            fillAnimator.start();
        }
    }

    /**
     * Mirrors fill: slopes the top edge by moving its left end from rightClipY down to leftClipY.
     * Nothing happens if it already sits at leftClipY or a clip is running.
     */
    public void clip() {
        if (fillAnimator != null) {
            fillAnimator.cancel();
        }
        Log.d(TAG, "===== clip leftTop.y=" + leftTop.y + "=====");
        if (leftTop.y != leftClipY) {
            if (clipAnimator != null && clipAnimator.isRunning()) {
                return;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            Log.d(TAG, "========ClipView Clip view , locationY = " + location[1] + "========");
            clipAnimator = ValueAnimator.ofInt(rightClipY, leftClipY);
            clipAnimator.setDuration(300);
            clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    leftTop.y = value;
                    invalidate();
                }
            });
            clipAnimator.start();
        }
    }

    private void stopAnimators(){
        if(fillAnimator != null) fillAnimator.cancel();
        if(clipAnimator != null) clipAnimator.cancel();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt from the current size and leftTop.y on every draw, so an animator
        // only has to change leftTop.y and invalidate.
        calculatePath();

        canvas.drawPath(mPath, pathPaint);
    }

    private void calculatePath() {
        initPoint();
        mPath.reset();
        mPath.moveTo(leftTop.x, leftTop.y);
        mPath.lineTo(rightTop.x, rightTop.y);
        mPath.lineTo(rightBottom.x, rightBottom.y);
        mPath.lineTo(leftBottom.x, leftBottom.y);
        mPath.lineTo(leftTop.x, leftTop.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionMaskID = MotionEventCompat.getActionMasked(event);
        switch (actionMaskID) {
            case MotionEvent.ACTION_DOWN:
                clickX = (int) event.getX();
                clickY = (int) event.getY();
                break;
        }
        // Passing to super keeps normal click detection, which then fires mInnerClickListener.
        return super.onTouchEvent(event);
    }

    View.OnClickListener mInnerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Point clickPoint = new Point(clickX, clickY);
            if (inClipArea(clickPoint)) {
                if (clipAreaClickListener != null) {
                    clipAreaClickListener.onClick();
                }
            }

        }

    };

    // True when the point lies outside the filled path
    private boolean inClipArea(Point point) {
        // Rebuilds the path first so the hit test matches the current size and slope. The region
        // is the path clipped to its own bounds. For a clipped view, a tap near the top-left
        // corner, above the sloped edge, lies outside that region and counts.
        calculatePath();
        RectF rectF = new RectF();
        mPath.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(mPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return !region.contains(point.x, point.y);
    }

    public void setClipAreaClickListener(ClipAreaClickListener clipAreaClickListener) {
        this.clipAreaClickListener = clipAreaClickListener;
    }

    public int getRightClipY() {
        return rightClipY;
    }

    public interface ClipAreaClickListener {

        public void onClick();
    }
}
