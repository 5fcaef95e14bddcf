/*
 * Builds StaticLayouts for a text with its spacing, alignment and padding settings, and finds by
 * binary search the largest text size whose layout height matches a box. Each search probe sets
 * the size on the shared TextPaint and lays the text out anew, so after a call the paint keeps the
 * size last tried. The three search variants differ only in what counts as too big: height with no
 * wrapping, height with wrapping to the width, or height plus more than one line.
 */
package com.duanqu.qupai.android.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public final class LayoutBuilder {

    /**
     * Shared by every layout this builder creates; getPaint exposes it so callers can set typeface
     * or color before laying out.
     */
    private final TextPaint _Paint = new TextPaint();

    private CharSequence _Text;
    private boolean _IncludeFontPadding = true;
    private float _LineSpacingAdd = 0.0F;
    private float _LineSpacingMultiplier = 1.0F;
    private Layout.Alignment _Alignment = Layout.Alignment.ALIGN_CENTER;

    public TextPaint getPaint() {

        return _Paint;
    }

    public void setText(CharSequence text) {

        _Text = text;
    }

    public CharSequence getText() {

        return _Text;
    }

    public void setIncludeFontPadding(boolean value) {

        _IncludeFontPadding = value;
    }

    public void setLineSpacing(float add, float mult) {

        _LineSpacingAdd = add;
        _LineSpacingMultiplier = mult;
    }

    public void setAlignment(Layout.Alignment alignment) {

        _Alignment = alignment;
    }

    private StaticLayout getLayout(float textSize, int width) {

        _Paint.setTextSize(textSize);

        StaticLayout ret = new StaticLayout(_Text, // text
                _Paint,
                width,
                _Alignment,
                _LineSpacingMultiplier,
                _LineSpacingAdd,
                _IncludeFontPadding
        );

        return ret;
    }

    private StaticLayout getLayout(float textSize, int width, CharSequence text) {

        _Paint.setTextSize(textSize);

        StaticLayout ret = new StaticLayout(text, // text
                _Paint,
                width,
                _Alignment,
                _LineSpacingMultiplier,
                _LineSpacingAdd,
                _IncludeFontPadding
        );

        return ret;
    }

    /**
     * Searches the size with unbounded width so the text never wraps, then ellipsizes the text to
     * width with lineEndAt and lays it out once more at the chosen size.
     */
    public StaticLayout layoutSingleLine(int width, int height, TextUtils.TruncateAt lineEndAt) {

        float maxSize = height;
        float minSize = 0.0f;

        // Sizes range from 0 up to the box height, and the first probe is the midpoint, for
        // example 50 for a height of 100.
        float curSize = (minSize + maxSize) / 2;

        StaticLayout layout;

        while (true) {

            layout = getLayout(curSize, Integer.MAX_VALUE);

            // Float halving ends when the midpoint lands on an end: a probe equal to minSize is
            // the last step, and a probe equal to maxSize is replaced by minSize, the largest size
            // known not to exceed the height.
            if (curSize == minSize)
                break;

            if (curSize == maxSize) {

                curSize = minSize;

                continue;
            }


            final int h = layout.getHeight();

            // A height below target raises the floor and one above lowers the ceiling; for
            // example, if 50 is too small the next probe is 75, and if 75 is then too large the
            // next is 62.5.
            if (h < height) {

                minSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else if (h > height) {

                maxSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else {

                // exactly the target
                break;
            }
        }

        // Ellipsizing measures with the paint at curSize, which the last getLayout call in the
        // loop set.
        CharSequence text = TextUtils.ellipsize(_Text, _Paint, width, lineEndAt);

        layout = getLayout(curSize, width, text);

        return layout;
    }

    public StaticLayout layoutInside(int width, int height) {

        float maxSize = height;
        float minSize = 0.0f;

        float curSize = (minSize + maxSize) / 2;

        StaticLayout layout;

        while (true) {

            layout = getLayout(curSize, width);

            if (curSize == minSize) {

                break;
            }
            else if (curSize == maxSize) {

                curSize = minSize;

                continue;
            }


            // try layout with [curSize]
            final int h = layout.getHeight();

            if (h < height) {

                // curSize is too small, try a bigger size
                minSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else if (h > height) {

                // curSize is too big, try a smaller size
                maxSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else {

                // exactly the target
                break;
            }
        }

        return layout;
    }

    public StaticLayout layoutInsideSingleLine(int width, int height) {

        float maxSize = height;
        float minSize = 0.0f;

        float curSize = (minSize + maxSize) / 2;

        StaticLayout layout;

        while (true) {

            // Wrapped at width, so a smaller size that still needs more lines can make the layout
            // taller.
            layout = getLayout(curSize, width);

            if (curSize == minSize) {

                break;
            }
            else if (curSize == maxSize) {

                curSize = minSize;

                continue;
            }


            // try layout with [curSize]
            if(layout.getLineCount() > 1) {

                // Wrapping onto a second line counts as too big regardless of height, pushing the
                // search toward a size that fits the text on one line.
                maxSize = curSize;
                curSize = (minSize + maxSize) / 2;
                continue;
            }
            final int h = layout.getHeight();

            if (h < height) {

                // curSize is too small, try a bigger size
                minSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else if (h > height) {

                // curSize is too big, try a smaller size
                maxSize = curSize;
                curSize = (minSize + maxSize) / 2;

            } else {

                // exactly the target
                break;
            }
        }

        return layout;
    }
}
