/*
 * Receives WeChat SDK callbacks. Every incoming intent, on create or on new intent, is handed to
 * the login helper's API, which calls back onReq or onResp on this activity. Auth responses go to
 * WechatLoginHelper and share responses go to WeChatShareHandler. Each callback ends by finishing
 * the activity.
 */
package com.torneren.V3.intl.wxapi;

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
    //微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests sent from WeChat are not acted on, and the activity just closes.
		finish();
	}

	//第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp baseResp) {
		switch(baseResp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH: {//登录回调
			// The cast holds because the response type is COMMAND_SENDAUTH.
			SendAuth.Resp resp = (SendAuth.Resp) baseResp;
			loginHelper.onAuthResponse(getApplicationContext(), resp);
			break;
		}
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
			WeChatShareHandler.getInstance(this).onShareResponse(resp);
			break;
		}
		default:
			break;
		}
		// Runs for every response type, unknown ones included, so the activity does not stay open
		// after a callback.
		finish();
	}
	
	private void handleWxIntent(Intent intent){
		// handleWxIntent runs before any onResp, so loginHelper is set by the time the login branch
		// uses it.
		if (loginHelper == null){
			loginHelper = WechatLoginHelper.getInstance();
		}
		// handleIntent parses the intent and calls onReq or onResp with this activity as the
		// handler.
		loginHelper.getApi(this).handleIntent(intent, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
