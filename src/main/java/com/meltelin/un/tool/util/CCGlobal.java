package com.meltelin.un.tool.util;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.torneren.V3.R;
import com.torneren.V3.model.X1Device;
import com.torneren.V3.more.setting.options.OptionTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's global device state: its storage folders, the connected dashcam (its config and
 * states as X1Device), the session, the capability checks read from that config, and the send
 * helpers that go through UNTool.
 */
public class CCGlobal {

    private static final String TAG = "CCGlobal";

    /** dev_type values beside the X1 types 1..3 of X1Device. */
    public static final int DEV_TYPE_SDV = 4;
    public static final int DEV_TYPE_360 = 5;

    /** IOCtrl: ask for the whole configuration (reply 41013, AW_cdr_net_config_cdr). */
    public static final int IOCTRL_GET_ALL_CONFIG = 41012;

    /** The app folder, ending with a separator: callers add names straight to it. */
    public static String MAIN_DIR;
    public static String VIDEO_DIR;
    public static String PHOTO_DIR;
    public static String SOS_DIR;
    public static String WONDERFUL_DIR;
    public static String DOWNLOAD_DIR;
    public static String DATABASE_DIR;
    public static String CACHE_DIR;
    public static String CACHE_DIR_PHOTO;
    public static String THUMB_DIR;
    public static String LOCAL_THUMB_DIR;
    public static String OBD_DIR;
    public static String KM_ACC_DIR;
    public static String SOCIAL_DIR;

    public static X1Device device;
    public static int deviceSid;
    public static boolean isOffLineMode = true;
    public static boolean isViewDevice = false;

    private static Context appContext;

    /**
     * Makes the storage folders under the app's external files folder (its internal one when
     * there is no external storage).
     */
    public static void initDirs(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File root = appContext.getExternalFilesDir(null);
        if (root == null) {
            root = appContext.getFilesDir();
        }
        initDirs(root);
    }

    /**
     * Makes the storage folders under root.
     */
    public static void initDirs(File root) {
        MAIN_DIR = root.getAbsolutePath() + File.separator;
        VIDEO_DIR = dir("video");
        PHOTO_DIR = dir("photo");
        SOS_DIR = dir("sos");
        WONDERFUL_DIR = dir("wonderful");
        DOWNLOAD_DIR = dir("download");
        DATABASE_DIR = dir("database");
        CACHE_DIR = dir("cache");
        CACHE_DIR_PHOTO = dir("cache" + File.separator + "photo");
        THUMB_DIR = dir("thumb");
        LOCAL_THUMB_DIR = dir("thumb" + File.separator + "local");
        OBD_DIR = dir("obd");
        KM_ACC_DIR = dir("km_acc");
        SOCIAL_DIR = dir("social");
    }

    private static String dir(String name) {
        String path = MAIN_DIR + name;
        checkDir(path);
        return path;
    }

    public static void checkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * "mp4" for "a/b.mp4"; "" when the name has no extension.
     */
    public static String getExtensionName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * "http://" + the device address; device paths ("/data/sunxi.db") are appended to it.
     */
    public static String getDeviceHost() {
        return "http://" + (device == null || device.getIp() == null ? "" : device.getIp());
    }

    public static String getDeviceSNCode() {
        return device == null ? "" : device.getProduct_sn();
    }

    public static boolean isDeviceConnect() {
        return device != null && !isOffLineMode;
    }

