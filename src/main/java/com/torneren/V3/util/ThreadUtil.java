/*
 * Starts threads at once and returns them, so callers keep the handle for join or interrupt;
 * startChecked passes the thread to Preconditions.checkNotNull before starting it.
 */
package com.torneren.V3.util;

import com.torneren.V3.util.helper.Preconditions;

/**
 * 线程相关工具类
 */
public class ThreadUtil {
    private ThreadUtil() {
    }

    public static Thread startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    public static Thread startNamedThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    public static <T extends Thread> T startChecked(T thread) {
        Preconditions.checkNotNull(thread);
        thread.start();
        return thread;
    }
}
