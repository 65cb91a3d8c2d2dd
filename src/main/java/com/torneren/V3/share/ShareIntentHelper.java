/*
 * Shares an entity through the system chooser with no platform SDK. A base intent is built from
 * the share type. Text, a single file URI or a list of URIs is then attached according to that
 * type, and the chooser is started with an empty title.
 */
package com.torneren.V3.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torneren.V3.model.ShareEntity;

import java.util.List;

public class ShareIntentHelper {

    public static void share(Context context, ShareEntity entity) {
        Intent intent = ShareEntityBuilder.createDefaultIntent(entity.getShareType());
        // Types 1 and 2 share text, 3 an image, 4 a video and 5 an image list. For any other type
        // the intent is built but never started.
        switch (entity.getShareType()) {
            case 1:
            case 2:
                shareText(context, intent, entity);
                break;
            case 3:
                shareFile(context, intent, entity.getImagePath());
                break;
            case 4:
                shareFile(context, intent, entity.getVideoPath());
                break;
            case 5:
                shareFiles(context, intent, entity.getImagePathList());
                break;
        }
    }

    private static void shareText(Context context, Intent intent, ShareEntity entity) {
        // The title and the description are each added with a trailing newline only when
        // non-empty, and the link is always added last. For example, title "A", empty description
        // and link "L" give "A\nL".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getTitle())) {
            sb.append(entity.getTitle()).append("\n");
        }
        if (!TextUtils.isEmpty(entity.getDes())) {
            sb.append(entity.getDes()).append("\n");
        }
        sb.append(entity.getLink());
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        Intent chooser = Intent.createChooser(intent, "");
        context.startActivity(chooser);
    }

    private static void shareFile(Context context, Intent intent, String path) {
        // One file becomes a single URI in EXTRA_STREAM. The helper builds the URI from the path.
        intent.putExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUri(context, path));
        Intent chooser = Intent.createChooser(intent, "");
        context.startActivity(chooser);
    }

    private static void shareFiles(Context context, Intent intent, List<String> imagePathList) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ShareEntityBuilder.toUriList(context, imagePathList));
        Intent chooser = Intent.createChooser(intent, "");
        context.startActivity(chooser);
    }

}
