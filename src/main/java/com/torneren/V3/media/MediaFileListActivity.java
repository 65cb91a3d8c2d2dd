/*
 * Lists media files either from the device or locally, hosting one MediaFileListFragment chosen by
 * the MEDIA_FROM extra. The header and bottom bar drive select mode: the right header text toggles
 * it, the left header selects all or closes, and the bottom buttons share or download, and delete.
 * The fragment reports back through the FileListListener callbacks, and device messages 41005 and
 * 41069 are routed into the same state. A delete, or the conditions checked in onActivityResult,
 * set dataChanged so that finish returns RESULT_OK.
 */
package com.torneren.V3.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.model.X1File;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.Collections;
import java.util.List;

public class MediaFileListActivity extends TornerenBaseActivity implements View.OnClickListener, MediaFileListFragment.FileListListener {

    /**
     * Extra keys read in initData. The whole extras bundle is also passed to the fragment's
     * newInstance.
     */
    public static final String CATEGORY = "MediaFileListActivity.category";

    public static final String CATEGORY_TITLE = "MediaFileListActivity.category.title";

    public static final String MEDIA_FROM = "MediaFileListActivity.media.from";

    /**
     * FROM_DOWNLOAD selects the device fragment, and any other value selects the local one.
     */
    public static final int FROM_SHARE = 0x01;

    public static final int FROM_DOWNLOAD = 0x02;

    private TornerenHeadView headView;
    private MediaFileBottomView bottomView;

    private MediaFileListFragment fragment;

    private ConfirmLoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Default when the extra is absent: local files with a share button.
     */
    private int mediaFrom = FROM_SHARE;

    /**
     * Mirrors the fragment's edit mode and decides whether back and the left header exit selection
     * or leave the screen.
     */
    private boolean selectMode = false;

