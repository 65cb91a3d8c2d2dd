/*
 * Measures and clears the app's cache storage. It covers the app's private cache, databases and
 * app_webview folders, the CCGlobal database and cache folders, a "share_video" cache, and
 * optionally the "_DLTMP" temporary files under CCGlobal.MAIN_DIR. getCacheSize and clearCache
 * walk the same locations, and both skip names matched by isKeptFile, so those files are neither
 * counted nor deleted. clearCache goes further: it also empties the OBD tables, WebView data, the
 * video player cache and the image loader disk cache. The other public helpers each clear one
 * folder, stale apks or user data, and callers invoke them separately.
 */
package com.torneren.V3.more.setting;

import android.content.Context;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.provider.dao.DevicePacketDao;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.provider.dao.OBDResultDao;
import com.torneren.V3.route.DeviceSync;
import com.torneren.V3.social.SocialPrefUtil;
import com.torneren.V3.social.util.VideoCacheHelper;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;

/**Utils for handle cache*/
public class CacheUtils {

    /** 获取缓存大小*/
    public static String getCacheSize(boolean filterMainDir){
        Context context = TornerenApplication.getAppContext();

        // The share-video part is measured through its own helper under the "share_video" key,
        // which must stay the same key that clearCache clears, or the reported size and the clear
        // drift apart.
        long size = getDirSize(getAppCacheDir(context))
                + getDirSize(getDatabaseDir(context))
                + getDirSize(getWebViewDir(context))
                + getDirSize(new File(CCGlobal.DATABASE_DIR))
                + getDirSize(new File(CCGlobal.CACHE_DIR))
                + VideoCacheHelper.open(context, "share_video").size();

        //加上wifi视频临时下载文件的大小
        if(!filterMainDir)
            size += getDownloadTempSize(new File(CCGlobal.MAIN_DIR));

        // With filterMainDir true, the _DLTMP files under MAIN_DIR are left out of this total, and
        // clearCache called with the same flag leaves them on disk.
        return FormatUtil.formatSize(size);
    }

