/*
 * Shared Facebook login helper. login creates the callback manager and callback if needed,
 * registers them with the SDK LoginManager and starts a read-permission login. The host must pass
 * onActivityResult in so the callback manager can deliver the outcome. On success, the access
 * token drives a Graph me request for PROFILE_FIELDS, and the reply is mapped to the common key
 * map for the listener held by SocialLoginBase. clearListener drops the manager and callback, so
 * the next login builds fresh ones.
 */
package com.torneren.V3.user.login.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desp Facebook登录
 */
public class FacebookLogin extends SocialLoginBase {
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static FacebookLogin INSTANCE;

    /**
     * 获取用户资料的字段信息
     */
    private static final String PROFILE_FIELDS = "id,name,first_name,last_name,email,picture,gender";

    public static FacebookLogin getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookLogin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookLogin();
                }
            }
        }
        return INSTANCE;
    }

    public static void init(Application application) {
        // The SDK is initialised first (a no-op when its provider already did), then app event
        // logging is activated.
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    private CallbackManager callbackManager;

    private FacebookLoginCallback loginCallback;

    private FacebookLogin() {

    }

    /**
     * Builds the manager and callback on first use or after clearListener. A null or empty
     * permission list becomes public_profile alone, for example null gives [public_profile].
     */
    private List<String> resolvePermissions(List<String> permissions) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if (loginCallback == null) {
            loginCallback = new FacebookLoginCallback();
        }

        // 设置权限
        return (permissions == null || permissions.isEmpty())
                ? Collections.singletonList("public_profile")
                : permissions;
    }

    public void login(Activity activity, List<String> permissions) {
        List<String> loginPermissions = resolvePermissions(permissions);

        LoginManager loginManager = LoginManager.getInstance();
        // Registering on every login links the LoginManager to the current callbackManager, which
        // is new after clearListener.
        loginManager.registerCallback(callbackManager, loginCallback);
        loginManager.logInWithReadPermissions(activity, loginPermissions);
    }

    public void login(Fragment fragment, List<String> permissions) {
        List<String> loginPermissions = resolvePermissions(permissions);

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, loginCallback);
        loginManager.logInWithReadPermissions(fragment, loginPermissions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null before any login or after clearListener, in which case the result is ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();

        // Both are rebuilt by resolvePermissions on the next login.
        loginCallback = null;
        callbackManager = null;
    }

    /**
     * 获取Facebook资料数据
     *
     */
    private void fetchProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A Graph error goes to the listener as an error. Otherwise success is
                    // reported only for HTTP 200, and another status reports nothing.
                    if (response.getError() != null) {
                        onLoginError(response.getError().getErrorMessage());
                    } else {
                        if (response.getConnection().getResponseCode() == 200) {
                            onLoginSuccess(parseProfile(object));
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this handler, such as a failure while reading the
                    // connection or the profile, is reported as a login error with its message.
                    onLoginError(e.getMessage());
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", PROFILE_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private Map<String, String> parseProfile(JSONObject profile) {
        Map<String, String> result = new HashMap<String, String>();
        // from is FROM_FACEBOOK, which is 12, so the map carries "12".
        result.put("from", String.valueOf(FROM_FACEBOOK));
        result.put("userid", profile.optString("id"));
        result.put("name", profile.optString("name"));
        result.put("gender", profile.optString("gender"));

        // picture arrives nested as data, then url. data is read as a JSON string and parsed again
        // to get url. If any step fails, headimg is left out and the other keys are still
        // returned.
        String picture = profile.optString("picture");
        try {
            picture = new JSONObject(picture).getString("data");
            picture = new JSONObject(picture).getString("url");

            result.put("headimg", picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleResult(loginResult);
        }

        public void handleResult(LoginResult loginResult) {
            // A null result starts no profile fetch and reports nothing to the listener.
            if (loginResult != null) {
                fetchProfile(loginResult.getAccessToken());
            }
        }

        @Override
        public void onCancel() {
            onLoginCancel();
        }

        @Override
        public void onError(FacebookException exception) {
            onLoginError(exception.getMessage());

            // An authorization failure while a token is still current logs out, so the next
            // attempt does not reuse that token.
            if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }
}
