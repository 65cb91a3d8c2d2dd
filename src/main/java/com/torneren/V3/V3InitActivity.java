/*
 * Launch screen that, on creation, switches analytics to manual page tracking, clears web view
 * data, thumbnails and stale update records, and copies a license file into app storage. Each
 * resume asks for storage permission, clears the cache directory and schedules a handler message
 * that opens the main screen for the product type. The delay is one second when a reconnect is
 * pending; otherwise the config is refreshed and the delay is three seconds. Pausing cancels that
 * message, and opening the main screen finishes this activity.
 */
package com.torneren.V3;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.torneren.V3.config.ConfigLoader;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.more.setting.CacheUtils;
import com.torneren.V3.recorder2.SDVMainActivity;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面
 *
 */
public class V3InitActivity extends TornerenBaseActivity {
    private static final int MSG_NAVIGATE = 0x1001;

    private static String[] STORAGE_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * 请求存储权限
     *
     * @param activity
     */
    public void requestStoragePermission(Activity activity) {
        // Check if we have write permission
        int write = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write permission is checked, but read and write are requested together.
        if (write != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.setDebugMode(false);

        // Manual mode matches BaseFragment, which reports page start and end itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        CacheUtils.clearWebViewData(this);

        CacheUtils.clearThumbs();
        clearInstalledUpdate();

        copyLicense();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestStoragePermission(this);
        CacheUtils.clearCacheDir();

        if (isReconnectPending()) {
            sendDelayedNavigation(1000);
        } else {
            ConfigLoader.getInstance().refresh();
            sendDelayedNavigation(3000);
        }
    }

    private void copyLicense() {
        // 拷贝license到应用文件目录下面
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, getApplicationContext().getFilesDir() + "/");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this the delayed message could fire while paused and navigate away; onResume
        // schedules it again.
        handler.removeMessages(MSG_NAVIGATE);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_NAVIGATE:
                openMainScreen();
                break;

            default:
                break;
        }
    }

    /**
     * 跳转主界面，SDV产品进入SDV主页
     */
    private void openMainScreen() {
        if (ProductConfig.isSdvType()) {
            startActivityClearTop(SDVMainActivity.class);
        } else {
            startActivityClearTop(V3MainActivity.class);
        }
    }

    /**
     * 发送延后跳转消息
     *
     * @param millis
     */
    private void sendDelayedNavigation(int millis) {
        Message msg = handler.obtainMessage(MSG_NAVIGATE);
        handler.sendMessageDelayed(msg, millis);
    }

    @Override
    protected void startActivityClearTop(Class<?> cls) {
        super.startActivityClearTop(cls);

        // Finishing removes the launch screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    /**
     * 已安装版本不低于记录的更新版本时删除更新信息，并清理旧安装包
     */
    private void clearInstalledUpdate() {
        UpdateInfoEntity model = RecorderPreferences.getUpdateInfo(this);
        if (model != null) {
            int apkCode = CommonUtil.parseInt(model.getVersion_code());
            // Example: a stored version_code of "12" with an installed code of 12 or higher clears
            // the record; an installed code of 11 keeps it.
            if (DeviceInfoUtils.getVersionCode(this) >= apkCode) {
                RecorderPreferences.setUpdateInfo(this, null); // 删除
            }
        }

        // Old APKs are deleted whether or not any update info existed.
        CacheUtils.deleteOldApks(this);
    }

}
