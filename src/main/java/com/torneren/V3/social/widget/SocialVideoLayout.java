/*
 * A video player view that first downloads a remote video through a bound FileDownService and then
 * plays the local file. The constructor binds the service; once connected, a download listener
 * filters callbacks by the current videoUrl and forwards them as Handler messages, so UI changes
 * happen in dispatchMessage. PlayState moves IDLE to DOWNLOAD or PLAY on a tap, PLAY and PAUSE
 * swap on later taps, and a finished download starts playback. Completion or a player error
 * returns to IDLE. While playing, a self-reposting tick refreshes the time and seek bar each
 * second, and release unbinds the service.
 */
package com.torneren.V3.social.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.social.service.FileDownService;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenProgressBar;
import com.torneren.V3.widget.VideoBottomView;
import com.torneren.V3.widget.VideoTopView;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.util.CCGlobal;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 社交视频播放控件：先下载视频，再播放
 */
public class SocialVideoLayout extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = SocialVideoLayout.class.getSimpleName();

    /**
     * Handler message codes. PROGRESS, RESET, FAIL and START come from download callbacks, LOAD
     * comes from the service connecting, and TICK re-posts itself every second.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_LOAD = 2;
    private static final int MSG_RESET = 3;
    private static final int MSG_FAIL = 4;
    private static final int MSG_START = 5;
    private static final int MSG_TICK = 6;

    /**
     * The handler reaches this view only through a weak reference, so queued messages do not keep
     * the view alive.
     */
    private VideoHandler handler = new VideoHandler(this);
    private VideoView videoView;
    private ImageView coverView;
    private ImageButton playButton;
    private RelativeLayout contentLayout;
    private VideoTopView topView;
    private VideoBottomView bottomView;
    private TornerenProgressBar progressBar;
    private ImageView changeSizeView;
    private String videoUrl;
    private String coverUrl;
    private FileDownService.DownloadBinder downloadBinder;
    /**
     * Every tap handler and download message branches on this value.
     */
    private PlayState state = PlayState.IDLE;
    /**
     * Decides how taps on the video behave: true pauses playback, false shows or hides the top and
     * bottom overlays.
     */
    private boolean fullScreen = true;

    public SocialVideoLayout(Context context) {
        this(context, null);
    }

    public SocialVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intent intent = new Intent(getContext(), FileDownService.class);
        // downloadBinder stays null until onServiceConnected runs, and until then togglePlay and
        // onPlayButtonClick ignore taps.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        View rootView = View.inflate(context, R.layout.fragment_layout_video, this);
        initViews(rootView);
    }

    private void initViews(View rootView) {
        videoView = (VideoView) rootView.findViewById(R.id.id_video);
        videoView.setZOrderOnTop(false);
        coverView = (ImageView) rootView.findViewById(R.id.id_cover);
        playButton = (ImageButton) rootView.findViewById(R.id.id_playBtn);
        progressBar = (TornerenProgressBar) rootView.findViewById(R.id.id_progress);
        contentLayout = ViewUtil.findView(rootView, R.id.video_content);

        playButton.setOnClickListener(this);
        changeSizeView = ViewUtil.findView(rootView, R.id.change_size_iv);
        topView = ViewUtil.findView(rootView, R.id.video_top_view);
        bottomView = ViewUtil.findView(rootView, R.id.video_bottom_view);
        topView.hideAllActions();
        // Besides id_playBtn, onClick handles only iv_video_status, which goes to togglePlay.
        bottomView.setPlayClickListener(this);
    }

    public RelativeLayout.LayoutParams getContentLayoutParams() {
        return (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
    }

    /**
     * Besides applying the size, this always hides both overlays; the resize icon is shown only in
     * full-screen mode.
     */
    public void setContentLayout(RelativeLayout.LayoutParams layoutParams, boolean fullScreen) {
        this.fullScreen = fullScreen;
        contentLayout.setLayoutParams(layoutParams);
        if (fullScreen) {
            changeSizeView.setVisibility(View.VISIBLE);
        } else {
            changeSizeView.setVisibility(View.INVISIBLE);
        }
        topView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);
    }

    public void setTopViewSclickListener(OnClickListener listener) {
        topView.setViewsClickListener(listener);
    }


    /**
     * A cover takes precedence over the video surface. With neither URL, only the default image is
     * set and visibility is left unchanged.
     */
    private void updateCover() {
        if (coverUrl != null) {
            videoView.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(coverUrl, coverView, ImageOptionsUtils.getPhotoOptions());
        } else if (videoUrl != null) {
            videoView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setImageResource(R.mipmap.social_default_photo);
        }
    }

    /**
     * Only the first cover and the first video are used; an empty list clears the matching URL.
     */
    public void setData(List<String> covers, List<String> videos, String title) {
        if (!CommonUtil.isListEmpty(covers)) {
            coverUrl = covers.get(0);
        } else {
            coverUrl = null;
        }

        if (!CommonUtil.isListEmpty(videos)) {
            videoUrl = videos.get(0);
        } else {
            videoUrl = null;
        }
        updateCover();
        topView.setViewTitle(title);
    }

    public boolean isPlaying() {
        return state == PlayState.PLAY;
    }

    /**
     * Unlike onPlayButtonClick, this ignores DOWNLOAD and never touches the overlays, so it only
     * starts, pauses or resumes.
     */
    public void togglePlay() {
        if (downloadBinder == null) {
            return;
        }

        LogUtil.debug("mVideoType--->" + state);
        switch (state) {
            case IDLE:
                playOrDownload();
                break;
            case PLAY:
                pausePlayback();
                break;
            case PAUSE:
                resumePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Example: in PLAY with fullScreen false, a tap toggles the overlays instead of pausing; in
     * PAUSE it resumes and, when not full screen, also toggles them.
     */
    public void onPlayButtonClick() {
        if (downloadBinder == null) {
            return;
        }
        LogUtil.debug("mVideoType--->" + state);
        switch (state) {
            case IDLE:
                playOrDownload();
                break;
            case DOWNLOAD:
                if (!fullScreen) {
                    toggleControls();
                }
                break;
            case PLAY:
                if (fullScreen) {
                    pausePlayback();
                } else {
                    toggleControls();
                }
                break;
            case PAUSE:
                resumePlayback();
                if (!fullScreen) {
                    toggleControls();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 如果没有缓存，先下载；如果有缓存，就直接播放
     */
    private void playOrDownload() {
        // A non-null path means the service already holds a downloaded copy of videoUrl.
        String filePath = downloadBinder.getFilePath(videoUrl);
        if (filePath != null) {// 如果视频已经下载，就直接播放；
            state = PlayState.PLAY;
            setVideoSource(filePath);
            startPlayer();
            playButton.setImageResource(R.color.color_transparent);
        } else {// 如果没有缓存，先下载视频文件
            // A download starts only when CCGlobal.isOffLineMode is true; otherwise a network
            // toast is shown and state stays IDLE.
            if (CCGlobal.isOffLineMode) {
                // Setting DOWNLOAD first means a later tap reaches the DOWNLOAD branch and does
                // not request the same file again.
                state = PlayState.DOWNLOAD;
                downloadBinder.startDownload(videoUrl);
            } else {
                TopToast.showMessageRes(R.string.toast_net_work_unuseable, false);
            }
        }
    }

    private void pausePlayback() {
        state = PlayState.PAUSE;
        videoView.pause();
        playButton.setImageResource(R.drawable.social_video_play);
        // Removing the tick stops time updates while paused; resumePlayback posts it again.
        // Passing 1 marks the bottom control as paused and 0 as playing.
        handler.removeMessages(MSG_TICK);
        bottomView.setPlayStatus(1);
    }

    private void resumePlayback() {
        state = PlayState.PLAY;
        videoView.start();
        playButton.setImageResource(R.color.color_transparent);
        handler.sendEmptyMessage(MSG_TICK);
        bottomView.setPlayStatus(0);
    }

    private void toggleControls() {
        // The top view's visibility alone decides whether both overlays are shown or hidden.
        if (topView.getVisibility() != View.VISIBLE) {
            showControls();
        } else {
            hideControls();
        }
    }

    private void showControls() {
        Context context = TornerenApplication.getAppContext();
        topView.setVisibility(View.VISIBLE);
        topView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
        bottomView.setVisibility(View.VISIBLE);
        bottomView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
    }

    private void hideControls() {
        Context context = TornerenApplication.getAppContext();
        topView.setVisibility(View.INVISIBLE);
        topView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_out));
        bottomView.setVisibility(View.INVISIBLE);
        bottomView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
    }

    public void setChangeSizeListener(OnClickListener listener) {
        changeSizeView.setOnClickListener(listener);
    }

    /**
     * Error and completion both go to onPlaybackReset. Returning true marks the error as handled,
     * so MediaPlayer does not also call the completion listener.
     */
    private void setVideoSource(String filePath) {
        videoView.setVideoPath(filePath);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackReset();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackReset();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                coverView.setVisibility(View.GONE);
                // Milliseconds are truncated to whole seconds, e.g. 65,900 ms gives 65.
                int duration = mp.getDuration() / 1000;
                bottomView.setTotalTime(duration);
            }
        });
    }

    /**
     * Back to IDLE with the position at zero, so the next tap goes through playOrDownload again.
     * The cover returns only when one exists, and the overlays reappear when not full screen.
     */
    public void onPlaybackReset() {
        if (coverUrl != null) {
            coverView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        }
        state = PlayState.IDLE;
        playButton.setImageResource(R.drawable.social_video_play);
        videoView.seekTo(0);
        videoView.clearFocus();
        handler.removeMessages(MSG_TICK);
        bottomView.setCurrentTime(0);
        bottomView.setProgress(0);
        bottomView.setPlayStatus(1);
        if (!fullScreen) {
            showControls();
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlayer() {
        Log.i(TAG, "video play");
        videoView.setVisibility(View.VISIBLE);
        videoView.requestFocus();
        videoView.start();

        // Removing before sending keeps a single tick chain, even if startPlayer runs while a tick
        // is still queued.
        handler.removeMessages(MSG_TICK);
        handler.sendEmptyMessage(MSG_TICK);
        state = PlayState.PLAY;
        bottomView.setPlayStatus(0);
        bottomView.setSeekbarChangedListener(this);
        topView.setVisibility(INVISIBLE);
        bottomView.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_playBtn:
                if (videoUrl == null) {
                    Toast.makeText(getContext(), R.string.social_tip_invalidVideoUrl, Toast.LENGTH_SHORT).show();
                } else {
                    onPlayButtonClick();
                }
                break;
            case R.id.iv_video_status:
                if (videoUrl == null) {
                    Toast.makeText(getContext(), R.string.social_tip_invalidVideoUrl, Toast.LENGTH_SHORT).show();
                } else {
                    togglePlay();
                }
                break;
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_TICK:
                // The update is skipped while the duration is not positive, as before the video is
                // prepared, but the tick still re-posts below.
                int duration = videoView.getDuration() / 1000;
                if (duration > 0 && videoView.isPlaying()) {
                    // Example: duration 65 s and position 32,600 ms round to 33 s, and the
                    // progress is 33*100/65 = 50 by integer division. A position of 65,800 ms
                    // rounds to 66 and is clamped to 65, so the progress never exceeds 100.
                    int currentPosition = (int) Math.rint(videoView.getCurrentPosition() / 1000f);
                    if (currentPosition > duration) {
                        currentPosition = duration;
                    }
                    bottomView.setCurrentTime(currentPosition);
                    bottomView.setProgress(currentPosition * 100 / duration);
                }
                handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                break;
            case MSG_PROGRESS:
                progressBar.setProgress(msg.arg1);
                break;
            // Sent on connection when a cached file exists: it only sets the source and does not
            // play, and the state stays IDLE.
            case MSG_LOAD:
                if (msg.obj != null) {
                    setVideoSource(msg.obj.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            // Sent when a download for this URL is queued, sized or already known to the service:
            // the progress bar is shown from 0 and the play icon is cleared.
            case MSG_RESET:
                playButton.setImageResource(R.color.color_transparent);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case MSG_FAIL:
                // A failed or stopped download: the next tap may try again.
                state = PlayState.IDLE;
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setImageResource(R.drawable.social_video_play);
                break;
            // The download finished: result is the local path, and startPlayer leaves the state at
            // PLAY.
            case MSG_START:
                if (msg.obj != null) {
                    state = PlayState.IDLE;
                    setVideoSource(msg.obj.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                    startPlayer();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Converts the 0–100 seek bar value to milliseconds, e.g. 40 of a 120,000 ms video seeks to
     * 48,000. Seeks made while paused are ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekPos = seekBar.getProgress();
        if (videoView.isPlaying()) {
            videoView.seekTo(seekPos * videoView.getDuration() / 100);
        }
    }

    /**
     * Once the layout has been garbage-collected, messages are dropped.
     */
    private static class VideoHandler extends Handler {
        private final WeakReference<SocialVideoLayout> layoutRef;

        private VideoHandler(SocialVideoLayout layout) {
            layoutRef = new WeakReference<SocialVideoLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            SocialVideoLayout layout = layoutRef.get();
            if (layout != null) {
                layout.dispatchMessage(msg);
            }
        }
    }

    private enum PlayState {IDLE, DOWNLOAD, PLAY, PAUSE}

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (FileDownService.DownloadBinder) service;
            // Every callback compares its URL with the current videoUrl, so events for other
            // downloads are ignored. Work is posted to the handler rather than done in the
            // callback.
            downloadBinder.setListener(new FileDownService.DownloadListener() {
                @Override
                public void onQueued(String extra) {
                    if (videoUrl != null && videoUrl.equals(extra)) {
                        handler.sendEmptyMessage(MSG_RESET);
                    }
                }

                @Override
                public void onSizeKnown(String extra, long total) {
                    if (videoUrl != null && videoUrl.equals(extra)) {
                        handler.sendEmptyMessage(MSG_RESET);
                    }
                }

                @Override
                public void onProgress(String extra, int progress) {
                    if (videoUrl != null && videoUrl.equals(extra)) {
                        Message message = Message.obtain();
                        message.what = MSG_PROGRESS;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onComplete(String extra, String result) {
                    if (videoUrl != null && videoUrl.equals(extra)) {
                        Message message = Message.obtain();
                        message.what = MSG_START;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFinished(String extra) {
                    // Logged as a failure; MSG_FAIL returns the state to IDLE so a later tap can
                    // try again.
                    Log.i(TAG, "onFail, url=" + extra);
                    if (videoUrl != null && videoUrl.equals(extra)) {
                        handler.sendEmptyMessage(MSG_FAIL);
                    }
                }
            });

            // On connection the current URL is checked right away. A cached file is loaded without
            // playing, and any status other than -1 shows the progress bar as a download already
            // in progress.
            String videoPath = downloadBinder.getFilePath(videoUrl);
            if (videoPath != null) {
                Message message = Message.obtain();
                message.what = MSG_LOAD;
                message.obj = videoPath;
                handler.sendMessage(message);
            } else {
                int process = downloadBinder.getStatus(videoUrl);
                if (process != -1) {
                    handler.sendEmptyMessage(MSG_RESET);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Unbinds only after the service has connected, because until then downloadBinder is null.
     */
    public void release() {
        if (downloadBinder != null) {
            getContext().unbindService(serviceConnection);
        }
    }
}
