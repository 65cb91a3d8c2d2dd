/*
 * Static helpers that read device and app facts from Android system services and the package
 * manager: screen metrics, version info, manifest meta-data, telephony and Wi-Fi identifiers,
 * sensor presence and signing-certificate hashes. The methods keep no state and work from the
 * Context or Activity the caller passes in. Most lookups that can fail fall back to a fixed value
 * instead of throwing: a placeholder string, 0, an empty string, or a dimension resource.
 * getClientKey combines three of the identifier readers into one digest, and hasFacturerUpdate
 * merges a preferences check with a database scan.
 */
package com.torneren.V3.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.widget.TopToast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备信息工具类，常用的获取设备API集中在此类
 *
 */
public class DeviceInfoUtils {
    /**
     * Shorter display side in pixels for the current metrics, so portrait 1080x1920 and landscape
     * 1920x1080 both give 1080.
     */
    public static int getScreenMinSide(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidth(context.getResources());
    }

    public static int getScreenWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context.getResources());
    }

    public static int getScreenHeight(Resources resources) {
        return resources.getDisplayMetrics().heightPixels;
    }

    /**
     * 字体像素密度，即字体的放大比例 1.0字体无放大 大于1字体放大
     */
    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // "1.0.0" is returned only when getPackageInfo gave null because the lookup failed.
        return packageInfo == null ? "1.0.0" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // 10000 is the fallback code when the package lookup failed.
        return packageInfo == null ? 10000 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            // Any exception from the lookup is logged and turned into null, which is what lets
            // both version getters apply their defaults.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The placeholder survives only when getDeviceId throws SecurityException; if the call
        // itself returns null, null is returned.
        String imei = "IMEI";
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return imei;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // As with the IMEI, "WIFIMAC" is kept only on SecurityException, and a null MAC from
        // WifiInfo passes straight through.
        String wifiMac = "WIFIMAC";
        try {
            wifiMac = wifiInfo.getMacAddress();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return wifiMac;
    }

    //获取手机SIM卡序列号
    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // "SNCODE" is kept only on SecurityException; a null serial is returned as null.
        String simNumber = "SNCODE";
        try {
            simNumber = telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return simNumber;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void openWifiPicker(Context context) {
        try {
            // Opens the system Wi-Fi network chooser, and the extra asks it to show its button
            // bar; only SecurityException is caught, and it becomes a toast.
            Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
            intent.putExtra("extra_prefs_show_button_bar", true);
            context.startActivity(intent);
        } catch (SecurityException e) {
            TopToast.showMessageRes(R.string.toast_wifi_permission_denial, false);
        }
    }

    public static void openWifiP2pSettings(Context context) {
        // Tries the public Wi-Fi Direct settings action first; if starting it throws anything, it
        // falls back to naming the Settings activity class directly, and a second failure is only
        // logged.
        try {
            Intent intent = new Intent("android.settings.WIFI_P2P_SETTINGS");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$WifiP2pSettingsActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取app编号
     */
    public static int getAppCode(Context context) {
        return getMetaDataInt(context, "app_code");
    }

    public static String getWifiSsidPrefix(Context context) {
        return getMetaDataString(context, "wifi_ssid_prefix");
    }

    /**
     * Reads a string from the manifest meta-data bundle; a missing key gives Bundle.getString's
     * null, while a missing bundle or a failed lookup gives an empty string.
     */
    public static String getMetaDataString(Context context, String param) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString(param);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Integer counterpart of getMetaDataString: a missing key, a missing bundle or a failed lookup
     * all yield 0, so callers cannot tell a stored 0 from an absent entry.
     */
    public static int getMetaDataInt(Context context, String param) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getInt(param);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static boolean hasFacturerUpdate(Context context) {
        // Starts true if preferences hold update info, then scans the stored entities and stops at
        // the first one carrying update info; with neither source set the result is false.
        boolean hasFacturerUpdate = RecorderPreferences.getUpdateInfo(context) != null;

        for (FacturerVersionEntity entity : new FacturerVersionDao(context).queryAll()) {
            if (entity != null && entity.getUpdateInfo() != null) {
                hasFacturerUpdate = true;
                break;
            }
        }

        return hasFacturerUpdate;
    }

    public static String getClientKey(Context context) {
        // Any change in IMEI, MAC or SIM serial changes the key; a null part is appended as the
        // text "null", and a part whose read hit SecurityException adds its placeholder string.
        return Md5Util.md5(getImei(context) + getWifiMacAddress(context) +
                getSimSerialNumber(context));
    }

    public static String getKeyHash(final Activity activity) {
        // Stays null if the package lookup or the digest fails, and callers receive null then.
        String hashKey = null;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getApplicationContext()
                    .getPackageName(), PackageManager.GET_SIGNATURES);
            android.util.Log.e("Package Name=", activity.getApplicationContext().getPackageName());

            // Each signing certificate is hashed with SHA-1 ("SHA") and Base64-encoded and each
            // one is logged, but only the last certificate's hash is kept.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = new String(Base64.encode(md.digest(), 0));
                android.util.Log.e("Key Hash=", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Name not found", e.toString());

        } catch (NoSuchAlgorithmException e) {
            android.util.Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            android.util.Log.e("Exception", e.toString());
        }

        return hashKey;
    }

    /**
     * 根据Android SDK反射机制获取手机状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // -1 means not found, so the check below also covers a failed reflection.
        int statusBarHeight = -1;

        try {
            // Reads the platform's internal status_bar_height resource id by reflection, then
            // resolves that id through this context's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object)
                    .toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A zero or negative size means the reflected value was unusable or never read, so the
        // app's own default_status_bar_height dimension is used.
        if (statusBarHeight <= 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.default_status_bar_height);
        }

        return statusBarHeight;
    }

    /**
     * 是否有陀螺仪传感器
     */
    public static boolean hasGyroscope(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when there is no gyroscope, and that null check is the
        // whole test.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        return sensor != null;
    }
}
