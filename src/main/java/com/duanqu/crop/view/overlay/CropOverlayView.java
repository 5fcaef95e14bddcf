package com.duanqu.crop.view.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.crop.R;

/**
 * The square crop frame over the picture: the outside is dimmed, the frame outlined, and with
 * guideLines set the frame is divided in thirds. The frame sits marginSide from the sides,
 * marginTop from the top when given (else centred), between minwidth and maxwidth wide.
 */
public class CropOverlayView extends View {

    private final Paint _DimPaint = new Paint();
    private final Paint _FramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _GuidePaint = new Paint();
    private final RectF _Frame = new RectF();

    private final boolean _GuideLines;
    private final float _MarginTop;
    private final float _MarginSide;
    private final float _MinWidth;
    private final float _MaxWidth;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropOverlayView);
        _GuideLines = a.getInt(R.styleable.CropOverlayView_guideLines, 1) != 0;
        _MarginTop = a.getDimension(R.styleable.CropOverlayView_marginTop, -1);
        _MarginSide = a.getDimension(R.styleable.CropOverlayView_marginSide, 0);
        _MinWidth = a.getDimension(R.styleable.CropOverlayView_minwidth, 0);
        _MaxWidth = a.getDimension(R.styleable.CropOverlayView_maxwidth, Float.MAX_VALUE);
        a.recycle();

        _DimPaint.setColor(0x99000000);
        _FramePaint.setColor(0xFFFFFFFF);
        _FramePaint.setStyle(Paint.Style.STROKE);
        _FramePaint.setStrokeWidth(3);
        _GuidePaint.setColor(0x80FFFFFF);
        _GuidePaint.setStrokeWidth(1);
    }

    /**
     * The crop frame in the coordinates of this view.
     */
    public RectF getFrame() {
        return new RectF(_Frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float side = Math.min(w - 2 * _MarginSide, h);
        side = Math.max(_MinWidth, Math.min(_MaxWidth, side));
        final float left = (w - side) / 2;
        final float top = _MarginTop >= 0 ? _MarginTop : (h - side) / 2;
        _Frame.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();

        canvas.drawRect(0, 0, w, _Frame.top, _DimPaint);
        canvas.drawRect(0, _Frame.bottom, w, h, _DimPaint);
        canvas.drawRect(0, _Frame.top, _Frame.left, _Frame.bottom, _DimPaint);
        canvas.drawRect(_Frame.right, _Frame.top, w, _Frame.bottom, _DimPaint);

        if (_GuideLines) {
            final float dx = _Frame.width() / 3;
            final float dy = _Frame.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(_Frame.left + dx * i, _Frame.top, _Frame.left + dx * i, _Frame.bottom, _GuidePaint);
                canvas.drawLine(_Frame.left, _Frame.top + dy * i, _Frame.right, _Frame.top + dy * i, _GuidePaint);
            }
        }

        canvas.drawRect(_Frame, _FramePaint);
    }
}
