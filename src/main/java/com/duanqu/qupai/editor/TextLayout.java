package com.duanqu.qupai.editor;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.widget.AutoScaleTextView;

/**
 * The text box of an overlay: places the text view in the box, keeps its colours and typeface, and
 * fits the text size to the box each time the view is measured or the text changes. Subclasses do
 * the fitting.
 */
public abstract class TextLayout {

    /** text size (px) used when the text is drawn into a bitmap */
    public static final float MAX_TEXTSIZE = 200f;

    /** width of the overlays' design space */
    private static final float DESIGN_WIDTH = 640f;

    protected final TextView textview;
    protected final TextPaint paint = new TextPaint();
    protected StaticLayout staticLayout;
    protected final RectF availableSpaceRect = new RectF();
    protected int currentStrokeColor;

    private final int _DefaultColor;
    private final int _DefaultStrokeColor;
    private final boolean _TextOnly;
    private final float _MaxTextSize;
    private int _CurrentColor;
    private boolean _UseMaxSize;
    private boolean _EditCompleted;

    protected final AutoScaleTextView.OnMeasureListener listener = new AutoScaleTextView.OnMeasureListener() {
        @Override
        public void onMeasure(int width, int height) {
            if (_TextOnly) {
                refitTextForTextOnly(getText(), width);
            } else {
                availableSpaceRect.set(0, 0, width, height);
                refitText(getText());
            }
        }
    };

    /**
     * textsize is the size of the overlay config, in its 640-wide design space.
     */
    public TextLayout(TextView view, Typeface typeface, int dColor, int color, int dStrokeColor,
                      int strokeColor, float strokeWidth, float angle, float textsize, boolean textonly) {
        textview = view;
        _DefaultColor = dColor;
        _DefaultStrokeColor = dStrokeColor;
        _TextOnly = textonly;
        _MaxTextSize = textsize * view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
        currentStrokeColor = strokeColor;
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        setCurrentColor(color);
        view.setRotation(angle);
        paint.set(view.getPaint());
    }

    /**
     * Takes the largest size up to getMaxTextSize() at which the text fits the box.
     */
    protected void refitText(CharSequence text) {
        if (text == null || text.length() == 0 || availableSpaceRect.isEmpty()) {
            return;
        }
        final RectF rect = new RectF();
        paint.set(textview.getPaint());
        float low = 0;
        float high = getMaxTextSize();
        while (high - low > 0.5f) {
            final float size = (low + high) / 2;
            if (testSize(rect, size, text, (int) availableSpaceRect.width())) {
                low = size;
            } else {
                high = size;
            }
        }
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    protected abstract void refitTextForTextOnly(CharSequence text, int textViewWidth);

    public abstract void setTextStrokeColor(int strokeColor);

    public static StaticLayout generateStaticLayout(CharSequence text, TextPaint paint, int width,
                                                    Layout.Alignment alignment, float spacingmult,
                                                    float spacingadd, boolean includepad) {
        return new StaticLayout(text, paint, Math.max(0, width), alignment, spacingmult, spacingadd, includepad);
    }

    /**
     * The widest line of the layout.
     */
    protected float getMaxWidth(StaticLayout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }

    /**
     * Whether a rect of that size fits into the available space.
     */
    protected boolean isContains(RectF rect) {
        return rect.width() <= availableSpaceRect.width() && rect.height() <= availableSpaceRect.height();
    }

    /**
     * Lays the text out at size within width; out gets the size of the layout.
     */
    protected boolean testSize(RectF out, float size, CharSequence text, int width) {
        paint.setTextSize(size);
        staticLayout = generateStaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER,
                textview.getLineSpacingMultiplier(), textview.getLineSpacingExtra(), true);
        out.set(0, 0, getMaxWidth(staticLayout), staticLayout.getHeight());
        return isContains(out);
    }

    public void setText(String text) {
        textview.setText(text);
        if (_TextOnly) {
            refitTextForTextOnly(text, textview.getWidth());
        } else if (!availableSpaceRect.isEmpty()) {
            refitText(text);
        }
    }

    public CharSequence getText() {
        return textview.getText();
    }

    public void setVisibility(int visibility) {
        textview.setVisibility(visibility);
    }

    public void setMirror(boolean mirror) {
        textview.setScaleX(mirror ? -1 : 1);
    }

    public void setEditCompleted(boolean completed) {
        _EditCompleted = completed;
        textview.setEnabled(!completed);
    }

    public boolean isEditCompleted() {
        return _EditCompleted;
    }

    /**
     * Sizes the box again to w x h, e.g. when a saved overlay is shown.
     */
    public void resore(int w, int h) {
        availableSpaceRect.set(0, 0, w, h);
        final ViewGroup.LayoutParams lp = textview.getLayoutParams();
        if (lp != null) {
            lp.width = w;
            lp.height = h;
            textview.setLayoutParams(lp);
        }
        if (_TextOnly) {
            refitTextForTextOnly(getText(), w);
        } else {
            refitText(getText());
        }
    }

    //region box geometry

    public void setTextWidth(int v) {
        availableSpaceRect.right = availableSpaceRect.left + v;
        final ViewGroup.LayoutParams lp = textview.getLayoutParams();
        if (lp != null) lp.width = v;
    }

    public void setTextHeight(int v) {
        availableSpaceRect.bottom = availableSpaceRect.top + v;
        final ViewGroup.LayoutParams lp = textview.getLayoutParams();
        if (lp != null) lp.height = v;
    }

    public void setTextLeft(int v) {
        final ViewGroup.MarginLayoutParams lp = margins();
        if (lp != null) lp.leftMargin = v;
    }

    public void setTextTop(int v) {
        final ViewGroup.MarginLayoutParams lp = margins();
        if (lp != null) lp.topMargin = v;
    }

    public void setTextRight(int v) {
        final ViewGroup.MarginLayoutParams lp = margins();
        if (lp != null) lp.rightMargin = v;
    }

    public void setTextBottom(int v) {
        final ViewGroup.MarginLayoutParams lp = margins();
        if (lp != null) lp.bottomMargin = v;
        textview.requestLayout();
    }

    public void setmWidth(int v) { setTextWidth(v); }

    public void setmHeight(int v) { setTextHeight(v); }

    public void setmLeft(int v) { setTextLeft(v); }

    public void setmTop(int v) { setTextTop(v); }

    public void setmRight(int v) { setTextRight(v); }

    public void setmBottom(int v) { setTextBottom(v); }

    private ViewGroup.MarginLayoutParams margins() {
        final ViewGroup.LayoutParams lp = textview.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : null;
    }

    //endregion

    public void setTypeface(Typeface typeface) {
        textview.setTypeface(typeface);
        paint.setTypeface(typeface);
        if (!availableSpaceRect.isEmpty()) {
            refitText(getText());
        }
    }

    public Typeface getTypeface() {
        return textview.getTypeface();
    }

    public void setCurrentColor(int color) {
        _CurrentColor = color;
        textview.setTextColor(color);
    }

    public int getTextColor() {
        return _CurrentColor;
    }

    public int getTextStrokeColor() {
        return currentStrokeColor;
    }

    public int getDefaultColor() {
        return _DefaultColor;
    }

    public int getDefaulStrokeColor() {
        return _DefaultStrokeColor;
    }

    public float getTextSize() {
        return textview.getTextSize();
    }

    /**
     * The config's text size on this screen.
     */
    public float getMaxTextSize() {
        return _MaxTextSize;
    }

    public void setUseMaxSize(boolean value) {
        _UseMaxSize = value;
    }

    public boolean isUseMaxSize() {
        return _UseMaxSize;
    }
}
