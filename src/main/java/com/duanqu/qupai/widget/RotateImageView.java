/*
 * Draws a drawable resource rotated about its own centre by the angle last passed to show. The
 * ImageView's own image is drawn on top of it afterwards.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duanqu.qupai.R;

public class RotateImageView extends ImageView {
    /**
     * Rotation in degrees, as canvas.rotate expects.
     */
    protected float mAngle;              //旋转角度
    protected transient Drawable mDrawable;   //图片
    private int mWidth;                //图片宽度
    private int mHeight;                //图片高度

    public RotateImageView(Context context) {
        super(context);
        this.init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(final Context context) {
        //读取图片资源
        mDrawable = context.getResources().getDrawable(R.drawable.animated_rotate_flower);

        //获取drawable的宽度
        mWidth = mDrawable.getIntrinsicWidth();
        // The intrinsic size is read once here. A drawable set later through setmDrawable is drawn
        // at this same size.
        mHeight = mDrawable.getIntrinsicHeight();
    }

    public void setmDrawable(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public int getImageHeight(){
        return mHeight;
    }

    public int getImageWidth(){
        return mWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from affecting the ImageView drawing that follows.
        canvas.save();
        mDrawable.setBounds(0, 0, mWidth, mHeight);
        // The pivot is the drawable's centre, taken from its intrinsic size.
        canvas.rotate(mAngle, mWidth/2, mHeight/2);      //旋转的实现
        mDrawable.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    public void show(float angle) {
        this.mAngle = angle;
        // Redraws right away so the new angle shows on the next frame.
        invalidate();
    }

}
