/*
 * Hosts one TornerenVideoPlayer for a share's video. onViewCreated hides the fullscreen and back
 * buttons and sets up the first "source" URL, starting playback only when "autoplay" is true.
 * Public methods let the host switch URLs, set a cover, seek, mute, pause, resume or release, and
 * most skip the call while the player view doesn't exist. Visibility hints start playback when the
 * fragment becomes visible and pause it when it is hidden. The thumbnail's tag holds the current
 * URL so saveProgress can redraw the cover at a position.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.player.TornerenVideoPlayer;
import com.torneren.V3.social.videoedit.VideoEditHelper;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

/**
 * Function：视频播放
 */

public class VideoLayoutFragment extends BaseFragment {

    private static final String TAG = VideoLayoutFragment.class.getSimpleName();
    private TornerenVideoPlayer videoPlayer;
    /**
     * Read from the arguments in loadSource and applied by every setupPlayer call, including later
     * play(url) calls.
     */
    private boolean autoPlay = false;

    public static VideoLayoutFragment newInstance(Bundle args) {
        VideoLayoutFragment fragment = new VideoLayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        videoPlayer = ViewUtil.findView(view, R.id.video_item_player);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        loadSource();
    }

    private void loadSource() {
        Bundle args = getArguments();
        if (args != null) {
            List<String> source = args.getStringArrayList("source");
            autoPlay = args.getBoolean("autoplay", false);
            // Only the first URL is used, and an empty or missing list leaves the player unset.
            if (!CommonUtil.isListEmpty(source)) {
                setupPlayer(source.get(0));
            }
        }
    }

    private void setupPlayer(String url) {
        // An empty URL is ignored and leaves the previous setup in place.
        if (!StringUtils.isEmpty(url)) {
            videoPlayer.setUp(url, false, "");
            VideoEditHelper.setCover(videoPlayer.thumbImage, url);
            // The tag keeps the URL that saveProgress later uses for the cover.
            videoPlayer.thumbImage.setTag(url);
            if (autoPlay) {
                videoPlayer.startPlayLogic();
            }
        }

    }

    public void setPlayListener(TornerenVideoPlayer.PlayStateListener listener) {
        // A listener set before onViewCreated is dropped, because videoPlayer is still null then.
        if (videoPlayer != null) {
            videoPlayer.setPlayStateListener(listener);
        }

    }

    public void play(String url) {
        setupPlayer(url);
    }

    public void playWithCover(String url, String coverUrl) {
        if (!StringUtils.isEmpty(url) && videoPlayer != null) {
            videoPlayer.setUp(url, false, "");
            // The cover comes from the given URL rather than the video, and playback starts
            // whatever autoPlay says.
            ImageLoader.getInstance().displayImage(coverUrl, videoPlayer.thumbImage);
            videoPlayer.thumbImage.setTag(url);
            videoPlayer.startPlayLogic();
        }
    }

    public void saveProgress(long progress) {
        // Draws the cover for the tagged URL at the given progress, using the URL set by
        // setupPlayer or playWithCover.
        if (videoPlayer.thumbImage != null) {
            String url = (String) videoPlayer.thumbImage.getTag();
            VideoEditHelper.setCoverWithPosition(videoPlayer.thumbImage, url, progress);
        }
    }

    public void setSeekPosition(long progress) {
        if (videoPlayer != null) {
            videoPlayer.setSeekOnStart(progress);
        }
    }

    /**
     * Starts playback, then sets the mute flag on the shared GSYVideoManager instance rather than
     * on this player alone.
     */
    public void setMuted(boolean mute) {
        if (videoPlayer != null) {
            videoPlayer.startPlayLogic();
            GSYVideoManager.instance().setNeedMute(mute);
        }
    }

    public void resume() {
        if (videoPlayer != null) {
            videoPlayer.startPlayLogic();
        }
    }

    public void pause() {
        // Errors from pausing are caught and logged, so callers need no handling.
        try {
            if (videoPlayer != null) {
                videoPlayer.onVideoPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, so it returns early while videoPlayer is
        // null.
        if (videoPlayer == null) return;
        if (isVisibleToUser) {
            videoPlayer.startPlayLogic();
        } else {
            try {
                videoPlayer.onVideoPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
