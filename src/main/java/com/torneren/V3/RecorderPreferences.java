/*
 * Stores the recorder app's settings and flags in one private SharedPreferences file, each under a
 * fixed key, through static getter and setter pairs. The file handle is fetched once from the
 * first Context passed and cached in a static field for all later calls. Setters use commit, which
 * writes synchronously; its boolean result is ignored. Several getters fall back to
 * product-dependent defaults from ProductConfig when a key is unset, and the language getters fall
 * back to matching the current app locale against LANGUAGE_CODES.
 */
package com.torneren.V3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.Locale;

public class RecorderPreferences {

    private final static String PREF_NAME = "torneren_recorder_info";
    private final static String KEY_WIFI_AUTO_DOWNLOAD = "recorder_wifi_auto_download";
    private final static String KEY_UPDATE_INFO = "recorder_app_update_info";
    private final static String KEY_WATER_MARK = "show_speed_water_mark";
    private final static String KEY_BACK_OFF_MIRROR = "open_back_off_mirror";
    private final static String KEY_APP_FIRST_START = "app_first_start";
    private final static String KEY_FIRST_VIEW_MEDIA = "first_view_media_file"; // 首次查看文件
    private final static String KEY_RESOLUTION_DIALOG = "resolution_dialog_showed"; // 显示分辨率选择提示框
    private final static String KEY_LAST_ACC_TEST_TIME = "last_acc_test_time"; // 上次判断加速度的时间
    private final static String KEY_WIFI_DIRECT = "setting_wifi_direct_status"; // wifi直连状态
    private final static String KEY_LANGUAGE_INDEX = "app_language_index"; // 语言
    private final static String KEY_UNITS_INDEX = "app_units_index"; // 单位
    private final static String KEY_DEBUG_COMMAND = "debug_input_command"; // 调试命令
    private final static String KEY_DEBUG_VALUE = "debug_input_value"; // 调试命令值
    private final static String KEY_SERVICE_MAP_INDEX = "app_service_map_index"; // 顶部sever map 索引
    private final static String KEY_DEVICE_AP_ADDRESS = "device_ap_address";
    private final static String KEY_DEVICE_P2P_ADDRESS = "device_p2p_address";
    /**
     * Indexed by the stored language index: 0 is "en" and 1 is "zh-CN", matching isLanguageEnglish
     * and isLanguageZhCn. Codes are a bare language or language-country, which
     * V3ContextWrapper.parseLocale splits on the hyphen.
     */
    private static String[] LANGUAGE_CODES = {"en", "zh-CN", "zh-TW", "ja-jp", "it-IT", "fr-FR", "ru-RU", "uk-UA"};

