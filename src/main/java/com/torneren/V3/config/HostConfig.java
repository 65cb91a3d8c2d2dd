/*
 * Persists server hosts, page addresses and update flags from the remote config in a private
 * SharedPreferences file and reads them back with defaults. saveConfig copies every HOST_KEYS and
 * URL_KEYS entry that the JSON contains, while saveHosts copies only the host keys; keys absent
 * from the JSON keep their stored values. getHost falls back to the ApiPaths host constants and
 * adds an http scheme when the value has none, and the URL getters fall back to an empty string.
 * The asset helpers prefer a folder named after the current language code and otherwise use the
 * asset root.
 */
package com.torneren.V3.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StreamUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * 从网络接口获取的配置
 */

public class HostConfig {

    /**
     * These names serve both as SharedPreferences keys and as field names in the config JSON;
     * getHost also switches on them to pick a default host.
     */
    public static final String KEY_API_HOST = "host_api";//api接口
    public static final String KEY_DEVICE_HOST = "host_device";//设备接口
    public static final String KEY_UC_HOST = "host_uc";//用户中心
    public static final String KEY_SUP_HOST = "host_sup";
    public static final String KEY_V_HOST = "host_v";
    public static final String KEY_UP_HOST = "host_up";//上传
    public static final String KEY_SHARE_HOST = "host_share";//分享

    private static final String PREFS_NAME = "torneren_config";

    private static final String KEY_ZONGAN_URL = "zongan_url";//总安
    private static final String KEY_ADAS_INTRODUCE_URL = "adas_introduce_url";//ADAS介绍
    private static final String KEY_BRAND_PARTNER_URL = "brand_partner_url";//品牌合作伙伴
    private static final String KEY_MSHOP_URL = "mshop_url";
    private static final String KEY_HELP_ASK_URL = "help_ask_url";
    private static final String KEY_HELP_COMMON_URL = "help_common_url";
    private static final String KEY_BREAK_CODE_URL = "break_code_url";
    private static final String KEY_OBD_UNSUPPORT_URL = "obd_unsupport_url";

    private static final String KEY_APP_UPDATE = "app_update";
    private static final String KEY_OTA_UPDATE = "ota_update";
    private static final String KEY_OBD_VERSION = "obd_version";

    /**
     * Cached from the context passed on first use; later calls reuse it whatever context they
     * pass.
     */
    private static SharedPreferences prefs;
    /**
     * Keys copied by both saveHosts and saveConfig; a host field missing from this list is never
     * persisted, even if the response contains it.
     */
    private static final String[] HOST_KEYS = new String[]{
            KEY_API_HOST,
            KEY_DEVICE_HOST,
            KEY_SUP_HOST,
            KEY_UC_HOST,
            KEY_UP_HOST,
            KEY_V_HOST,
            KEY_SHARE_HOST
    };
    /**
     * Copied only by saveConfig. Besides page addresses this list holds the two update flags and
     * the OBD version, which are stored as strings and parsed by their getters.
     */
    private static final String[] URL_KEYS = new String[]{
            KEY_ZONGAN_URL,
            KEY_ADAS_INTRODUCE_URL,
            KEY_BRAND_PARTNER_URL,
            KEY_MSHOP_URL,
            KEY_HELP_ASK_URL,
            KEY_HELP_COMMON_URL,
            KEY_BREAK_CODE_URL,
            KEY_OBD_UNSUPPORT_URL,
            KEY_APP_UPDATE,
            KEY_OTA_UPDATE,
            KEY_OBD_VERSION
    };

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * key must not be null, because switching on a null String throws NullPointerException;
     * unlisted keys get the same default as the api host.
     */
    public static String getHost(Context context, String key) {
        String defaultHost;
        switch (key) {
            case KEY_SHARE_HOST:
                defaultHost = ApiPaths.API_HOST;
                break;
            case KEY_V_HOST:
                defaultHost = ApiPaths.AWAPI_HOST;
                break;
            case KEY_DEVICE_HOST:
                defaultHost = ApiPaths.DEVICE_HOST;
                break;
            case KEY_UC_HOST:
                defaultHost = ApiPaths.UC_HOST;
                break;
            case KEY_UP_HOST:
                defaultHost = ApiPaths.UP_HOST;
                break;
            case KEY_SUP_HOST:
                defaultHost = ApiPaths.SUP_HOST;
                break;

            case KEY_API_HOST:
                defaultHost = ApiPaths.API_HOST_ALT;
                break;
            default:
                defaultHost = ApiPaths.API_HOST_ALT;
                break;
        }
        String host = getPrefs(context).getString(key, defaultHost);
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        return host;
    }

