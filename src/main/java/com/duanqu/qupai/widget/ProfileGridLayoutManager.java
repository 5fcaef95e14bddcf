package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;

/**
 * Grid layout of the profile's video grid, spanCount columns.
 */
public class ProfileGridLayoutManager extends GridLayoutManagerQuirksFixed {

    public ProfileGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
