/*
 * Fetches the remote configuration in the background and stores it through HostConfig. refresh
 * cancels any running ConfigTask and starts a new one. The task builds the config path from the
 * client key and the device hardware info, then requests it from the api host. When the result
 * code is zero, it parses the data as JSON and hands it to HostConfig.saveConfig. The single
 * instance is created lazily.
 */
package com.torneren.V3.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.DeviceInfoUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * 获取配置信息工具类
 */
public class ConfigLoader {

    private static ConfigLoader instance;
    private ConfigTask configTask;

    public static ConfigLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        synchronized (ConfigLoader.class) {
            if (instance == null) {
                instance = new ConfigLoader();
            }
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent callers cannot interleave cancelling and replacing
     * configTask. cancel(true) only marks the task and interrupts it, so a task whose request has
     * already finished can still save its result inside doInBackground.
     */
    public synchronized void refresh() {
        if (configTask != null) {
            configTask.cancel(true);
        }
        configTask = new ConfigTask();
        AsyncTaskUtils.execute(configTask);
    }

    private class ConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String path = buildRequestPath();
            HttpResult httpResult = ApiRequester.getInstance().requestUrl(HostConfig.KEY_API_HOST, path);
            // A null result or any nonzero code leaves the previously saved config untouched.
            if (httpResult != null && httpResult.getCode() == 0) {
                parseAndSave(httpResult.getData());
            }
            return null;
        }

        private String buildRequestPath() {
            Context context = TornerenApplication.getAppContext();
            String client_key = DeviceInfoUtils.getClientKey(context);
            String hardware = DeviceInfoStore.getDeviceInfo(context);
            // The client key and the hardware string fill the two %s slots of MINI_CONFIG_PATH in
            // that order; plain %s strings are not affected by the locale.
            return String.format(Locale.getDefault(), ApiPaths.MINI_CONFIG_PATH, client_key, hardware);
        }

        private void parseAndSave(String data) {
            // Empty data skips parsing, and a JSON error is printed and dropped, so a malformed
            // response also keeps the prior config.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject config = JSONObject.parseObject(data);
                HostConfig.saveConfig(TornerenApplication.getAppContext(), config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
