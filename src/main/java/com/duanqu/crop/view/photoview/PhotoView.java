package com.duanqu.crop.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.duanqu.crop.view.overlay.gestures.GestureDetector;
import com.duanqu.crop.view.overlay.gestures.OnGestureListener;
import com.duanqu.crop.view.overlay.gestures.ScaleDragDetector;

/**
 * A picture that can be dragged and pinched within bounds: it always covers the bounds (the crop
 * frame), and may be scaled up to MAX_SCALE times that.
 */
public class PhotoView extends ImageView implements IPhotoView, OnGestureListener {

    private static final float MAX_SCALE = 4;

    private final Matrix _Matrix = new Matrix();
    private final GestureDetector _Detector;
    private final RectF _Bounds = new RectF();

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        _Detector = new ScaleDragDetector(context);
        _Detector.setOnGestureListener(this);
    }

    /**
     * The area the picture must cover, in this view's coordinates; the picture is fitted to it.
     */
    public void setBounds(RectF bounds) {
        _Bounds.set(bounds);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    private void fit() {
        final Drawable d = getDrawable();
        if (d == null || _Bounds.isEmpty()) {
            return;
        }
        final float scale = Math.max(_Bounds.width() / d.getIntrinsicWidth(), _Bounds.height() / d.getIntrinsicHeight());
        _Matrix.setScale(scale, scale);
        _Matrix.postTranslate(_Bounds.centerX() - d.getIntrinsicWidth() * scale / 2,
                _Bounds.centerY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(_Matrix);
    }

    private RectF getDisplayRect() {
        final Drawable d = getDrawable();
        final RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        _Matrix.mapRect(r);
        return r;
    }

    /** Moves the picture back so that it covers the bounds again. */
    private void keepCovering() {
        final RectF r = getDisplayRect();
        float dx = 0, dy = 0;
        if (r.left > _Bounds.left) dx = _Bounds.left - r.left;
        else if (r.right < _Bounds.right) dx = _Bounds.right - r.right;
        if (r.top > _Bounds.top) dy = _Bounds.top - r.top;
        else if (r.bottom < _Bounds.bottom) dy = _Bounds.bottom - r.bottom;
        _Matrix.postTranslate(dx, dy);
        setImageMatrix(_Matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        return _Detector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        _Matrix.postTranslate(dx, dy);
        keepCovering();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        final Drawable d = getDrawable();
        final float min = Math.max(_Bounds.width() / d.getIntrinsicWidth(), _Bounds.height() / d.getIntrinsicHeight());
        final float current = getDisplayRect().width() / d.getIntrinsicWidth();
        final float target = Math.max(min, Math.min(min * MAX_SCALE, current * scaleFactor));
        _Matrix.postScale(target / current, target / current, focusX, focusY);
        keepCovering();
    }

    /**
     * The part of the picture inside the bounds, at most max_size pixels wide.
     */
    public Bitmap getCroppedImage(int max_size) {
        final Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || _Bounds.isEmpty()) {
            return null;
        }
        final Bitmap source = ((BitmapDrawable) d).getBitmap();

        final Matrix inverse = new Matrix();
        _Matrix.invert(inverse);
        final RectF src = new RectF(_Bounds);
        inverse.mapRect(src);

        final int w = Math.max(1, Math.min(max_size, Math.round(src.width())));
        final int h = Math.max(1, Math.round(w * _Bounds.height() / _Bounds.width()));
        final Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Matrix m = new Matrix();
        m.setRectToRect(src, new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
        new Canvas(out).drawBitmap(source, m, null);
        return out;
    }
}
