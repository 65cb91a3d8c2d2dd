package com.meltelin.un.tool.util;

import android.util.Log;

/**
 * Log output of the device link. Level 0 is debug (printed only while isDebug is set), 1 info,
 * 2 warning, 3 and above error.
 */
public class UNLog {

    public static boolean isDebug = false;

    public static void debug_print(int level, String tag, String msg) {
        print(isDebug, level, tag, msg);
    }

    static void print(boolean debug, int level, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        switch (level) {
            case 0:
                if (debug) {
                    Log.d(tag, msg);
                }
                break;
            case 1:
                Log.i(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            default:
                Log.e(tag, msg);
                break;
        }
    }
}
