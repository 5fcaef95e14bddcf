package com.duanqu.qupai.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.android.graphics.TypefaceCache;

/**
 * Inflates layouts and sets the app's fonts (assets/fonts/NAME.ttf) on every TextView in them:
 * regular text in the default font, bold text in the bold font.
 */
public class FontUtil {

    public static final String DEFAULT_FONT = "LanTingJH";
    public static final String BOLD_FONT = "ShiShangZhongHeiJianTi";

    public static Typeface getDefaultTypeface(Context context) {
        return TypefaceCache.load(context, DEFAULT_FONT);
    }

    /**
     * Inflates the layout into root (attached when root is not null) and sets the fonts.
     */
    public static View applyFontByInflate(Context context, int layout, ViewGroup root) {
        return applyFontByInflate(context, layout, root, root != null);
    }

    public static View applyFontByInflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        View view = LayoutInflater.from(context).inflate(layout, root, attachToRoot);
        applyFont(context, view);
        return view;
    }

    /**
     * Sets the layout as the activity's content view and sets the fonts on it.
     */
    public static void applyFontByContentView(Activity activity, int layout) {
        activity.setContentView(layout);
        applyFont(activity, activity.findViewById(android.R.id.content));
    }

    public static void applyFont(Context context, View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Typeface current = text.getTypeface();
            int style = current == null ? Typeface.NORMAL : current.getStyle();
            String font = (style & Typeface.BOLD) != 0 ? BOLD_FONT : DEFAULT_FONT;
            text.setTypeface(TypefaceCache.load(context, font), style);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(context, group.getChildAt(i));
            }
        }
    }
}
