/*
 * Persists device identity, OTA version, Wi-Fi credentials and a valid-data timestamp in one
 * private SharedPreferences file through static getters and setters that share a lazily cached
 * preferences handle. A semicolon-joined identity string is also kept in a static in-memory cache.
 * saveDeviceInfo refreshes that cache before writing, and getDeviceInfo rebuilds it from stored
 * values only while it is empty. saveVsnInt and getIntValue use the stored VSN code itself as the
 * preference key, so the VSN code must be saved before them. Every write uses commit, which writes
 * synchronously.
 */
package com.torneren.V3;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.util.helper.StringUtils;

public class DeviceInfoStore {

    private static final String PREFS_NAME = "torneren_device_info";
    private static final String KEY_WIFI_SSID = "device_wifi_ssid";
    private static final String KEY_WIFI_PASSWORD = "device_wifi_password";
    private static final String KEY_SN_CODE = "device_sn_code";
    private static final String KEY_MAC_ADDRESS = "device_mac_address";
    private static final String KEY_CPU_ID = "device_cpu_id";
    private static final String KEY_VSN_CODE = "device_vsn_code";
    private static final String KEY_OTA_VERSION = "device_ota_version";
    private static final String KEY_VALID_DATA_INDEX = "device_valid_data_index";
    /**
     * Created from the first Context passed in and reused afterwards, whatever Context later calls
     * pass.
     */
    private static SharedPreferences prefs;
    /**
     * Held only in memory, so after a process restart getDeviceInfo rebuilds it from the stored
     * values.
     */
    private static String cachedDeviceInfo;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void saveDeviceInfo(Context context, String snCode, String macAddress, String cpuId, String vsnCode, String otaVersion) {
        // The cache is set from the arguments, not from preferences, so getDeviceInfo returns the
        // new values at once without a read.
        cachedDeviceInfo = joinDeviceInfo(snCode, cpuId, macAddress, vsnCode);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_SN_CODE, snCode);
        editor.putString(KEY_MAC_ADDRESS, macAddress);
        editor.putString(KEY_CPU_ID, cpuId);
        editor.putString(KEY_VSN_CODE, vsnCode);
        editor.putString(KEY_OTA_VERSION, otaVersion);
        editor.commit();
    }

    public static void saveWifiSsid(Context context, String wifiSsid) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_WIFI_SSID, wifiSsid);
        editor.commit();
    }

    public static String getWifiSsid(Context context) {
        return getPrefs(context).getString(KEY_WIFI_SSID, "");
    }

    public static void saveWifiPassword(Context context, String wifiPassword) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_WIFI_PASSWORD, wifiPassword);
        editor.commit();
    }

    public static String getSnCode(Context context) {
        return getPrefs(context).getString(KEY_SN_CODE, "");
    }

    private static String getMacAddress(Context context) {
        return getPrefs(context).getString(KEY_MAC_ADDRESS, "");
    }

    public static String getCpuId(Context context) {
        return getPrefs(context).getString(KEY_CPU_ID, "");
    }

    public static String getOtaVersion(Context context) {
        return getPrefs(context).getString(KEY_OTA_VERSION, "");
    }

    public static String getVsnCode(Context context) {
        return getPrefs(context).getString(KEY_VSN_CODE, "");
    }

    public static void saveVsnInt(Context context, int vsn_int) {
        // The key is the currently saved VSN code, not a fixed constant: with VSN code "A1" saved,
        // saveVsnInt(ctx, 5) stores 5 under "A1", which getIntValue(ctx, "A1") reads back.
        String vsnKey = getVsnCode(context);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(vsnKey, vsn_int);
        editor.commit();
    }

    public static int getIntValue(Context context, String vsnKey) {
        // Returns 0 both for a key never written and for a stored 0, so callers cannot tell them
        // apart.
        return getPrefs(context).getInt(vsnKey, 0);
    }

    public static void saveValidDataIndex(Context context, long timeStamp) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_VALID_DATA_INDEX, timeStamp);
        editor.commit();
    }

    public static long getValidDataIndex(Context context) {
        // Returns 0 until saveValidDataIndex has been called once.
        return getPrefs(context).getLong(KEY_VALID_DATA_INDEX, 0);
    }

    public static String getDeviceInfo(Context context) {
        // Reads preferences only while StringUtils reports the cache as empty, as on first use
        // after start; otherwise the cached join is returned as is.
        if (StringUtils.isEmpty(cachedDeviceInfo)) {
            cachedDeviceInfo = joinDeviceInfo(getSnCode(context), getCpuId(context), getMacAddress(context), getVsnCode(context));
        }
        return cachedDeviceInfo;
    }

    /**
     * The order is sn;cpuId;mac;vsnCode, which is not saveDeviceInfo's parameter order (mac before
     * cpuId there). For example, sn "S", cpu "C", mac "M" and vsn "V" give "S;C;M;V"; a null part
     * appears as "null" by Java string concatenation.
     */
    private static String joinDeviceInfo(String sn, String cpuId, String mac, String vsnCode) {
        return sn + ";" + cpuId + ";" + mac + ";" + vsnCode;
    }
}
