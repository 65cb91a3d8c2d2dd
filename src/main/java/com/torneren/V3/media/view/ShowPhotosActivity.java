/*
 * Photos are paged from a private copy of the shared list, and a delete is reflected in that copy
 * first, not in AppFiles.x1Files. Delete runs in steps: the header's right button opens a confirm
 * dialog, and confirming calls deleteCurrent. A local photo is removed from disk and onDeleted
 * runs at once. For a device photo a request is sent, and onDeleted runs only when onTurnMessage
 * receives a 41005 reply whose value is 0. finish copies the list back only if a delete succeeded.
 */
package com.torneren.V3.media.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.HackyViewPager;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the photos in AppFiles.x1Files, opened at "param_index". The current
 * photo can be deleted: a local one on disk, a device one by IOCtrl 41004 (reply 41005). After a
 * delete AppFiles.x1Files holds the remaining files and the caller gets RESULT_OK.
 */
public class ShowPhotosActivity extends TornerenBaseActivity implements View.OnClickListener {

    public static final String LOCAL_FILE = "ShowPhotosActivity.local.file";

    private TornerenHeadView headView;
    private HackyViewPager viewPager;
    private List<X1File> files;
    private boolean local;
    /**
     * Set only by onDeleted; finish reads it to decide whether to publish the list and set a
     * result.
     */
    private boolean changed = false;
    private ConfirmDialog deleteDialog;
    /**
     * The file picked when delete was confirmed. onDeleted removes this one rather than the
     * current page, because a device reply arrives later and the user may have paged away by then.
     */
    private X1File pendingDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photos);
        // A copy, so the caller's adapter list is not changed under it.
        files = AppFiles.x1Files == null ? new ArrayList<X1File>() : new ArrayList<X1File>(AppFiles.x1Files);
        local = getIntent().getBooleanExtra(LOCAL_FILE, true);

        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        headView.setRightStr(R.string.media_photo_delete);

        viewPager = ViewUtil.findView(this, R.id.photo_view_pager);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra(X1File.PARAM_INDEX, 0), false);
        // Called here as well as in the page listener so the title shows before any page change;
        // with an empty list it reads "1/0" just before finish.
        updateTitle();
        // With nothing to show the page closes at once, and since changed is false, no result is
        // set.
        if (files.isEmpty()) {
            finish();
        }
    }

    private void updateTitle() {
        // Example: the third of five photos is item 2, which shows as "3/5".
        headView.setCenterStr((viewPager.getCurrentItem() + 1) + "/" + files.size());
    }

    private X1File currentFile() {
        int index = viewPager.getCurrentItem();
        // Null when the pager's index lies outside the list, as with an empty list where the pager
        // still reports item 0.
        return index < files.size() ? files.get(index) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_button || id == R.id.head_left_tv) {
            finish();
        } else if (id == R.id.head_right_tv) {
            confirmDelete();
        }
    }

    private void confirmDelete() {
        // No dialog is offered when there is no photo to delete.
        if (currentFile() == null) {
            return;
        }
        deleteDialog = new ConfirmDialog(this);
        deleteDialog.show();
        deleteDialog.setContentResId(R.string.file_delete_confirm_tips);
        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteCurrent();
            }
        });
        deleteDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    private void deleteCurrent() {
        X1File file = currentFile();
        // Recorded for both paths so that onDeleted removes the right file.
        pendingDelete = file;
        if (local) {
            FileUtils.deleteFileAndThumb(file.getLocation());
            onDeleted();
            return;
        }
        try {
            // The file's location on the device is sent as UTF-8 bytes inside the handle-file
            // message, together with that message's total size.
            byte[] bytes = file.getLocation().getBytes("UTF-8");
            UNTool.getInstance().sendIOCtrlMsg(new IOCtrlMessage(CCGlobal.deviceSid, 41004,
                    UNIOCtrlDefs.AW_cdr_handle_file.combindContent(bytes), UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void onDeleted() {
        files.remove(pendingDelete);
        changed = true;
        TopToast.showMessageRes(R.string.toast_file_delete_success, true);
        // When the last photo is deleted, finish publishes the now empty list, with RESULT_OK
        // because changed is true.
        if (files.isEmpty()) {
            finish();
            return;
        }
        // Together with POSITION_NONE this rebuilds every page. Example: with three photos,
        // deleting item 2 leaves two, the pager moves to item 1 and the title reads "2/2".
        viewPager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        // Replies are handled only in device mode, so a 41005 reply in local mode is ignored.
        if (msg != null && msg.getIOCTRLType() == 41005 && !local) {
            // A value of 0 counts as success; any other value shows the failure toast and the file
            // stays in the list.
            if (new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0) {
                onDeleted();
            } else {
                TopToast.showMessageRes(R.string.toast_file_delete_fail, false);
            }
        }
    }

    @Override
    public void finish() {
        // Without a successful delete neither AppFiles.x1Files nor the result is touched.
        if (changed) {
            AppFiles.x1Files = files;
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            X1File file = files.get(position);
            // Local files load from their path on disk, device files from their URL.
            String uri = local ? "file://" + file.getLocation() : file.getUrl();
            ImageLoader.getInstance().displayImage(uri, photoView, ImageOptionsUtils.getPlaceholderOptions());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a delete.
            return POSITION_NONE;
        }
    }
}
