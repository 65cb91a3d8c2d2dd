/*
 * Receives callbacks from the WeChat SDK. Each intent, whether it arrives at creation or when the
 * running activity is reused, goes to the shared login helper's API, which calls back onReq or
 * onResp. Both callbacks end by finishing the activity. Only sign-in responses are passed on to
 * the helper; share and other responses are ignored.
 */
package com.torneren.V3.philo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torneren.V3.user.login.thirdparty.WechatLoginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private WechatLoginHelper wxHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchWxIntent(intent);
    }

    private void dispatchWxIntent(Intent intent) {
        // onResp uses wxHelper without a null check, so it relies on wxHelper being set here
        // first.
        if (wxHelper == null)
            wxHelper = WechatLoginHelper.getInstance();

        wxHelper.getApi(this).handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH://微信登录
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                wxHelper.onAuthResponse(getApplicationContext(), sendAuthResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://微信分享
                break;
            default:
                break;
        }
        finish();
    }
}
