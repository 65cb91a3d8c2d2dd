package com.torneren.V3.share;

import android.app.Activity;
import android.content.Context;

import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.social.model.Social;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Shares a post to a platform named the Umeng way, through the platform grid's share engine.
 */
public class ShareHelper {

    /**
     * The system share targets of the WeChat chat, WeChat Moments and QQ apps, in that order.
     */
    public static final String[] shareActivities = {
            "com.tencent.mm.ui.tools.ShareImgUI",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI",
            "com.tencent.mobileqq.activity.JumpActivity"};

    public static void share(Context context, Social social, SHARE_MEDIA media) {
        shareDefault((Activity) context, social, media);
    }

    public static void shareDefault(Activity activity, Social social, SHARE_MEDIA media) {
        ShareResultHandler.share(activity, platformOf(media), ShareEntityBuilder.build(social));
    }

    /**
     * The post's link goes out with the local file as its picture.
     */
    public static void shareWithFile(Activity activity, Social social, File file, SHARE_MEDIA media) {
        ShareEntity entity = ShareEntityBuilder.build(social);
        entity.setImage(file.getPath());
        ShareResultHandler.share(activity, platformOf(media), entity);
    }

    private static int platformOf(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return ShareItem.PLATFORM_WECHAT;
            case WEIXIN_CIRCLE:
                return ShareItem.PLATFORM_WECHAT_MOMENTS;
            default:
                return ShareItem.PLATFORM_QQ;
        }
    }
}
