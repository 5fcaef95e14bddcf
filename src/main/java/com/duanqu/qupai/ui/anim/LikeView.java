/*
 * Holds one bitmap sprite with a position, an opacity and a scale, and paints it onto a Canvas the
 * caller supplies. LikeAnimation drives it by calling setLocation, setAlpha and setScale on each
 * frame, and draw then paints the bitmap at the last location with the last opacity. The unscaled
 * bitmap is kept apart from the drawn one, so every scale is computed from the source image.
 * onRelease drops the paint and recycles the bitmaps, after which onDraw draws nothing.
 */
package com.duanqu.qupai.ui.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.duanqu.qupai.ui.anim.animation.LikeAnimation;

public class LikeView {

    private static final String TAG = "LikeView";

    private LikeSurfaceView mParent;

    private float mAlpha;

    private Object mTag;

    private Bitmap mBitmap;

    private Bitmap mOriginalBitmap;

    private Paint mPaint;

    private int mX;

    private int mY;

    private Context mContext;

    public LikeView(Context context) {
        this.mContext =context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Coordinates are truncated to whole pixels and mark the bitmap's top-left corner, not its
     * centre.
     */
    public void setLocation(final PathPoint location) {
        this.mX = (int) location.mX;
        this.mY = (int) location.mY;
    }

    public void setAlpha(final float alpha) {
        this.mAlpha = alpha;
    }

    private Bitmap loadBitmap(final int resId,final Context context) {
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), resId);
        return  bitmap;

    }

    public void onDraw(final Canvas canvas) {
        if (mPaint == null || mBitmap == null) {
            return;
        }

        // mAlpha runs from 0 to 1 and is multiplied by 255, so 1 gives paint alpha 255 and 0.5
        // gives 127.
        mPaint.setAlpha((int) (255 * mAlpha));

        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, mX, mY, mPaint);
    }

    public void onLayout() {
    }

    public void onMeasure(final int width, final int height) {
    }

    void draw(final Canvas canvas) {
        if (canvas != null)
            this.onDraw(canvas);
    }


    public void onRelease() {
        mPaint = null;

        // mBitmap and mOriginalBitmap are the same object until a scale is applied; the isRecycled
        // check on the second one stops it from being recycled twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

    void setParent(final LikeSurfaceView parentView) {
        mParent = parentView;
    }


    public LikeSurfaceView getParent() {
        return mParent;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Both references start as the same decoded bitmap, so drawing works unscaled until setScale
     * replaces mBitmap.
     */
    public void setImageResource(final int resId) {
        mBitmap = loadBitmap(resId, mContext);
        mOriginalBitmap = mBitmap;
    }


    private LikeAnimation mAnimation;

    public LikeAnimation getAnimation() {
        return mAnimation;
    }

    public void setAnimation(LikeAnimation animation) {
        this.mAnimation = animation;
    }

    /**
     * Scales the original bitmap by the given factor; factors below 0.5 are ignored.
     */
    public void setScale(final float factor) {

        // Scaling always starts from mOriginalBitmap, so factors don't compound: a 100x100 source
        // at 1.5 yields 150x150 whatever was set before. The image grows from its top-left corner,
        // so a larger scale extends it right and down from mX, mY.
        if (factor >= 0.5) {
            Log.d(TAG, "===== scale factor = " + factor + "====");
            if (mOriginalBitmap != null) {
                Matrix m = new Matrix();
                m.setScale(factor, factor);
                mBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0,
                        mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(),m, true);
            }
        }
    }

}
