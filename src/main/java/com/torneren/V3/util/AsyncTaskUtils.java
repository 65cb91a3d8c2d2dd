package com.torneren.V3.util;

import android.os.AsyncTask;

/**
 * Starts tasks on the shared thread pool, so tasks run side by side instead of one after another.
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
