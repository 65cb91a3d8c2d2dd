package com.torneren.V3.route;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.model.DeviceEntity;

/**
 * The device whose drive-data packets are synced to the server: its id and server host, kept
 * until the user data is cleared.
 */
public class DeviceSync {
    private static final String PREFS_NAME = "torneren_device_sync";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_HOST_DEVICE = "host_device";

    public static void sync(Context context, DeviceEntity device) {
        getPrefs(context).edit()
                .putInt(KEY_DEVICE_ID, device.getDevice_id())
                .putString(KEY_HOST_DEVICE, device.getHost_device())
                .commit();
    }

    public static void clearSync(Context context) {
        getPrefs(context).edit().clear().commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
