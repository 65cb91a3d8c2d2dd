package com.torneren.V3.media.down;

import android.os.SystemClock;

import com.torneren.V3.model.X1File;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Queue of device files to download to the phone. Files go one at a time through UNDLTool, which
 * reports on the thread that first built it, so this is used from the UI thread. A downloaded
 * file is saved under its name with the device type added before the extension, in the folder of
 * its kind (photo, SOS, wonderful or video).
 */
public class DownloadManager implements UNDLToolCallbackListener {

    public interface DownloadListener {
        void onDownloadListChanged(List<X1File> downloadList);

        /**
         * @param percent 0..1 of the current file
         * @param speed   KB per second
         */
        void onDownloadProgress(String name, float percent, float speed);

        void onStorageInsufficient();
    }

    /**
     * Space kept free on the phone, as in MediaFileDeviceFragment.
     */
    private static final long STORAGE_RESERVE = 100 * 1024 * 1024;

    private static DownloadManager instance;

    private final List<X1File> downloadList = new ArrayList<X1File>();
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<String, DownloadListener>();
    private X1File currentFile;
    private float lastPercent;
    private long lastTime;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
        UNDLTool.getInstance().setCallbackListener(this);
    }

    public void addListener(String key, DownloadListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    public void addTask(X1File file) {
        List<X1File> files = new ArrayList<X1File>();
        files.add(file);
        addToDownloadList(files);
    }

    /**
     * Files already queued (same name) are skipped; the others wait in the order given.
     */
    public void addToDownloadList(List<X1File> files) {
        for (X1File file : files) {
            if (!downloadList.contains(file)) {
                file.setDownType(X1File.DownLoadType.WAIT_ING);
                file.setSelected(false);
                downloadList.add(file);
            }
        }
        notifyListChanged();
        startDownload();
    }

    /**
     * Starts the first waiting file unless one is running. A file that does not fit in the free
     * storage is marked as failed and listeners are told.
     */
    public void startDownload() {
        if (currentFile != null) {
            return;
        }
        X1File next = null;
        for (X1File file : downloadList) {
            if (file.getDownType() == X1File.DownLoadType.WAIT_ING) {
                next = file;
                break;
            }
        }
        if (next == null) {
            return;
        }
        if (next.getSize() >= CommonUtil.getAvailableStorageBytes() - STORAGE_RESERVE) {
            next.setDownType(X1File.DownLoadType.ERROR);
            for (DownloadListener listener : listeners.values()) {
                listener.onStorageInsufficient();
            }
            notifyListChanged();
            startDownload();
            return;
        }
        currentFile = next;
        next.setDownType(X1File.DownLoadType.DOWN_ING);
        next.setSaveName(buildSaveName(next));
        lastPercent = 0;
        lastTime = SystemClock.elapsedRealtime();
        UNDLTool.getInstance().downloadFile(new UNDLFile(next.getSaveName(), next.getUrl(), getSaveDir(next), next.getSize()));
    }

    /**
     * Removes the files from the queue; the running one is stopped and its partial file dropped.
     */
    public void cancelDownload(List<X1File> files) {
        if (files == null) {
            return;
        }
        List<X1File> removed = new ArrayList<X1File>(files);
        downloadList.removeAll(removed);
        if (currentFile != null && removed.contains(currentFile)) {
            stopCurrent();
        }
        notifyListChanged();
        startDownload();
    }

    /**
     * Empties the queue and stops the running download, as when the device goes away.
     */
    public void cancelAll() {
        downloadList.clear();
        if (currentFile != null) {
            stopCurrent();
        }
        notifyListChanged();
    }

    private void stopCurrent() {
        currentFile = null;
        UNDLTool.getInstance().exitDownload();
        UNDLTool.getInstance().cleanRunnables();
    }

    public X1File getCurrentFile() {
        return currentFile;
    }

    public List<X1File> getDownloadList() {
        return downloadList;
    }

    public boolean isDownloadListEmpty() {
        return downloadList.isEmpty();
    }

    public boolean isDownloading() {
        return currentFile != null;
    }

    /**
     * "name.ext" becomes "name_<device type>.ext"; a type of 0 or less counts as 1, and with no
     * device the name stays as it is.
     */
    static String buildSaveName(X1File file) {
        String name = file.getName();
        if (CCGlobal.device == null) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        int type = CCGlobal.device.getDev_type() > 0 ? CCGlobal.device.getDev_type() : 1;
        return dot < 0 ? name + "_" + type : name.substring(0, dot) + "_" + type + name.substring(dot);
    }

    static String getSaveDir(X1File file) {
        if (!file.isVideo()) {
            return CCGlobal.PHOTO_DIR;
        }
        if (file.getName().contains("_SOS")) {
            return CCGlobal.SOS_DIR;
        }
        if (file.getName().contains("_WON")) {
            return CCGlobal.WONDERFUL_DIR;
        }
        return CCGlobal.VIDEO_DIR;
    }

    /**
     * Local path of a finished download.
     */
    public static String getSavePath(X1File file) {
        return FormatUtil.joinPath(getSaveDir(file), buildSaveName(file));
    }

    private boolean isCurrent(String name) {
        return currentFile != null && name != null && name.equals(currentFile.getSaveName());
    }

    private void notifyListChanged() {
        for (DownloadListener listener : listeners.values()) {
            listener.onDownloadListChanged(downloadList);
        }
    }

    @Override
    public void downloadStartRtn(String name) {
    }

    @Override
    public void downloadSuccessRtn(String name) {
        if (isCurrent(name)) {
            downloadList.remove(currentFile);
            currentFile = null;
            notifyListChanged();
        }
        startDownload();
    }

    @Override
    public void downloadallSuccess(String name) {
    }

    @Override
    public void downloadFailRtn(String name, Exception e) {
        if (isCurrent(name)) {
            currentFile.setDownType(X1File.DownLoadType.ERROR);
            currentFile = null;
            notifyListChanged();
        }
        startDownload();
    }

    @Override
    public void downloadCancelRtn(String name) {
        // A cancel this class asked for has already cleared currentFile; any other (a connect
        // timeout) counts as a failure.
        downloadFailRtn(name, null);
    }

    @Override
    public void downloadProgressRtn(String name, float percentage) {
        if (!isCurrent(name)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        float seconds = Math.max(now - lastTime, 1) / 1000f;
        float speed = (percentage - lastPercent) * currentFile.getSize() / 1024f / seconds;
        lastPercent = percentage;
        lastTime = now;
        for (DownloadListener listener : listeners.values()) {
            listener.onDownloadProgress(name, percentage, speed);
        }
    }
}
