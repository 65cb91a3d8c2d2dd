/*
 * Initializes process-wide services once, when the app process starts: the product profile, a
 * static application context, the image loader, the API handler, storage directories, the login
 * and share SDKs, and the ijk player options for GSYVideoManager. getAppContext hands the stored
 * context to code that has no Context of its own, such as the singletons started from
 * AbsMainActivity.
 */
package com.torneren.V3;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.share.TencentShare;
import com.torneren.V3.user.login.thirdparty.FacebookLogin;
import com.torneren.V3.user.login.thirdparty.LineLogin;
import com.torneren.V3.user.login.thirdparty.TwitterLogin;
import com.torneren.V3.user.login.thirdparty.WechatLoginHelper;
import com.torneren.V3.util.helper.ListFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * app整个生命周期Application
 */
public class TornerenApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        ProductConfig.initProfile(this);
        // Stored before the other setup steps so anything they call can already rely on
        // getAppContext.
        appContext = getApplicationContext();
        initImageLoader(appContext);
        ApiRequester.getInstance().initHandler();
        CCGlobal.initDirs(this);
        initSdks();
        initVideoOptions();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    private void initSdks() {
        // init Facebook sdk
        FacebookLogin.init(this);

        // init twitter sdk
        TwitterLogin.getInstance().init(getApplicationContext());

        // init WeChat sdk
        WechatLoginHelper.getInstance().registerApp(getApplicationContext());

        // init QQ sdk
        TencentShare.getInstance().init(getApplicationContext());

        // init line login
        LineLogin.initAppId(getApplicationContext());
    }

    private static void initImageLoader(Context context) {
        // Uses five loader threads at priority 3 (NORM_PRIORITY 5 minus 2). LIFO order loads the
        // newest request first. Disk files are named by the MD5 of their URI, with up to 50 MB on
        // disk, and the memory cache holds weak references.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(4 * 1024 * 1024) // 4M
                .memoryCacheSizePercentage(13)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Must run before any ImageLoader.displayImage call, such as the one in AbsListAdapter.
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return appContext;
    }

    private void initVideoOptions() {
        List<VideoOptionModel> videoOptionModelList = ListFactory.newArrayList();
        // Each entry is a category, option name and value for the ijk player, grouped as player,
        // codec and format options. The format options cap stream probing at 4096 bytes and
        // 2000000 microseconds (2 s).
        VideoOptionModel videoOptionModel1 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", "29.97");
        VideoOptionModel videoOptionModel2 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 40);
        VideoOptionModel videoOptionModel3 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        VideoOptionModel videoOptionModel4 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "safe", 0);
        VideoOptionModel videoOptionModel5 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        VideoOptionModel videoOptionModel6 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", "4096");
        VideoOptionModel videoOptionModel7 = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "2000000");
        videoOptionModelList.add(videoOptionModel1);
        videoOptionModelList.add(videoOptionModel2);
        videoOptionModelList.add(videoOptionModel3);
        videoOptionModelList.add(videoOptionModel4);
        videoOptionModelList.add(videoOptionModel5);
        videoOptionModelList.add(videoOptionModel6);
        videoOptionModelList.add(videoOptionModel7);
        GSYVideoManager.instance().setOptionModelList(videoOptionModelList);
    }
}
