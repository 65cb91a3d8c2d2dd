package com.torneren.V3.share;

import android.graphics.Bitmap;

/**
 * What TencentShare sends: type 2 a local image, type 3 a web link with title, summary and image.
 */
public interface ShareContent {
    String getTitle();

    String getDescription();

    String getTargetUrl();

    String getImage();

    int getType();

    Bitmap getThumbnail();
}
