/*
 * Shares links, single photos, videos and photo sets to Facebook, started from either a Fragment
 * or an Activity. Both public share methods switch on the entity's share type and call private
 * helpers. Those helpers build an SDK ShareDialog, register the shared callback with the shared
 * CallbackManager, and show the content. Results come back only when the host forwards
 * onActivityResult to this object. Multi-photo sharing instead launches a system chooser, so its
 * outcome never reaches the callback.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.torneren.V3.R;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.widget.TopToast;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.util.List;

public class FacebookShare {

    private static final String TAG = "FacebookShare";

    /**
     * One manager is created per instance and shared by every dialog this object opens. Results
     * arrive only through onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Shared by every dialog. Success is only logged with the post id. Cancel shows a localized
     * toast, and an error shows the exception text.
     */
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            handleSuccess(result);
        }

        // Not part of the SDK interface. It is called only from onSuccess.
        public void handleSuccess(Sharer.Result result) {
            Log.d(TAG, String.format("Success: %s", result.getPostId()));
        }


        @Override
        public void onCancel() {
            TopToast.showMessageRes(R.string.social_tip_cancel_share, false);
        }

        @Override
        public void onError(FacebookException e) {
            TopToast.showMessage(e.toString(), false);
        }
    };

    /**
     * The host's own onActivityResult must call this, or no registered callback fires. The field
     * is initialized at construction and never reassigned here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Types 1 and 2 both share the link, 3 shares one image, 4 a video, and 5 an image list. Any
     * other value does nothing.
     */
    public void share(Fragment fragment, ShareEntity shareEntity) {
        switch (shareEntity.getShareType()) {
            case 1:
            case 2:
                shareLink(fragment, shareEntity.getLink());
                break;
            case 3:
                sharePhoto(fragment, shareEntity.getImagePath());
                break;
            case 4:
                shareVideo(fragment, shareEntity.getVideoPath());
                break;
            case 5:
                // Only the context is needed here, because this path starts a chooser intent
                // rather than an SDK dialog.
                shareMultiplePhotos(fragment.getContext(), shareEntity.getImagePathList());
                break;

        }
    }

    /**
     * Mirrors the fragment overload. The dialogs are bound to the activity instead of a fragment.
     */
    public void share(Activity activity, ShareEntity shareEntity) {
        switch (shareEntity.getShareType()) {
            case 1:
            case 2:
                shareLink(activity, shareEntity.getLink());
                break;
            case 3:
                sharePhoto(activity, shareEntity.getImagePath());
                break;
            case 4:
                shareVideo(activity, shareEntity.getVideoPath());
                break;
            case 5:
                shareMultiplePhotos(activity, shareEntity.getImagePathList());
                break;

        }
    }

    /*-----------  链接分享 ----------*/
    private void shareLink(Fragment fragment, String contentUrl) {
        // Links are gated by the SDK's canShow check, not by the app-installed check used for
        // media. When it returns false, nothing happens and no message is shown.
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(fragment);
            // Registered before showLink. The media paths register inside showPhoto and showVideo
            // instead.
            shareDialog.registerCallback(callbackManager, callback);
            showLink(shareDialog, contentUrl);
        }
    }

    private void shareLink(Activity activity, String contentUrl) {
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, callback);
            showLink(shareDialog, contentUrl);
        }
    }

    private void showLink(com.facebook.share.widget.ShareDialog shareDialog, String contentUrl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        shareDialog.show(content, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
    }

    /*-----------  分享图片 ----------*/
    private void sharePhoto(Fragment fragment, String imagePath) {
        // Media shares need the Facebook app package installed. Otherwise a "not installed" toast
        // is shown and nothing is shared.
        if (ShareEntityBuilder.isAppInstalled(fragment.getContext(), "com.facebook.katana")) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(fragment);
            showPhoto(shareDialog, imagePath);
        } else {
            TopToast.showMessageRes(R.string.share_facebook_not_install, false);
        }
    }

    private void sharePhoto(Activity activity, String imagePath) {
        if (ShareEntityBuilder.isAppInstalled(activity, "com.facebook.katana")) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
            showPhoto(shareDialog, imagePath);
        } else {
            TopToast.showMessageRes(R.string.share_facebook_not_install, false);
        }
    }

    private void showPhoto(com.facebook.share.widget.ShareDialog shareDialog, String imagePath) {
        shareDialog.registerCallback(callbackManager, callback);
        if (!imagePath.startsWith("file://")) {
            imagePath = "file://" + imagePath;
        }
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(imagePath)).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
    }

    /*-----------  分享多图 ----------*/
    private void shareMultiplePhotos(Context context, List<String> imagePathList) {
        // The app-installed check only gates the share. The intent itself comes from
        // createDefaultIntent with type 5, and the list of paths becomes a list of URIs in
        // EXTRA_STREAM.
        if (ShareEntityBuilder.isAppInstalled(context, "com.facebook.katana")) {
            Intent intent = ShareEntityBuilder.createDefaultIntent(5);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUriList(context, imagePathList));
            // The chooser has an empty title. No Facebook callback is involved, so cancel and
            // success are not reported.
            Intent chooser = Intent.createChooser(intent, "");
            context.startActivity(chooser);
        } else {
            TopToast.showMessageRes(R.string.share_facebook_not_install, false);
        }
    }

    /*-----------  分享视频 ----------*/
    private void shareVideo(Fragment fragment, String videoPath) {
        // Same installed-app gate as photos, using the fragment's context.
        if (ShareEntityBuilder.isAppInstalled(fragment.getContext(), "com.facebook.katana")) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(fragment);
            showVideo(shareDialog, videoPath);
        } else {
            TopToast.showMessageRes(R.string.share_facebook_not_install, false);
        }
    }

    private void shareVideo(Activity activity, String videoPath) {
        if (ShareEntityBuilder.isAppInstalled(activity, "com.facebook.katana")) {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
            showVideo(shareDialog, videoPath);
        } else {
            TopToast.showMessageRes(R.string.share_facebook_not_install, false);
        }
    }

    private void showVideo(com.facebook.share.widget.ShareDialog shareDialog, String videoPath) {
        shareDialog.registerCallback(callbackManager, callback);
        if (!videoPath.startsWith("file://")) {
            videoPath = "file://" + videoPath;
        }
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoPath))
                .build();
        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();
        shareDialog.show(videoContent, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
    }
}
