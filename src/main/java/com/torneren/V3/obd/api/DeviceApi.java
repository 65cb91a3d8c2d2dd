package com.torneren.V3.obd.api;

import android.net.Uri;

import com.torneren.V3.config.ApiPaths;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;

/**
 * Server calls for the devices of the signed-in user. The answers are returned as they come.
 */
public class DeviceApi {

    private static final String HOST = "host_api";

    /**
     * 获取关联设备列表
     */
    public static HttpResult getDevices() {
        return ApiRequester.getInstance().requestApi(HOST, ApiPaths.GET_DEVICES_PATH);
    }

    /**
     * 获取关联设备信息, hardware is the device's "sn;cpu;mac;vsn" string.
     */
    public static HttpResult getDeviceInfo(String hardware) {
        return ApiRequester.getInstance().requestApi(HOST, ApiPaths.GET_DEVICE_INFO_PATH + Uri.encode(hardware));
    }
}
