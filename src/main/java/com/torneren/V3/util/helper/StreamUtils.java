package com.torneren.V3.util.helper;

import com.torneren.V3.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes quietly; a null stream is skipped. With logError the failure is logged.
     */
    public static void close(Closeable stream, boolean logError) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            if (logError) {
                LogUtil.error("close failed: " + e.getMessage());
            }
        }
    }
}
