/*
 * Receives callbacks from the WeChat SDK. Both the first intent and any later intent are passed to
 * the API object taken from the login helper singleton, and the SDK then calls onReq or onResp
 * here. A login (send-auth) response is passed on to the helper. Message-sending responses and
 * unknown types fall through. The activity then closes.
 */
package com.torneren.V3.shadow.wxapi;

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

    private WechatLoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        // The helper is fetched lazily on the first intent. onResp uses this field without a null
        // check, so it relies on this path having run.
        if (loginHelper == null) {
            loginHelper = WechatLoginHelper.getInstance();
        }
        loginHelper.getApi(WXEntryActivity.this).handleIntent(intent, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are not processed. The activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
// 第三方登录
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // The application context outlives this activity, which finishes right below.
                loginHelper.onAuthResponse(getApplicationContext(), authResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // 分享处理
                break;
            default:
                break;
        }
        // Runs whatever the response type, so the activity always closes after a callback.
        finish();
    }
}
