package com.torneren.V3.user.login.thirdparty;

import java.util.Map;

/**
 * @desp 回调给请求者Listener
 */

public interface SocialLoginListener {

    /**
     * Map keys are from, userid, name and gender, plus headimg when it is known. WeChat's map,
     * for its own login endpoint, has from, unionid, openid, nickname and headimgurl.
     */
    void onSuccess(Map<String, String> result);

    void onError(String msg);

    void onCancel();
}
