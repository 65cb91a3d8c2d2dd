package com.torneren.V3.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torneren.V3.TornerenApplication;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * The phone's network as the online calls check it before they go out.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 when the phone has a usable network, 1 when it has none, and 2 while its Wi-Fi is the
     * dashcam's hotspot, which reaches no server.
     */
    public static int getNetworkState() {
        if (!isNetworkConnected(TornerenApplication.getAppContext())) {
            return 1;
        }
        return CCGlobal.isWifiApMode() ? 2 : 0;
    }
}
