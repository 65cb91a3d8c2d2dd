/*
 * Lists media files stored on the phone by scanning fixed directories on a background AsyncTask,
 * and shares or deletes them locally. loadFiles cancels any running scan before starting a new
 * one. The task sorts the results by name in descending order and passes them to onFilesLoaded on
 * the UI thread. Sharing builds a ShareEntity and opens a ShareDialog. Deleting removes each
 * selected file and its thumbnail, then removes those files from fileList and leaves edit mode.
 */
package com.torneren.V3.media;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.torneren.V3.R;
import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.share.ShareDialog;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaFileLocalFragment extends MediaFileListFragment {

    private static final String TAG = "MediaFileLocalFragment";

    private ShareDialog shareDialog;
    private LoadFilesTask loadTask;

    public static MediaFileLocalFragment newInstance(Bundle bundle) {
        MediaFileLocalFragment fragment = new MediaFileLocalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void configureEmptyView(TornerenLoadingLayout loadingLayout) {
        if (loadingLayout != null) {
            loadingLayout.setErrorImageResource(R.mipmap.icon_local_file_empty);
            loadingLayout.setErrorTipsResource(R.string.media_list_empty_local);
        }
    }

    @Override
    protected void loadFiles(int type) {
        // The previous scan is cancelled so a stale result cannot overwrite a newer one; a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadFilesTask();
        AsyncTaskUtils.execute(loadTask, new Integer[]{type});
    }

    private class LoadFilesTask extends AsyncTask<Integer, Void, List<X1File>> implements Comparator<X1File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected List<X1File> doInBackground(Integer... categories) {
            List<X1File> list = new ArrayList<X1File>();
            // ALL, FRONT and BACK scan all three video directories; FRONT and BACK are then filtered
            // by name in scanDirectory. Any other category yields an empty list.
            switch (categories[0]) {
            case MediaCategories.CATEGORY_ALL:
            case MediaCategories.CATEGORY_FRONT:
            case MediaCategories.CATEGORY_BACK:
                scanDirectory(CCGlobal.VIDEO_DIR, list, categories[0]);
                scanDirectory(CCGlobal.SOS_DIR, list, categories[0]);
                scanDirectory(CCGlobal.WONDERFUL_DIR, list, categories[0]);
                break;
            case MediaCategories.CATEGORY_PHOTO:
                scanDirectory(CCGlobal.PHOTO_DIR, list, categories[0]);
                break;
            case MediaCategories.CATEGORY_SOS:
                scanDirectory(CCGlobal.SOS_DIR, list, categories[0]);
                break;
            case MediaCategories.CATEGORY_WONDERFUL:
                scanDirectory(CCGlobal.WONDERFUL_DIR, list, categories[0]);
                break;
            }
            // Sorting with this task's compare puts names in descending order.
            Collections.sort(list, this);
            return list;
        }

        @Override
        protected void onPostExecute(List<X1File> list) {
            super.onPostExecute(list);
            onFilesLoaded(list);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task must not clear the loading flag owned by the task that replaced it.
            // loadFiles swaps in the new task before the old one's onCancelled runs, so only the
            // current task matches.
            if (loadTask == this) {
                loading = false;
            }
        }

        @Override
        public int compare(X1File lhs, X1File rhs) {
            return compareByName(lhs, rhs);
        }

        /**
         * Compares rhs with lhs, which reverses the natural order: "file_2" sorts before "file_1".
         * A null on either side counts as equal.
         */
        public int compareByName(X1File lhs, X1File rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            } else {
                String name1 = rhs.getName();
                String name2 = lhs.getName();
                return name1.compareTo(name2);
            }
        }

        private void scanDirectory(String dirPath, List<X1File> list, int category) {
            File file = new File(dirPath);
            if (!file.exists()) {
                return;
            }

            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }

            for (File item : files) {
                String path = item.getPath();
                if (path.contains("_DLTMP")) {
                    continue;
                }

                // The name filters only check for the letter, so a name containing both "A" and
                // "B" passes both FRONT and BACK.
                if (category == MediaCategories.CATEGORY_FRONT && !item.getName().contains("A")) {
                    continue;
                }
                if (category == MediaCategories.CATEGORY_BACK && !item.getName().contains("B")) {
                    continue;
                }

                X1File file1 = new X1File(item);
                FileUtils.createThumbnail(new File(file1.getLocation()));
                file1.setThumbUrl("file:///" + FormatUtil.getLocalThumbPath(item.getName()));
                list.add(file1);
            }
        }
    }

    @Override
    protected void shareSelected() {
        if (CommonUtil.isListEmpty(selectedFiles)) {
            TopToast.showMessageRes(R.string.toast_file_share_list_empty, false);
        } else {
            // The PHOTO category allows up to 9 files in one share; every other category allows
            // exactly one.
            if (category == MediaCategories.CATEGORY_PHOTO) {
                // Up to 9 photos share as one list; a tenth is rejected with a toast.
                if (selectedFiles.size() > 9) {
                    TopToast.showMessageRes(R.string.toast_file_share_list_overflow_social, false);
                } else {
                    ShareEntity shareEntity = ShareEntityBuilder.buildList(selectedFiles);
                    share(shareEntity);
                }
            } else {
                // selectedFiles is known to be non-empty here, so exactly one file reaches build.
                if (selectedFiles.size() > 1) {
                    TopToast.showMessageRes(R.string.toast_file_share_list_overflow, false);
                } else {
                    ShareEntity shareEntity = ShareEntityBuilder.build(selectedFiles.get(0));
                    share(shareEntity);
                }
            }
        }
    }

    private void share(ShareEntity shareEntity) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        shareDialog.show();
        shareDialog.setupAdapter(this, shareEntity);
        // Leaving edit mode clears the selection, but the entity has already been built from it.
        requestEditMode(false);
    }

    @Override
    protected void deleteSelected() {
        adapter.setSelectMode(false);
        // Deletion results are not checked, so every selected file is then removed from the list.
        for (X1File x1File : selectedFiles) {
            FileUtils.deleteFileAndThumb(x1File.getLocation());
        }
        onFilesDeleted();
    }

    /**
     * removeAll must run before exitEditMode, which empties selectedFiles.
     */
    private void onFilesDeleted() {
        if (!CommonUtil.isListEmpty(fileList)) {
            // This has to run before exitEditMode, which empties selectedFiles; otherwise nothing
            // would be removed.
            fileList.removeAll(selectedFiles);
            adapter.setItems(fileList);
            if (fileList.size() == 0) {
                showEmpty();
            }
        } else {
            showEmpty();
        }

        TopToast.showMessageRes(R.string.toast_file_delete_success, true);
        exitEditMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The base class has already handled REQUEST_PHOTO and REQUEST_VIDEO. For request code 0,
        // any result other than RESULT_OK leaves edit mode.
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                requestEditMode(false);
            }
        }
    }

    @Override
    protected boolean isLocalFiles() {
        // Returning true keeps the adapter out of download mode and tells the photo viewer the
        // files are local.
        return true;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
