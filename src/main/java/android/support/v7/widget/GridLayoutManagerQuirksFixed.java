package android.support.v7.widget;

import android.content.Context;

/**
 * GridLayoutManager of the friend, search, topic and profile grids, made with a span count (and
 * orientation); lays out like GridLayoutManager.
 */
public class GridLayoutManagerQuirksFixed extends GridLayoutManager {

    public GridLayoutManagerQuirksFixed(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerQuirksFixed(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
