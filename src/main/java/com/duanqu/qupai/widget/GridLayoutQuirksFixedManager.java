/*
 * GridLayoutManager subclass that adds no behavior: its constructors pass straight through, and
 * getStackFromEnd returns the inherited value.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class GridLayoutQuirksFixedManager extends GridLayoutManager {
    /**
     * This is the signature RecyclerView calls when the layout manager is named in XML.
     */
    public GridLayoutQuirksFixedManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutQuirksFixedManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutQuirksFixedManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
    @Override
    public boolean getStackFromEnd() {
            return super.getStackFromEnd();
    }
}
