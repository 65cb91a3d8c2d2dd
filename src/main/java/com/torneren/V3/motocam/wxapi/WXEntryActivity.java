/*
 * Receives callbacks from the WeChat SDK and finishes right after handling each one. Both a fresh
 * launch and a reused instance pass their intent through IWXAPI.handleIntent, which calls back
 * onReq or onResp. Only authorization responses do any work, by passing the SendAuth result to
 * WechatLoginHelper.
 */
package com.torneren.V3.motocam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torneren.V3.user.login.thirdparty.WechatLoginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WechatLoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleWxIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleWxIntent(intent);
    }

    /**
     * The helper is fetched lazily here because both onCreate and onNewIntent reach this method,
     * and onResp depends on it being set first.
     */
    private void handleWxIntent(Intent intent) {
        if (loginHelper == null) {
            loginHelper = WechatLoginHelper.getInstance();
        }

        IWXAPI api = loginHelper.getApi(this);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                // The application context is passed because this activity finishes right after the
                // call.
                loginHelper.onAuthResponse(getApplicationContext(), sendAuthResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                break;
        }
        finish();
    }
}