    /**清除缓存*/
    public static boolean clearCache(boolean filterMainDir){
        // Any exception aborts the remaining steps and returns false, so true means every step ran
        // without throwing; files removed before a failure stay removed.
        try {
            LogUtil.error("start clear cache");
            Context context = TornerenApplication.getAppContext();
            // Only files are deleted, so the directory trees themselves remain, and kept names
            // such as those containing "torneren_data" survive.
            deleteFilesRecursively(getAppCacheDir(context));
            deleteFilesRecursively(getDatabaseDir(context));
            deleteFilesRecursively(new File(CCGlobal.DATABASE_DIR));
            deleteFilesRecursively(new File(CCGlobal.CACHE_DIR));
            //清除OBD数据库
            clearObdDatabases(context);
            //清除WebView数据
            clearWebViewData(context);
            // 清理视频播放器的缓存
            GSYVideoManager.clearAllDefaultCache(context);
            ImageLoader.getInstance().clearDiskCache();
            //清理分享视频缓存
            VideoCacheHelper.open(context, "share_video").clear();
            //清除录像缓存的_DLTMP临时文件
            if(!filterMainDir){
                deleteTempFiles(new File(CCGlobal.MAIN_DIR));
            }

            LogUtil.error("end clear cache");


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**getApp cache dir,like: /data/data/$package/cache */
    private static File getAppCacheDir(Context context){
        return context.getCacheDir();
    }

    /**getApp database dir,like: /data/data/$package/databases */
    private static File getDatabaseDir(Context context){
        // Builds the path from the fixed "/data/data/" prefix plus the package name, unlike
        // getAppCacheDir, which asks the Context directly.
        return new File("/data/data/"+context.getPackageName()+"/databases");
    }

    /**getApp shared prefs dir,like: /data/data/$package/shared_prefs */
    private static File getSharedPrefsDir(Context context){
        return new File("/data/data/"+context.getPackageName()+"/shared_prefs");
    }

    /**getApp getWebView dir,like: /data/data/$package/app_webview */
    private static File getWebViewDir(Context context){
        return new File("/data/data/"+context.getPackageName()+"/app_webview");
    }


    /** 获取目录文件大小 */
    private static long getDirSize(File dir){
        // A null or non-directory input and an unreadable listing (listFiles returning null) all
        // count as zero bytes.
        if(dir == null) return 0;
        if(!dir.isDirectory()) return 0;

        long dirSize = 0;
        File[] files = dir.listFiles();
        if(files == null) return 0;
        // The isKeptFile test runs before the file/directory test, so a directory whose name
        // matches is skipped together with its whole subtree.
        for (File file : files) {
            //排除掉要保留的文件
            if(isKeptFile(file.getName())){
                continue;
            }

            // Only file lengths add to the total; a subdirectory contributes the sum of its own
            // files through recursion.
            if(file.isFile()) dirSize += file.length();
            else if (file.isDirectory()) dirSize += getDirSize(file);
        }

        return dirSize;
    }

    /**获取临时下载的wifi视频大小*/
    private static long getDownloadTempSize(File dir){
        if(dir == null) return 0;
        if(!dir.isDirectory()) return 0;

        long dirSize = 0;
        File[] files = dir.listFiles();
        if(files == null) return 0;
        for (File file : files) {
            if(file.isFile()){
                // Only names ending in "_DLTMP" count, at any depth, and isKeptFile is not
                // consulted on this path.
                if(file.getName().endsWith("_DLTMP")){
                    dirSize += file.length();
                }
            }else if(file.isDirectory()){
                dirSize += getDownloadTempSize(file);
            }
        }

        return dirSize;
    }

    /**是否是要保留的文件*/
    private static boolean isKeptFile(String fileName){
        if(fileName == null) return false;

        // Matching uses contains, not equality or suffix, so "torneren_data.db-journal" and
        // "update.apk.part" are both kept; a null name is never kept.
        return (fileName.contains("torneren_data")
                || fileName.contains("torneren_recorder_info")
                || fileName.contains("com.android.opengl.shaders_cache")
                || fileName.contains(".apk"));
    }

    /**删除文件或删除目录下的文件*/
    public static void deleteFilesRecursively(File file){
        // For directories no name check is made, so a directory whose name matches isKeptFile is
        // still descended and its non-matching files deleted, unlike getDirSize, which skips it
        // entirely.
        if(file == null || !file.exists())
            return;

        if(file.isFile()){
            //排除掉要保留的文件
            if(isKeptFile(file.getName())){
                return;
            }

            file.delete();
        }else if(file.isDirectory()){
            File[] files = file.listFiles();
            if(CommonUtil.isArrayEmpty(files)){
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFilesRecursively(files[i]);
            }
        }
    }

    /**删除录像缓存的_DLTMP临时文件*/
    private static void deleteTempFiles(File dir){
        if(dir == null || !dir.exists())
            return;

        if(dir.isFile()){
            // Only files ending in "_DLTMP" are removed; every other file and all directories
            // stay.
            if(dir.getName().endsWith("_DLTMP")){
                dir.delete();
            }
        }else if(dir.isDirectory()){
            File[] files = dir.listFiles();
            if(CommonUtil.isArrayEmpty(files)){
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteTempFiles(files[i]);
            }
        }
    }

    /**删除CACHE_DIR目录下的文件*/
    public static void clearCacheDir(){
        // Removes only the top-level files of CACHE_DIR, without the isKeptFile check; subfolders
        // and their contents remain.
        File cacheDir = new File(CCGlobal.CACHE_DIR);
        if(cacheDir.exists()){
            File[] files = cacheDir.listFiles();
            if(CommonUtil.isArrayEmpty(files)){
                return;
            }
            for (File file : files) {
                if(file.isFile()){
                    file.delete();
                }
            }
        }
    }

    /**删除已安装的旧版apk*/
    public static void deleteOldApks(Context context){
        // Expects names like "CDR_V3_120.apk". That name reduces to 120, so with an installed
        // version code of 125 it is deleted (125 >= 120), while "CDR_V3_130.apk" stays.
        File fileDir = new File(CCGlobal.DOWNLOAD_DIR);
        File[] files = null;
        if(fileDir.exists()){
            files = fileDir.listFiles();
        }

        if(CommonUtil.isArrayEmpty(files)){
            return;
        }

        int versionCode;
        String fileName;
        for (File file : files) {
            fileName = file.getName();
            if(!StringUtils.isEmpty(fileName) && fileName.contains(".apk")){
                // A name that doesn't reduce to a number gets the default 0. It then compares as
                // version 0 and is deleted whenever the installed version code is at least 0.
                versionCode = CommonUtil.parseIntOr(
                        fileName.replace("CDR_V3_", "").replace(".apk", ""), 0);

                if(DeviceInfoUtils.getVersionCode(context) >= versionCode){
                    file.delete();
                }
            }
        }
    }

    //清除OBD相关数据库
    private static void clearObdDatabases(Context context){
        // Both OBD tables have rows deleted with null for both selection arguments. The stored
        // Wi-Fi password is reset to an empty string in the same step.
        OBDResultDao obdResultDao = new OBDResultDao(context);
        obdResultDao.deleteRows(null,null);
        OBDInfoAbstractDao obdInfoAbstractDao = new OBDInfoAbstractDao(context);
        obdInfoAbstractDao.deleteRows(null,null);
        DeviceInfoStore.saveWifiPassword(context,"");
    }

    /**删除THUMB_DIR目录下的缩略图文件*/
    public static void clearThumbs(){
        // Like clearCacheDir, this deletes only the top-level files of THUMB_DIR and leaves any
        // subfolders alone.
        File thumbsDir = new File(CCGlobal.THUMB_DIR);
        if(thumbsDir.exists()){
            File[] files = thumbsDir.listFiles();
            if(CommonUtil.isArrayEmpty(files)){
                return;
            }
            for (File file : files) {
                if(file.isFile()){
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes the WebView database files by name through Context.deleteDatabase, then the files
     * under app_webview and the app cache folder, then WebViewChromiumPrefs.xml. Because it clears
     * the cache folder itself, it can also be called on its own.
     */
    public static void clearWebViewData(Context context){
        //删除各种数据库,wal文件和shm文件
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webview.db-shm");
        context.deleteDatabase("webview.db-wal");
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webviewCookiesChromium.db");
        context.deleteDatabase("webviewCookiesChromiumPrivate.db");

        //删除app_webview下的文件
        File webviewDir = getWebViewDir(context);
        deleteFilesRecursively(webviewDir);

        //删除cache目录下的文件
        deleteFilesRecursively(getAppCacheDir(context));

        //shared_prefs目录下WebViewChromiumPrefs文件
        File prefsDir = getSharedPrefsDir(context);
        // The prefs file is resolved inside shared_prefs by its fixed name and deleted only when
        // present.
        File chromiumPrefsFile = new File(prefsDir, "WebViewChromiumPrefs.xml");
        if(chromiumPrefsFile.exists()){
            chromiumPrefsFile.delete();
        }
    }

    /**clear user data*/
    public static void clearUserData(Context context){
        //退出登录
        UserPrefs.clearSession(context);

        //清除设备相关内容
        DeviceSync.clearSync(context);

        //清除用户相关数据
        SocialPrefUtil.clearCache(context);
        // Session, device sync state and social prefs are cleared before all rows of the devices
        // and device packet tables are deleted. clearCache never calls this, so user data and
        // cache are cleared separately.
        new DevicesDao(context).deleteAll();
        new DevicePacketDao(context).deleteAll();
    }
}
