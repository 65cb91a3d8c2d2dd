package com.torneren.V3.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.user.api.UserPrefs;

import java.util.concurrent.Callable;

import standin.api.ApiStandIn;

/** Points the app's hosts at the API stand-in and waits for the app's background requests. */
final class StandIn {
    private static ApiStandIn server;

    static void connect(Context context) throws Exception {
        // The server lives in a static field, so later connect calls reuse it instead of starting
        // another.
        if (server == null) {
            server = ApiStandIn.start();
        }
        JSONObject hosts = new JSONObject();
        for (String key : new String[]{HostConfig.KEY_API_HOST, HostConfig.KEY_UC_HOST, HostConfig.KEY_SHARE_HOST,
                HostConfig.KEY_UP_HOST, HostConfig.KEY_SUP_HOST, HostConfig.KEY_V_HOST, HostConfig.KEY_DEVICE_HOST}) {
            hosts.put(key, server.getBaseUrl());
        }
        HostConfig.saveHosts(context, hosts);
        UserPrefs.clearSession(context);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 1000 rounds with a 10 ms sleep each, so it waits roughly ten seconds plus
        // condition time before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static String newAccount() {
        return "u" + System.nanoTime() + "@example.com";
    }
}
