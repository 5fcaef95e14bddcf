/*
 * Gates Android logging behind a static debug switch: print forwards text to the android.util.Log
 * method for the given priority, and e logs at error level under a fixed tag.
 */
package com.renvozo.meipaimv.sdk.utils;

import android.util.Log;

public class MPLog
{
    /**
     * Private and assigned nowhere in this class, so print returns before any logging.
     */
    private static boolean debugOn = false;

    public static final void e(String text) { print("MP_SDK_LOG", Log.ERROR, text); }
    public static final void print(String tag, int type, String text){
        if (!debugOn) return;
        // A priority outside VERBOSE through ERROR, such as Log.ASSERT, matches no case and logs
        // nothing.
        switch (type){
            case Log.VERBOSE:
                Log.v(tag, text);
                break;
            case Log.DEBUG:
                Log.d(tag, text);
                break;
            case Log.INFO:
                Log.i(tag, text);
                break;
            case Log.WARN:
                Log.w(tag, text);
                break;
            case Log.ERROR:
                Log.e(tag, text);
                break;
        }
    }
}
