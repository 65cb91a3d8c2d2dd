/*
 * Shows either the packet download page or the upload page, chosen by the EXTRA_LOAD_TYPE int
 * extra, and passes device IO messages on to the download page when there is one. onResume sets
 * PacketBuffer.loaded and PacketUploader.uploading to true, and onDestroy clears them along with
 * finishWithResult. The static finishWithResult flag decides what back and exit do. When it is
 * true they close at once with RESULT_OK; when it is false they first show a confirmation dialog.
 * The pages call back through OnLoadClickListener, and showUploadPage replaces the download page
 * with the upload page.
 */
package com.torneren.V3.route.packet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.route.download.PacketBuffer;
import com.torneren.V3.route.upload.PacketUploadFragment;
import com.torneren.V3.route.upload.PacketUploader;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.util.List;

/**
 * 按加载类型显示数据包下载或上传页面
 */
public class PacketActivity extends TornerenBaseActivity implements PacketFragmentBase.OnLoadClickListener {

    public static final String EXTRA_LOAD_TYPE = "PacketActivity.load.type";
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_LIST = 2;

    /**
     * Static, so it is shared by every instance. PacketDownloadFragment sets it when the device
     * reports no data, and onDestroy resets it so the next launch starts at false.
     */
    public static boolean finishWithResult = false;

    private PacketDownloadFragment downloadFragment;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared only in onDestroy, so these static flags stay true for
        // the whole life of this screen.
        PacketBuffer.loaded = true;
        PacketUploader.uploading = true;
    }

    private void initFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // After a recreation the pages come back by themselves; only the download page is looked up.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null && !restored.isEmpty()) {
            for (Fragment page : restored) {
                if (page instanceof PacketDownloadFragment) {
                    downloadFragment = (PacketDownloadFragment) page;
                }
            }
            // Returning here keeps a second copy of the page from being added on top of the
            // restored ones.
            return;
        }
        // A missing extra gives 0, which falls into the last branch and closes the activity.
        int loadType = intent.getIntExtra(EXTRA_LOAD_TYPE, 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (loadType == TYPE_DOWNLOAD) {
            downloadFragment = PacketDownloadFragment.newInstance();
            ft.add(R.id.fragments_container, downloadFragment);
            ft.commit();
        } else if (loadType == TYPE_LIST) {
            ft.add(R.id.fragments_container, PacketUploadFragment.newInstance());
            ft.commit();
        } else {
            ft.commit();
            finish();
        }
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        // For TYPE_LIST there is no download page, so messages are dropped here.
        if (downloadFragment != null) {
            downloadFragment.onIOCtrlMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketBuffer.loaded = false;
        PacketUploader.uploading = false;
        finishWithResult = false;
    }

    @Override
    public void onBackClicked() {
        if (finishWithResult) {
            finish();
        } else {
            showExitConfirm();
        }
    }

    @Override
    public void showUploadPage() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        // Only reached from the download page, so downloadFragment is set at this point.
        ft.hide(downloadFragment);
        ft.replace(R.id.fragments_container, PacketUploadFragment.newInstance());
        ft.commit();
    }

    @Override
    public void onExitRequested() {
        if (finishWithResult) {
            finish();
        } else {
            showExitConfirm();
        }
    }

    /**
     * Every path that closes the screen, including the confirm button and back, comes through
     * here. RESULT_OK is set only when the flag is true; otherwise the default result is left
     * untouched.
     */
    @Override
    public void finish() {
        if (finishWithResult) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!finishWithResult) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitConfirm() {
        // Showing a dialog on an activity that is already closing is skipped.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused; its text and listener are set again on every
        // call.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.show();
        confirmDialog.setContentResId(R.string.packet_async_cancel_tips);
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        });
    }
}
