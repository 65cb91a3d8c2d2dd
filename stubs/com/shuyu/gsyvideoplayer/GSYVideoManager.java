// Stand-in for GSYVideoPlayer's GSYVideoManager (not served here): keeps the ijk options and the
// mute flag the app sets. No player is built, so there is no cache to clear.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public static void clearAllDefaultCache(Context context) {
    }
}
