/*
 * Draws text as a fill laid over an outline of the same text, both painted from one StaticLayout
 * built with one shared TextPaint. Setters that change the layout clear the cached StaticLayout.
 * draw then rebuilds it through the subclass's layout() and derives the stroke width from the text
 * size that layout left on the paint. draw also scales the _Width by _Height design box onto the
 * current bounds and centers the text block vertically.
 */
package com.duanqu.qupai.stage.android;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class OutlineTextDrawable extends Drawable
{
    /**
     * Shared by every makeLayout call and by both draw passes; makeLayout changes its text size,
     * so the last size a subclass lays out with is the one drawn and used for the stroke width.
     */
    protected final TextPaint _TextPaint;
    private int _FillColor;
    private int _StrokeColor;
    protected int _Width;
    protected int _Height;

    private float _StrokeWidth = 0.0f;

    public Layout.Alignment _Alignment = Layout.Alignment.ALIGN_CENTER;
    protected CharSequence _Text = "";

    /**
     * Cached layout; null means it is rebuilt at the next draw.
     */
    private StaticLayout _Layout;

    public OutlineTextDrawable() {

        _TextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    protected float _LineSpacingAdd = 0;
    protected float _LineSpacingMultiplier = 1.0f;
    protected boolean _IncludeFontPadding = true;

    @Override
    public void draw(Canvas canvas) {
        // The stroke width is computed only after layout() because it depends on the text size
        // layout() chose.
        if (_Layout == null) {
            _Layout = layout();
            this.applyStrokeWidth();
        }

        canvas.save();

        final Rect rect = getBounds();

        canvas.translate(rect.left, rect.top);
        // The scale maps the design box onto the bounds, so a _Width of 400 in bounds 800 wide
        // draws at 2x; the vertical offset uses int division, so a _Height of 101 with a 60 px
        // layout shifts the text down by 20.
        canvas.scale(rect.width() / (float)_Width, rect.height() / (float)_Height);
        canvas.translate(0 , (_Height - _Layout.getHeight()) / 2);

        final TextPaint paint = _Layout.getPaint();

        // The outline pass goes first: FILL_AND_STROKE in the stroke color paints the glyphs
        // widened by the stroke, and the fill pass then covers their inside, leaving only the rim
        // visible. A color of 0 skips its pass.
        if(_StrokeColor != 0) {
            paint.setColor(_StrokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _Layout.draw(canvas);
        }
        if(_FillColor != 0) {
            paint.setColor(_FillColor);
            paint.setStyle(Paint.Style.FILL);
            _Layout.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // A bounds change drops the cached layout, so the next draw lays out again.
        _Layout = null;
    }

    protected final void invalidateLayout() {
        _Layout = null;

        invalidateSelf();
    }

    public float getTextSize() {
        return _TextPaint.getTextSize();
    }

    public void setPaint(TextPaint value) {
        _TextPaint.set(value);
        invalidateLayout();
    }

    /** @see TextPaint#setFakeBoldText(boolean) */
    public void setFakeBoldText(boolean value) {
        // Fake bold, stroke join and stroke cap do not clear the cached layout; they reach the
        // output through the shared paint at the next draw.
        _TextPaint.setFakeBoldText(value);
    }

    /** @see Paint#setStrokeJoin(Paint.Join) */
    public void setStrokeJoin(Paint.Join value) {
        _TextPaint.setStrokeJoin(value);
    }

    /** @see Paint#setStrokeCap(Paint.Cap) */
    public void setStrokeCap(Paint.Cap value) {
        _TextPaint.setStrokeCap(value);
    }

    public TextPaint getPaint() {
        return _TextPaint;
    }

    public void setTypeface(Typeface tf) {
        _TextPaint.setTypeface(tf);

        invalidateLayout();
    }

    public void setFillColor(int color) {
        // Colors are read only at draw time, so changing them repaints without a new layout.
        this._FillColor = color;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        this._StrokeColor = color;
        invalidateSelf();
    }

    private static float getStrokeWidth(float txtSize) {
        // The width is at least 2 px and grows by 1 px per 15 px of text size above 42: size 72
        // gives 2, and size 192 gives 10.
        return Math.max(2, (txtSize - 42) / 15);
    }

    public float getStrokeWidth() {
        return _StrokeWidth;
    }

    private void applyStrokeWidth() {

        final float txtSize = _TextPaint.getTextSize();
        _StrokeWidth = getStrokeWidth(txtSize);

        // On API 19, text larger than 256 gets a fifth of the computed width, so size 300 gives
        // 17.2 reduced to 3.44; other versions use the computed width as is.
        if(Build.VERSION.SDK_INT == 19){
            float strokeWidth;
            if (txtSize <= 256)
            {
                strokeWidth = _StrokeWidth;
            }
            else
            {
                // API 19: use a thinner stroke for large text
                strokeWidth = _StrokeWidth / 5;
            }
            _TextPaint.setStrokeWidth(strokeWidth);
        } else {
            _TextPaint.setStrokeWidth(_StrokeWidth);
        }

        invalidateSelf();
    }

    public void setAlignment(Layout.Alignment align) {
        // Alignment does not clear the cached layout, so it takes effect only at the next rebuild.
        this._Alignment = align;
    }

    @Override
    public int getIntrinsicWidth() {
        return _Width;
    }

    @Override
    public int getIntrinsicHeight() {
        return _Height;
    }

    public void setSize(int w, int h) {
        this._Width = w;
        this._Height = h;

        invalidateLayout();
    }

    public void setText(CharSequence text) {
        this._Text = text;

        invalidateLayout();
    }

    public void setLineSpacing(float add, float mult) {
        _LineSpacingAdd = add;
        _LineSpacingMultiplier = mult;

        invalidateLayout();
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        _IncludeFontPadding = includeFontPadding;

        invalidateLayout();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setTextView16(TextView value) {
        // The spacing and font padding getters exist only from API 16; older versions fall back to
        // no font padding and single spacing.
        if(Build.VERSION.SDK_INT >= 16) {
            setIncludeFontPadding(value.getIncludeFontPadding());
            setLineSpacing(value.getLineSpacingExtra(), value.getLineSpacingMultiplier());
        }else{
            setIncludeFontPadding(false);
            setLineSpacing(0.0f, 1.0f);
        }
    }

    public void setTextView(TextView value) {
        // The TextView's paint is copied into the shared paint after the spacing is set, so its
        // text size and typeface replace the current ones.
        setTextView16(value);
        setPaint(value.getPaint());
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    protected StaticLayout makeLayout(float txtSize) {
        // Each makeLayout variant sets the shared paint's text size before building, and wraps at
        // _Width unless a width is given.
        _TextPaint.setTextSize(txtSize);
        StaticLayout staticLayout = new StaticLayout(_Text, _TextPaint, _Width, _Alignment, _LineSpacingMultiplier, _LineSpacingAdd, _IncludeFontPadding);

        return staticLayout;
    }

    protected StaticLayout makeLayout(float txtSize, int width){
        _TextPaint.setTextSize(txtSize);
        StaticLayout staticLayout = new StaticLayout(_Text, _TextPaint, width, _Alignment, _LineSpacingMultiplier, _LineSpacingAdd, _IncludeFontPadding);

        return staticLayout;
    }
    protected StaticLayout makeLayout(CharSequence txt, float txtSize) {
        _TextPaint.setTextSize(txtSize);
        StaticLayout staticLayout = new StaticLayout(txt, _TextPaint, _Width, _Alignment, _LineSpacingMultiplier, _LineSpacingAdd, _IncludeFontPadding);

        return staticLayout;
    }

    protected abstract StaticLayout layout();
}
