/*
 * Plays one video file handed over in the launching Intent, preferring a non-empty copy already on
 * disk and falling back to the file's URL. onCreate builds the player and the orientation helper,
 * then loadFileFromIntent, setupPlayer and resolveLocalPath pick the source and start playback.
 * Clicks from the player's own controls reach onClick, which routes them to full-screen, back,
 * delete, share or download, and lock toggling. Device deletes and lock changes go out as IOCtrl
 * messages whose replies come back through onTurnMessage, and the deleted flag makes finish hand
 * RESULT_OK back to the caller.
 */
package com.torneren.V3.media.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.player.TornerenVideoPlayer;
import com.torneren.V3.player.VideoCallbackAdapter;
import com.torneren.V3.share.ShareDialog;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ShowVideoActivity extends TornerenBaseActivity implements View.OnClickListener {

    private TornerenVideoPlayer player;
    private OrientationUtils orientationUtils;

    /**
     * File currently playing, set once in setupPlayer; share, download, delete and lock all act on
     * it, and a successful lock reply flips its locked state in place.
     */
    private X1File currentFile;
    private ShareDialog shareDialog;
    private ConfirmDialog deleteDialog;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Set as soon as a delete starts, before its result is known; finish reads it to decide
     * whether to return RESULT_OK.
     */
    private boolean deleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_video);

        player = ViewUtil.findView(this, R.id.video_player);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(ShowVideoActivity.this, player);
        // Leaving full-screen through the player hands orientation back to the helper so the
        // screen returns to portrait.
        player.setStandardVideoAllCallBack(new VideoCallbackAdapter() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                if (orientationUtils != null)
                    orientationUtils.backToProtVideo();
            }
        });

        loadFileFromIntent();
    }

    private void loadFileFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The file arrives as a Serializable extra under "param_urls"; without it, or without
            // an Intent, there is nothing to play and the activity closes.
            X1File file = (X1File) intent.getSerializableExtra("param_urls");
            if (file == null) {
                finish();
            } else {
                setupPlayer(file);
            }
        } else {
            finish();
        }
    }

    private void setupPlayer(X1File file) {
        this.currentFile = file;

        String url;
        boolean isFromRemote;

        String fileName = file.getName();
        // An empty result means no usable local copy, so playback falls back to the file's URL and
        // is marked remote.
        String filePath = resolveLocalPath(fileName);
        if (StringUtils.isEmpty(filePath)) {
            url = file.getUrl();
            isFromRemote = true;
        } else {
            url = filePath;
            isFromRemote = false;
        }
        player.setUp(url, isFromRemote, fileName);

        // Passes true only for local playback and false when streaming.
        player.showShareOrDownload(!isFromRemote);
        // The lock button is shown only for files from the device while
        // CCGlobal.isSupportConfigV6() is true; the second argument sets its starting locked
        // state.
        player.showLockButton(file.isFromDevice() && CCGlobal.isSupportConfigV6(), file.isLocked());

        player.setUiClickListener(this);
        ImageLoader.getInstance().displayImage(file.getThumbUrl(), player.thumbImage);

        //开始播放了才能旋转和全屏
        player.startPlayLogic();
    }

    /**
     * Looks on disk twice, first under the plain name and then under the device-suffixed name from
     * buildDeviceFileName, and returns the first existing file whose length is above zero, or ""
     * when neither qualifies. The folder is picked by substring: a name containing "_WON" maps to
     * WONDERFUL_DIR, "_SOS" to SOS_DIR, anything else to VIDEO_DIR, with "_WON" checked first.
     */
    private String resolveLocalPath(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        File file;
        String filePath;

        // 本地已有该文件，直接播放
        if (fileName.contains("_WON")) {
            filePath = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, fileName);
        } else if (fileName.contains("_SOS")) {
            filePath = FormatUtil.joinPath(CCGlobal.SOS_DIR, fileName);
        } else {
            filePath = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, fileName);
        }
        file = new File(filePath);
        // A zero-length file is deleted rather than returned, so an empty leftover is never played
        // and the search moves on to the next candidate.
        if (file.exists()) {
            if (0 < file.length()) {
                return filePath;
            } else {
                file.delete();
            }
        }

        //判断本地是否有设备上的文件
        String wrapperFileName = buildDeviceFileName(fileName);
        if (wrapperFileName.contains("_WON")) {
            filePath = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, wrapperFileName);
        } else if (wrapperFileName.contains("_SOS")) {
            filePath = FormatUtil.joinPath(CCGlobal.SOS_DIR, wrapperFileName);
        } else {
            filePath = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, wrapperFileName);
        }
        file = new File(filePath);
        if (file.exists()) {
            if (0 < file.length()) {
                return filePath;
            } else {
                file.delete();
            }
        }

        return "";
    }

    /**
     * Inserts "_" plus the device type before the extension, using 1 when the type is zero or
     * negative and adding nothing when no device is set. For "clip_SOS.mp4" with type 3 this gives
     * "clip_SOS_3.mp4". Only the first two dot-separated pieces are kept, so "a.b.mp4" becomes
     * "a_3.b", and a name with no dot throws ArrayIndexOutOfBoundsException at fileNames[1].
     */
    private String buildDeviceFileName(String fileName) {
        String[] fileNames = fileName.split("\\.");
        StringBuilder builder = new StringBuilder();
        builder.append(fileNames[0]);
        if (CCGlobal.device != null) {
            builder.append("_").append(CCGlobal.device.getDev_type() > 0 ? CCGlobal.device.getDev_type() : 1);
        }
        return builder.append(".").append(fileNames[1]).toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            orientationUtils.resolveByClick();
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.delete) {
            // The delete button's tag is unboxed as the isLocal flag that chooses between deleting
            // from disk and asking the device.
            confirmDelete((Boolean) v.getTag());
        } else if (id == R.id.share_or_download) {
            // A true tag opens the share dialog; a false tag queues currentFile for download and
            // confirms with a toast.
            if ((Boolean) v.getTag()) {
                showShareDialog();
            } else {
                DownloadManager.getInstance().addTask(currentFile);
                TopToast.showMessageRes(R.string.toast_file_add_to_download_list, true);
            }
        } else if (id == R.id.lock) {
            requestLockToggle();
        }
    }

    /**
     * Pauses playback before the dialog opens, then builds the share content from currentFile.
     */
    private void showShareDialog() {
        if (player != null) {
            player.onVideoPause();
        }

        shareDialog = new ShareDialog(this);
        shareDialog.show();

        ShareEntity shareEntity = ShareEntityBuilder.build(currentFile);
        shareDialog.setupAdapter(this, shareEntity);
    }

    private void requestLockToggle() {
        if (currentFile != null) {
            try {
                // Asks for the opposite of the current state: 1 when unlocked, 0 when locked. For
                // an unlocked file at "/v/a.mp4" the payload is the UTF-8 text "1,/v/a.mp4", sent
                // as command 41180; the local locked state changes only when the 41181 reply
                // reaches onTurnMessage.
                int param = currentFile.isLocked() ? 0 : 1;
                byte[] data = String.format(Locale.getDefault(), "%d,%s", param, currentFile.getLocation())
                        .getBytes("UTF-8");
                // 加锁/解锁请求
                CCGlobal.sendIOCtrlMsgToDevs(new IOCtrlMessage(CCGlobal.deviceSid, 41180, data, data.length));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (player != null) {
            player.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes that go through finish, including onDeleteSuccess and the missing-file case, report
     * RESULT_OK whenever a delete was attempted.
     */
    @Override
    public void finish() {
        if (deleted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Releases the orientation listener and every player instance when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        GSYVideoPlayer.releaseAllVideos();
    }

    /**
     * In landscape, back first clicks the full-screen button to leave full-screen and stays on
     * this screen; only a back press in another orientation closes it, after dropping the player
     * callback and releasing all players.
     */
    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        player.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        super.onBackPressed();
    }

    /**
     * Pauses playback and asks for confirmation; confirming shows the loading dialog and starts
     * the delete, while cancelling only closes the dialog and leaves playback paused.
     */
    private void confirmDelete(final boolean isLocal) {
        if (player != null) {
            player.onVideoPause();
        }

        deleteDialog = new ConfirmDialog(this);
        deleteDialog.show();
        deleteDialog.setCancelable(true);
        deleteDialog.setContentResId(R.string.file_delete_confirm_tips);
        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

                showLoading(R.string.file_delete_ing);
                deleteFile(isLocal);
            }
        });
        deleteDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * One loading dialog is created lazily and reused, with its message set after each show.
     */
    private void showLoading(int messageResId) {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessageResId(messageResId);
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A local delete completes at once: success closes the screen through onDeleteSuccess, and a
     * missing file or failed delete hides the loading dialog with an error toast. A device delete
     * sends command 41004 with the location packed by AW_cdr_handle_file, and the loading dialog
     * stays up until the 41005 reply.
     */
    private void deleteFile(boolean isLocal) {
        this.deleted = true;

        if (isLocal) {
            File file = new File(currentFile.getLocation());
            if (file.exists() && file.delete()) {
                onDeleteSuccess();
            } else {
                hideLoading();
                TopToast.showMessageRes(R.string.toast_file_delete_fail, false);
            }
        } else {
            try {
                byte[] bytes = currentFile.getLocation().getBytes("UTF-8");
                // 删除设备上的文件
                IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid, 41004, UNIOCtrlDefs.AW_cdr_handle_file.combindContent(bytes), UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
                UNTool.getInstance().sendIOCtrlMsg(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing through finish returns RESULT_OK because deleteFile has already set deleted.
     */
    private void onDeleteSuccess() {
        TopToast.showMessageRes(R.string.toast_file_delete_success, true);
        hideLoading();

        finish();
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        if (msg == null) return;

        // Both replies carry a status where 0 means success, and each is acted on by its type
        // alone.
        switch (msg.getIOCTRLType()) {
            // 删除文件的响应
            case 41005:
                UNIOCtrlDefs.AW_cdr_cmd_resp response = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                if (response.value == 0) {
                    onDeleteSuccess();
                } else {
                    hideLoading();
                    TopToast.showMessageRes(R.string.toast_file_delete_fail, false);
                }
                break;

            // 加锁/解锁的响应
            case 41181:
                // A successful lock reply flips currentFile's locked state, then refreshes the
                // icon and picks the toast from the new value; a nonzero status changes nothing
                // and shows nothing.
                response = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                if (response.value == 0) {
                    if (currentFile != null) {
                        currentFile.changeLocked();
                        player.updateLockIcon(currentFile.isLocked());
                        TopToast.showMessageRes(currentFile.isLocked() ? R.string.toast_file_locked : R.string.toast_file_unlock, true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is also forwarded to ShareResultHandler after the default handling.
        ShareResultHandler.onActivityResult(requestCode, resultCode, data);
    }
}
