/*
 * Queues downloads as UNDLRunnable tasks on a single-thread executor, so files download one at a
 * time in submission order, and relays their status reports to one UNDLToolCallbackListener.
 * Workers call downloadRtn on their own thread; the Handler carries each report to the thread that
 * created this instance, where it updates currentDLRunnable and the runnables list and calls the
 * listener. The runnables list holds every queued or running task and is what the duplicate check
 * and resume read. onStopDownload saves the running task and shuts the executor down;
 * onResumeDownload puts that task back at the front and resubmits the whole list.
 */
package com.meltelin.un.tool.download;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.util.UNLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载工具
 */
public class UNDLTool implements UNDLRunnableListener {
    private static String TAG = "UNDLTool";

    private static UNDLTool instance;

    private UNDLToolCallbackListener callbackListener;
    /**
     * Set when a task reports start and cleared on its cancel, success or fail, so it names the
     * task exitDownload must cancel.
     */
    private UNDLRunnable currentDLRunnable;
    /**
     * Holds the running task across onStopDownload until onResumeDownload requeues it.
     */
    private UNDLRunnable onstopSavedRunnable;
    /**
     * True between onStopDownload and the next downloadFile; onResumeDownload does nothing while
     * it is false.
     */
    private boolean inOnStopDownload = false;

