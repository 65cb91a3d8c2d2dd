/*
 * Runs a WeChat OAuth sign-in in three stages. login sends an authorization request through the
 * SDK, and onAuthResponse receives the returned code. Two chained Volley requests then trade that
 * code for an access token and openid, and then fetch the user profile. The profile becomes a
 * string map passed to onLoginSuccess; a refused authorization goes to onLoginCancel, and a
 * network failure or null body goes to onLoginError. The app id and secret are read from manifest
 * metadata in registerApp into static fields, so registerApp must run (directly or via getApi or
 * login) before the token URL is built.
 */
package com.torneren.V3.user.login.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torneren.V3.http2.FormJsonRequest;
import com.torneren.V3.http2.RequestManager;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WechatLoginHelper extends SocialLoginBase{

    /**
     * Filled by registerApp; static, so shared across instances and read later when
     * requestAccessToken formats its URL.
     */
    private static String appId;
    private static String appSecret;
    /**
     * Both templates are filled positionally by String.format: user info takes the access token
     * then the openid, the token URL takes app id, secret, then authorization code.
     */
    private static final String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    private static final String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
            "appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    private static WechatLoginHelper instance;
    private  IWXAPI wxApi;

    private WechatLoginHelper(){
    }

    /**
     * Lazily creates the one shared helper, checking null again under the class lock so two
     * threads passing the first check still build only one.
     */
    public static WechatLoginHelper getInstance() {
        if (instance == null) {
            synchronized (WechatLoginHelper.class) {
                if (instance == null) {
                    instance = new WechatLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Registers on first use only; later calls return the same handle without rereading the
     * metadata.
     */
    public IWXAPI getApi(Context context){
        if(wxApi == null)
            registerApp(context);
        return wxApi;
    }

    /**
     * Each call rereads both metadata values and replaces wxApi with a new handle registered under
     * the app id.
     */
    public void registerApp(Context context) {
        appId = DeviceInfoUtils.getMetaDataString(context, "WEIXIN_APPID");
        appSecret = DeviceInfoUtils.getMetaDataString(context, "WEIXIN_APPSECRET");
        LogUtil.error("WECHAT_ID = "+appId);
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * Returns with no callback at all when the WeChat app is not installed; otherwise the result
     * arrives later through onAuthResponse.
     */
    public void login(Context context) {
        if (wxApi == null) {
            registerApp(context);
        }
        if (!wxApi.isWXAppInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Requests the profile scope that the later userinfo call relies on.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        wxApi.sendReq(req);
    }

    /**
     * Only errCode 0 with a non-empty code continues the chain; any other code, or success without
     * a code, is reported as a cancel, not an error.
     */
    public void onAuthResponse(Context context, SendAuth.Resp response) {
        LogUtil.error("getToken--->" + response.code);
        if (response.errCode == 0 && !TextUtils.isEmpty(response.code)) {
            requestAccessToken(context, response.code);
        } else {
            onLoginCancel();
        }
    }

    /**
     * appId and appSecret must already be set by registerApp, or String.format writes the text
     * null into the URL.
     */
    private void requestAccessToken(final Context context, String code) {
        String url = String.format(accessTokenUrl, appId, appSecret, code);
        LogUtil.error("url = "+accessTokenUrl);
        RequestManager.getInstance(context).add(new FormJsonRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleTokenResponse((JSONObject) response);
                    }

                    // optString returns an empty string for a missing access_token or openid, so a
                    // JSON body without them still triggers the user-info request with empty
                    // values.
                    public void handleTokenResponse(JSONObject response) {
                        if (response != null) {
                            requestUserInfo(context, response.optString("access_token"), response.optString("openid"));
                        } else {
                            onLoginError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoginError(error.getMessage());
            }
        }));
    }

    /**
     * Second hop, run only after a token response; its success branch is the single place
     * onLoginSuccess is called.
     */
    private void requestUserInfo(Context context, String token, String openId) {
        String url = String.format(userInfoUrl, token, openId);
        LogUtil.error("url = "+userInfoUrl);
        RequestManager.getInstance(context).add(new FormJsonRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleUserInfoResponse((JSONObject) response);
                    }

                    public void handleUserInfoResponse(JSONObject response) {
                        if (response != null) {
                            onLoginSuccess(buildUserParams(response));
                        } else {
                            onLoginError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoginError(error.getMessage());
            }
        }));
    }

    /**
     * Produces a from entry holding FROM_WECHAT as a string plus four profile fields, each an
     * empty string when absent from the JSON.
     */
    private Map<String, String> buildUserParams(JSONObject user) {
        Map<String, String> params = new HashMap<>();
        params.put("from", String.valueOf(FROM_WECHAT));
        params.put("unionid", user.optString("unionid"));
        params.put("openid", user.optString("openid"));
        params.put("nickname", user.optString("nickname"));
        params.put("headimgurl", user.optString("headimgurl"));
        return params;
    }
}
