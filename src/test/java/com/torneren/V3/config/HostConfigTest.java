/*
 * Checks HostConfig.saveConfig against a parsed config answer. Hosts come back as URLs, and
 * answered URLs and flags are stored and read back typed. Keys the answer lacks keep their
 * defaults. The defaults are checked before the save, so the test also shows what changed.
 */
package com.torneren.V3.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {

    @Test
    public void miniConfigAnswerReplacesHostsAndUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(ApiPaths.UC_HOST, HostConfig.getHost(context, HostConfig.KEY_UC_HOST));
        assertFalse(HostConfig.hasAppUpdate(context));

        String answer = "{\"host_api\":\"127.0.0.1:8080\",\"host_share\":\"http://127.0.0.1:8081\","
                + "\"mshop_url\":\"http://127.0.0.1/shop\",\"app_update\":\"1\",\"obd_version\":\"3\",\"other\":\"x\"}";
        HostConfig.saveConfig(context, JSONObject.parseObject(answer));

        assertEquals("http://127.0.0.1:8080", HostConfig.getHost(context, HostConfig.KEY_API_HOST));
        assertEquals("http://127.0.0.1:8081", HostConfig.getHost(context, HostConfig.KEY_SHARE_HOST));
        assertEquals("http://127.0.0.1/shop", HostConfig.getMshopUrl(context));
        assertTrue(HostConfig.hasAppUpdate(context));
        assertEquals(3, HostConfig.getObdVersion(context));
        // Hosts the answer leaves out keep their defaults.
        assertEquals(ApiPaths.UC_HOST, HostConfig.getHost(context, HostConfig.KEY_UC_HOST));
    }

    @Test
    public void httpsHostIsKeptAsAnswered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostConfig.saveConfig(context, JSONObject.parseObject("{\"host_api\":\"https://127.0.0.1:8443\"}"));

        // An https host stays https and is not rewritten to http.
        assertEquals("https://127.0.0.1:8443", HostConfig.getHost(context, HostConfig.KEY_API_HOST));
    }
}
