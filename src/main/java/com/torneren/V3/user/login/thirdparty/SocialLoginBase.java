/*
 * Base for the third-party login helpers. It holds a single listener and forwards success, error
 * and cancel to it, dropping an event when no listener is set. The FROM_ constants identify the
 * provider and are written as the from value in the result maps.
 */
package com.torneren.V3.user.login.thirdparty;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * @desp 第三方登录的基类
 */

public class SocialLoginBase {
    /************************************************** 请求来源 **************************************************/
    public static final int FROM_WECHAT = 11;
    public static final int FROM_FACEBOOK = 12;
    public static final int FROM_TWITTER = 13;
    public static final int FROM_LINE = 14;

    /**
     * 请求源定义
     */
    @IntDef({FROM_WECHAT, FROM_FACEBOOK, FROM_TWITTER, FROM_LINE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    /************************************************** 相关方法 **************************************************/

    private SocialLoginListener listener;

    public SocialLoginBase() {
    }

    /**
     * 添加监听
     *
     * @param l 添加监听
     */
    public void setListener(SocialLoginListener l) {
        // Replaces any earlier listener; only the latest one gets events.
        listener = l;
    }

    public void clearListener() {
        // After clearing, results from a login still in progress are silently dropped.
        listener = null;
    }

    /**
     * 登录成功
     */
    protected void onLoginSuccess(Map<String, String> data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * 登录失败
     */
    protected void onLoginError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * 取消登录
     */
    protected void onLoginCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
