/*
 * Wraps the platform WifiManager and ConnectivityManager behind a lazily created singleton built
 * from the application context. It reads the current connection's SSID and IP, finds saved
 * networks by their quoted SSID to disable or remove them, and returns scan results sorted
 * strongest first, optionally filtered. Hotspot state and configuration and mobile data are
 * reached through reflection on hidden platform members; failures there are caught and come back
 * as false or null, or as a printed stack trace. disconnectWifi disables the current saved network
 * and then asks for mobile data to be turned on.
 */
package com.torneren.V3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.meltelin.un.tool.util.CCGlobal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiHelper {

    private static WifiHelper instance;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * Orders by signal level, strongest first: levels -40 and -70 sort -40 first. Equal levels or
     * a null entry compare as 0, and Collections.sort is stable, so those keep their order.
     */
    private Comparator<ScanResult> scanResultComparator = new Comparator() {
        @Override
        public int compare(Object obj, Object another) {
            ScanResult s1 = (ScanResult) obj;
            ScanResult s2 = (ScanResult) another;
            return compareByLevel(s1, s2);
        }

        public int compareByLevel(ScanResult s1, ScanResult s2) {
            if (s1 != null && s2 != null && s1.level != s2.level) {
                return s1.level > s2.level ? -1 : 1;
            }
            return 0;
        }
    };

    private WifiHelper(Context context) {
        // The application context is used so the singleton keeps no reference to an Activity.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiHelper getInstance() {
        if (instance == null) {
            // Built on first call from the context held by TornerenApplication, so that context
            // must already be set.
            instance = new WifiHelper(TornerenApplication.getAppContext());
        }
        return instance;
    }

    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    public void startScan() {
        // Wi-Fi is switched on first, since scanning needs it enabled.
        enableWifi();
        this.wifiManager.startScan();
    }

    public void enableWifi() {
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
    }

    public String getSsidOrHotspotSsid() {
        // Falls back to the hotspot SSID when no connected SSID is found.
        String result = getCurrentSsid();
        if (StringUtils.isEmpty(result)) {
            return getHotspotSsid();
        }
        return result;
    }

    public String getCurrentSsid() {
        String ssid = null;
        WifiInfo info = getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
        }
        if (ssid != null && ssid.contains("\"")) {
            // The platform reports a UTF-8 SSID wrapped in double quotes; dropping the first and
            // last characters turns "\"Cam-1\"" into "Cam-1". Names without quotes are returned
            // unchanged.
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public int getIpAddress() {
        WifiInfo info = getConnectionInfo();
        // 0 stands for no connection info.
        return info == null ? 0 : info.getIpAddress();
    }

    private WifiInfo getConnectionInfo() {
        WifiInfo info = null;
        try {
            info = this.wifiManager.getConnectionInfo();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return info;
    }

    public void disconnectWifi() {
        // With no current SSID no configuration is found, and only the mobile-data step runs.
        WifiConfiguration configuration = findConfiguration(getCurrentSsid());
        if (configuration != null) {
            this.wifiManager.disableNetwork(configuration.networkId);
        }
        setMobileDataEnabled(true);
    }

    public void forgetNetwork(String ssid) {
        WifiConfiguration configuration = findConfiguration(ssid);
        if (configuration != null) {
            this.wifiManager.removeNetwork(configuration.networkId);
        }
    }

    private WifiConfiguration findConfiguration(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return null;
        }
        List<WifiConfiguration> configurations = this.wifiManager.getConfiguredNetworks();
        if (CommonUtil.isListEmpty(configurations)) {
            return null;
        }
        for (WifiConfiguration configuration : configurations) {
            // Saved configurations store the SSID in quotes, so "Cam-1" matches "\"Cam-1\""; the
            // first match is returned.
            if (configuration.SSID != null && configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public int getSignalLevel(int rssi, int numLevels) {
        // Maps an RSSI in dBm onto the levels 0 to numLevels-1.
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public List<ScanResult> getFilteredScanResults(boolean filter5Ghz) {
        List<ScanResult> results = getSortedScanResults();
        if (CommonUtil.isListEmpty(results)) {
            return results;
        }
        Iterator<ScanResult> it = results.iterator();
        while (it.hasNext()) {
            ScanResult result = it.next();
            // A result survives only if its SSID is non-empty and differs from CCGlobal.device's
            // SSID, and, when filter5Ghz is true, its frequency is in the 5 GHz range. For
            // example, with filter5Ghz true, 2437 MHz is removed and 5180 MHz is kept.
            if (!StringUtils.isEmpty(result.SSID) && !isCurrentDeviceSsid(result.SSID)) {
                if (!filter5Ghz) {
                    continue;
                } else if (!is5GhzFrequency(result.frequency)) {
                    continue;
                }
            }
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            it.remove();
        }
        return results;
    }

    private boolean isCurrentDeviceSsid(String ssid) {
        return ssid.equals(CCGlobal.device.getWifi_ssid());
    }

    public List<ScanResult> getSortedScanResults() {
        List<ScanResult> results = this.wifiManager.getScanResults();
        if (results != null) {
            // Sorts the returned list in place; a null result is passed back as null.
            Collections.sort(results, this.scanResultComparator);
        }
        return results;
    }

    public boolean isHotspotEnabled() {
        try {
            // isWifiApEnabled is a hidden method reached by reflection; any failure is reported as
            // false.
            Method method = this.wifiManager.getClass().getMethod("isWifiApEnabled");
            return ((Boolean) method.invoke(this.wifiManager, new Object[0])).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    public String getHotspotSsid() {
        WifiConfiguration configuration = getHotspotConfiguration();
        if (configuration != null) {
            // Returned as stored in the hotspot configuration, without the quote stripping that
            // getCurrentSsid does.
            return configuration.SSID;
        }
        return "";
    }

    public WifiConfiguration getHotspotConfiguration() {
        WifiConfiguration wifiConfiguration = null;
        try {
            Method method = this.wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfiguration = (WifiConfiguration) method.invoke(this.wifiManager, new Object[0]);
            return wifiConfiguration;
        } catch (Exception e) {
            // Null when the reflective call fails.
            return wifiConfiguration;
        }
    }

    public boolean setHotspotEnabled(boolean enabled) {
        return enableHotspot(getHotspotConfiguration(), enabled);
    }

    public boolean enableHotspot(WifiConfiguration config, boolean enabled) {
        boolean z = false;
        // A null configuration or an empty SSID is rejected before Wi-Fi is touched.
        if (config == null || config.SSID == null || config.SSID.length() <= 0) {
            return false;
        }
        try {
            // Station Wi-Fi is switched off when enabling the hotspot and on when disabling it,
            // before the hotspot call; if that call throws, this change stays and false is
            // returned.
            this.wifiManager.setWifiEnabled(!enabled);
            Method method = this.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
            z = ((Boolean) method.invoke(this.wifiManager, new Object[]{config, Boolean.valueOf(enabled)})).booleanValue();
            return z;
        } catch (Exception e) {
            return z;
        }
    }

    public void setMobileDataEnabled(boolean enabled) {
        try {
            // Reads ConnectivityManager's private mService field and calls setMobileDataEnabled on
            // the object it holds; each failure only prints a stack trace and nothing is returned.
            Field iConnectivityManagerField = Class.forName(this.connectivityManager.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(this.connectivityManager);
            Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE});
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, new Object[]{Boolean.valueOf(enabled)});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (SecurityException e3) {
            e3.printStackTrace();
        } catch (NoSuchMethodException e4) {
            e4.printStackTrace();
        } catch (IllegalArgumentException e5) {
            e5.printStackTrace();
        } catch (IllegalAccessException e6) {
            e6.printStackTrace();
        } catch (InvocationTargetException e7) {
            e7.printStackTrace();
        }
    }

    private boolean is5GhzFrequency(int freq) {
        // Both bounds are exclusive: 5180 MHz counts as 5 GHz, while 2412 and 5900 do not.
        return freq > 4900 && freq < 5900;
    }

    public boolean isSupported() {
        return true;
    }
}
