/*
 * Thin gate around android.util.Log: every call is dropped while the private enabled flag is
 * false, its default, which nothing in this class changes. The one-argument overloads log under
 * the tag "Logger", and a null message is logged as the text "null".
 */
package com.symevo.cnblogs.util;

import android.util.Log;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();
    private static boolean enabled = false;
    public static void debug(String tag, String msg) {
        if(enabled){
            Log.d(tag, msg == null? "null": msg);
        }
    }

    public static void warn(String tag, String msg) {
        if(enabled){
            Log.w(tag, msg == null? "null": msg);
        }
    }

    public static void error(String tag, String msg) {
        if(enabled){
            Log.e(tag, msg == null? "null": msg);
        }
    }

    public static void info(String tag, String msg) {
        if(enabled){
            Log.i(tag, msg == null? "null": msg);
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }
}
