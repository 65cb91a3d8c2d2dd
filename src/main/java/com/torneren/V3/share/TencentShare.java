/*
 * Shares entities to QQ friends or QZone through one lazily created singleton. init must create
 * the SDK instance before any SDK share. The entity overload sends links (types 1 and 2) and QQ
 * single images through the Tencent SDK. Other media goes by an explicit intent from
 * ShareEntityBuilder. SDK shares use two reusable content holders and one shared listener. SDK
 * results return only when the host forwards onActivityResult.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.torneren.V3.R;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.widget.TopToast;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class TencentShare {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final String APP_KEY = "YOUR_QQ_APP_KEY";
    /**
     * Targets for shareTo. Any value other than SHARE_TO_QQ is handled as QZone in shareWebLink
     * and as non-QQ in the image branch.
     */
    public static final int SHARE_TO_QQ = 1;
    public static final int SHARE_TO_QZONE = 2;

    /**
     * Only these two request codes are forwarded to the SDK in onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE_TO_QQ = 10104;
    private static final int REQUEST_CODE_SHARE_TO_QZONE = 10103;

    private static TencentShare instance;
    private Tencent tencent;
    /**
     * Reused holders that are changed on every call. A ShareContent returned earlier changes when
     * webContent or localImageContent is called again.
     */
    private WebShare webCache;
    private LocalImageShare localImageCache;

    /**
     * One listener serves both QQ and QZone shares and result forwarding. Success, error and
     * cancel each show a toast.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            TopToast.showMessageRes(R.string.social_tip_resourceShareSuc, true);
        }

        @Override
        public void onError(UiError uiError) {
            TopToast.showMessage(uiError.errorMessage, false);
        }

        @Override
        public void onCancel() {
            TopToast.showMessageRes(R.string.social_tip_cancel_share, false);

        }
    };

    /**
     * Created on the first call. Later calls return the same object, so the holders and the SDK
     * instance are shared app-wide.
     */
    public static TencentShare getInstance() {
        if (instance == null) {
            synchronized (TencentShare.class) {
                if (instance == null) {
                    instance = new TencentShare();
                }
            }
        }
        return instance;
    }

    private TencentShare() {
    }

    /**
     * The SDK field stays null until this runs. The share paths use it directly, while
     * onActivityResult skips while it is null.
     */
    public void init(Context context) {
        tencent = Tencent.createInstance(APP_ID, context);
    }

    public void share(Activity activity, ShareEntity shareEntity, int shareTo) {
        Intent intent;
        switch (shareEntity.getShareType()) {
            case 1:
            case 2:
                // Links pass title, description, URL and image through the reused web holder.
                // Their content type 3 sends them to shareWebLink.
                ShareContent content = webContent(shareEntity.getTitle(), shareEntity.getDes(), shareEntity.getLink(), shareEntity.getImage());
                share(activity, content, shareTo);
                break;
            case 3:
                // Only a QQ image share goes through the SDK. A QZone image goes through a target
                // intent instead.
                if (shareTo == SHARE_TO_QQ) {
                    ShareContent localImageContent = localImageContent(shareEntity.getImagePath());
                    share(activity, localImageContent, shareTo);
                } else {
                    intent = ShareEntityBuilder.createTargetIntent(activity, 3, shareTo);
                    // A null target intent means no matching app, and the share is silently
                    // skipped. Types 4 and 5 follow the same rule.
                    if (intent != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUri(activity, shareEntity.getImagePath()));
                        activity.startActivity(intent);
                    }
                }
                break;
            case 4:
                intent = ShareEntityBuilder.createTargetIntent(activity, 4, shareTo);
                if (intent != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUri(activity, shareEntity.getVideoPath()));
                    activity.startActivity(intent);
                }
                break;
            case 5:
                intent = ShareEntityBuilder.createTargetIntent(activity, 5, shareTo);
                if (intent != null) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUriList(activity, shareEntity.getImagePathList()));
                    activity.startActivity(intent);
                }
                break;
        }
    }

    public void share(Activity activity, ShareContent content, int shareTo) {
        // Content type 2 (local image) goes to shareToQQ, and type 3 (web link) goes to
        // shareWebLink. Any other type is ignored.
        switch (content.getType()) {
            case 2:
                shareToQQ(activity, content);
                break;
            case 3:
                shareWebLink(activity, content, shareTo);
                break;
        }
    }

    private void shareToQQ(Activity activity, ShareContent content) {
        // The shareTo target plays no part here. This path always sends to QQ, and only after the
        // QQ package is confirmed installed.
        if (ShareEntityBuilder.isAppInstalled(activity, "com.tencent.mobileqq")) {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, content.getImage());
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            tencent.shareToQQ(activity, params, listener);
        } else {
            TopToast.showMessageRes(R.string.share_qq_not_install, false);
        }
    }

    private void shareWebLink(Activity activity, ShareContent content, int shareTo) {
        Bundle params = new Bundle();
        // The web path has no installed-app check, unlike image sharing.
        if (shareTo == SHARE_TO_QQ) { //QQ好友
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, content.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content.getDescription());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content.getTargetUrl());
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            if (content.getImage() != null) {
                if (content.getImage().startsWith("http")) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, content.getImage());
                } else {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, content.getImage());
                }
            }
            tencent.shareToQQ(activity, params, listener);
        } else { //QQ空间
            params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, content.getTitle());
            params.putString(QzoneShare.SHARE_TO_QZONE_SUMMARY, content.getDescription());
            params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, content.getTargetUrl());
            if (content.getImage() != null) {
                // QZone expects a list of images, so the single image is wrapped in a one-item
                // list.
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(content.getImage());
                params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imageList);
            }
            tencent.shareToQzone(activity, params, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must call this. Results with other codes, or those arriving before init, are
        // dropped.
        if (tencent != null && (requestCode == REQUEST_CODE_SHARE_TO_QQ || requestCode == REQUEST_CODE_SHARE_TO_QZONE)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Holds only a local image path. The other text fields and the thumbnail return null, and type
     * 2 sends it to shareToQQ.
     */
    class LocalImageShare implements ShareContent {

        private String imagePath;

        public LocalImageShare(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setPath(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getTargetUrl() {
            return null;
        }

        @Override
        public String getImage() {
            return imagePath;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public Bitmap getThumbnail() {
            return null;
        }
    }

    public ShareContent localImageContent(String imagePath) {
        // The first call creates the holder. Later calls only replace its path and return the same
        // object.
        if (localImageCache == null) {
            localImageCache = new LocalImageShare(imagePath);
        } else {
            localImageCache.setPath(imagePath);
        }
        return localImageCache;
    }

    public ShareContent webContent(String title, String description, String targetUrl, String image) {
        // The first call creates the holder. Later calls overwrite all four fields in place.
        if (webCache == null) {
            webCache = new WebShare(title, description, targetUrl, image);
        } else {
            webCache.update(title, description, targetUrl, image);
        }
        return webCache;
    }

    /**
     * Holds the title, description, target URL and image of a web link. Type 3 sends it to
     * shareWebLink. No thumbnail is provided.
     */
    class WebShare implements ShareContent {

        private String title;
        private String description;
        private String targetUrl;
        private String image;

        public WebShare(String title, String description, String targetUrl, String image) {
            this.title = title;
            this.description = description;
            this.targetUrl = targetUrl;
            this.image = image;
        }

        public void update(String title, String description, String targetUrl, String image) {
            this.title = title;
            this.description = description;
            this.targetUrl = targetUrl;
            this.image = image;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getTargetUrl() {
            return targetUrl;
        }

        @Override
        public String getImage() {
            return image;
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public Bitmap getThumbnail() {
            return null;
        }
    }
}
