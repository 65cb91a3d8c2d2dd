/*
 * Extends the library's standard player with a cover image, an optional 16:9 height, extra
 * share/download, delete and lock buttons, and a listener that receives a reduced set of play
 * states. Callers set it up with a URL and a cover and may register a PlayStateListener. All extra
 * button clicks go through the one listener given to setUiClickListener, which tells them apart by
 * view and by the boolean tag set in showShareOrDownload. release drops the state listener, and a
 * fullscreen copy is given the same cover as the inline player.
 */
package com.torneren.V3.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class TornerenVideoPlayer extends StandardGSYVideoPlayer {


    /**
     * Public, and found in init from the layout that getLayoutId names.
     */
    public ImageView thumbImage;
    /**
     * Holds the last non-empty cover URL given to loadCover; startWindowFullscreen reuses it for
     * the fullscreen copy.
     */
    private String videoUrl;

    private PlayStateListener playStateListener;

    /**
     * When true, onMeasure forces an exact height of 9/16 of the width; when false, the parent's
     * specs pass through unchanged.
     */
    private boolean keepAspectRatio = false;
    private ImageView shareOrDownloadButton;
    private ImageView deleteButton;
    private ImageView lockButton;

    public interface PlayStateListener {
        void onPreparing();
        void onPlaying();
        void onPausedOrBuffering();
        void onCompleted();
        void onError();
    }

    /**
     * Turns off the library's touch gestures in inline and fullscreen mode, its fullscreen
     * animation and its wifi tip. The one-argument constructor also lands here, so this holds for
     * every instance.
     */
    public TornerenVideoPlayer( Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsTouchWiget(false);
        setIsTouchWigetFull(false);
        setShowFullAnimation(false);
        setNeedShowWifiTip(false);
    }

    public TornerenVideoPlayer(Context context) {
        this(context, null);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The layout must declare all four ids; findViewById returns null for a missing one, and
        // the show and listener methods below would then throw NullPointerException.
        thumbImage = findViewById(R.id.thumbImage);

        shareOrDownloadButton = findViewById(R.id.share_or_download);
        deleteButton = findViewById(R.id.delete);
        lockButton = findViewById(R.id.lock);

        // Tapping the cover starts playback through the library's start logic.
        thumbImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayLogic();
            }
        });
    }


    /**
     * 显示封面
     */
    public void loadCover(String coverUrl) {
        // A null or empty cover leaves both the shown image and the stored URL unchanged.
        if (!TextUtils.isEmpty(coverUrl)) {
            videoUrl = coverUrl;
            ImageLoader.getInstance().displayImage(videoUrl, thumbImage);
        }
    }

    /**
     * 设置播放URL
     */
    public void setUpWithCover(String url, String cover) {
        setUpWithCoverAndTitle(url, cover, "");
    }

    public void setUpWithCoverAndTitle(String url, String cover, String title) {
        // An empty url returns before setUp, so the cover is not loaded either.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        super.setUp(url, true, title);
        loadCover(cover);
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setAspectRatio(boolean aspectRatio) {
        this.keepAspectRatio = aspectRatio;
    }


    /**
     * Shows the delete and share/download buttons and tags both with the flag, so the shared click
     * listener can read the mode back with getTag. True picks the share icon, false the download
     * icon.
     */
    public void showShareOrDownload(boolean shareOrDownload) {
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setTag(shareOrDownload);
        if (shareOrDownload) {
            shareOrDownloadButton.setImageResource(R.drawable.selector_share_btn);
        } else {
            shareOrDownloadButton.setImageResource(R.drawable.selector_download_btn);
        }
        shareOrDownloadButton.setVisibility(View.VISIBLE);
        shareOrDownloadButton.setTag(shareOrDownload);
    }

    public void showLockButton(boolean show, boolean showLocked) {
        // updateLockIcon does nothing while the button is hidden, so visibility is set first; with
        // show false, the icon is left as it was.
        lockButton.setVisibility(show ? VISIBLE : GONE);
        updateLockIcon(showLocked);
    }

    public void updateLockIcon(boolean locked) {
        if (lockButton.getVisibility() == VISIBLE) {
            if (locked) {
                lockButton.setImageResource(R.drawable.selector_lock_btn);
            } else {
                lockButton.setImageResource(R.drawable.selector_unlock_btn);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release, so later state changes call no listener.
        this.playStateListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keepAspectRatio) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The height is 9/16 of the width, and the multiply happens before the division. A
            // width of 1080 gives 1080*9 = 9720, then 607.
            int h = w * 9 / 16;
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        // super runs first, so the library's UI is already updated when the listener hears the
        // state. Buffering start and pause both report onPausedOrBuffering, and states not listed
        // report nothing.
        super.setStateAndUi(state);
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                // 准备中
                if (playStateListener != null) {
                    playStateListener.onPreparing();
                }
                break;
            case CURRENT_STATE_PLAYING:
                // 播放中
                if (playStateListener != null) {
                    playStateListener.onPlaying();
                }
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
            case CURRENT_STATE_PAUSE:
                // 开始缓冲 / 暂停
                if (playStateListener != null) {
                    playStateListener.onPausedOrBuffering();
                }
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                // 播放完成
                if (playStateListener != null) {
                    playStateListener.onCompleted();
                }
                break;
            case CURRENT_STATE_ERROR:
                // 播放出错
                if (playStateListener != null) {
                    playStateListener.onError();
                }
                break;
            default:
                break;
        }
    }

    public void enterFullscreen(Context context) {
        // Asks for a fullscreen copy with both flags true; the override below gives that copy this
        // player's cover.
        startWindowFullscreen(context, true, true);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast assumes the fullscreen copy is an TornerenVideoPlayer. Any other type throws
        // ClassCastException.
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        ((TornerenVideoPlayer) player).loadCover(videoUrl);
        return player;
    }


    /**
     * One listener serves the fullscreen, back, share/download, delete and lock buttons, and this
     * call also makes the back button visible. It needs the views that init found.
     */
    public void setUiClickListener(OnClickListener onClickListener) {
        getFullscreenButton().setOnClickListener(onClickListener);
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(onClickListener);
        shareOrDownloadButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        lockButton.setOnClickListener(onClickListener);
    }

    @Override
    public int getLayoutId() {
        // init looks up thumbImage and the three extra buttons in this layout.
        return R.layout.view_video_player_with_cover;
    }
}
