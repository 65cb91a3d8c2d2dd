package com.torneren.V3.social;

import android.content.Context;
import android.os.Looper;

import com.torneren.V3.config.HostConfig;
import com.torneren.V3.http.HttpRequest;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API stand-in on a free port with the app's hosts pointed at it, and users and posts made
 * through the app's own API calls.
 */
public abstract class SocialStandInTest {

    /**
     * Started in setUp and stopped in tearDown, once for every test.
     */
    protected ApiStandIn api;
    protected Context context;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        context = RuntimeEnvironment.getApplication();
        JSONObject hosts = new JSONObject();
        for (String key : new String[]{"host_api", "host_share", "host_uc", "host_sup", "host_up", "host_v"}) {
            hosts.put(key, api.getBaseUrl());
        }
        HostConfig.saveHosts(context, hosts);
        // The session is cleared before refreshToken runs, so each test begins signed out.
        UserPrefs.clearSession(context);
        HttpRequest.refreshToken(context);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Registers with the fixed password "secret1", stores the returned token and uin, and returns
     * the uin; signIn uses the same password, so it works for any account made here.
     */
    protected String signUp(String email) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", email);
        form.put("passwd", "secret1");
        JSONObject session = JSON.parseObject(PassportApi.register(form).getData());
        UserPrefs.saveSession(context, session.getString("token"), session.getString("uin"));
        HttpRequest.refreshToken(context);
        return session.getString("uin");
    }

    protected void signIn(String email) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", email);
        form.put("passwd", "secret1");
        JSONObject session = JSON.parseObject(PassportApi.login(form).getData());
        UserPrefs.saveSession(context, session.getString("token"), session.getString("uin"));
        HttpRequest.refreshToken(context);
    }

    protected void signOut() {
        UserPrefs.clearSession(context);
        HttpRequest.refreshToken(context);
    }

    /** A photo post of the signed-in user, made through the app's API calls. */
    protected int post(String title) {
        // The preshare request hands out the post id first; addShare then publishes under that id,
        // and the assert stops the test at once if the server answers with a nonzero code.
        int id = JSON.parseObject(SocialApi.requestPreshare().getData()).getIntValue("id");
        Map<String, String> form = new LinkedHashMap<>();
        form.put("id", String.valueOf(id));
        form.put("title", title);
        form.put("category", "1");
        form.put("imgs_url", "[\"" + api.getBaseUrl() + "/files/none.jpg\"]");
        assertEquals(0, SocialApi.addShare(form).getCode());
        return id;
    }

    protected List<Social> wonderful() {
        // Page 0 of the wonderful feed, parsed into Social objects; the tests take get(0) as the
        // post they just made.
        HttpResult result = SocialApi.requestShareList("/mix/wonderful?", 0, true);
        return JSON.parseArray(result.getData(), Social.class);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms sleep give the condition roughly 10 seconds before the
        // AssertionError.
        for (int i = 0; i < 500; i++) {
            // The main looper is idled before each check so that main-thread callbacks from
            // finished requests have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
