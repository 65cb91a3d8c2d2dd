/*
 * Runs the app's HTTP API classes against an ApiStandIn server started for each test. setUp points
 * the API, UC and share hosts at the server and the V host at port 1, then clears any session.
 * Passport, social and relation calls here return their result directly. ConfigLoader.refresh and
 * LikeManager.like finish later, so the test waits on them with await, which runs the main looper
 * between short sleeps.
 */
package com.torneren.V3.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.TornerenBCReceiver;
import com.torneren.V3.config.ConfigLoader;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.api.LikeManager;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.RelationApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
        hosts.put(HostConfig.KEY_UC_HOST, server.getBaseUrl());
        hosts.put(HostConfig.KEY_SHARE_HOST, server.getBaseUrl());
        // The V host starts off pointing elsewhere, so the refresh test can see that a refresh
        // replaced it with the server's URL.
        hosts.put(HostConfig.KEY_V_HOST, "http://127.0.0.1:1");
        HostConfig.saveHosts(app, hosts);
        // Clears any token and uin stored earlier, so each test starts signed out.
        UserPrefs.clearSession(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> account(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("passwd", password);
        return params;
    }

    /** Registers and keeps the session as the register page does; returns the uin. */
    private String signUp(String email) {
        // The register answer's data is a JSON string with token and uin, which is stored as the
        // session.
        JSONObject data = JSON.parseObject(PassportApi.register(account(email, "secret")).getData());
        UserPrefs.saveSession(app, data.getString("token"), data.getString("uin"));
        return data.getString("uin");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idle plus a 10 ms sleep, at least about 5 s. The final assertTrue
        // turns a timeout into a test failure.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void configRefreshPointsEveryHostAtTheAnsweringServer() throws Exception {
        ConfigLoader.getInstance().refresh();
        // Waits for the V host to change, then checks that the UC host and the update flag came
        // from the same answer.
        await(() -> server.getBaseUrl().equals(HostConfig.getHost(app, HostConfig.KEY_V_HOST)));
        assertEquals(server.getBaseUrl(), HostConfig.getHost(app, HostConfig.KEY_V_HOST));
        assertEquals(server.getBaseUrl(), HostConfig.getHost(app, HostConfig.KEY_UC_HOST));
        assertTrue(HostConfig.hasAppUpdate(app));
    }

    @Test
    public void aTokenTheServerDoesNotKnowLogsOut() {
        // The server never issued this token, so getCars gets 401. The session must then be
        // cleared and a loginAction broadcast sent as the last one.
        UserPrefs.saveSession(app, "never-issued", "10001");
        assertEquals(401, PassportApi.getCars().getCode());
        assertFalse(UserPrefs.isLoggedIn(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads the last broadcast sent; with none sent, sent.size() - 1 is -1 and get throws.
        assertEquals(TornerenBCReceiver.loginAction, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aPostIsListedAndLiked() throws Exception {
        signUp("poster@example.com");
        Map<String, String> post = new HashMap<>();
        post.put("title", "Sunset run");
        post.put("imgs_url", server.getBaseUrl() + "/files/sunset.jpg");
        post.put("category", "1");
        assertEquals(0, SocialApi.addShare(post).getCode());
        // The assertion expects the first listed entry on page 0 of this path to be the post just
        // added.
        Social listed = JSON.parseArray(SocialApi.requestShareList("/mix/wonderful?", 0, true).getData(), Social.class).get(0);
        assertEquals("Sunset run", listed.getTitle());

        final boolean[] liked = {false};
        // The listener sets the flag when the like completes, which await then waits for.
        LikeManager.getInstance().setListener(() -> liked[0] = true);
        LikeManager.getInstance().like(1, listed.getId(), 1);
        await(() -> liked[0]);
        // Listing again must show one like, counted as this user's own.
        Social again = JSON.parseArray(SocialApi.requestShareList("/mix/wonderful?", 0, true).getData(), Social.class).get(0);
        assertEquals(1, again.getLike_count());
        assertTrue(again.isMyLike());
    }

    @Test
    public void aNewAccountSignsInAndShowsItsDetailWithNoShares() {
        String uin = signUp("driver@example.com");
        // A wrong password is answered with code 1. The right one returns the uin from the
        // registration.
        assertEquals(1, PassportApi.login(account("driver@example.com", "wrong")).getCode());
        HttpResult login = PassportApi.login(account("driver@example.com", "secret"));
        assertEquals(uin, JSON.parseObject(login.getData()).getString("uin"));

        UserInfo info = RelationApi.getUserInfo(uin);
        // The assertion expects the nickname to be the part of the email before @.
        assertEquals("driver", info.getNick());
        assertEquals(0, info.getShare_num());
        List<Social> shares = RelationApi.getShares(uin, "0");
        // A new account's share list must be empty, not null.
        assertTrue(shares != null && shares.isEmpty());
    }
}
