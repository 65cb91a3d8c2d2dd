package com.torneren.V3.user.login;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.cdd.CddLoginFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @desp 登录提供者
 */

public class LoginProviders {

    /**
     * 获取各个Provider
     *
     */
    public static List<BaseFragment> getProviders() {
        List<BaseFragment> providers = new ArrayList<>();

        // Builds new fragment instances on every call. The Torneren type gets only login and
        // register; every other product also gets a reset password page.
        if (ProductConfig.isTornerenType()) {
            providers.add(CddLoginFragment.newInstance());
            providers.add(RegisterFragment.newInstance());
        } else {
            providers.add(LoginFragment.newInstance());
            providers.add(RegisterFragment.newInstance());
            providers.add(ResetPwdFragment.newInstance());
        }

        return providers;
    }
}
