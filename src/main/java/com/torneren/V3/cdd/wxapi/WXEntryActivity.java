/*
 * Receives callbacks from the WeChat open SDK. Both onCreate and onNewIntent pass the incoming
 * intent to handleWxIntent, which lazily fetches the shared WechatLoginHelper and lets its API
 * object dispatch the intent back to this activity as onReq or onResp. onResp sends authorization
 * replies to the login helper and share replies to WeChatShareHandler, then closes the activity.
 */
package com.torneren.V3.cdd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torneren.V3.share.WeChatShareHandler;
import com.torneren.V3.user.login.thirdparty.WechatLoginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Cached on the first intent; onResp relies on handleWxIntent having set it before any auth
     * reply arrives.
     */
    private WechatLoginHelper wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused, still-running instance gets later callback intents here instead of in
        // onCreate, so they must be dispatched too.
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        if (wxApi == null) {
            wxApi = WechatLoginHelper.getInstance();
        }
        wxApi.getApi(this).handleIntent(intent, this);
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
    public void onResp(BaseResp resp) {

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                /**
                 * 用WXEntryActivity中的wxApi处理CDDwxapi/WXEntryActivity 里面的返回
                 */
                SendAuth.Resp SendAuthResp = (SendAuth.Resp) resp;
                wxApi.onAuthResponse(getApplicationContext(), SendAuthResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                SendMessageToWX.Resp sendMessageResp = (SendMessageToWX.Resp) resp;
                WeChatShareHandler shareHandler = WeChatShareHandler.getInstance(WXEntryActivity.this);
                shareHandler.onShareResponse(sendMessageResp);
                break;
        }
        // Runs for every response type, including types that match no case.
        finish();
    }
}
