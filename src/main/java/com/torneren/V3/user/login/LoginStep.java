/*
 * Defines the contract a login page uses to report progress: integer step codes, a source-only
 * annotation that limits setStep to those codes, and a separate success call.
 */
package com.torneren.V3.user.login;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @desp 登录Fragment所需的接口方法
 */

public interface LoginStep {
    /**
     * 登录步骤定义
     */
    int STEP_LOGIN = 1;
    int STEP_REGISTER = 2;
    int STEP_FORGOT_PASSWORD = 3;
    int STEP_CLOSE = 4;
    int STEP_REGISTER_START = 5;

    /**
     * 限定登录步骤取值的注解
    */
    @IntDef({STEP_LOGIN, STEP_REGISTER, STEP_FORGOT_PASSWORD, STEP_CLOSE, STEP_REGISTER_START})
    @Retention(RetentionPolicy.SOURCE) // 注解不会包含在 class 文件中
    @interface StepDef {
    }

    /**
     * Signals a finished sign-in; unlike setStep it takes no step code.
     */
    void onLoginSuccess();

    /**
     * 设置当前登录步骤
     *
     * @param step 登录步骤
     */
    void setStep(@StepDef int step);
}
