/*
 * Draws one short text centered in a view sized by its exact measure spec or by its background's
 * intrinsic size. The text layout is built lazily in onLayout from a fraction of the view's bounds
 * and cached in _Layout until setText clears it, and onDraw centers that cached layout. Texts
 * longer than three characters may wrap, shorter ones stay on one line. The paint color follows
 * the view's drawable state through a color state list.
 */
package com.duanqu.qupai.ui.login;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.android.text.LayoutBuilder;
import com.duanqu.qupai.utils.FontUtil;

public class TagView extends View{

    private final LayoutBuilder _Builder = new LayoutBuilder();

    private StaticLayout _Layout;

    private ColorStateList _Color;

    /**
     * Fractions of the view's width and height given to the text box; the default 1.0 uses the
     * full size.
     */
    private float _ContentWidth, _ContentHeight;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagView);

        final String t = ta.getString(R.styleable.TagView_text);

        // drawableStateChanged reads this without a null check, so the textColor attribute is
        // required.
        _Color = ta.getColorStateList(R.styleable.TagView_textColor);
        _ContentWidth = ta.getFloat(R.styleable.TagView_contentWidth, 1.0f);
        _ContentHeight = ta.getFloat(R.styleable.TagView_contentHeight, 1.0f);

        ta.recycle();

        final TextPaint paint = _Builder.getPaint();

        paint.setAntiAlias(true);
        paint.setTypeface(FontUtil.getDefaultTypeface(context));

        _Builder.setText(t);
    }

    public void setText(CharSequence text){
        _Builder.setText(text);

        // Clearing the cached layout before requestLayout makes the next onLayout rebuild it for
        // the new text.
        invalidateLayout();
    }

    public CharSequence getText(){
        return _Builder.getText();
    }

    private void invalidateLayout(){
        _Layout = null;
        requestLayout();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Takes the color for the current state set, or 0 (fully transparent) when no entry
        // matches.
        final int color = _Color.getColorForState(getDrawableState(), 0);
        _Builder.getPaint().setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable background = getBackground();

        int width = 0 , height = 0;

        // Only EXACTLY is honored; AT_MOST and UNSPECIFIED take the background's intrinsic size,
        // or 0 without a background, so the text never affects the measured size.
        final int width_spec = MeasureSpec.getMode(widthMeasureSpec);
        switch (width_spec) {
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                if(null != background){
                    width = background.getIntrinsicWidth();
                }
                break;
        }

        final int height_spec = MeasureSpec.getMode(heightMeasureSpec);
        switch (height_spec){
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                if(null != background){
                    height = background.getIntrinsicHeight();
                }
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilt only after setText clears it; a size change with the same text keeps the old
        // layout.
        if(null == _Layout){
            final CharSequence text = _Builder.getText();
            if(null == text){
                return;
            }

            // Example: a 100 px wide view with contentWidth 0.8 gives an 80 px wide text box.
            final int content_width_px = (int)((right - left) * _ContentWidth);
            final int content_height_px = (int)((bottom - top) * _ContentHeight);

            // Over three characters may break across lines; three or fewer are forced onto one
            // line.
            if(text.length() > 3){
                _Layout = _Builder.layoutInside(content_width_px, content_height_px);
            }else {
                _Layout = _Builder.layoutInsideSingleLine(content_width_px, content_height_px);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(null != _Layout){
            canvas.save();
            // Integer halves of the leftover space center the layout; a layout larger than the
            // view gets a negative offset.
            canvas.translate((getWidth() - _Layout.getWidth()) / 2,
                            (getHeight() - _Layout.getHeight()) / 2);
            _Layout.draw(canvas);
            canvas.restore();
        }
    }
}
