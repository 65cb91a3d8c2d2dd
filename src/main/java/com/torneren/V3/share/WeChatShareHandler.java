/*
 * One instance per process, holding the application context. share builds a request from the
 * entity and sends it only when WeChat is installed. onShareResponse maps a response's error code
 * to one of three toasts.
 */
package com.torneren.V3.share;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torneren.V3.R;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.user.login.thirdparty.WechatLoginHelper;
import com.torneren.V3.widget.TopToast;

/**
 * Sends links and single images to WeChat (a chat or Moments) through the API object the login
 * helper registered, and reports the response WXEntryActivity hands back.
 */
public class WeChatShareHandler {

    private static WeChatShareHandler instance;
    private final Context context;

    private WeChatShareHandler(Context context) {
        // Keeps the application context, so the singleton does not hold the activity that first
        // asked for it; later getInstance calls ignore the context they pass.
        this.context = context.getApplicationContext();
    }

    public static synchronized WeChatShareHandler getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareHandler(context);
        }
        return instance;
    }

    public void share(ShareEntity entity, int scene) {
        IWXAPI api = WechatLoginHelper.getInstance().getApi(context);
        // Without WeChat the request is never sent and a toast shows instead, so no response
        // follows.
        if (!api.isWXAppInstalled()) {
            TopToast.showMessageRes(R.string.share_wechat_not_install, false);
            return;
        }
        api.sendReq(buildRequest(entity, scene));
    }

    /**
     * Types 1 and 2 send the link as a web page with title and text, 3 the image file by path.
     */
    SendMessageToWX.Req buildRequest(ShareEntity entity, int scene) {
        WXMediaMessage message;
        // Only type 3 goes out as an image; every other type value, not just 1 and 2, goes out as
        // a web page built from link, title and description.
        if (entity.getShareType() == 3) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(entity.getImagePath());
            message = new WXMediaMessage(image);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(entity.getLink()));
            message.title = entity.getTitle();
            message.description = entity.getDes();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the current time in milliseconds gives each request its own transaction id,
        // for example "share" followed by the millisecond count.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return req;
    }

    public void onShareResponse(BaseResp resp) {
        // Only success and user cancel are told apart; any other error code shows the generic
        // failure toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                TopToast.showMessageRes(R.string.social_tip_resourceShareSuc, true);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                TopToast.showMessageRes(R.string.social_tip_cancel_share, false);
                break;
            default:
                TopToast.showMessageRes(R.string.share_failed, false);
                break;
        }
    }
}
