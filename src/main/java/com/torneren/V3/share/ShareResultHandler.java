package com.torneren.V3.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.share.platform.ShareItem;

/**
 * Starts a share on the chosen platform and takes the results screens send back.
 */
public class ShareResultHandler {

    public static void share(Activity activity, int platform, ShareEntity entity) {
        if (platform == ShareItem.PLATFORM_SYSTEM) {
            ShareIntentHelper.share(activity, entity);
        }
    }

    public static void share(Fragment fragment, int platform, ShareEntity entity) {
        share(fragment.getActivity(), platform, entity);
    }

    /**
     * The system share sheet reports nothing back; platform SDKs that do are handed their results
     * here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
