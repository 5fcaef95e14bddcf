/*
 * Lays out an outline text box by searching for the text size whose wrapped layout height matches
 * the box height.
 */
package com.duanqu.qupai.stage.android;

import android.text.StaticLayout;

public final
class TextBoxDrawable extends OutlineTextDrawable {
    @Override
    protected StaticLayout layout() {
        final int height = _Height;
        float min = 0;
        float max = height;

        // Bisects the text size between 0 and the box height. A layout that is too short raises
        // min, and one that is too tall lowers max; for example, height 100 tries 50, then 25 if
        // 50 was too tall. The loop stops on an exact match, or once the midpoint collapses onto
        // min or max, making the last layout at min.
        float sizeMid = (min + max) / 2;
        StaticLayout layout;
        while (true) {
            layout = makeLayout(sizeMid);
            if (sizeMid == min) break;
            if (sizeMid == max) {
                sizeMid = min;
                continue;
            }

            int h = layout.getHeight();

            if (h < height) {
                min = sizeMid;
                sizeMid = (min + max) / 2;
            } else if (h > height) {
                max = sizeMid;
                sizeMid = (min + max) / 2;
            } else break;
        }

        return layout;
    }

}
