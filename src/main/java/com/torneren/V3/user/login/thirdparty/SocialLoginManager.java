/*
 * Singleton front for the third-party logins. Each loginX method gets its helper on first use,
 * sets the caller's listener and starts that login. The host passes onActivityResult here, and it
 * is forwarded to each Facebook, Twitter and Line helper created so far. clearListeners detaches
 * the listeners of all created helpers.
 */
package com.torneren.V3.user.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * @desp 管理第三方登录
 */

public class SocialLoginManager {
    private static SocialLoginManager INSTANCE;

    public static SocialLoginManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SocialLoginManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SocialLoginManager();
                }
            }
        }
        return INSTANCE;
    }

    private FacebookLogin facebook;

    private TwitterLogin twitter;

    private WechatLoginHelper otherLogin;

    private LineLogin line;

    public void loginFacebook(Fragment activity, SocialLoginListener listener) {
        // A null permission list makes FacebookLogin fall back to public_profile.
        loginFacebook(activity, null, listener);
    }

    public void loginFacebook(Fragment activity, List<String> permission, SocialLoginListener listener) {
        if (facebook == null) {
            facebook = FacebookLogin.getInstance();
        }
        facebook.setListener(listener);
        facebook.login(activity, permission);
    }

    public void loginTwitter(Activity activity, SocialLoginListener listener) {
        if (twitter == null) {
            twitter = TwitterLogin.getInstance();
        }
        twitter.setListener(listener);
        twitter.login(activity);
    }

    public void loginWechat(Context activity, SocialLoginListener listener) {
        if (otherLogin == null) {
            otherLogin = WechatLoginHelper.getInstance();
        }
        otherLogin.setListener(listener);
        otherLogin.login(activity);
    }
    public void loginLine(Fragment fragment, SocialLoginListener listener) {
        // Line uses a plain instance kept in this field; Facebook, Twitter and WeChat use their
        // classes' getInstance.
        if (line == null) {
            line = new LineLogin();
        }
        line.setListener(listener);
        line.login(fragment);
    }

    /**
     * Every created helper sees each result; Line acts only on its own request code, Facebook
     * passes it to its callback manager and Twitter to its auth client. The WeChat helper gets
     * nothing here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebook != null) {
            facebook.onActivityResult(requestCode, resultCode, data);
        }

        if (twitter != null) {
            twitter.onActivityResult(requestCode, resultCode, data);
        }
        if (line != null) {
            line.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After this, a running login reports to no listener; Facebook and Twitter also drop their SDK
     * callbacks, so their next login builds new ones.
     */
    public void clearListeners() {
        if (facebook != null) {
            facebook.clearListener();
        }

        if (twitter != null) {
            twitter.clearListener();
        }
        if (otherLogin != null) {
            otherLogin.clearListener();
        }
        if (line != null) {
            line.clearListener();
        }
    }
}
