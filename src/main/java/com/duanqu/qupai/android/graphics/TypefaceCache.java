/*
 * Loads font files from the app's assets by name and keeps each resulting Typeface in one shared
 * instance, falling back to the default typeface when a name is null or the asset cannot be
 * loaded.
 */
package com.duanqu.qupai.android.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class TypefaceCache {

    private static final String TAG = "TypefaceCache";

    public static TypefaceCache INSTANCE;

    private final AssetManager _Assets;

    private final HashMap<String, Typeface> typefaceCache
            = new HashMap<String, Typeface>();

    /**
     * Lazily creates the shared instance on first call; being synchronized, concurrent first calls
     * build only one, and it keeps the application context, not the caller's.
     */
    public static synchronized TypefaceCache getInstance(Context context) {

        if(INSTANCE == null) {

            INSTANCE = new TypefaceCache(context.getApplicationContext());
        }

        return INSTANCE;
    }

    public static Typeface load(Context context, String fontName) {

        return getInstance(context)
                .load(fontName);
    }

    public TypefaceCache(Context context) {

        _Assets = context.getApplicationContext().getAssets();
    }

    public synchronized Typeface load(String fontName) {

        if(fontName == null) {

            return Typeface.DEFAULT;
        }

        // Failed loads are stored as Typeface.DEFAULT too, so a missing font is tried only once
        // per name; a null name is never stored.
        if(typefaceCache.containsKey(fontName)) {

            return typefaceCache.get(fontName);
        }

        // For example, "Roboto" maps to the asset path fonts/Roboto.ttf.
        final String path = String.format("fonts/%s.ttf", fontName);

        Typeface ret = null;

        try {

            ret = Typeface.createFromAsset(_Assets, path);

        } catch (Throwable unknown) {

            Log.e(TAG, "failed to load typeface: " + path);
        }

        if(ret == null) {

            ret = Typeface.DEFAULT;
        }

        typefaceCache.put(fontName, ret);
        return ret;
    }
}