    /**
     * isDeviceConnect, telling the user when it is not.
     */
    public static boolean checkDeviceStatus() {
        boolean connected = isDeviceConnect();
        if (!connected && appContext != null) {
            Toast.makeText(appContext, R.string.toast_device_disconnect, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * The phone is on the dashcam's own access point (no internet through Wi-Fi): connected, and
     * the device's Wi-Fi is not in Wi-Fi Direct mode (wifi_boot_connect_mode 2, as /api/ctrl
     * 41192 sets it).
     */
    public static boolean isWifiApMode() {
        return isDeviceConnect() && device.getWifi_boot_connect_mode() != 2;
    }

    public static boolean isTFCardNormal() {
        return device != null && device.getTfcard_state() == 1;
    }

    public static boolean isSDVDevice() {
        return device != null && device.getDev_type() == DEV_TYPE_SDV;
    }

    public static boolean is360Device() {
        return device != null && device.getDev_type() == DEV_TYPE_360;
    }

    public static boolean isSupportOBD() {
        return device != null && device.getSupport_obd() == 1;
    }

    /**
     * The device supports OBD but reports no OBD data (no adapter plugged in).
     */
    public static boolean isSupportButNoOBDData() {
        return isSupportOBD() && device.getHave_obd() <= 0;
    }

    public static boolean isSupportAdas() {
        return device != null && device.getSupport_adas() == 1;
    }

    public static boolean isSupportBackCamera() {
        return device != null && device.getSupport_backcamera() == 1;
    }

    public static boolean isSupportBattery() {
        return device != null && device.getSupport_battery() == 1;
    }

    public static boolean isSupportConfigV6() {
        return device != null && device.getConfig_version() >= 6;
    }

    public static boolean isSupportEDog() {
        return device != null && device.getSupport_edog() == 1;
    }

    public static boolean isSupportGPS() {
        return device != null && device.getSupport_gps() == 1;
    }

    public static boolean isSupportGUI() {
        return device != null && device.getSupport_gui() == 1;
    }

    public static boolean isSupportGsensorStartUp() {
        return device != null && device.getOnly_gsensor_startup() == 1;
    }

    public static boolean isSupportLowVoltage() {
        return device != null && device.getSupport_low_voltage() == 1;
    }

    public static boolean isSupportP2PMode() {
        return device != null && device.getSupport_wifi_connect() == 1;
    }

    /**
     * The other value of a 0/1 switch.
     */
    public static int getOppValue(int value) {
        return value == 0 ? 1 : 0;
    }

    /**
     * The option index of the device language: the screen language on devices with a GUI, the
     * voice language otherwise.
     */
    public static int getLanguageValue() {
        if (device == null) {
            return -1;
        }
        return OptionTables.findLanguageIndex(isSupportGUI() ? device.getLanguage() : device.getVoice_lang());
    }

    /**
     * Stores the language chosen by option index on the device.
     */
    public static void setLanguageValue(int index) {
        if (device == null || index < 0) {
            return;
        }
        int value = OptionTables.getLanguageValue(index);
        if (isSupportGUI()) {
            device.setLanguage(value);
        } else {
            device.setVoice_lang(value);
        }
    }

    /**
     * Asks the device for its whole configuration (reply 41013).
     */
    public static void getAllConfig() {
        sendIOCtrlMsgToDevs(new IOCtrlMessage(deviceSid, IOCTRL_GET_ALL_CONFIG, null, 0));
    }

    public static void respGetAllConfig_cdr(IOCtrlReturnMsg msg) {
        saveConfig(new UNIOCtrlDefs.AW_cdr_net_config_cdr(msg.getData()));
    }

    /**
     * Takes a config reply as the device, keeping the link fields (address, Wi-Fi name and
     * password, session, UID) of the device known so far. A malformed reply changes nothing.
     */
    public static void saveConfig(UNIOCtrlDefs.AW_cdr_net_config_cdr config) {
        if (config == null || config.config == null) {
            return;
        }
        X1Device next = config.config;
        X1Device last = device;
        if (last != null) {
            next.setIp(last.getIp());
            next.setWifi_ssid(last.getWifi_ssid());
            next.setWifiPsd(last.getWifiPsd());
            next.setUid(last.getUid());
            next.setPassword(last.getPassword());
        }
        next.setSid(deviceSid);
        device = next;
        saveDeviceConfig();
    }

    /**
     * Loads the setting options the device offers (qualities, languages) and writes its config
     * to DATABASE_DIR/device_config.json.
     */
    public static void saveDeviceConfig() {
        if (device == null) {
            return;
        }
        if (appContext != null) {
            OptionTables.loadQualityOptions(appContext, device.getRecord_quality_bitmap());
            OptionTables.loadLanguageOptions(appContext,
                    isSupportGUI() ? device.getLang_bitmap() : device.getVoice_lang_bitmap(), isSupportGUI());
        }
        if (DATABASE_DIR == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(DATABASE_DIR, "device_config.json"));
            out.write(JSONObject.toJSONString(device).getBytes(UNIOCtrlDefs.UTF8));
        } catch (IOException e) {
            UNLog.debug_print(3, TAG, "saveDeviceConfig: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void saveCDRStates(UNIOCtrlDefs.AW_cdr_states states) {
        if (device == null || states == null) {
            return;
        }
        device.setRecord_switch(states.record);
        device.setRecord_sound(states.mute);
        device.setHave_obd(states.obd);
        device.setHave_backcamera(states.backcamera);
        device.setBattery_percent(states.battery);
        device.setBatter_charging(states.battery_changing);
        device.setTfcard_state(states.tfcard_state);
    }

    public static void saveTFCardStates(UNIOCtrlDefs.AW_cdr_tf_capacity capacity) {
        if (device == null || capacity == null) {
            return;
        }
        device.setTfcard_state(capacity.state);
        device.setTotal(capacity.total);
        device.setRemain(capacity.remain);
        device.setWarnSize(capacity.sos_size);
        device.setWonSize(capacity.wonderful_size);
    }

    /**
     * Tells the device whether the app is in front (1) or left (0); nothing without a device.
     */
    public static void sendConnectState(int state) {
        if (isDeviceConnect()) {
            sendIOCtrlMsgToDevs(new IOCtrlMessage(deviceSid, UNTool.TYPE_APP_STATE,
                    UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(state), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()));
        }
    }

    public static void sendIOCtrlMsgToDevs(IOCtrlMessage msg) {
        UNTool.getInstance().sendIOCtrlMsg(msg);
    }

    /**
     * A command with one int32 argument (AW_cdr_set_cmd).
     */
    public static void sendIOCtrlMsgToDevs(int type, int value) {
        sendIOCtrlMsgToDevs(new IOCtrlMessage(deviceSid, type,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()));
    }

    public static void sendIOCtrlMsgToDevs(int type, long value) {
        sendIOCtrlMsgToDevs(type, (int) value);
    }
}
