package com.meltelin.un.tool.download;

import com.meltelin.un.tool.util.UNLog;

/**
 * Log output of the downloader, with its own debug switch (UNDLTool.setDebug). Levels as in
 * UNLog: 0 debug, 1 info, 2 warning, 3 error.
 */
public class UNDLLog {

    public static boolean isDebug = false;

    public static void debug_print(int level, String tag, String msg) {
        if (level == 0 && !isDebug) {
            return;
        }
        UNLog.debug_print(level == 0 ? 1 : level, tag, msg);
    }
}