    /**
     * When true, finish reports RESULT_OK to the caller.
     */
    private boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_file_list);
        headView = ViewUtil.findView(this, R.id.head_view);
        bottomView = ViewUtil.findView(this, R.id.file_bottom_view);
        bottomView.setButtonClickListener(this);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The title resource comes from the extras, with the all-media string as the default.
        setHeadTitle(bundle.getInt(CATEGORY_TITLE, R.string.torneren_media_all));
        mediaFrom = bundle.getInt(MEDIA_FROM, FROM_SHARE);
        // After the activity is recreated the fragment manager restores the fragment, so it is
        // reused here rather than added a second time.
        fragment = (MediaFileListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        if (mediaFrom == FROM_DOWNLOAD) {
            fragment = MediaFileDeviceFragment.newInstance(bundle);
        } else {
            fragment = MediaFileLocalFragment.newInstance(bundle);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    private void setHeadTitle(int resId) {
        headView.setCenterStr(resId);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume unless a load is already running.
        if (fragment != null && !fragment.isLoading()) {
            fragment.reload();
        }
    }

    @Override
    public void onFilesLoaded() {
        // With no fragment or an empty list the header's right action is hidden. Otherwise it
        // shows the select label.
        if (fragment == null || fragment.isEmpty()) {
            headView.setRightDetialVisible(View.GONE);
        } else {
            headView.setRightStr(R.string.media_select_action);
        }
    }

    @Override
    public void onEditModeChanged(boolean edit) {
        updateHeadForSelect(edit);
        updateBottomView(edit);
        selectMode = edit;
    }

    private void updateHeadForSelect(boolean edit) {
        if (edit) {
            headView.setLeftStr(R.string.file_download_select_all);
            headView.setRightStr(R.string.media_select_cancel);
        } else {
            headView.setLeftImageShown(true);
            headView.setRightStr(R.string.media_select_action);
        }
    }

    @Override
    public void onSelectionChanged(int count, boolean allSelected) {
        bottomView.setCenterText(count);
        // The left header label switches between select-all and deselect-all, to match whether all
        // items are selected.
        headView.setLeftStr(allSelected ? R.string.file_download_not_select_all : R.string.file_download_select_all);
    }

    @Override
    public void onEditModeExited() {
        dismissDeleteLoading();
        exitSelectMode();
        // After leaving select mode an empty list hides the right action. INVISIBLE keeps its
        // space.
        if (fragment.isEmpty()) {
            headView.setRightDetialVisible(View.INVISIBLE);
        }
    }

    @Override
    public void finish() {
        if (dataChanged) {
            // Without a change, the result stays at whatever was set before, which defaults to
            // RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
            case R.id.head_left_tv:
                // In select mode the left header toggles select-all instead of closing the screen.
                if (selectMode) {
                    toggleAllSelected();
                } else {
                    finish();
                }
                break;
            case R.id.head_right_tv:
                toggleSelectMode();
                break;
            case R.id.bottom_left_button:
                onActionClick();
                break;
            case R.id.bottom_right_button:
                onDeleteClick();
                break;
            default:
                break;
        }
    }

    private void toggleAllSelected() {
        if (fragment != null) {
            fragment.toggleSelectAll();
        }
    }

    private void toggleSelectMode() {
        if (selectMode) {
            exitSelectMode();
        } else {
            enterSelectMode();
        }
    }

    private void enterSelectMode() {
        // Select mode is refused when there is no fragment or nothing to select.
        if (fragment == null || fragment.isEmpty()) {
            return;
        }
        fragment.applyEditMode(true);
        updateHeadForSelect(true);
        updateBottomView(true);
        // Set only after the fragment and the views have been updated.
        selectMode = true;
    }

    private void exitSelectMode() {
        if (fragment != null) {
            fragment.applyEditMode(false);
        }
        updateHeadForSelect(false);
        updateBottomView(false);
        selectMode = false;
    }

    /**
     * Unlike exitSelectMode, this leaves the fragment's edit mode and selectMode unchanged.
     */
    private void resetSelectState() {
        updateHeadForSelect(false);
        updateBottomView(false);
    }

    private void updateBottomView(boolean shown) {
        if (!shown) {
            bottomView.setVisibility(View.GONE);
            return;
        }
        // The device list gets a download icon and the local list a share icon. The count restarts
        // at 0 each time the bar is shown.
        int resId = (mediaFrom == FROM_DOWNLOAD) ? R.drawable.selector_download_btn : R.drawable.selector_share_btn;
        bottomView.setLeftBottomResource(resId);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setCenterText(0);
    }

    private void onActionClick() {
        if (fragment != null) {
            fragment.shareSelected();
        }
    }

    private void onDeleteClick() {
        // With nothing selected a toast is shown and no dialog opens.
        if (fragment == null || fragment.getSelectedCount() <= 0) {
            TopToast.showMessageRes(R.string.toast_file_delete_list_empty, false);
            return;
        }
        showDeleteDialog(fragment);
    }

    private void showDeleteDialog(final MediaFileListFragment listFragment) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        // Evaluated once before the dialog opens, and the confirm listener uses this captured
        // value.
        final boolean hasDownloading = hasDownloadingSelected(listFragment);
        confirmDialog.show();
        confirmDialog.setCancelable(false);
        confirmDialog.setContentResId(hasDownloading ? R.string.file_delete_with_download : R.string.file_delete_confirm_tips);
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                if (hasDownloading) {
                    // Selected files still in the download list are passed to
                    // DownloadManager.cancelDownload before deletion starts.
                    DownloadManager.getInstance().cancelDownload(listFragment.getSelectedFiles()); //移除要删除的 Items
                }
                showDeleteLoading();
                // Only the header and bottom bar are reset. The fragment's edit mode and selectMode
                // stay as they are when deleteSelected runs.
                resetSelectState();
                listFragment.deleteSelected();
                // Set as soon as deletion starts, so finish returns RESULT_OK even if the screen
                // closes before the deletion completes.
                dataChanged = true;
            }
        });
        confirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // Cancelling leaves select mode completely, including the fragment's edit mode.
                exitSelectMode();
            }
        });
    }

    private void showDeleteLoading() {
        // Dismisses any top toast so it is not shown over the loading dialog.
        TopToast.dismiss();
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setMessageResId(R.string.file_delete_ing);
    }

    public void dismissDeleteLoading() {
        // Dismisses only when the dialog exists and is showing, so calling this with no delete in
        // progress does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private boolean hasDownloadingSelected(MediaFileListFragment fileListFragment) {
        List<X1File> downloadingList = DownloadManager.getInstance().getDownloadList();
        List<X1File> selectFiles = fileListFragment.getSelectedFiles();
        if (CommonUtil.isListEmpty(downloadingList) || CommonUtil.isListEmpty(selectFiles)) {
            return false;
        }
        // Compares with X1File.equals. For example, selecting items A and B while B is downloading
        // gives true.
        return !Collections.disjoint(downloadingList, selectFiles);
    }

    @Override
    public void onBackPressed() {
        // Back leaves select mode first, and only a second press reaches the default handling.
        if (selectMode) {
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results go to ShareResultHandler before dataChanged is updated.
        ShareResultHandler.onActivityResult(requestCode, resultCode, data);
        // This keeps any earlier true value, and also sets it when there is no fragment or the
        // list is empty.
        dataChanged = dataChanged || fragment == null || fragment.isEmpty();
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        if (msg == null) {
            return;
        }
        // Message types other than 41005 and 41069 are ignored.
        switch (msg.getIOCTRLType()) {
            case 41005:
                // Message type 41005 acknowledges one deleted file, and only on the device fragment.
                if (fragment != null && fragment instanceof MediaFileDeviceFragment) {
                    ((MediaFileDeviceFragment) fragment).onFileDeleted();
                }
                break;
            case 41069:
                UNIOCtrlDefs.AW_cdr_cmd_resp stauts = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                // Any status value other than 1 leaves select mode, hides the header action and
                // shows the empty view on the device fragment.
                if(stauts.value != 1) {
                    // exitSelectMode also turns off the fragment's edit mode, when there is a
                    // fragment.
                    exitSelectMode();
                    headView.setRightDetialVisible(View.INVISIBLE);
                    if (fragment != null && fragment instanceof MediaFileDeviceFragment){
                        fragment.showEmpty();
                    }
                }
                break;
        }
    }
}
