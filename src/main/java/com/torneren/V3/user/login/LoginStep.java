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
    int STEP_ONE = 1;
    /**
     * Steps are plain ints. StepDef lets lint flag values outside 1 to 5, but nothing checks them
     * at run time.
     */
    int STEP_TWO = 2;
    int STEP_THREE = 3;
    int STEP_FOUR = 4;
    int STEP_FIVE = 5;

    /**
     * 限定登录步骤取值的注解
    */
    @IntDef({STEP_ONE, STEP_TWO, STEP_THREE, STEP_FOUR, STEP_FIVE})
    @Retention(RetentionPolicy.SOURCE) // 注解不会包含在 class 文件中
    @interface StepDef {
    }

    void onLoginSuccess();

    /**
     * 设置当前登录步骤
     *
     * @param event 登录步骤
     */
    void setStep(@StepDef int event);
}
