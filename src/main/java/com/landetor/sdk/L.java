package com.landetor.sdk;

import android.util.Log;

/**
 * The SDK's log. Info lines are written only while isDebug is set; warnings and errors always.
 */
public class L {
    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
