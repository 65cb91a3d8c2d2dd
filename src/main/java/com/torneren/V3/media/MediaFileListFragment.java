/*
 * Serves as the base grid fragment for media file lists, shared by the local and device
 * subclasses. onViewCreated wires the pull-to-refresh layout, the grid, the adapter and the empty
 * view. Loading goes through the abstract loadFiles, and subclasses pass their results back
 * through onFilesLoaded. fileList and selectedFiles are shared with subclasses; a selection is
 * recorded both in selectedFiles and in each file's editing flag, and the two are kept in step.
 * The host activity must implement FileListListener, which is checked in onAttach, and it receives
 * load, selection and edit-mode events.
 */
package com.torneren.V3.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.list.LazyFragment;
import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.media.view.ShowPhotosActivity;
import com.torneren.V3.media.view.ShowVideoActivity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.stickygridview.StickyGridHeadersGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public abstract class MediaFileListFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * onActivityResult uses these request codes to decide how to update the list when the photo
     * viewer or video player returns.
     */
    public static final int REQUEST_PHOTO = 0x1001;
    public static final int REQUEST_VIDEO = 0x1002;

    protected int category;
    /**
     * Subclasses set this when a load starts; onFilesLoaded clears it, and isLoading exposes it.
     */
    protected boolean loading = false;

    /**
     * Replaced by onFilesLoaded and by a photo viewer result; subclasses remove deleted files from
     * it.
     */
    protected List<X1File> fileList;
    /**
     * Created lazily on the first selection, so it can be null until then; getSelectedCount and
     * toggleSelectAll treat null as zero selected.
     */
    protected List<X1File> selectedFiles;

    protected SwipeRefreshLayout refreshLayout;
    protected StickyGridHeadersGridView gridView;
    protected TornerenLoadingLayout loadingLayout;

    protected MediaFileAdapter adapter;

    /**
     * The file last opened in the video player, kept so a RESULT_OK from the player can remove it
     * from the adapter.
     */
    private X1File pendingVideo;

    public MediaFileListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Category defaults to CATEGORY_ALL when there are no arguments or the key is absent.
            category = bundle.getInt(MediaFileListActivity.CATEGORY, MediaCategories.CATEGORY_ALL);
        } else {
            category = MediaCategories.CATEGORY_ALL;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = ViewUtil.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until showList enables it after a non-empty load.
        refreshLayout.setEnabled(false);
        setRefreshColors(refreshLayout);

        gridView = ViewUtil.findView(view, R.id.file_gird_view);
        adapter = new MediaFileAdapter(TornerenApplication.getAppContext());
        // A subclass returning false from isLocalFiles puts the adapter in download mode.
        adapter.setDownloadMode(!isLocalFiles());
        gridView.setAdapter(adapter);

        loadingLayout = ViewUtil.findView(view, R.id.file_loading_view);
        configureEmptyView(loadingLayout);

        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FileListListener; any other context makes onAttach throw a
        // RuntimeException.
        if (context instanceof FileListListener) {
            listener = (FileListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMediaFileRefreshListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void reload() {
        loadFiles(category);
    }

    @Override
    public void onRefresh() {
        loadFiles(category);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        X1File x1File = adapter.getItem(position);
        if (x1File == null) {
            return;
        }

        // In select mode a tap toggles the file's selection; otherwise it opens the file.
        if (adapter.getSelectMode()) {
            toggleSelection(x1File);
        } else {
            openFile(x1File, position);
        }
    }

    /**
     * Flips the file's editing flag and adds it to or removes it from selectedFiles, so the two
     * stay in step. Select-all is reported when the selected count reaches the list size: with 3
     * files loaded, selecting the third gives 3 >= 3, so it is true.
     */
    private void toggleSelection(X1File x1File) {
        if (selectedFiles == null) {
            selectedFiles = ListFactory.newArrayList();
        }

        if (x1File.isEditing()) {
            x1File.setEditing(false);
            selectedFiles.remove(x1File);
        } else {
            x1File.setEditing(true);
            selectedFiles.add(x1File);
        }

        boolean selectAll = false;
        if (selectedFiles.size() >= fileList.size()) {
            selectAll = true;
        }
        notifySelectionChanged(selectedFiles.size(), selectAll);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the file in the photo viewer or the video player.
     *
     * @param x1File   file to open
     * @param position position of the file in the adapter
     */
    private void openFile(X1File x1File, int position) {
        // Type 0 opens the photo viewer; any other type opens the video player. The whole adapter
        // list is placed in AppFiles.x1Files so the viewer can page through it starting at
        // position.
        if (x1File.getType() == 0) {
            AppFiles.x1Files = adapter.getItems();
            Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
            intent.putExtra("param_index", position);
            intent.putExtra("ShowPhotosActivity.local.file", isLocalFiles());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, REQUEST_PHOTO);
        } else {
            pendingVideo = x1File;
            Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
            intent.putExtra("param_urls", x1File);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO) {
                // The photo viewer may have changed AppFiles.x1Files, so the list is read back
                // from there and replaces fileList.
                fileList = AppFiles.x1Files;
                adapter.setItems(fileList);
            } else if (requestCode == REQUEST_VIDEO) {
                adapter.removeItem(pendingVideo);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters edit mode and never leaves it. Returning true consumes the
        // event, so no item click follows.
        if (!adapter.getSelectMode()) {
            requestEditMode(true);
        }
        return true;
    }

    /**
     * Tells the listener about the edit mode and switches the list to it.
     *
     * @param edit whether to enter edit mode
     */
    protected void requestEditMode(boolean edit) {
        if (listener != null) {
            listener.onEditModeChanged(edit);
        }
        // The listener hears about the change first; applyEditMode then clears any selection.
        applyEditMode(edit);
    }

    private void notifyFilesLoaded() {
        if (listener != null) {
            listener.onFilesLoaded();
        }
    }

    protected void notifySelectionChanged(int countSelected, boolean selectAll) {
        if (listener != null) {
            listener.onSelectionChanged(countSelected, selectAll);
        }
    }

    private FileListListener listener;

    public interface FileListListener {

        /**
         * Called after a file list has been loaded.
         */
        void onFilesLoaded();

        /**
         * @param enable edit mode or not
         */
        void onEditModeChanged(boolean enable);

        /**
         * @param selectedCount current selected items count
         * @param isAllSelected is all items selected
         */
        void onSelectionChanged(int selectedCount, boolean isAllSelected);

        void onEditModeExited();
    }

    /**
     * Leaves edit mode and notifies the listener.
     */
    protected void exitEditMode() {
        // The order is the reverse of requestEditMode: the list leaves edit mode before the
        // listener gets onEditModeExited.
        applyEditMode(false);
        if (listener != null) {
            listener.onEditModeExited();
        }
    }

    /**
     * Always stops the spinner, clears loading and notifies the listener. For a null or empty
     * result, the old fileList is cleared in place rather than replaced, and the empty view is
     * shown. Otherwise the new list is adopted and shown.
     */
    protected void onFilesLoaded(List<X1File> list) {
        loading = false;
        refreshLayout.setRefreshing(false);
        if (CommonUtil.isListEmpty(list)) {
            if (fileList != null) {
                fileList.clear();
            }
            showEmpty();
        } else {
            fileList = list;
            showList();
            adapter.setItems(fileList);
        }
        notifyFilesLoaded();
    }

    /**
     * Hides the refresh layout and disables pull-to-refresh, so from the empty state a new load
     * has to come through reload or loadFiles.
     */
    protected void showEmpty() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showEmpty();
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
    }

    protected void showList() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(true);
    }

    private void deselectAll() {
        if (!CommonUtil.isListEmpty(selectedFiles)) {
            for (X1File x1File : selectedFiles) {
                x1File.setEditing(false);
            }
            selectedFiles.clear();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEmpty() {
        return fileList == null || fileList.isEmpty();
    }

    public List<X1File> getSelectedFiles() {
        return selectedFiles;
    }

    public int getSelectedCount() {
        return selectedFiles == null ? 0 : selectedFiles.size();
    }

    /**
     * Selects all when fewer than all files are selected, and deselects all otherwise. For
     * example, 2 of 5 selected becomes 5 of 5, and 5 of 5 becomes 0.
     */
    public void toggleSelectAll() {
        if (CommonUtil.isListEmpty(fileList)) {
            return;
        }

        int selectedCount = (selectedFiles == null ? 0 : selectedFiles.size());
        if (selectedCount < fileList.size()) {
            selectAll();
        } else {
            deselectAllAndRefresh();
        }
    }

    private void selectAll() {
        if (CommonUtil.isListEmpty(fileList)) {
            return;
        }

        for (X1File x1File : fileList) {
            x1File.setEditing(true);
        }
        if (selectedFiles == null) {
            selectedFiles = ListFactory.newArrayList();
        } else {
            selectedFiles.clear();
        }
        selectedFiles.addAll(fileList);
        notifySelectionChanged(selectedFiles.size(), true);
        adapter.notifyDataSetChanged();
    }

    private void deselectAllAndRefresh() {
        deselectAll();
        // selectedFiles is non-null here: toggleSelectAll only gets here when the selected count
        // is at least the size of a non-empty fileList, which cannot happen while the list is
        // null.
        notifySelectionChanged(selectedFiles.size(), false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh is off while editing. The selection is cleared on both entering and leaving
     * edit mode.
     */
    public void applyEditMode(boolean isEdit) {
        refreshLayout.setEnabled(!isEdit);
        adapter.setSelectMode(isEdit);
        deselectAll();
    }

    /**
     * Starts loading the given category; both subclasses pass a successful result to
     * onFilesLoaded.
     */
    protected abstract void loadFiles(int type);

    protected abstract void configureEmptyView(TornerenLoadingLayout loadingLayout);

    protected abstract boolean isLocalFiles();

    protected abstract void shareSelected();

    protected abstract void deleteSelected();
}
