/*
 * Lays out one line of text by searching for the text size whose layout height fits the line
 * height. It then truncates the text with an ellipsis to the width and lays it out again at that
 * size.
 */
package com.duanqu.qupai.stage.android;

import android.text.StaticLayout;
import android.text.TextUtils;

public final
class TextLineDrawable extends OutlineTextDrawable {
    @Override
    protected StaticLayout layout() {
        final int height = _Height;

        float min = 0;
        float max = height;

        // Bisection on height: too short raises min, too tall lowers max. When the midpoint
        // collapses onto min or max, the loop ends at min, the largest size not known to be too
        // tall.
        float sizeMid = (min + max) / 2;
        StaticLayout layout;
        while(true) {
            layout = makeLayout(sizeMid, Integer.MAX_VALUE);
            if(sizeMid == min) break;
            if(sizeMid == max) {
                sizeMid = min;
                continue;
            }

            int h = layout.getHeight();

            if(h < height) {
                min = sizeMid;
                sizeMid = (min + max) / 2;
            }else if(h > height){
                max = sizeMid;
                sizeMid = (min + max) / 2;
            }else break;
        }

        // TextUtils.ellipsize returns the text unchanged if it fits in _Width; otherwise it cuts
        // the end and adds an ellipsis.
        CharSequence text = TextUtils.ellipsize(
                _Text, _TextPaint,
                _Width,
                TextUtils.TruncateAt.END);

        // The final layout is rebuilt from the possibly shortened text at the size found by the
        // search.
        layout = makeLayout(text, sizeMid);

        return layout;
    }
}
