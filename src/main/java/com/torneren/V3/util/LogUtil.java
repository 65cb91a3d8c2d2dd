/*
 * Wraps android.util.Log behind one switch shared by all callers. Every level method logs only
 * while enabled is true and the message is non-empty, and each one-argument form uses TAG as the
 * tag.
 */
package com.torneren.V3.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    public static final String TAG = "LogUtil";
    /**
     * Starts true, so logging stays on until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String message) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches Log.
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void warn(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }
    }

    public static void warn(String message) {
        warn(TAG, message);
    }

    public static void error(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void info(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void verbose(String tag, String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.v(tag, message);
        }
    }

    public static void verbose(String message) {
        verbose(TAG, message);
    }
}
