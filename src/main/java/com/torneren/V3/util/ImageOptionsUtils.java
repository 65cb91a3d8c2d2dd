package com.torneren.V3.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torneren.V3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageOptionsUtils {
    public static final String SDCARD_PATH = "/sdcard";
    public static final String SDCARD_MNT_PATH = "/mnt/sdcard";
    //照片选项
    private static DisplayImageOptions photoOptions;
    //头像选项
    private static DisplayImageOptions headOptions;
    //不缓存选项
    private static DisplayImageOptions noCacheOptions;
    //照片空白占位
    private static DisplayImageOptions placeholderOptions;

    /**
     * 不读取缓存图片
     */

    public static DisplayImageOptions getNoCacheOptions() {
        // The outer test skips the lock once the profile is built; the inner test keeps two
        // threads that both saw null from building it twice, and the other three getters follow
        // the same pattern.
        if (noCacheOptions == null) {
            synchronized (ImageOptionsUtils.class) {
                if (noCacheOptions == null) {
                    // Neither memory nor disk cache is used, so each display reloads the source;
                    // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888.
                    noCacheOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(false)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                            .bitmapConfig(Config.RGB_565)
                            .build();
                }
            }
        }
        return noCacheOptions;
    }

    /**
     * 照片选项
     */

    public static DisplayImageOptions getPhotoOptions() {
        if (photoOptions == null) {
            synchronized (ImageOptionsUtils.class) {
                if (photoOptions == null) {
                    // Photos keep full ARGB_8888 color with alpha and are sampled by powers of
                    // two; social_default_photo shows while loading, on failure and for an empty
                    // URI.
                    photoOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.social_default_photo)
                            .showImageOnFail(R.mipmap.social_default_photo)
                            .showImageForEmptyUri(R.mipmap.social_default_photo)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                            .bitmapConfig(Config.ARGB_8888)
                            .build();
                }
            }
        }
        return photoOptions;
    }

    /**
     * 头像选项
     */

    public static DisplayImageOptions getHeadOptions() {
        if (headOptions == null) {
            synchronized (ImageOptionsUtils.class) {
                if (headOptions == null) {
                    // Avatars use RGB_565 and IN_SAMPLE_INT, which allows any integer sample size,
                    // with social_default_head as the placeholder.
                    headOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.social_default_head)
                            .showImageOnFail(R.mipmap.social_default_head)
                            .showImageForEmptyUri(R.mipmap.social_default_head)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .bitmapConfig(Config.RGB_565)
                            .build();
                }
            }
        }
        return headOptions;
    }

    /**
     * 获取照片空白占位
     */

    public static DisplayImageOptions getPlaceholderOptions() {
        if (placeholderOptions == null) {
            synchronized (ImageOptionsUtils.class) {
                if (placeholderOptions == null) {
                    // Same settings as the avatar profile, but the placeholder is the
                    // torneren_image_bg color resource instead of an image.
                    placeholderOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.color.torneren_image_bg)
                            .showImageOnFail(R.color.torneren_image_bg)
                            .showImageForEmptyUri(R.color.torneren_image_bg)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .bitmapConfig(Config.RGB_565)
                            .build();
                }
            }
        }
        return placeholderOptions;
    }

    public static String getPathFromSdcardUri(Uri uri) {
        String path = Uri.decode(uri.toString());

        String sdcar = "file:///sdcard" + File.separator;
        String sdcar2 = "file:///mnt/sdcard" + File.separator;
        if (path.startsWith(sdcar)) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                    path.substring(sdcar.length());
        } else if (path.startsWith(sdcar2)) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                    path.substring(sdcar2.length());
        } else {
            // Any URI outside the two sdcard prefixes yields null.
            path = null;
        }

        return path;
    }

    public static String getRealPathFromUri(Activity conext, Uri contentUri) {
        String realPath = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifetime to the activity, so it is not closed here.
        Cursor cursor = conext.managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            // Throws IllegalArgumentException if the result has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; with no cursor or no rows the empty string is returned.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                realPath = cursor.getString(column_index);
            }
        }
        return realPath;
    }
}
