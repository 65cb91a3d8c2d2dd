package com.torneren.V3.p2p;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * Wi-Fi switch and the gateway address of the current Wi-Fi network.
 */
public class WifiUtils {

    public static void enableWifi(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The DHCP gateway as dotted text, or "" without a Wi-Fi network. DhcpInfo keeps the address
     * with its first byte lowest.
     */
    public static String getGatewayIp(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        DhcpInfo info = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return "";
        }
        int ip = info.gateway;
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff,
                (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
