package com.torneren.V3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltelin.un.tool.util.CCGlobal;

/**
 * Dashcam link versus internet, asked before something goes out to the internet.
 */
public class DeviceConnector {

    private static DeviceConnector instance;

    public static synchronized DeviceConnector getInstance() {
        if (instance == null) {
            instance = new DeviceConnector();
        }
        return instance;
    }

    public boolean isDeviceConnected() {
        return CCGlobal.isDeviceConnect();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Leaves the dashcam's Wi-Fi so the phone goes back to a network with internet.
     */
    public void switchToNetwork() {
        WifiHelper.getInstance().disconnectWifi();
    }
}
