/*
 * Routes a share by platform code. WeChat chat and Moments go to the WeChat handler with the
 * matching scene, QQ and Qzone go to TencentShare, and Facebook goes to one lazily made
 * FacebookShare. Every other code goes to ShareIntentHelper. Screens that start a share forward
 * their onActivityResult here, so the QQ and Facebook handlers receive their results.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.share.platform.ShareItem;

/**
 * Starts a share on the chosen platform and takes the results screens send back.
 */
public class ShareResultHandler {

    /**
     * Stays null until the first Facebook share.
     */
    private static FacebookShare facebookShare;

    public static void share(Activity activity, int platform, ShareEntity entity) {
        switch (platform) {
            case ShareItem.PLATFORM_WECHAT:
                WeChatShareHandler.getInstance(activity).share(entity, SendMessageToWX.Req.WXSceneSession);
                break;
            case ShareItem.PLATFORM_WECHAT_MOMENTS:
                WeChatShareHandler.getInstance(activity).share(entity, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case ShareItem.PLATFORM_QQ:
                TencentShare.getInstance().share(activity, entity, TencentShare.SHARE_TO_QQ);
                break;
            case ShareItem.PLATFORM_QZONE:
                TencentShare.getInstance().share(activity, entity, TencentShare.SHARE_TO_QZONE);
                break;
            case ShareItem.PLATFORM_FACEBOOK:
                getFacebookShare().share(activity, entity);
                break;
            // Codes with no case here, PLATFORM_SYSTEM (0) among them, fall back to the
            // intent-based share.
            default:
                ShareIntentHelper.share(activity, entity);
                break;
        }
    }

    /**
     * Facebook's dialog is opened from the fragment, so its result comes back to the fragment.
     */
    public static void share(Fragment fragment, int platform, ShareEntity entity) {
        if (platform == ShareItem.PLATFORM_FACEBOOK) {
            getFacebookShare().share(fragment, entity);
        } else {
            share(fragment.getActivity(), platform, entity);
        }
    }

    /**
     * Synchronized so that two threads can't each create an instance; every later call returns the
     * same object.
     */
    private static synchronized FacebookShare getFacebookShare() {
        if (facebookShare == null) {
            facebookShare = new FacebookShare();
        }
        return facebookShare;
    }

    /**
     * The system chooser and WeChat report nothing here; QQ and Facebook are handed their results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not filtered here, so this handler receives every result forwarded
        // to this method, from whichever screen.
        TencentShare.getInstance().onActivityResult(requestCode, resultCode, data);
        // Read directly rather than through getFacebookShare, so that no instance is created just
        // to receive a result.
        if (facebookShare != null) {
            facebookShare.onActivityResult(requestCode, resultCode, data);
        }
    }
}
