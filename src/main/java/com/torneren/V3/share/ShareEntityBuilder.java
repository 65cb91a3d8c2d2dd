package com.torneren.V3.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.share.platform.PlatformAdapter;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.social.model.Social;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds share payloads from media files, the platform grid and the system share intents.
 */
public class ShareEntityBuilder {
    private static final int TYPE_LINK = 1;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_IMAGES = 5;
    /** TencentShare.SHARE_TO_QQ */
    private static final int SHARE_TO_QQ = 1;

    /**
     * A video shares its path (type 4), anything else its image path (type 3).
     */
    public static ShareEntity build(X1File file) {
        if (file.isVideo()) {
            ShareEntity entity = create(TYPE_VIDEO);
            entity.setVideoPath(file.getLocation());
            return entity;
        }
        ShareEntity entity = create(TYPE_IMAGE);
        entity.setImagePath(file.getLocation());
        return entity;
    }

    /**
     * A post shares its page link with its title, text and cover (type 1).
     */
    public static ShareEntity build(Social social) {
        ShareEntity entity = create(TYPE_LINK);
        entity.setTitle(social.getTitle());
        entity.setDes(social.getContent());
        entity.setLink(social.getShare_url());
        entity.setImage(social.getCover() == null ? null : social.getCover().getUrl());
        return entity;
    }

    private static ShareEntity create(int shareType) {
        ShareEntity entity = new ShareEntity();
        entity.setShareType(shareType);
        return entity;
    }

    public static ShareEntity buildList(List<X1File> files) {
        ShareEntity entity = create(TYPE_IMAGES);
        List<String> paths = new ArrayList<String>();
        for (X1File file : files) {
            paths.add(file.getLocation());
        }
        entity.setImagePathList(paths);
        return entity;
    }

    /**
     * The platforms the profile offers for this share type: WeChat (friends and Moments) for links
     * and single images where the profile has WeChat, QQ and Qzone for the CDD app, Facebook for
     * the others, and the system chooser last.
     */
    public static PlatformAdapter buildAdapter(Context context, int shareType) {
        List<ShareItem> items = new ArrayList<ShareItem>();
        if (ProductConfig.isWechatLoginEnabled() && shareType <= TYPE_IMAGE) {
            items.add(new ShareItem(ShareItem.PLATFORM_WECHAT, R.mipmap.icon_share_wechat, R.string.share_to_weixin));
            items.add(new ShareItem(ShareItem.PLATFORM_WECHAT_MOMENTS, R.mipmap.icon_share_moments, R.string.share_to_weixin_cricle));
        }
        if (ProductConfig.isTornerenType()) {
            items.add(new ShareItem(ShareItem.PLATFORM_QQ, R.mipmap.icon_share_qq, R.string.share_to_QQ));
            items.add(new ShareItem(ShareItem.PLATFORM_QZONE, R.mipmap.icon_share_qzone, R.string.share_to_qzone));
        } else {
            items.add(new ShareItem(ShareItem.PLATFORM_FACEBOOK, R.mipmap.icon_share_facebook, R.string.share_to_facebook));
        }
        items.add(new ShareItem(ShareItem.PLATFORM_SYSTEM, R.mipmap.icon_share_more, R.string.share_platform_more));
        return new PlatformAdapter(context, items);
    }

    public static Intent createDefaultIntent(int shareType) {
        switch (shareType) {
            case TYPE_IMAGE:
                return new Intent(Intent.ACTION_SEND).setType("image/*");
            case TYPE_VIDEO:
                return new Intent(Intent.ACTION_SEND).setType("video/*");
            case TYPE_IMAGES:
                return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
            default:
                return new Intent(Intent.ACTION_SEND).setType("text/plain");
        }
    }

    public static ArrayList<Uri> toUriList(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(toUri(context, path));
        }
        return uris;
    }

    /**
     * A file's address for another app: the app's file provider from Android 7 on, where a file://
     * address may not leave the app, and a file:// address before.
     */
    public static Uri toUri(Context context, String path) {
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.torneren.V3.cdd.fileProvider", new File(path));
        }
        return Uri.parse("file://" + path);
    }

    /**
     * The system share intent of this type aimed at the QQ app, or for any other shareTo at the
     * Qzone app. Null when that app is not installed.
     */
    public static Intent createTargetIntent(Context context, int shareType, int shareTo) {
        String packageName = shareTo == SHARE_TO_QQ ? "com.tencent.mobileqq" : "com.qzone";
        if (!isAppInstalled(context, packageName)) {
            return null;
        }
        return createDefaultIntent(shareType).setPackage(packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
