package com.duanqu.qupai.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Draws the outline of a TextView's text, under the text that the view then draws.
 */
final class TextStroke {

    private TextStroke() {
    }

    static void drawOutline(TextView view, Canvas canvas, float strokeWidth, int strokeColor) {
        Layout layout = view.getLayout();
        if (layout == null || strokeWidth <= 0) {
            return;
        }
        TextPaint paint = view.getPaint();
        Paint.Style style = paint.getStyle();
        float width = paint.getStrokeWidth();
        int color = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        int saveCount = canvas.save();
        canvas.translate(view.getCompoundPaddingLeft() - view.getScrollX(),
                view.getExtendedPaddingTop() - view.getScrollY());
        layout.draw(canvas);
        canvas.restoreToCount(saveCount);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }
}
