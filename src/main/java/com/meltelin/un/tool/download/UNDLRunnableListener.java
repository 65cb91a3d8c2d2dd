package com.meltelin.un.tool.download;

/**
 * Status of one UNDLRunnable: 103 start, 104 progress, 100 success, 101 cancel, 102 fail. Called
 * on the download thread.
 */
public interface UNDLRunnableListener {
    void downloadRtn(int dlStatus, UNDLRunnable runnable);
}
