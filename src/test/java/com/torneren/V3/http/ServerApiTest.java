package com.torneren.V3.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.TornerenBCReceiver;
import com.torneren.V3.config.ConfigLoader;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.api.ApiStandIn;

/** The app's config and token handling against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private ApiStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.start();
        app = RuntimeEnvironment.getApplication();
        JSONObject hosts = new JSONObject();
        hosts.put(HostConfig.KEY_API_HOST, server.getBaseUrl());
        hosts.put(HostConfig.KEY_V_HOST, "http://127.0.0.1:1");
        HostConfig.saveHosts(app, hosts);
        UserPrefs.clearSession(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configRefreshPointsEveryHostAtTheAnsweringServer() throws Exception {
        ConfigLoader.getInstance().refresh();
        for (int i = 0; i < 500 && !server.getBaseUrl().equals(HostConfig.getHost(app, HostConfig.KEY_V_HOST)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(server.getBaseUrl(), HostConfig.getHost(app, HostConfig.KEY_V_HOST));
        assertEquals(server.getBaseUrl(), HostConfig.getHost(app, HostConfig.KEY_UC_HOST));
        assertTrue(HostConfig.hasAppUpdate(app));
    }

    @Test
    public void aTokenTheServerDoesNotKnowLogsOut() {
        UserPrefs.saveSession(app, "never-issued", "10001");
        assertEquals(401, PassportApi.getCars().getCode());
        assertFalse(UserPrefs.isLoggedIn(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(TornerenBCReceiver.loginAction, sent.get(sent.size() - 1).getAction());
    }
}
