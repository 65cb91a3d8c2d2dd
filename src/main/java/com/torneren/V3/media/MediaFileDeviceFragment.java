/*
 * Lists the media files held on a connected device and lets the user queue them for download or
 * delete them on the device. loadFiles asks the FileDatabase singleton to delete and re-download
 * its database. The fragment is registered as that database's listener, so onDatabaseDownloaded
 * reads the files for the current category and passes them to onFilesLoaded on the UI thread.
 * Deletion runs one file at a time: deleteSelected sends a request for the first selected file,
 * and each later call to onFileDeleted drops that file and sends the next, until selectedFiles is
 * empty.
 */
package com.torneren.V3.media;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torneren.V3.R;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.media.down.FileDatabase;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MediaFileDeviceFragment extends MediaFileListFragment implements FileDatabase.DatabaseListener {

    private static final String TAG = "MediaFileDeviceFragment";

    public static final int DEFAULT_LIMIT = 100;

    /**
     * Holds the FileDatabase singleton, fetched in the constructor so it is set before
     * onActivityCreated registers the listener.
     */
    private FileDatabase downloadManager;

    public static MediaFileDeviceFragment newInstance(Bundle bundle) {
        MediaFileDeviceFragment fragment = new MediaFileDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MediaFileDeviceFragment() {
        downloadManager = FileDatabase.getInstance();
    }

    @Override
    protected void configureEmptyView(TornerenLoadingLayout loadingLayout) {
        if (loadingLayout != null) {
            loadingLayout.setErrorImageResource(R.mipmap.icon_local_file_empty);
            loadingLayout.setErrorTipsResource(R.string.media_list_empty_recorder);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered under the key TAG, the same key onDetach removes, so callbacks only arrive
        // between these two points.
        downloadManager.addListener(TAG, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (downloadManager != null) {
            downloadManager.removeListener(TAG);
        }
    }

    @Override
    protected void loadFiles(int type) {
        // When no device is connected, the empty view is shown and the database is left alone.
        if (CCGlobal.isDeviceConnect()) {
            downloadManager.deleteDatabase();
            downloadManager.downloadDatabase();
            // loading stays true until onFilesLoaded (reached from onDatabaseDownloaded) or
            // onDatabaseDownloadFailed clears it.
            loading = true;
        } else {
            showEmpty();
        }
    }

    @Override
    protected void shareSelected() {
        if (CommonUtil.isListEmpty(selectedFiles)) {
            TopToast.showMessageRes(R.string.toast_file_download_list_empty, false);
        } else {
            // On failure, hasStorageForSelected has already shown its own toast, so nothing is
            // queued and edit mode stays on.
            if (hasStorageForSelected()) {
                DownloadManager.getInstance().addToDownloadList(selectedFiles);
                TopToast.showMessageRes(R.string.toast_file_add_to_download_list, true);
                requestEditMode(false);
            }
        }
    }

    /**
     * Adds the selected sizes one by one and compares each running total with free storage minus a
     * 100 MB reserve. For example, with 500 MB free the limit is 400 MB; files of 250 MB and 200
     * MB give totals of 250 (fine) and then 450, which is at least 400, so the result is false.
     */
    private boolean hasStorageForSelected() {
        boolean valid = true;
        long totalSize = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            totalSize += selectedFiles.get(i).getSize();
            // keep 100 MB of free storage
            long storageRemaining = Long.valueOf(CommonUtil.getAvailableStorageBytes()) - 100 * 1024 * 1024;
            if (totalSize >= storageRemaining) {
                TopToast.showMessageRes(R.string.toast_file_download_fail_storage_unenough, false);
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected void deleteSelected() {
        adapter.setSelectMode(false);
        // Deletion runs one file at a time. Only the first selected file is sent here, and
        // onFileDeleted removes it and sends the next.
        if (!CommonUtil.isListEmpty(selectedFiles)) {
            sendDeleteRequest(selectedFiles.get(0));
        } else {
            exitEditMode();
        }
    }

    /**
     * Sends the file's location, as UTF-8 bytes, in an IOCtrl message of type 41004 to the session
     * in CCGlobal.deviceSid. If encoding fails, only the stack trace is printed and no request
     * goes out.
     */
    private void sendDeleteRequest(X1File x1File) {
        if (x1File == null) {
            return;
        }
        try {
            byte[] bytes = x1File.getLocation().getBytes("UTF-8");
            IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid, 41004,
                                                  UNIOCtrlDefs.AW_cdr_handle_file.combindContent(bytes),
                                                  UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
            UNTool.getInstance().sendIOCtrlMsg(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDatabaseDownloaded() {
        // The list is read on whichever thread delivers the callback; only the UI update is posted
        // with runOnUiThread.
        final List<X1File> list = downloadManager.loadFilesByCategory(category);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFilesLoaded(list);
            }
        });
    }

    @Override
    public void onDatabaseDownloadFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed download stops the spinner and clears loading but leaves the list that
                // is already shown in place.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected boolean isLocalFiles() {
        // Returning false makes the base class put the adapter in download mode.
        return false;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Each call drops the head of the deletion queue from both lists, then sends the next file or
     * finishes.
     */
    public void onFileDeleted() {
        // For example, with [a, b] selected, deleteSelected sends a. The first call removes a and
        // sends b. The second call removes b, finds the queue empty, and finishes.
        if (!CommonUtil.isListEmpty(selectedFiles)) {
            X1File x1File = selectedFiles.get(0);
            selectedFiles.remove(x1File);
            if (fileList != null) {
                fileList.remove(x1File);
            }
        }
        if (!CommonUtil.isListEmpty(selectedFiles)) {
            sendDeleteRequest(selectedFiles.get(0));
        } else {
            // Once the queue is empty, the empty view is shown only if no files remain, and the
            // adapter is refreshed either way.
            if (CommonUtil.isListEmpty(fileList)) {
                showEmpty();
            }

            if (adapter != null) {
                adapter.setItems(fileList);
            }

            TopToast.showMessageRes(R.string.toast_file_delete_success, true);
            exitEditMode();
        }
    }
}