    /**
     * Set on first use and never reset afterwards.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // Any Context works here because the file is looked up by name.
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static boolean isWifiAutoDownload(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Auto download counts as enabled until the user turns it off.
        return preferences.getBoolean(KEY_WIFI_AUTO_DOWNLOAD, true);
    }

    public static void setWifiAutoDownload(Context context, boolean isAutoDownload) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_WIFI_AUTO_DOWNLOAD, isAutoDownload);
        editor.commit();
    }

    public static UpdateInfoEntity getUpdateInfo(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // The entity is kept as a JSON string; a missing or empty value means no update info.
        String value = preferences.getString(KEY_UPDATE_INFO, "");
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        try {
            // A stored string that cannot be parsed is treated as absent, so callers get null
            // instead of an exception.
            return JSON.parseObject(value, UpdateInfoEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setUpdateInfo(Context context, UpdateInfoEntity info) {
        try {
            SharedPreferences preferences = getPrefs(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Passing null writes an empty string, which getUpdateInfo reads back as null; this is
            // how a recorded update is cleared.
            String value = info == null ? "" : JSON.toJSONString(info);
            editor.putString(KEY_UPDATE_INFO, value);
            editor.commit();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static boolean isShowSpeedWaterMark(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // When unset, the default is on for products outside the motor line.
        return preferences.getBoolean(KEY_WATER_MARK, ProductConfig.isNotMotorLine());
    }

    public static void setShowSpeedWaterMark(Context context, boolean show) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_WATER_MARK, show);
        editor.commit();
    }

    public static boolean isBackOffMirrorOpen(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // L产品默认开启后视镜
        if (ProductConfig.isMotorLine()) {
            return true;
        }
        return preferences.getBoolean(KEY_BACK_OFF_MIRROR, false);
    }

    public static void setBackOffMirrorOpen(Context context, boolean show) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_BACK_OFF_MIRROR, show);
        editor.commit();
    }

    public static boolean isAppFirstStart(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Defaults to true, so a fresh install reads true until markAppStarted writes false.
        return preferences.getBoolean(KEY_APP_FIRST_START, true);
    }

    public static void markAppStarted(Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_APP_FIRST_START, false);
        editor.commit();
    }

    public static void markFirstViewMediaDone(Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes false because the key records whether the first view is still pending;
        // isFirstViewMedia returns true until this runs.
        editor.putBoolean(KEY_FIRST_VIEW_MEDIA, false);
        editor.commit();
    }

    public static boolean isFirstViewMedia(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getBoolean(KEY_FIRST_VIEW_MEDIA, true);
    }

    public static void setResolutionDialogShowed(Context context, boolean value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RESOLUTION_DIALOG, value);
        editor.commit();
    }

    public static boolean isResolutionDialogShowed(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getBoolean(KEY_RESOLUTION_DIALOG, false);
    }

    /**
     * 记录选择的语言
     *
     * @param context
     */
    public static void setLanguageIndex(Context context, int index) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LANGUAGE_INDEX, index);
        editor.commit();
    }

    /**
     * A stored index outside the list, such as 8 or -1, falls back to the index detected from the
     * current app locale.
     */
    public static String getLanguageCode(Context context) {
        int index = getLanguageIndex(context);
        if (index >= 0 && index < LANGUAGE_CODES.length) {
            return LANGUAGE_CODES[index];
        } else {
            index = detectSystemLanguageIndex(context);
            return LANGUAGE_CODES[index];
        }
    }

    public static int getLanguageIndex(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // The default argument is evaluated on every call, even when an index is stored, so the
        // app locale is read each time.
        return preferences.getInt(KEY_LANGUAGE_INDEX, detectSystemLanguageIndex(context));
    }

    private static int detectSystemLanguageIndex(Context context) {
        // Reads the locale from the application resources, which applyLocale may already have
        // overwritten with the saved language.
        Locale locale = V3ContextWrapper.getAppLocale(context);
        String language = locale.getLanguage();
        String systemLanguage = language + "-" + locale.getCountry();
        Log.w("LEANERDEBUG", "language:" + language + " systemLanguage:" + systemLanguage);

        for (int i = 0, length = LANGUAGE_CODES.length; i < length; i++) {
            // Matches the bare language exactly or language-country ignoring case: en_US matches
            // "en" at index 0; zh_TW gives "zh-TW" at index 2; ja_JP gives "ja-JP", which equals
            // "ja-jp" ignoring case, so index 3.
            if (LANGUAGE_CODES[i].equals(language) || LANGUAGE_CODES[i].equalsIgnoreCase(systemLanguage)) {
                return i;
            }
        }
        // With no match, for example a German locale, the product's default index is used.
        return ProductConfig.getDefaultLanguageIndex();
    }

    public static boolean isLanguageZhCn(Context context) {
        // Compares indexes, not codes; index 1 is "zh-CN" in LANGUAGE_CODES.
        return getLanguageIndex(context) == 1;
    }

    public static boolean isLanguageEnglish(Context context) {
        return getLanguageIndex(context) == 0;
    }

    /**
     * 记录选择的单位
     *
     * @param context
     */
    public static void setUnitsIndex(Context context, int index) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_UNITS_INDEX, index);
        editor.commit();
    }

    public static int getUnitsIndex(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Unset units come from the product default.
        return preferences.getInt(KEY_UNITS_INDEX, ProductConfig.getDefaultUnitsIndex());
    }

    /**
     * 上次检测加速度的时间
     *
     * @param context
     */
    public static void setLastAccTestTime(Context context, long time) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_ACC_TEST_TIME, time);
        editor.commit();
    }

    public static long getLastAccTestTime(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Zero means no acceleration test time has been recorded.
        return preferences.getLong(KEY_LAST_ACC_TEST_TIME, 0L);
    }

    /**
     * 获取调试命令
     *
     * @param context
     * @return
     */
    public static String getDebugInputCommand(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Both debug fields default to empty strings and are written together by setDebugInput in
        // a single commit.
        return preferences.getString(KEY_DEBUG_COMMAND, "");
    }

    public static String getDebugInputValue(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getString(KEY_DEBUG_VALUE, "");
    }

    public static void setDebugInput(Context context, String command, String value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEBUG_COMMAND, command);
        editor.putString(KEY_DEBUG_VALUE, value);
        editor.commit();
    }

    /**
     * 记录顶部索引
     *
     * @param context
     * @param index
     */
    public static void setServiceMapIndex(Context context, int index) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SERVICE_MAP_INDEX, index);
        editor.commit();
    }

    public static int getServiceMapIndex(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Unset, the index comes from ProductConfig; V3MainActivity reads it when building its
        // second tab.
        return preferences.getInt(KEY_SERVICE_MAP_INDEX, ProductConfig.getDefaultServiceMapIndex());
    }

    public static void setWifiDirectStatus(Context context, boolean connected) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_WIFI_DIRECT, connected);
        editor.commit();
    }

    public static boolean getWifiDirectStatus(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // Defaults to false when no Wi-Fi Direct status has been saved.
        return preferences.getBoolean(KEY_WIFI_DIRECT, false);
    }

    /**
     * The dashcam's address (host, or host:port) on its own hotspot and as a Wi-Fi Direct group
     * owner. The defaults are the dashcam's fixed addresses; runs on this machine set their own.
     */
    public static void setDeviceAddresses(Context context, String apAddress, String p2pAddress) {
        // Chained on a single editor so both keys are committed together.
        getPrefs(context).edit().putString(KEY_DEVICE_AP_ADDRESS, apAddress)
                .putString(KEY_DEVICE_P2P_ADDRESS, p2pAddress).commit();
    }

    public static String getDeviceApAddress(Context context) {
        // Returns the stored host or host:port as given; no format check is done here.
        return getPrefs(context).getString(KEY_DEVICE_AP_ADDRESS, "192.168.100.1");
    }

    public static String getDeviceP2pAddress(Context context) {
        return getPrefs(context).getString(KEY_DEVICE_P2P_ADDRESS, "192.168.49.1");
    }
}
