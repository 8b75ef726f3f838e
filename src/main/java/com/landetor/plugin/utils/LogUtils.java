/*
 * Logs an exception's class, message and stack trace at error level.
 */
package com.landetor.plugin.utils;

import android.util.Log;

public class LogUtils {

    public static void e (String tag, Exception e)
    {
        Log.e(tag, e.getClass() + ": " + e.getMessage(), e);
    }

}
