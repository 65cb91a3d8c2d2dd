/*
 * Shows the update details carried in the launching intent and drives the download and install of
 * either an app package (type 1) or a device firmware package (type 2). A download runs on its own
 * thread through UNDLRunnable, and its callbacks come back through downloadRtn as handler messages
 * that update the progress dialog. Once the package is on disk, the app package goes to the system
 * installer. The firmware package is served to the device: a thread listens on local port 8888,
 * and an IO control message tells the device the phone's IP, that port and the expected MD5. In
 * Wi-Fi AP mode, a download first asks to drop Wi-Fi and polls for a network.
 */
package com.torneren.V3.more.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.dialog.LoadingProgressDialog;
import com.torneren.V3.http.MultipartRequestBody.ProgressListener;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.FileHashUtils;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.util.ThreadUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLRunnable;
import com.meltelin.un.tool.download.UNDLRunnableListener;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 更新信息页面
 */
public class UpdateInfoActivity extends TornerenBaseActivity implements OnClickListener, UNDLRunnableListener {
    /** Intent数据传递Key */
    public static final String UPDATE_INFO_KEY = "UpdateInfoActivity.update.info";
    /**
     * Private message codes start at 0x1234 so they stay apart from the codes 100 to 104 that the
     * downloader passes through downloadRtn.
     */
    private static final int MSG_DOWNLOAD_DONE = 0x1234;
    private static final int MSG_WIFI_CHECK = MSG_DOWNLOAD_DONE + 1;
    private static final int MSG_OTA_SEND_DONE = MSG_WIFI_CHECK + 1;
    private static final int MSG_OTA_SEND_FAIL = MSG_OTA_SEND_DONE + 1;
    /**
     * The network is polled once a second. The first check runs 1 s after Wi-Fi is dropped and 15
     * retries follow, so the user waits about 16 s before the failure toast.
     */
    private static final int MAX_WIFI_RETRY = 15;
    private String packageDir;
    /**
     * Decides whether the main button downloads or installs; it is set from a file-exists check on
     * entry and set true after a finished download.
     */
    private boolean packageDownloaded = false;
    /**
     * 1 for the app package and 2 for device firmware, copied from the entity's type; any other
     * value takes the firmware branches of onClick and the handler.
     */
    private int updateType = 0;
    private FacturerVersionEntity facturerVersion;
    private String packageFileName;
    private UpdateInfoEntity updateInfo;