    public static void saveHosts(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // containsKey is checked first, so a response that omits a host keeps the previously saved
        // value instead of clearing it.
        for (String key : HOST_KEYS) {
            if (json.containsKey(key)) {
                editor.putString(key, json.getString(key));
            }
        }
        // apply updates the in-memory values at once and writes to disk asynchronously, so getHost
        // in this process sees the new hosts immediately.
        editor.apply();
    }

    public static void saveConfig(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (String key : HOST_KEYS) {
            if (json.containsKey(key)) {
                editor.putString(key, json.getString(key));
            }
        }
        for (String key : URL_KEYS) {
            if (json.containsKey(key)) {
                editor.putString(key, json.getString(key));
            }
        }
        editor.apply();
    }

    public static String getZonganUrl(Context context) {
        return getPrefs(context).getString(KEY_ZONGAN_URL, "");
    }

    public static String getAdasIntroduceUrl(Context context) {
        return getPrefs(context).getString(KEY_ADAS_INTRODUCE_URL, "");
    }

    public static String getBrandPartnerUrl(Context context) {
        return getPrefs(context).getString(KEY_BRAND_PARTNER_URL, "");
    }

    public static String getHelpAskUrl(Context context) {
        return getPrefs(context).getString(KEY_HELP_ASK_URL, "");
    }

    public static String getHelpCommonUrl(Context context) {
        return getPrefs(context).getString(KEY_HELP_COMMON_URL, "");
    }

    public static String getMshopUrl(Context context) {
        return getPrefs(context).getString(KEY_MSHOP_URL, "");
    }

    public static boolean hasAppUpdate(Context context) {
        // The flag is stored as a string and means an update only when it parses to a positive
        // number; with nothing stored, the default '0' is parsed.
        return CommonUtil.parseInt(getPrefs(context).getString(KEY_APP_UPDATE, "0")) > 0;
    }

    public static boolean hasOtaUpdate(Context context) {
        return CommonUtil.parseInt(getPrefs(context).getString(KEY_OTA_UPDATE, "0")) > 0;
    }

    public static int getObdVersion(Context context) {
        return CommonUtil.parseInt(getPrefs(context).getString(KEY_OBD_VERSION, "0"));
    }

    public static String getBreakCodeUrl(Context context) {
        return getPrefs(context).getString(KEY_BREAK_CODE_URL, "");
    }

    public static String getObdUnsupportUrl(Context context) {
        return getPrefs(context).getString(KEY_OBD_UNSUPPORT_URL, "");
    }

    /**
     * Example: with language code L and path p, this tries '/assets/L/p' on the class path first,
     * then '/assets/p', and returns null if neither resource exists. The caller owns and must
     * close the stream.
     */
    public static InputStream openAsset(String path) {
        Context context = TornerenApplication.getAppContext();
        String lang = RecorderPreferences.getLanguageCode(context);
        InputStream is = HostConfig.class.getResourceAsStream("/assets/" + lang + File.separator + path);
        if (is == null) {
            is = HostConfig.class.getResourceAsStream("/assets/" + path);
        }
        return is;
    }

    /**
     * Only the language folder is probed, and the probe stream is closed at once because only its
     * existence matters. The result is an android_asset file URL that includes the language folder
     * only when the file was found there; the root-folder fallback is not checked.
     */
    public static String getAssetUrl(String url) {
        Context context = TornerenApplication.getAppContext();
        String lang = RecorderPreferences.getLanguageCode(context);
        InputStream is = HostConfig.class.getResourceAsStream("/assets/" + lang + File.separator + url);
        if (is == null) {
            url = "file:///android_asset/" + url;
        } else {
            StreamUtils.close(is, false);
            url = "file:///android_asset/" + lang + File.separator + url;
        }
        return url;
    }

}
