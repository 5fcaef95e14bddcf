package com.duanqu.qupai.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels and the display density, read once by init when the app starts.
 */
public class MySystemParams {

    private static final MySystemParams INSTANCE = new MySystemParams();

    public int screenWidth;
    public int screenHeight;
    public float scale;

    public static MySystemParams getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scale = dm.density;
    }
}
