/*
 * Runs file downloads one after another and relays their outcomes to a single listener.
 * downloadFile2 wraps each file in an UNDLRunnable that has this manager as its listener, adds it
 * to a synchronized queue and submits it to a single-thread executor, so tasks run in submission
 * order. downloadRtn posts each status report to a Handler, which dispatches on the message code
 * to the onDownload* methods; these track the running task, drop finished tasks from the queue and
 * pass file names to the listener. pause keeps the running task and shuts everything down through
 * stopAll, and resume puts that task back at the head of the queue and resubmits the whole queue.
 */
package com.torneren.V3.route.download;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLLog;
import com.meltelin.un.tool.download.UNDLRunnable;
import com.meltelin.un.tool.download.UNDLRunnableListener;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements UNDLRunnableListener {

    /**
     * Lazily created shared instance returned by getInstance; the constructor is public as well,
     * so separate instances can also be made.
     */
    private static DownloadManager instance;
    /**
     * Tasks submitted and not yet reported as cancelled, succeeded or failed; used for the
     * duplicate check by file name and as the resubmission list in resume.
     */
    private List<UNDLRunnable> queue;
    /**
     * Set by the start callback and cleared by the cancel, success and fail callbacks, so it is
     * non-null only between a task's start report and its end report.
     */
    private UNDLRunnable currentTask;
    /**
     * Task that was running when pause was called; resume queues it first and then clears it.
     */
    private UNDLRunnable pausedTask;
    /**
     * Set by pause and cleared by resume and downloadFile2; resume does nothing unless it is set.
     */
    private boolean paused = false;
    /**
     * One worker thread, so at most one task runs at a time; stopAll shuts it down and sets it to
     * null, and downloadFile2 or resume create a new one when needed.
     */
    private ExecutorService executor;
    private static String TAG = "DownloadManager";
    private UNDLToolCallbackListener listener;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the manager, so every onDownload* method and listener callback runs on that thread, not on
     * the executor thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UNDLRunnable task = (UNDLRunnable) msg.obj;
            // Each status code goes to exactly one callback and unknown codes are ignored; for
            // example, code 100 is routed to onDownloadSuccess.
            switch (msg.what) {
                case 103:
                    onDownloadStart(task);
                    break;
                case 101:
                    onDownloadCancel(task);
                    break;
                case 100:
                    onDownloadSuccess(task);
                    break;
                case 102:
                    onDownloadFail(task);
                    break;
                case 104:
                    onDownloadProgress(task);
                    break;
                default:
                    break;
            }
        }
    };

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void setListener(UNDLToolCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * 下载文件
     */
    public void downloadFile2(UNDLFile dlFile) {
        UNDLLog.debug_print(0, TAG, "downloadFile() dlFile.name = "
                + dlFile.getName());

        // Queuing a new download clears the paused flag, so a resume call after it returns at once
        // and never requeues pausedTask.
        paused = false;
        // Duplicates are detected by file name only, so a file whose name matches a queued task is
        // logged and dropped even if its URL differs.
        if (!isQueued(dlFile)) {
            UNDLRunnable task = new UNDLRunnable(dlFile, this);
            synchronized (queue) {
                queue.add(task);
                // The executor is null after stopAll, and a new one is created here; because
                // adding and submitting share the queue lock, submission order matches queue
                // order.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                executor.submit(task);
            }
        } else {
            UNDLLog.debug_print(3, TAG, "downloadFile() dlFile.name = "
                    + dlFile.getName() + " EXIST!");
        }
    }

    /**
     * 停止所有下载任务，包括正在下载或等待下载
     */
    public void stopAll() {
        UNDLLog.debug_print(0, TAG, "exitDownload()");
        // shutdownNow interrupts the worker and discards submissions that have not started, and
        // the executor is set to null so the next download or resume builds a fresh one.
        if (currentTask != null) {
            currentTask.cancelDownload();
        }

        if (queue != null) {
            queue.clear();
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 停止当前下载任务和清除所有等待下载的任务列表
     */
    public void pause() {
        UNDLLog.debug_print(0, TAG, "onStopDownload()");

        // Captured before stopAll runs; stopAll itself leaves currentTask alone, and only a later
        // cancel report clears it on the handler thread.
        if (currentTask != null) {
            pausedTask = currentTask;
        }

        stopAll();

        paused = true;
    }

    /**
     * 恢复下载
     */
    public void resume() {
        UNDLLog.debug_print(0, TAG, "onResumeDownload()");

        if (!paused) {
            return;
        }
        paused = false;

        if (pausedTask != null) {
            // Index 0 makes the paused task the first one resubmitted below.
            queue.add(0, pausedTask);
            pausedTask = null;
        }

        // Every queued task is submitted again in queue order, since stopAll discarded the earlier
        // submissions along with the old executor.
        int size = queue.size();
        if (size > 0) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            for (int i = 0; i < size; ++i) {
                executor.submit(queue.get(i));
            }
        }
    }

    /**
     * 检测下载文件是否存在于等待下载队列中
     */
    private boolean isQueued(UNDLFile dlFile) {
        // Linear scan comparing the new file's name with each queued task's file name; an empty
        // queue returns false at once. For example, with queued a.bin and b.bin, a new b.bin
        // matches at index 1.
        boolean found = false;
        int size = 0;

        UNDLLog.debug_print(3,
                TAG, "checkExistDownLoadFile and runables.size =" + queue.size());

        size = queue.size();
        if (size <= 0) {
            return found;
        }

        for (int i = 0; i < size; ++i) {
            UNDLRunnable runnable = queue.get(i);
            String dlFileName = dlFile.getName();
            if (dlFileName.equals(runnable.getDlFile().getName())) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * 开始下载
     */
    private void onDownloadStart(UNDLRunnable task) {
        UNDLLog.debug_print(0, TAG, "callbackDLStart() name = "
                + task.getDlFile().getName());
        // Recorded so that stopAll and pause can reach the running task.
        currentTask = task;
        if (listener != null) {
            listener.downloadStartRtn(task.getDlFile().getName());
        }
    }

    /**
     * 下载取消
     */
    private void onDownloadCancel(UNDLRunnable task) {
        UNDLLog.debug_print(0, TAG, "callbackDLCancel() name = "
                + task.getDlFile().getName());
        // Removing the task under the queue lock keeps the queue limited to tasks that are still
        // pending.
        currentTask = null;
        synchronized (queue) {
            queue.remove(task);
            if (listener != null) {
                listener.downloadCancelRtn(task.getDlFile().getName());
            }
        }
    }

    /**
     * 下载成功
     */
    private void onDownloadSuccess(UNDLRunnable task) {
        UNDLLog.debug_print(0, TAG, "callbackDLSuccess() name = "
                + task.getDlFile().getName());
        currentTask = null;
        synchronized (queue) {
            queue.remove(task);
            if (listener != null) {
                listener.downloadSuccessRtn(task.getDlFile().getName());
                // After the finished task is removed, an empty queue sends downloadallSuccess
                // right after the per-file success. With three files queued, only the third
                // success sees size 0; a queue emptied by a fail or cancel callback sends no
                // downloadallSuccess.
                int size = queue.size();
                if (size == 0) {
                    listener.downloadallSuccess(task.getDlFile().getName());
                }
            }
        }
    }

    /**
     * 下载失败
     */
    private void onDownloadFail(UNDLRunnable task) {
        UNDLLog.debug_print(0, TAG, "callbackDLFail() name = "
                + task.getDlFile().getName());
        currentTask = null;
        synchronized (queue) {
            queue.remove(task);
            if (listener != null) {
                listener.downloadFailRtn(task.getDlFile().getName(),
                        task.getException());
            }
        }
    }

    /**
     * 下载进度
     */
    private void onDownloadProgress(UNDLRunnable task) {
        UNDLLog.debug_print(0, TAG, "callbackDLProgress() name = "
                + task.getDlFile().getName() + " progress = "
                + task.getDlFile().getProgress());
        // Progress is read from the task's file when the message is handled, not when it was
        // posted.
        if (listener != null) {
            listener.downloadProgressRtn(task.getDlFile().getName(),
                    task.getDlFile().getProgress());
        }
    }

    public DownloadManager() {
        // Collections.synchronizedList locks on the list itself for single calls, and the
        // synchronized(queue) blocks use that same lock for multi-step updates.
        queue = Collections.synchronizedList(new LinkedList<UNDLRunnable>());
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void downloadRtn(int what, UNDLRunnable task) {
        // Packs the status code and task into one Message so the onDownload* methods run on the
        // handler's thread, in the order the reports were posted.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = task;
        handler.sendMessage(msg);
    }
}