    private ExecutorService dlExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the instance; listener callbacks and updates to currentDLRunnable therefore run on
     * that thread. Status codes not listed are ignored.
     */
    private Handler dlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UNDLRunnable runnable = (UNDLRunnable) msg.obj;
            switch (msg.what) {
                case 103:
                    callbackDLStart(runnable);
                    break;
                case 101:
                    callbackDLCancel(runnable);
                    break;
                case 100:
                    callbackDLSuccess(runnable);
                    break;
                case 102:
                    callbackDLFail(runnable);
                    break;
                case 104:
                    callbackDLProgress(runnable);
                    break;
            }
        }
    };

    /**
     * A synchronized wrapper; compound steps such as add-then-submit and remove-then-size-check
     * also lock on it explicitly.
     */
    private List<UNDLRunnable> runnables = Collections.synchronizedList(new LinkedList<UNDLRunnable>());

    public static UNDLTool getInstance() {
        if (instance == null) {
            instance = new UNDLTool();
        }
        return instance;
    }

    /**
     * 是否打印Debug信息:false/true
     */
    public boolean isDebug() {
        return UNDLLog.isDebug;
    }

    /**
     * 是否打印Debug信息:false/true
     */
    public void setDebug(boolean debug) {
        UNDLLog.isDebug = debug;
    }


    public UNDLToolCallbackListener getCallbackListener() {
        return callbackListener;
    }

    /**
     * 开始下载请先设置回调监听
     */
    public void setCallbackListener(UNDLToolCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * 开始下载
     */
    public void downloadFile(UNDLFile dlFile) {
        UNDLLog.debug_print(0, TAG, "downloadFile() dlFile.name = " + dlFile.getName());
        // A new request first resubmits downloads dropped by an exit or stop, then clears the
        // stopped state, so a later onResumeDownload does nothing until the next onStopDownload.
        if (dlExecutorService == null) {
            inOnStopDownload = true;
            onResumeDownload();
        }
        inOnStopDownload = false;
        // Duplicates are matched by file name only, so two URLs saved under the same name are not
        // both queued.
        if (!checkExistDownloadFile(dlFile)) {
            UNDLRunnable runnable = new UNDLRunnable(dlFile, UNDLTool.this);
            // The list add and the submit happen under one lock; the executor is recreated here in
            // case exitDownload set it to null.
            synchronized (runnables) {
                runnables.add(runnable);
                if (dlExecutorService == null) {
                    dlExecutorService = Executors.newSingleThreadExecutor();
                }
                dlExecutorService.submit(runnable);
            }
        } else {
            UNDLLog.debug_print(3, TAG, "downloadFile() dlFile.name = " + dlFile.getName() + " EXIST!");
        }
    }

    /**
     * shutdownNow interrupts the worker and drops queued tasks from the executor, but they stay in
     * runnables, which is what lets onResumeDownload resubmit them.
     */
    public void exitDownload() {
        UNDLLog.debug_print(0, TAG, "exitDownload()");
        if (currentDLRunnable != null) {
            currentDLRunnable.cancelDownload();
        }
        if (dlExecutorService != null) {
            dlExecutorService.shutdownNow();
            dlExecutorService = null;
        }
    }

    /**
     * Empties the list without cancelling anything; a running task keeps running.
     */
    public void cleanRunnables() {
        UNLog.debug_print(0, TAG, "cleanRunnables()");
        runnables.clear();
    }

    public void onStopDownload() {
        UNDLLog.debug_print(0, TAG, "onStopDownload()");
        // Saved first because exitDownload cancels this task, and its 101 report later removes it
        // from runnables.
        if (currentDLRunnable != null) {
            onstopSavedRunnable = currentDLRunnable;
        }
        exitDownload();
        inOnStopDownload = true;
    }

    public void onResumeDownload() {
        UNDLLog.debug_print(0, TAG, "onResumeDownload()");
        if (!inOnStopDownload) {
            return;
        }
        // Example: with saved task A and listed B, C, the list becomes A, B, C and they are
        // submitted in that order.
        if (onstopSavedRunnable != null) {
            runnables.add(0, onstopSavedRunnable);
            onstopSavedRunnable = null;
        }

        // The size is read once, after the saved task was added, and each entry is submitted by
        // index.
        int size = runnables.size();
        if (size > 0) {
            if (dlExecutorService == null) {
                dlExecutorService = Executors.newSingleThreadExecutor();
            }
            for (int i = 0; i < size; i++) {
                dlExecutorService.submit(runnables.get(i));
            }
        }
    }

    /**
     * 检查是否已有同名的下载任务
     */
    private boolean checkExistDownloadFile(UNDLFile dlFile) {
        boolean bool = false;
        UNDLLog.debug_print(3, TAG, "checkExistDownLoadFile and runables.size =" + runnables.size());
        // Linear scan by name; an empty list returns false at once.
        int size = runnables.size();
        if (size <= 0) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            UNDLRunnable runnable = runnables.get(i);
            if (dlFile.getName().equals(runnable.getDlFile().getName())) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * 下载开始
     */
    private void callbackDLStart(UNDLRunnable runnable) {
        UNDLLog.debug_print(0, TAG, "callbackDLStart() name = " + runnable.getDlFile().getName());
        // Records the running task so exitDownload and onStopDownload can reach it.
        currentDLRunnable = runnable;

        if (callbackListener != null) {
            callbackListener.downloadStartRtn(runnable.getDlFile().getName());
        }
    }

    /**
     * 下载被取消
     */
    private void callbackDLCancel(UNDLRunnable runnable) {
        UNDLLog.debug_print(0, TAG, "callbackDLCancel() name = " + runnable.getDlFile().getName());
        currentDLRunnable = null;
        // Removal and the listener call happen under the list lock, so an add from downloadFile
        // cannot interleave between them.
        synchronized (runnables) {
            runnables.remove(runnable);

            if (callbackListener != null) {
                callbackListener.downloadCancelRtn(runnable.getDlFile().getName());
            }
        }
    }

    /**
     * 下载成功
     */
    private void callbackDLSuccess(UNDLRunnable runnable) {
        UNDLLog.debug_print(0, TAG, "callbackDLSuccess() name = " + runnable.getDlFile().getName());
        currentDLRunnable = null;
        synchronized (runnables) {
            runnables.remove(runnable);

            if (callbackListener != null) {
                callbackListener.downloadSuccessRtn(runnable.getDlFile().getName());
                // downloadallSuccess fires when this removal leaves the list empty, passing the
                // last file's name; failures and cancels never trigger it.
                if (runnables.size() == 0) {
                    callbackListener.downloadallSuccess(runnable.getDlFile().getName());
                }
            }
        }
    }

    /**
     * 下载失败
     */
    private void callbackDLFail(UNDLRunnable runnable) {
        UNDLLog.debug_print(0, TAG, "callbackDLFail() name = " + runnable.getDlFile().getName());
        currentDLRunnable = null;
        synchronized (runnables) {
            runnables.remove(runnable);

            if (callbackListener != null) {
                callbackListener.downloadFailRtn(runnable.getDlFile().getName(), runnable.getException());
            }
        }
    }

    /**
     * 下载进度
     */
    private void callbackDLProgress(UNDLRunnable runnable) {
        // Progress is read from the UNDLFile when the message is handled, so it may be newer than
        // the value at the time of the report.
        UNDLLog.debug_print(0, TAG, "callbackDLProgress() name = " + runnable.getDlFile().getName() + " progress = " + runnable.getDlFile().getProgress());

        if (callbackListener != null) {
            callbackListener.downloadProgressRtn(runnable.getDlFile().getName(), runnable.getDlFile().getProgress());
        }
    }

    @Override
    public void downloadRtn(int dlStatus, UNDLRunnable runnable) {
        Message msg = dlHandler.obtainMessage();
        msg.what = dlStatus;
        msg.obj = runnable;
        dlHandler.sendMessage(msg);
    }
}
