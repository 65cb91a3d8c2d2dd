/*
 * Lets the user trim a recorded video, mute its sound or add a background track, then hands the
 * result to SocialEditVideoActivity. The intent's path is previewed in VideoLayoutFragment, and
 * the range seek bar sets clipStartMs and clipEndMs once VideoEditHelper reports the duration. The
 * trim and cut buttons run ClipTask, whose output either replaces the preview or, on submit, feeds
 * ExportTask, which handles audio and transcodes while ProgressTask polls the ffmpeg log to drive
 * the loading dialog. The background track plays in its own MediaPlayer that follows the preview's
 * play, pause and completion callbacks.
 */
package com.torneren.V3.social.videoedit;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.LoadingProgressDialog;
import com.torneren.V3.player.TornerenVideoPlayer;
import com.torneren.V3.social.SocialEditVideoActivity;
import com.torneren.V3.social.VideoLayoutFragment;
import com.torneren.V3.social.adapter.OnItemClickListener;
import com.torneren.V3.social.widget.VideoClipView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.ArrayList;

/**
 * 社交视频编辑界面
 */
public class SocialVideoEditActivity extends TornerenBaseActivity implements
        View.OnClickListener,
        TornerenVideoPlayer.PlayStateListener,
        OnItemClickListener,
        VideoEditHelper.EditCallback,
        OnRangeSeekbarChangeListener,
        OnRangeSeekbarFinalValueListener {
    /**
     * Intent extra holding the source video path; an empty value finishes the activity at once.
     */
    public static final String VIDEO_PATH_EXTRA = "SocialVideoEditActivity.video.path";

    private VideoLayoutFragment layoutFragment;
    private VideoClipView clipView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private CheckedTextView muteCheckBox;
    private RecyclerView musicRecycler;
    private BgMusicAdapter musicAdapter;

    /**
     * Selection bounds in milliseconds, committed by finalValue; clipEndMs equals totalDurationMs
     * until the user moves the end thumb.
     */
    private long clipStartMs;
    private long clipEndMs;
    private long totalDurationMs;
    private String videoPath;
    /**
     * Thumbnail path passed to the editor; replaced by the exported file's thumbnail when one is
     * written.
     */
    private String thumbName;

    private ClipTask clipTask;
    private ExportTask exportTask;
    private ProgressTask progressTask;

    private LoadingProgressDialog loadingDialog;
    private ConfirmDialog exitDialog;

    /**
     * Plays the chosen background track alongside the preview; null until a track has been
     * started.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Single-character device type taken from the file name, "1" unless parseDevType finds a
     * positive value.
     */
    private String devType = "1";
    /**
     * Reads the ffmpeg log vk.log in the app's files directory to estimate transcoding progress
     * for ProgressTask.
     */
    private ProgressCalculator progressCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip_merge);
        initViews();
        readIntentAndInit();
    }

    @Override
    public void onPreparing() {

    }

    private void initViews() {
        TornerenHeadView head = ViewUtil.findView(this, R.id.head_view);
        head.setLeftClickListener(this);
        head.setRightClickListener(this);

        layoutFragment = (VideoLayoutFragment) getSupportFragmentManager().findFragmentById(R.id.eidt_video_fragment);
        layoutFragment.setPlayListener(this);

        startTimeView = ViewUtil.findView(this, R.id.clip_start_time);
        durationView = ViewUtil.findView(this, R.id.clip_duration_time);
        endTimeView = ViewUtil.findView(this, R.id.clip_end_time);
        clipView = ViewUtil.findView(this, R.id.edit_video_seek_bar);
        muteCheckBox = ViewUtil.findView(this, R.id.video_mute_view);
        muteCheckBox.setCheckMarkDrawable(R.drawable.bg_check_box);
        muteCheckBox.setOnClickListener(this);
        ViewUtil.setClickListener(this, R.id.video_merge, this);
        ViewUtil.setClickListener(this, R.id.video_clip, this);

        musicRecycler = ViewUtil.findView(this, R.id.video_acc_music);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicRecycler.setLayoutManager(linearLayout);
        musicAdapter = new BgMusicAdapter(this);
        musicAdapter.setOnItemClickListener(this);
        musicRecycler.setAdapter(musicAdapter);
    }

    private void readIntentAndInit() {
        String path = getIntent().getStringExtra(VIDEO_PATH_EXTRA);

        if (!StringUtils.isEmpty(path)) {
            // Thumbnail derived from the source file name, kept unless the export produces a newer
            // one.
            thumbName = FormatUtil.getLocalThumbPath(new File(path).getName());
            loadPreview(path);
            parseDevType(path);
            initProgressCalculator();
        } else {
            finish();
        }
    }

    private void initProgressCalculator() {
        String logPath = getApplicationContext().getFilesDir() + File.separator + "vk.log";
        progressCalculator = new ProgressCalculator(logPath);
    }

    private void parseDevType(String path) {
        // Keeps the text from the last "/" onward, slash included, so the underscore index below
        // counts from that slash.
        String subPath = path.substring(path.lastIndexOf("/"));
        int lastFileIndex = subPath.lastIndexOf("_");

        // 文件名最后一个下划线后的一位为设备类型
        if (lastFileIndex > 15 && lastFileIndex < subPath.length()) {
            // Example: "/abcdefghijklmnopq_3.mp4" has its underscore at 18, above 15, so devType
            // becomes "3"; a character that does not parse to a positive value falls back to "1".
            devType = subPath.substring(lastFileIndex + 1, lastFileIndex + 2);

            if (CommonUtil.parseInt(devType) <= 0) {
                devType = "1";
            }
        }
    }

    private void loadPreview(String path) {
        // Both bounds reset to 0 here; onDurationChanged then sets clipEndMs to the new video's
        // length, so a trimmed file becomes the new full range.
        clipStartMs = 0;
        clipEndMs = 0;
        videoPath = path;
        layoutFragment.play(path);
        VideoEditHelper.setupClipView(clipView, path);
        // Registers this activity for the duration and error callbacks; onDestroy clears it again.
        VideoEditHelper.setCallback(this);
        clipView.apply();
    }

    private void pausePlayback() {
        if (layoutFragment != null) {
            layoutFragment.pause();
        }

        if (mediaPlayer != null) {
            // playBgm releases and rebuilds the player on the next onPlaying, so a stopped player
            // is never restarted directly.
            mediaPlayer.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the exit dialog; skipping super keeps the default back handling from
        // finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The exit dialog's buttons reach this method through setConfirmListener and
            // setCancelListener.
            case R.id.dialog_button_cancel:
                dismissDialog(exitDialog);
                break;

            case R.id.dialog_button_confirm:
                deleteClipAndFinish();
                break;
            case R.id.head_left_button:
                showExitConfirm();
                break;
            case R.id.video_mute_view:
                toggleMute();
                break;
            case R.id.video_clip:
                // Trim: passes true to the cropper and reloads the result as the preview.
                startClip(true, false);
                break;
            case R.id.video_merge:
                // Cut: passes false to the cropper, and isClipValid measures the time outside the
                // selection instead.
                startClip(false, false);
                break;

            case R.id.head_right_tv:
                submitEdit();
                break;
        }
    }

    private void deleteClipAndFinish() {
        // Only paths containing "clip-" are deleted with their thumbnail, so a source path without
        // that marker stays on disk.
        if (!StringUtils.isEmpty(videoPath) && videoPath.contains("clip-")) {
            FileUtils.deleteFileAndThumb(videoPath);
        }

        dismissDialog(exitDialog);
        finish();
    }

    private void submitEdit() {
        pausePlayback();

        // Allows up to 30.2 s: 0 to 30150 ms passes, 0 to 30300 ms shows the error.
        if ((clipEndMs - clipStartMs) / 1000f > 30.2f) {
            TopToast.showMessageRes(R.string.social_video_edit_error, false);
            return;
        }

        // An untouched range exports the source directly; otherwise ClipTask crops first and
        // starts the export itself.
        if (clipStartMs == 0 && clipEndMs == totalDurationMs) {
            startExport(videoPath);
        } else {
            startClip(true, true);
        }
    }

    private void openEditor(String path) {
        ArrayList<String> paths = ListFactory.newArrayList();
        paths.add(path);

        Intent intent = new Intent(this, SocialEditVideoActivity.class);
        intent.putExtra("list", paths);
        intent.putExtra("max", 1);
        intent.putExtra("devType", devType);
        intent.putExtra("thumb", thumbName);
        startActivity(intent);
        // Finishing removes this screen, so leaving the editor does not return here.
        finish();
    }

    private void startExport(String clipPath) {
        // Earlier tasks are cancelled so only one export and one progress poll update the dialog.
        cancelTask(exportTask);
        cancelTask(progressTask);
        pausePlayback();
        exportTask = new ExportTask(clipPath);
        // The mute state reaches exportInBackground as params[0].
        AsyncTaskUtils.execute(exportTask, muteCheckBox.isChecked());
        progressTask = new ProgressTask();
        AsyncTaskUtils.execute(progressTask);
    }

    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    private void toggleMute() {
        muteCheckBox.toggle();
        boolean checked = muteCheckBox.isChecked();

        if (layoutFragment != null) {
            layoutFragment.setMuted(checked);
        }

        // Unmuting also stops and deselects the background track, so the export will not merge
        // music after the original sound is re-enabled.
        if (!checked) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if (musicAdapter != null) {
                musicAdapter.clearSelection();
            }
        }
    }

    private boolean isClipValid(boolean useClippedCount) {
        // A selection covering the whole video is refused without a toast.
        boolean valid = !(clipStartMs <= 0 && clipEndMs >= totalDurationMs);

        // Example with total 20000, start 5000, end 12000: trim counts 7000 ms, cut counts 5000 +
        // 8000 = 13000 ms.
        long duration = useClippedCount ? clipEndMs - clipStartMs :
                clipStartMs + (totalDurationMs - clipEndMs);

        // A counted duration of 5.1 s or less shows the error and is refused.
        boolean warning = duration / 1000f <= 5.1f;

        if (warning) {
            TopToast.showMessageRes(R.string.social_video_edit_error, false);
        }

        return valid && !warning;
    }

    private void startClip(boolean stopPlay, boolean export) {
        if (isClipValid(stopPlay)) {
            cancelTask(exportTask);
            pausePlayback();
            clipTask = new ClipTask(export);
            // stopPlay reaches doInBackground as params[0] and is passed to cropVideo; export
            // decides what onPostExecute does with the result.
            AsyncTaskUtils.execute(clipTask, stopPlay, export);
        }
    }

    @Override
    public void onDurationChanged(long durationMs) {
        totalDurationMs = durationMs;
        // The end thumb starts at full length, so submitEdit sees an untouched range until the
        // user drags.
        clipEndMs = durationMs;

        if (clipView != null) {
            clipView.setMaxValue(durationMs);
            clipView.setMaxStartValue(durationMs);
            // The gap shrinks as the duration grows, so it stays a fixed span of time rather than
            // a fixed fraction; 60000 ms gives about 1.67.
            clipView.setGap(100000f / durationMs);
        }
        // Change listeners are attached only after max and gap are set, on the UI thread.
        runOnUiThread(seekBarSetupTask);
    }

    private Runnable seekBarSetupTask = new Runnable() {
        public void run() {
            if (clipView != null) {
                clipView.setOnRangeSeekbarChangeListener(SocialVideoEditActivity.this);
                clipView.setOnRangeSeekbarFinalValueListener(SocialVideoEditActivity.this);
            }
        }
    };

    @Override
    public void onVideoError() {
        // The toast and finish run on the UI thread.
        runOnUiThread(fileErrorTask);
    }

    private Runnable fileErrorTask = new Runnable() {

        @Override
        public void run() {
            TopToast.showMessageRes(R.string.social_video_file_error, false);
            finish();
        }
    };

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        long startValue = (long) minValue;
        long endValue = (long) maxValue;

        startTimeView.setText(FormatUtil.formatMinSecTenths(startValue / 1000f));
        endTimeView.setText(FormatUtil.formatMinSecTenths(endValue / 1000f));
        durationView.setText(FormatUtil.formatMinSecTenths((endValue - startValue) / 1000f));

        // Seeks only while the start thumb differs from the committed start, so dragging just the
        // end thumb leaves the preview where it is.
        if (layoutFragment != null && (clipStartMs != startValue)) {
            layoutFragment.setSeekPosition(startValue);
        }
    }

    @Override
    public void finalValue(Number minValue, Number maxValue) {
        if (layoutFragment != null) {
            long startValue = (long) minValue;
            long endValue = (long) maxValue;

            // Only one bound is committed per release, start first, and the preview position is
            // saved at that bound.
            if (startValue != clipStartMs) {
                clipStartMs = startValue;
                layoutFragment.saveProgress(startValue);
            } else if (endValue != clipEndMs) {
                clipEndMs = endValue;
                layoutFragment.saveProgress(endValue);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Any track (content index above 0) mutes the original audio, and the no-music item
        // unmutes it; replaying from 0 lets onPlaying start the track in step with the video.
        boolean mute = position > 0;
        applyMuteState(mute);
    }

    private void applyMuteState(boolean mute) {
        muteCheckBox.setChecked(mute);

        if (layoutFragment != null) {
            layoutFragment.setMuted(mute);
            layoutFragment.setSeekPosition(0);
            layoutFragment.resume();
        }
    }

    /**
     * Runs on each onPlaying, so every playback start restarts the selected track from its
     * beginning.
     */
    private void playBgm(int focusResId) {
        // The previous track is stopped and released before a new player replaces the reference.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // When there is no selection the id is -1, so only the stop and release above happen.
        if (focusResId > 0) {
            // MediaPlayer.create returns null when the resource cannot be prepared, which leads to
            // the toast below.
            mediaPlayer = MediaPlayer.create(SocialVideoEditActivity.this, focusResId);

            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } else {
                TopToast.showMessageRes(R.string.social_video_mediaplayer_error, false);
            }
        }
    }

    private void showLoading() {
        // Repeated calls do nothing while the dialog is up, so ClipTask and ProgressTask share one
        // dialog.
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
        }

        // The dialog cannot be cancelled by the user; only task completion closes it.
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessageResId(R.string.social_video_editing);
        loadingDialog.hideCancelLayout();
    }

    private void showExitConfirm() {
        if (isFinishing() || (exitDialog != null && exitDialog.isShowing())) {
            return;
        }

        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(SocialVideoEditActivity.this);
        }

        // Pausing also stops the background track before the dialog appears.
        pausePlayback();
        exitDialog.show();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        exitDialog.setContentResId(R.string.social_video_edit_tips);
        exitDialog.setConfirmListener(this);
        exitDialog.setCancelListener(this);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setLoadingProgress(int progress) {
        // Progress is dropped when the dialog is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgressValue(progress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(progressTask);

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (clipView != null) {
            clipView.setOnRangeSeekbarChangeListener(null);
            clipView.setOnRangeSeekbarFinalValueListener(null);
            clipView = null;
        }

        if (layoutFragment != null) {
            layoutFragment.release();
        }

        // Clears the callback registered in loadPreview.
        VideoEditHelper.setCallback(null);
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPlaying() {
        // Gets -1 when no track is selected, in which case playBgm only stops the old player.
        int focusResId = musicAdapter.getSelectedMusicRes();
        playBgm(focusResId);
    }

    @Override
    public void onPausedOrBuffering() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onCompleted() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onError() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private class ClipTask extends AsyncTask<Boolean, Void, String> {
        /**
         * True only on the submit path; then the cropped file is exported and the dialog stays
         * open in between.
         */
        private boolean showLoadingFlag = false;

        public ClipTask(boolean loading) {
            this.showLoadingFlag = loading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

            if (showLoadingFlag) {
                setLoadingProgress(0);
            }
        }

        @Override
        protected String doInBackground(Boolean... params) {
            if (params != null && params.length >= 2 && !isCancelled()) {
                // Milliseconds to seconds, e.g. 7500 ms becomes 7.5.
                double start = clipStartMs / 1000f;
                double end = clipEndMs / 1000f;

                try {
                    return VideoClipper.cropVideo(CCGlobal.CACHE_DIR, videoPath, start, end, params[0]);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the cropper yields null, which
                    // onPostExecute treats as failure.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // After a successful crop for export the dialog stays at 5%, which ProgressTask later
            // reads as existing progress.
            if (showLoadingFlag && !isCancelled() && !StringUtils.isEmpty(value)) {
                setLoadingProgress(5);
            } else {
                dismissDialog(loadingDialog);
            }

            if (!StringUtils.isEmpty(value) && !isCancelled()) {
                if (showLoadingFlag) {
                    startExport(value);
                } else {
                    // The trimmed file becomes the preview, resetting the range to its full
                    // length.
                    loadPreview(value);
                }
            }
        }
    }

    /**
     * Handles audio, transcoding and the thumbnail off the UI thread, then opens the editor.
     */
    private class ExportTask extends AsyncTask<Boolean, Integer, String> {
        private String videoPath;

        public ExportTask(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        protected String doInBackground(Boolean... params) {
            return exportInBackground(params);
        }

        protected String exportInBackground(Boolean... params) {
            String path = videoPath;

            // A selected track comes first and the mute flag is not consulted; otherwise a muted
            // export goes through concatVideoTracks.
            if (musicAdapter.hasSelection()) {
                int rawId = musicAdapter.getSelectedMusicRes();
                path = VideoClipper.mergeResourceAudio(CCGlobal.CACHE_DIR, path, rawId);
            } else if (params[0]) {
                path = VideoClipper.concatVideoTracks(CCGlobal.CACHE_DIR, path);
            }

            if (!isCancelled()) {
                // Transcodes whichever path the audio step left; a null result keeps that path.
                File destFile = VideoClipper.transcodeWithFfmpeg(CCGlobal.CACHE_DIR, path);

                if (destFile != null) {
                    path = destFile.getAbsolutePath();
                    String thumbName = FormatUtil.getLocalThumbPath(destFile.getName());

                    // The activity's thumbnail changes only when the new thumbnail was actually
                    // written.
                    if (FileUtils.createVideoThumbnail(thumbName, path)) {
                        SocialVideoEditActivity.this.thumbName = thumbName;
                    }
                }
            }

            // Returns an empty string on cancel, which onExportDone treats as failure.
            return isCancelled() ? "" : path;
        }

        @Override
        protected void onPostExecute(String path) {
            onExportDone(path);
        }

        protected void onExportDone(String path) {
            super.onPostExecute(path);
            // The poller is stopped whether the export succeeded or not.
            cancelTask(progressTask);
            dismissDialog(loadingDialog);

            if (!StringUtils.isEmpty(path) && !isCancelled()) {
                SocialVideoEditActivity.this.videoPath = path;
                openEditor(path);
            }
        }
    }

    /**
     * Polls the ffmpeg progress log while an export runs and pushes the value into the loading
     * dialog.
     */
    private class ProgressTask extends AsyncTask<Void, Integer, Void> {
        private boolean showProgress = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // A dialog already above 0 means ClipTask ran first, so values get rescaled above its
            // 5%.
            showProgress = loadingDialog.getProgress() <= 0;
            // Resets the calculator so this poll reads only the coming transcode.
            progressCalculator.initCalcParamsForNextInter();

            if (showProgress) {
                setLoadingProgress(0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return pollProgress(params);
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            showProgressUpdate(values);
        }

        protected void showProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                int progress = values[0];

                // 已有裁剪进度时，转码进度映射到 5~100
                if (!showProgress) {
                    // Example: 50 becomes 47 + 5 = 52 and 100 becomes 100, so the bar never drops
                    // below the crop step's 5%.
                    progress = (int) (progress * 0.95) + 5;
                }

                loadingDialog.setProgressValue(progress);
            }
        }

        protected Void pollProgress(Void... params) {
            int progress;
            try {
                do {
                    if (isCancelled()) {
                        return null;
                    }
                    // Checks every 200 ms.
                    Thread.sleep(200L);
                    progress = progressCalculator.calcProgress();
                    LogUtil.error("progress = " + progress);

                    // Only values 1 to 100 are published; the loop ends once a value reaches 100
                    // or the task is cancelled.
                    if (progress != 0 && progress <= 100) {
                        publishProgress(progress);
                    }
                } while (!isCancelled() && progress < 100);

                // Reached only on normal completion, leaving the calculator ready for the next
                // export.
                progressCalculator.initCalcParamsForNextInter();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
