/*
 * Grid layout that sets its column count from its own width and the measured width of its first
 * child, then splits the leftover width into equal left and right padding so the columns sit
 * centred.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class AutoFitGridLayout extends GridLayout {

    public AutoFitGridLayout(final Context                      context   ,
                             final AttributeSet                 attrs     ,
                             final int                          defStyle  ) {
        super(context,attrs,defStyle);
    }

    public AutoFitGridLayout(final Context                      context   ,
                             final AttributeSet                 attrs     ) {
        super(context, attrs);
    }

    public AutoFitGridLayout(final Context  	                context   ) {
        super(context);
    }

    /**
     * Only the first child's width is used; with no children, a GONE first child or one not yet
     * measured, columns and padding stay unchanged.
     */
    private void updateColumnCount(final int                    width) {

        if(getChildCount() == 0) return;

        View child = getChildAt(0);

        int child_width = child.getMeasuredWidth();
        if(child.getVisibility() == GONE || child_width <= 0) return;

        // Only whole cells count, at least one: width 1000 and child 300 give 3 columns.
        int col_count = Math.max(1, width / child_width);

        // Both setters below request another layout; on that pass the count already matches, so
        // nothing changes again.
        if(getColumnCount() != col_count) {

            // (1000 - 3*300) / 2 = 50 px on each side; clamped at 0 when a single child is wider
            // than the view.
            int padding = Math.max(0, (width - col_count * child_width ) / 2);

            int padding_top = getPaddingTop();

            int padding_bottom = getPaddingBottom();

            setPadding(padding,padding_top,padding,padding_bottom);

            setColumnCount(col_count);

        }
    }
    protected void onLayout(final boolean                       changed   ,
                            final int                           left      ,
                            final int                           top       ,
                            final int                           right     ,
                            final int                           bottom    ) {

        // Runs before the superclass places children, so they are laid out in the new grid.
        updateColumnCount(right - left);

        super.onLayout(changed,left,top,right,bottom);
    }
}
