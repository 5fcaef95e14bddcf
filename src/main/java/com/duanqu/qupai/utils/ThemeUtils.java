package com.duanqu.qupai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.duanqu.qupai.R;

/**
 * The colour themes the user picks on the theme screen. Each themed area (the app screens, the
 * recorder and stores, the progress dialogs, the editor overlays) keeps the name of its theme,
 * stored as the text "R.style.Theme_X" that the theme screen lists.
 */
public class ThemeUtils {

    private static final String PREFS = "ThemeUtils";

    public static final int THEME_QUPAI = 0;
    public static final int THEME_RECORD = 1;
    public static final int THEME_PROGRESS_DIALOG = 2;
    public static final int THEME_OVERLAY = 3;

    private static final String[] KEYS = {"qupai_theme", "record_theme", "progress_dialog_theme", "overlay_theme"};

    public static final String DEFAULT_THEME = "R.style.Theme_Default";

    private static final String[] NAMES = {"R.style.Theme_Red", "R.style.Theme_Orange", "R.style.Theme_Yellow",
            "R.style.Theme_Cyan", "R.style.Theme_Default", "R.style.Theme_Blue", "R.style.Theme_Indigo",
            "R.style.Theme_Purple", "R.style.Theme_Mauve"};

    private static final int[] STYLES = {R.style.Theme_Red, R.style.Theme_Orange, R.style.Theme_Yellow,
            R.style.Theme_Cyan, R.style.Theme_Default, R.style.Theme_Blue, R.style.Theme_Indigo,
            R.style.Theme_Purple, R.style.Theme_Mauve};

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getTheme(Context context, int kind) {
        return prefs(context).getString(KEYS[kind], DEFAULT_THEME);
    }

    private static void setTheme(Context context, int kind, String theme) {
        prefs(context).edit().putString(KEYS[kind], theme).commit();
    }

    /**
     * Applies the saved app theme to the activity; call it before its views are inflated.
     */
    public static void setCurrentTheme(Activity activity) {
        activity.setTheme(getCurrentThemeById(activity, THEME_QUPAI));
    }

    public static String getCurrentTheme(Context context) {
        return getTheme(context, THEME_QUPAI);
    }

    /**
     * The style resource of the theme saved for the given area; an unknown name gives the
     * default theme.
     */
    public static int getCurrentThemeById(Context context, int kind) {
        String name = getTheme(context, kind);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return STYLES[i];
            }
        }
        return R.style.Theme_Default;
    }

    public static void setQupaiTheme(Context context, String theme) {
        setTheme(context, THEME_QUPAI, theme);
    }

    public static void setRecordTheme(Context context, String theme) {
        setTheme(context, THEME_RECORD, theme);
    }

    public static void setPrograssDialogTheme(Context context, String theme) {
        setTheme(context, THEME_PROGRESS_DIALOG, theme);
    }

    public static void setOverlayTheme(Context context, String theme) {
        setTheme(context, THEME_OVERLAY, theme);
    }
}
