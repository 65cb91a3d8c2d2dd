/*
 * Hosts the app's bottom-tab main screen and its startup work. onCreate configures the UNTool
 * device link, builds the tabs from the fragments subclasses provide, and starts packet upload,
 * the update check and the OBD check task. An update result opens UpdateInfoDialog, whose buttons
 * come back to onClick, which either starts a UNDLRunnable download or opens UpdateInfoActivity.
 * Download callbacks and the back-press timer become handler messages handled in onHandlerMessage,
 * which drives the progress dialog and finally starts the APK installer. A second back press
 * within 1.5 seconds exits, unless canExitFragment accepts the current tab.
 */
package com.torneren.V3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.torneren.V3.dialog.LoadingProgressDialog;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.more.update.UpdateChecker;
import com.torneren.V3.more.update.UpdateInfoActivity;
import com.torneren.V3.more.update.UpdateInfoDialog;
import com.torneren.V3.obd.OBDCheckManager;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.route.upload.PacketUploader;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.util.ThreadUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenGuideView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLRunnable;
import com.meltelin.un.tool.download.UNDLRunnableListener;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.util.List;

/**
 * app启动主页面基础类
 */
public abstract class AbsMainActivity extends TornerenBaseActivity
        implements View.OnClickListener, FragmentTabSwitcher.OnTabSelectedListener
        , UpdateChecker.UpdateListener, UNDLRunnableListener {

    /**
     * Handler code for the delayed install step, kept apart from the download return codes 100 to
     * 104 and the back-press code 1 handled in the same switch.
     */
    private static final int MSG_INSTALL_APK = 0x1000;
    /**
     * Set by downloadUpdate and read again when the install message arrives, so both steps build
     * the same path.
     */
    private String apkFileName;
    private UpdateInfoDialog updateDialog;
    private LoadingProgressDialog loadingDialog;
    private UpdateChecker updateChecker;
    private TornerenGuideView guideView;
    private UNDLRunnable downloadRunnable;
    private FragmentTabSwitcher tabAdapter;
    private RadioGroup bottomTabGroup;
    /**
     * Counts back presses inside the 1.5 second window; message 1 or the exiting second press
     * resets it to 0.
     */
    protected int backPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are also read when onKeyDown picks the back-press toast text.
        CCGlobal.isOffLineMode = true;
        CCGlobal.isViewDevice = false;
        UNTool.getInstance().initTool(this);
        // Registered before any device callbacks can arrive; onDestroy sets it back to null.
        UNTool.getInstance().setCallbackListener(callbackListener);
        setContentView(getLayoutId());
        initViews();
        // Passes the application context, not this activity, to the long-lived singletons.
        PacketUploader.getInstance(TornerenApplication.getAppContext()).startUpload();
        updateChecker = UpdateChecker.getInstance(TornerenApplication.getAppContext());
        // The listener is set before checkUpdate so that onUpdateResult can receive the result.
        updateChecker.setUpdateListener(this);
        updateChecker.checkUpdate();
        OBDCheckManager.getInstance(TornerenApplication.getAppContext()).startCheckTask();
    }

    private void initViews() {
        bottomTabGroup = ViewUtil.findView(this, R.id.bottom_tab_container);
        ViewUtil.getChildView(bottomTabGroup, 0).performClick();

        List<Fragment> fragments = createFragments();
        tabAdapter = new FragmentTabSwitcher(getSupportFragmentManager(), fragments, R.id.activity_fragments_container, bottomTabGroup);
        tabAdapter.setOnTabSelectedListener(this);

        guideView = ViewUtil.findView(this, R.id.guide_view);
        showGuideIfNeeded();
    }

    private void showGuideIfNeeded() {
        // Shown at most once, because it needs both a login and a first start, and the first-start
        // flag is cleared as soon as the guide appears.
        if (UserPrefs.isLoggedIn(this) && RecorderPreferences.isAppFirstStart(this)) {
            guideView.setVisibility(View.VISIBLE);
            guideView.showShareGuide();
            RecorderPreferences.markAppStarted(this);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_INSTALL_APK:
                dismissLoadingDialog();
                installDownloadedApk();
                break;
            // Fires 1500 ms after the first back press; after it runs, the next press starts
            // counting again.
            case 1:
                // back-press window expired
                backPressCount = 0;
                break;
            // Codes 100 to 104 are the download return codes that downloadRtn forwards. For 100
            // the bar is filled, and installation follows one second later through
            // MSG_INSTALL_APK.
            case 100:
                downloadRunnable = null;
                loadingDialog.setProgressFraction(1.0F);
                handler.sendEmptyMessageDelayed(MSG_INSTALL_APK, 1000);
                break;
            // For 101 and 102 the download reference is dropped and the progress dialog closes
            // without installing.
            case 101:
            case 102:
                downloadRunnable = null;
                dismissLoadingDialog();
                break;
            case 103:
                showLoadingDialog();
                break;
            case 104:
                // msg.obj is the UNDLFile set in downloadRtn, and its progress drives the bar.
                UNDLFile dlFile = (UNDLFile) msg.obj;
                loadingDialog.setProgressFraction(dlFile.getProgress());
                break;
        }
    }

    private void installDownloadedApk() {
        String downloadFilePath = CCGlobal.DOWNLOAD_DIR + File.separator + apkFileName;
        File file = new File(downloadFilePath);
        // Nothing happens if no file exists at the expected path.
        if (file.exists()) {
            installApk(file);
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent();
        // NEW_TASK starts the installer in its own task, and the package-archive MIME type marks
        // the file as an APK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed; onPause removes it.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    private void unregisterNetworkReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is only logged.
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call super, so the framework stores no fragment or view state in outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through home or a similar user action stops the UN service.
        UNTool.getInstance().unBindUNService(this);
        UNTool.getInstance().stopUNService(this);
        super.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TopToast.dismiss();
        // Landscape goes full screen and hides the tab bar, and portrait restores both; other
        // orientations change neither.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottomTabGroup.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottomTabGroup.setVisibility(View.VISIBLE);
        }
        V3ContextWrapper.applyLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UNTool.getInstance().unBindUNService(this);
        // Detaches both listeners so the singletons stop calling into this destroyed activity.
        UNTool.getInstance().stopUNServiceResp(this);
        UNTool.getInstance().setCallbackListener(null);
        if (updateChecker != null) {
            updateChecker.setUpdateListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel:
                // The cancel button's tag holds the update type; for type 1, a local update check
                // follows when HostConfig reports an OTA update.
                int type = (Integer) v.getTag();
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                if (type == 1 && HostConfig.hasOtaUpdate(this)) {
                    updateChecker.checkLocalUpdate(false);
                }
                break;
            case R.id.update_download:
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                // tag_first carries the version entity and tag_second the link type. Link type 1
                // with update info downloads the APK directly, and anything else opens
                // UpdateInfoActivity.
                final FacturerVersionEntity entity = (FacturerVersionEntity) v.getTag(R.id.tag_first);
                int linkType = (Integer) v.getTag(R.id.tag_second);
                if (linkType == 1 && entity.getUpdateInfo() != null) {
                    downloadUpdate(entity.getUpdateInfo());
                } else {
                    openUpdateInfo(entity);
                }
                break;
        }
    }

    private void openUpdateInfo(FacturerVersionEntity entity) {
        Intent intent = new Intent(this, UpdateInfoActivity.class);
        intent.putExtra("UpdateInfoActivity.update.info", entity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void downloadUpdate(UpdateInfoEntity info) {
        if (info != null) {
            // The name depends only on the version code; for example, version code 25 gives
            // CDR_V3_25.apk. An earlier download of the same version is therefore found and
            // installed at once.
            apkFileName = "CDR_V3_" + info.getVersion_code() + ".apk";
            String downloadFilePath = CCGlobal.DOWNLOAD_DIR + File.separator + apkFileName;
            File file = new File(downloadFilePath);
            if (file.exists()) {
                installApk(file);
            } else {
                UNDLFile dlFile = new UNDLFile(apkFileName, info.getDownload_url(), CCGlobal.DOWNLOAD_DIR, info.getSize());
                // The download runs on its own thread and reports back through downloadRtn, with
                // this activity as listener.
                downloadRunnable = new UNDLRunnable(dlFile, this);
                ThreadUtil.startThread(downloadRunnable);
            }
        }
    }

    protected abstract int getHomeTabIndex();

    protected abstract int getMediaTabIndex();

    protected abstract List<Fragment> createFragments();

    protected abstract boolean canExitFragment(int position);

    @Override
    public void onTabSelected(RadioGroup parent, int checkedId, int postion) {
        // Returning to the first tab re-checks the guide, so it can still appear once the login
        // condition becomes true later.
        if (postion == 0) {
            showGuideIfNeeded();
        }
    }

    @Override
    public void onUpdateResult(FacturerVersionEntity version) {
        // Type 1 shows the dialog only when update info is present and otherwise falls back to a
        // local check. Type 2 needs update info; any other type, or a null result, does nothing.
        if (version == null) {
            return;
        }
        int type = version.getType();
        String message = version.getVersion();
        UpdateInfoEntity entity = version.getUpdateInfo();
        if (type == 1) {
            if (entity != null) {
                showUpdateDialog(version, type, message);
            } else {
                updateChecker.checkLocalUpdate(false);
            }
        } else if (type == 2 && entity != null) {
            showUpdateDialog(version, type, message);
        }
    }

    private void showUpdateDialog(FacturerVersionEntity entity, int type, String message) {
        // The dialog is created once and reused; bind and the button listeners are applied again
        // on every show.
        if (updateDialog == null) {
            updateDialog = new UpdateInfoDialog(this);
        }
        updateDialog.show();
        updateDialog.bind(entity, type, message);
        updateDialog.setButtonListeners(this);
        updateDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void downloadRtn(int ret, UNDLRunnable ru) {
        // Turns each download callback into a handler message so dialog updates run on the
        // handler's main-thread looper, with ret as the message code.
        Message msg = handler.obtainMessage();
        msg.what = ret;
        msg.obj = ru.getDlFile();
        msg.sendToTarget();
    }

    protected void exitApp() {
        TopToast.dismiss();
        setReconnectPending(true);
        CCGlobal.sendConnectState(0);
        finish();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
        }
        loadingDialog.show();
        // Not cancelable by back or by an outside touch. Only the cancel button ends it, which
        // stops the download and falls back to a local update check.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessageResId(R.string.update_info_package_loading);
        loadingDialog.setProgressValue(0);
        loadingDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadRunnable != null) {
                    downloadRunnable.cancelDownload();
                    downloadRunnable = null;
                }
                loadingDialog.dismiss();
                updateChecker.checkLocalUpdate(false);
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private UNTool.UNToolCallbackListener callbackListener = new UNTool.UNToolCallbackListener() {
        @Override
        public void handleUNToolCallback(IOCtrlReturnMsg msg) {
            // Type -1 is dropped. Only type 2468 goes to this activity's handler; every other type
            // is broadcast as ACTION_TURN_MSG, which registered TornerenBaseActivity instances
            // receive in onTurnMessage.
            Message message = handler.obtainMessage();
            message.obj = msg;
            message.what = msg.getIOCTRLType();
            if (message.what != -1) {
                if (msg.getIOCTRLType() == 2468) {
                    handler.sendMessage(message);
                } else {
                    broadcastMessage(msg);
                }
            }
        }
    };

    protected void broadcastMessage(IOCtrlReturnMsg msg) {
        Intent intent = new Intent(ACTION_TURN_MSG);
        intent.putExtra(EXTRA_IOCTRL_MSG, msg);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible guide takes the back press and is hidden without leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && guideView.isGuideVisible()) {
            guideView.setVisibility(View.GONE);
            return false;
        }
        // Repeat count 0 ignores auto-repeat from a held key. Returning without calling super
        // keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            int tabPosition = tabAdapter.getCurrentIndex();
            // When canExitFragment accepts the current tab, back only forces portrait; otherwise
            // the press counts toward the double press.
            if (canExitFragment(tabPosition)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                backPressCount++;
                // Second press within 1.5 seconds: the pending reset is removed and the app exits.
                // For example, presses at 0 ms and 900 ms exit, but at 0 ms and 1600 ms the reset
                // has already run, so the second press counts as a first.
                if (backPressCount == 2) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    backPressCount = 0;
                    exitApp();
                } else {
                    TopToast.showMessageRes(!CCGlobal.isOffLineMode && CCGlobal.isViewDevice ?
                            R.string.toast_double_click_return_desktop : R.string.toast_double_click_exist, true);
                    handler.sendEmptyMessageDelayed(1, 1500L);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Restarts the upload after a connectivity change when the network state is 0 and no
            // upload is running, so an upload already in progress is not started again.
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && NetworkUtils.getNetworkState() == 0
                    && !PacketUploader.uploading) {
                PacketUploader.getInstance(TornerenApplication.getAppContext()).startUpload();
            }
        }
    };

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    public void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setLandscape(boolean landscape) {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isCurrentTab() {
        // True when the home tab is the selected one.
        return tabAdapter.getCurrentIndex() == getHomeTabIndex();
    }

    public void switchToDefaultTab() {
        // Forces portrait before clicking the media tab's button, which switches tabs through the
        // tab group.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtil.getChildView(bottomTabGroup, getMediaTabIndex()).performClick();
    }
}
