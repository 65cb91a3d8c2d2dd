/*
 * Receives the intents that the WeChat SDK delivers back to the app and passes them to the IWXAPI
 * obtained from WechatLoginHelper, which then calls onReq or onResp on this activity. An auth
 * response is handed, with the application context, to the helper's onAuthResponse. Both callbacks
 * end by finishing the activity.
 */
package com.torneren.V3.dashcam.wxapi;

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
    private WechatLoginHelper wechatLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * Fetches the shared helper on first use; onResp relies on this field, so it must be set
     * before handleIntent can call back.
     */
    private void processIntent(Intent intent) {
        if(wechatLoginHelper == null)
            wechatLoginHelper = WechatLoginHelper.getInstance();

        wechatLoginHelper.getApi(this).handleIntent(intent, this);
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
        // Only auth responses are acted on; messages sent to WeChat and any other type just close
        // the activity.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
                wechatLoginHelper.onAuthResponse(getApplicationContext(), authResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                break;
            default:break;
        }

        finish();
    }

}
