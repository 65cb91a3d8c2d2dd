// Stand-in for GSYVideoPlayer's OrientationUtils (not served here): turns the activity between
// portrait and landscape on request and reports which one it set. It does not follow the sensor.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private Activity activity;
    private final GSYVideoPlayer videoPlayer;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
    }

    public void resolveByClick() {
        setScreenType(screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public int backToProtVideo() {
        if (screenType != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return 0;
    }

    private void setScreenType(int type) {
        screenType = type;
        if (activity != null) {
            activity.setRequestedOrientation(type);
        }
    }

    public int getScreenType() {
        return screenType;
    }

    public void releaseListener() {
        activity = null;
    }
}