    private TornerenHeadView headView;
    private TextView currentVersionView;
    private TextView newestVersionView;
    private TextView updateContentView;
    private TextView downloadButton;
    private TextView packageInfoView;
    private LoadingProgressDialog loadingDialog;
    private UNDLRunnable downloadRunnable;
    private ConfirmDialog wifiDialog;
    private ConfirmLoadingDialog confirmLoadingDialog;
    private UploadTask uploadTask;
    private ConfirmDialog warningDialog;
    /**
     * Set only by buildDownloadDir, that is for type 2; checkPackageMd5, sendOtaPackage and
     * startPackageUpload build their paths from it.
     */
    private String downloadDir;
    private WifiHelper deviceManager;
    /**
     * Held so onDestroy can close the socket, which makes a pending accept() in the OTA thread
     * throw and end.
     */
    private volatile ServerSocket otaServerSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        initViews();
        showUpdateInfo();
        deviceManager = WifiHelper.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Closing the server socket releases the port and unblocks the sending thread if the
        // device never connected.
        StreamUtils.close(otaServerSocket, true);
        super.onDestroy();
    }

    private void initViews() {
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        currentVersionView = ViewUtil.findView(this, R.id.update_current_version);
        newestVersionView = ViewUtil.findView(this, R.id.update_newest_version);
        updateContentView = ViewUtil.findView(this, R.id.update_info_content);
        downloadButton = ViewUtil.findView(this, R.id.download_package_btn);
        packageInfoView = ViewUtil.findView(this, R.id.package_file_info);
        downloadButton.setOnClickListener(this);

    }

    private void showUpdateInfo() {
        Intent intent = getIntent();
        // Without an entity there is nothing to show, so the activity finishes.
        facturerVersion = (FacturerVersionEntity) intent.getSerializableExtra(UPDATE_INFO_KEY);
        if (facturerVersion != null) {
            this.updateType = facturerVersion.getType();
            if (updateType == 1) {
                headView.setCenterStr(R.string.setting_version_app);
                downloadButton.setText(R.string.update_info_download_app);
            }

            UpdateInfoEntity updateInfo = facturerVersion.getUpdateInfo();
            if (facturerVersion != null && updateInfo != null) {
                String versionName = updateInfo.getVersion_name();
                // Only app versions get a "V" prefix; firmware version names are shown as
                // received.
                if (versionName != null && updateType == 1) {
                    StringBuilder builder = new StringBuilder("V");
                    versionName = builder.append(versionName).toString();
                }
                newestVersionView.setText(versionName);
                updateContentView.setText(updateInfo.getDesc());
                String downloadDir = CCGlobal.DOWNLOAD_DIR;
                if (updateType == 1) {
                    currentVersionView.setText(facturerVersion.getVersion());
                    // The apk goes directly into DOWNLOAD_DIR, for example CDR_V3_42.apk for
                    // version code 42, and installPackage rebuilds this same path.
                    packageFileName = "CDR_V3_" + updateInfo.getVersion_code() + ".apk";
                    packageDownloaded = FileUtils.fileExists(downloadDir + File.separator + packageFileName);
                } else if (updateType == 2) {
                    // Shows the device's current firmware as model-version-buildtime, with
                    // buildtime formatted through DateUtil.
                    StringBuilder builder = new StringBuilder(facturerVersion.getModel()).append("-")
                            .append(facturerVersion.getVersion()).append("-").append(DateUtil.formatTimestamp(facturerVersion.getBuildtime(), true));
                    currentVersionView.setText(builder.toString());
                    // Also stores the firmware directory in the field downloadDir, which the OTA
                    // methods read later.
                    downloadDir = buildDownloadDir();
                    String fileName = "full_img.fex";
                    packageDownloaded = FileUtils.fileExists(downloadDir + File.separator + fileName);
                }
                // packageDir is the directory passed to every download: DOWNLOAD_DIR for type 1,
                // the per-device folder for type 2.
                this.packageDir = downloadDir;
                this.updateInfo = updateInfo;
                showPackageSize(updateInfo.getSize());
            }

        } else {
            finish();
        }
    }

    private String buildDownloadDir() {
        StringBuilder dirBuilder = new StringBuilder(CCGlobal.DOWNLOAD_DIR);
        dirBuilder.append(File.separator);
        dirBuilder.append(facturerVersion.getManufacturer());
        dirBuilder.append("_");
        dirBuilder.append(facturerVersion.getModel());
        dirBuilder.append("-");
        dirBuilder.append(facturerVersion.getVersion());
        this.downloadDir = dirBuilder.toString();
        return dirBuilder.toString();
    }

    /**
     * A downloaded package switches the button to install or update; otherwise the label shows the
     * size in MB taken from the server info.
     */
    private void showPackageSize(long size) {
        if (packageDownloaded) {
            packageInfoView.setText(R.string.update_info_package_downloaded);
            if (updateType == 1) {
                downloadButton.setText(R.string.update_info_install_app);
            } else {
                downloadButton.setText(R.string.update_info_update_device);
            }
        } else {
            packageInfoView.setText(getString(R.string.update_info_package_undownload_size, FormatUtil.formatSizeMb(size)));
        }
    }

    /**
     * The dialog is created once and reused, and its progress is reset to 0 on every show. Only a
     * download gets a cancel action, which stops the runnable; other uses hide the cancel area.
     */
    private void showLoading(boolean downloadFile, int stringId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
        }
        if (this.isFinishing()) {
            return;
        }
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setMessageResId(stringId);
        loadingDialog.setProgressValue(0);
        if (downloadFile) {
            loadingDialog.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadRunnable != null) {
                        downloadRunnable.cancelDownload();
                        downloadRunnable = null;
                    }
                    loadingDialog.dismiss();
                }
            });
        } else {
            loadingDialog.hideCancelLayout();
        }
    }

    private void dismissLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            // The bar is set to full and the done handling waits 1 s, so the user sees completion
            // before the dialog closes.
            case 100: // 下载完成
                loadingDialog.setProgressFraction(1.0f);
                downloadRunnable = null;
                handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_DONE, 1000);
                break;
            // Codes 101 and 102 close the dialog and drop the runnable without marking the package
            // as downloaded.
            case 101:
                dismissLoading();
                downloadRunnable = null;
                break;
            case 102:
                dismissLoading();
                downloadRunnable = null;
                break;
            case 103:// 开始下载
                showLoading(true, R.string.update_info_package_loading);
                break;
            case 104:
                // 下载中
                UNDLFile dlFile = (UNDLFile) msg.obj;
                // msg.obj is the UNDLFile attached in downloadRtn, and its progress is used
                // directly as the bar fraction.
                loadingDialog.setProgressFraction(dlFile.getProgress());
                break;
            case MSG_DOWNLOAD_DONE: // 下载完成,弹出安装提示
                dismissLoading();
                packageInfoView.setText(R.string.update_info_package_downloaded);

                packageDownloaded = true;
                // An app package opens the installer at once; a firmware package waits for the
                // user to press the button again.
                if (updateType == 1) {
                    installPackage();
                    downloadButton.setText(R.string.update_info_install_app);
                } else {
                    downloadButton.setText(R.string.update_info_update_device);
                }
                break;
            // Sent by the OTA thread once the transfer ends; confirming the follow-up warning
            // finishes the activity.
            case MSG_OTA_SEND_DONE:
                dismissConfirmLoading();
                showOtaWarning(false, R.string.update_info_ota_warning_argin);
                break;
            case MSG_OTA_SEND_FAIL:
                dismissConfirmLoading();
                TopToast.showMessageRes(R.string.toast_net_work_unuseable, false);
                break;
            // Poll started after Wi-Fi is dropped. Once any network is up, the counter is reset
            // and the download the button would start is launched.
            case MSG_WIFI_CHECK:
                if (NetworkUtils.isNetworkConnected(this)) {
                    wifiRetryCount = 0;
                    dismissConfirmLoading();
                    if (updateType == 1) {
                        startDownload(packageFileName, packageDir, updateInfo);
                    } else {
                        startDownload("full_img.fex", packageDir, updateInfo);
                    }
                } else if (wifiRetryCount < MAX_WIFI_RETRY) {
                    wifiRetryCount++;
                    handler.sendEmptyMessageDelayed(MSG_WIFI_CHECK, 1000);
                } else {
                    wifiRetryCount = 0;
                    dismissConfirmLoading();
                    TopToast.showMessageRes(R.string.wifi_change_to_net_fail, false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.download_package_btn:
                // One button covers four actions, chosen by packageDownloaded and updateType.
                if (packageDownloaded) {
                    if (updateType == 1) {
                        installPackage();
                    } else {
                        startOtaUpdate();
                    }
                } else {
                    if (updateType == 1) {
                        startDownload(packageFileName, packageDir, updateInfo);
                    } else {
                        startDownload("full_img.fex", packageDir, updateInfo);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * A null update info or an empty download URL returns without any message.
     */
    private void startDownload(String fileName, String downloadDir, UpdateInfoEntity updateInfo) {
        if (updateInfo == null) {
            return;
        }
        String downloadUrl = updateInfo.getDownload_url();
        if (StringUtils.isEmpty(downloadUrl)) {
            return;
        }
        // In Wi-Fi AP mode the user is first asked to drop Wi-Fi, and MSG_WIFI_CHECK starts the
        // download once a network appears.
        if (CCGlobal.isWifiApMode()) {
            showWifiChangeDialog();
        } else if (NetworkUtils.isNetworkConnected(this)) {
            // The expected size from the server goes to the downloader along with the target file
            // name and directory.
            UNDLFile dlFile = new UNDLFile(fileName, downloadUrl, downloadDir, updateInfo.getSize());
            downloadRunnable = new UNDLRunnable(dlFile, this);
            ThreadUtil.startThread(downloadRunnable);
        } else {
            TopToast.showMessageRes(R.string.toast_net_work_unuseable, false);
        }
    }

    private void showWifiChangeDialog() {
        if (this.isFinishing()) {
            return;
        }
        if (wifiDialog == null) {
            wifiDialog = new ConfirmDialog(this);
        }
        wifiDialog.show();
        wifiDialog.setCancelable(true);
        wifiDialog.setContentResId(R.string.wifi_current_device_tips);
        // On confirm, Wi-Fi is disconnected through WifiHelper and the first network check is
        // scheduled 1 s later.
        wifiDialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
                showConfirmLoading(R.string.wifi_change_device_to_net);
                deviceManager.disconnectWifi();
                handler.sendEmptyMessageDelayed(MSG_WIFI_CHECK, 1000);
            }
        });
        wifiDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
            }
        });
    }

    private void showConfirmLoading(int stringId) {
        if (confirmLoadingDialog == null) {
            confirmLoadingDialog = new ConfirmLoadingDialog(this);
        }
        confirmLoadingDialog.show();
        confirmLoadingDialog.setCancelable(true);
        confirmLoadingDialog.setCanceledOnTouchOutside(false);
        confirmLoadingDialog.setMessageResId(stringId);
    }

    private void dismissConfirmLoading() {
        if (confirmLoadingDialog != null && confirmLoadingDialog.isShowing()) {
            confirmLoadingDialog.dismiss();
        }
    }

    /**
     * Number of MSG_WIFI_CHECK polls so far; it is reset to 0 on success and on giving up, so the
     * next attempt starts fresh.
     */
    private int wifiRetryCount = 0;

    /**
     * Uses the path where the type 1 download was saved; if that file is gone, nothing happens.
     */
    private void installPackage() {
        String packageFilePath = CCGlobal.DOWNLOAD_DIR + File.separator + packageFileName;
        File file = new File(packageFilePath);
        if (file.exists()) {
            Intent intentInstall = new Intent();
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentInstall.setAction(Intent.ACTION_VIEW);
            intentInstall.setDataAndType(Uri.fromFile(new File(packageFilePath)), "application/vnd.android.package-archive");
            startActivity(intentInstall);
        }
    }

    /**
     * Called by UNDLRunnable on its own thread; wrapping the call in a handler message moves the
     * UI work into onHandlerMessage.
     */
    @Override
    public void downloadRtn(int what, UNDLRunnable runnable) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = runnable.getDlFile();
        msg.sendToTarget();
    }

    /**
     * The firmware is offered only when a device is connected and it is the device the package was
     * built for.
     */
    private void startOtaUpdate() {
        if (!CCGlobal.isDeviceConnect()) {
            TopToast.showMessageRes(R.string.update_info_ota_device_offline, false);
        } else if (isSameDevice()) {
            showOtaWarning(true, R.string.update_info_ota_warning);
        } else {
            TopToast.showMessageRes(R.string.update_info_ota_change_device, false);
        }
    }

    private boolean isSameDevice() {
        if (facturerVersion == null) {
            return false;
        }
        // With model "B" and version "1.0" this is "B-1.0". It must equal the connected device's
        // OTA version, and the manufacturers must match too.
        String version = facturerVersion.getModel() + "-" + facturerVersion.getVersion();
        return facturerVersion.getManufacturer().equals(CCGlobal.device.getManufacturer()) && version.equals(CCGlobal.device.getOtaVersion());
    }

    /**
     * The file's MD5 is compared with the server's, ignoring case; a null hash gives false.
     */
    private boolean checkPackageMd5() {
        String packagePath = downloadDir + File.separator + "full_img.fex";
        String md5 = FileHashUtils.getFileMd5(packagePath);
        if (md5 != null && md5.equalsIgnoreCase(updateInfo.getMd5())) {
            return true;
        }

        return false;
    }

    /**
     * When showUpgrade is true, confirm starts the transfer; when false, the cancel button is
     * hidden and confirm closes the activity.
     */
    private void showOtaWarning(final boolean showUpgrade, int stringId) {
        if (this.isFinishing()) {
            return;
        }
        if (warningDialog == null) {
            warningDialog = new ConfirmDialog(this);
        }
        if (!showUpgrade) {
            warningDialog.hideCancelButton();
        }
        warningDialog.show();
        warningDialog.setContentResId(stringId);
        warningDialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                if (showUpgrade) {
                    startOta();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The connection is checked again because the device may have gone offline while the warning
     * was shown.
     */
    private void startOta() {
        if (CCGlobal.isDeviceConnect()) {
            sendOtaPackage();
        }
    }

    private void sendOtaPackage() {
        String packagePath = downloadDir + File.separator + "full_img.fex";
        final File file = new File(packagePath);
        if (file.exists()) {
            showConfirmLoading(R.string.setting_update_uploading_file);
            // 设备连接到本机端口后，把升级包写给设备
            Thread ota = new Thread() {
                @Override
                public void run() {
                    ServerSocket serverSocket = null;
                    Socket client = null;
                    BufferedOutputStream dataOutputStream = null;
                    InputStream fileInput = null;
                    try {
                        // Binds the fixed port that the IO control message below announces to the
                        // device.
                        serverSocket = new ServerSocket(8888);
                        otaServerSocket = serverSocket;
                        // Blocks until the device connects; closing otaServerSocket from onDestroy
                        // ends this wait with an exception.
                        client = serverSocket.accept();
                        if (client.isConnected() && !client.isClosed()) {
                            dataOutputStream = new BufferedOutputStream(client.getOutputStream());
                            int len = 0;
                            fileInput = new FileInputStream(file);
                            byte[] data = new byte[1024 * 4];
                            // read returns -1 at end of file, which ends the loop; each pass
                            // writes up to 4 KB.
                            while ((len = fileInput.read(data)) > 0) {
                                dataOutputStream.write(data, 0, len);
                            }
                            dataOutputStream.flush();
                            dataOutputStream.close();
                            fileInput.close();
                        }
                        client.close();
                        serverSocket.close();
                        // The done message is sent even when the client was already closed and
                        // nothing was written.
                        handler.sendEmptyMessage(MSG_OTA_SEND_DONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_OTA_SEND_FAIL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_OTA_SEND_FAIL);
                    } finally {
                        // Closing again here covers the paths where an exception skipped the
                        // closes in the try block.
                        StreamUtils.close(fileInput, true);
                        StreamUtils.close(dataOutputStream, true);
                        StreamUtils.close(client, true);
                        StreamUtils.close(serverSocket, true);
                    }

                }
            };
            ota.start();
            // The device needs the phone's address on the current Wi-Fi to reach the socket opened
            // above.
            String ipAddress = intToIp(deviceManager.getIpAddress());
            String md5 = updateInfo.getMd5();
            // The device is told the IP, the port "8888" as text, and the server MD5 of the
            // package.
            IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid, 41067,
                    UNIOCtrlDefs.AW_cdr_ota_adress.combindContent(ipAddress, "8888", md5),
                    UNIOCtrlDefs.AW_cdr_ota_adress.getTotalSize());
            UNTool.getInstance().sendIOCtrlMsg(msg);
        } else {
            TopToast.showMessageRes(R.string.update_info_ota_packege_unexist, false);
        }

    }

    private String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Any running upload is cancelled first so only one task updates the dialog. The file length
     * taken here is the total for the progress fraction.
     */
    public void startPackageUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        String packagePath = downloadDir + File.separator + "full_img.fex";
        uploadTask = new UploadTask(new File(packagePath).length());
        AsyncTaskUtils.execute(uploadTask, packagePath);
    }

    /**
     * Progress arrives through ProgressListener on the upload thread, and publishProgress carries
     * it to onProgressUpdate on the main thread.
     */
    private class UploadTask extends AsyncTask<String, Long, HttpResult> implements ProgressListener {

        private long totalSize;

        public UploadTask(long totalSize) {
            this.totalSize = totalSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(false, R.string.setting_update_uploading_file);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            updateProgress(values);
        }

        protected void updateProgress(Long... values) {
            super.onProgressUpdate(values);
            if (loadingDialog != null) {
                // Bytes written divided by the file length; for example, 512 KB of 2 MB gives
                // 0.25.
                loadingDialog.setProgressFraction((float) values[0] / totalSize);
            }
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            return upload(params);
        }

        /**
         * Returns null when the upload gives no result; otherwise the result is returned as
         * received.
         */
        protected HttpResult upload(String... params) {
            HttpResult result = OtaUploadApi.uploadFile(params[0]);
            if (result == null) {
                return null;
            }
            int code = result.getCode();
            if (code == 0 && !TextUtils.isEmpty(result.getData())) {
                OtaUploadApi.UploadParams uploadParams = JSONObject.parseObject(result.getData(), OtaUploadApi.UploadParams.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            onUploadDone(result);
        }

        /**
         * The loading dialog is closed whatever the result, including null.
         */
        protected void onUploadDone(HttpResult result) {
            super.onPostExecute(result);
            dismissLoading();
        }

        @Override
        public void onProgress(long bytesWritten) {
            LogUtil.error("upload progress = " + bytesWritten);
            publishProgress(bytesWritten);
        }
    }

}
