package com.torneren.V3.social.util;

import android.content.Context;

import com.torneren.V3.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache of downloaded share videos: one folder under the app's cache, one file per URL
 * (named by the URL's MD5). A file is written through an Editor into a temporary file and shows
 * up under its name only once committed.
 */
public class VideoCacheHelper {

    private static final Map<String, VideoCacheHelper> caches = new HashMap<>();

    private final File dir;

    private VideoCacheHelper(File dir) {
        this.dir = dir;
    }

    public static synchronized VideoCacheHelper getInstance(Context context, String dirName) {
        VideoCacheHelper cache = caches.get(dirName);
        if (cache == null) {
            cache = new VideoCacheHelper(folder(context, dirName));
            caches.put(dirName, cache);
        }
        return cache;
    }

    public static VideoCacheHelper open(Context context, String dirName) {
        return getInstance(context, dirName);
    }

    private static File folder(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String fileName(String url) {
        return Md5Util.md5(url);
    }

    /**
     * Where the committed file for url lives in the folder dirName.
     */
    public String getCachePath(Context context, String url, String dirName) {
        return new File(folder(context, dirName), fileName(url)).getAbsolutePath();
    }

    public Editor edit(String url) {
        return new Editor(new File(dir, fileName(url)));
    }

    public long size() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static class Editor {
        private final File target;
        private final File temp;

        Editor(File target) {
            this.target = target;
            this.temp = new File(target.getPath() + ".tmp");
        }

        /**
         * The stream of the value at index; this cache keeps one value per entry.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(temp);
        }

        public void commit() {
            target.delete();
            temp.renameTo(target);
        }

        public void abort() {
            temp.delete();
        }
    }
}
