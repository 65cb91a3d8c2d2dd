/*
 * Plays a chosen video and supplies its path, duration, size and thumbnail to the shared editing
 * screen. The path comes from the launching intent's "list" extra or, failing that, from the
 * selector activity opened with type 2. Only the first entry of videoPaths is played, measured,
 * sized or deleted. Playback is paused in every pause hook and released on destroy, which also
 * deletes the first path's file when its name contains "clip-".
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torneren.V3.R;
import com.torneren.V3.social.videoedit.VideoEditHelper;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SocialEditVideoActivity extends SocialEditActivity {

    private VideoLayoutFragment videoFragment;
    private ArrayList<String> videoPaths = null;

    @Override
    public void setContentLayout() {
        super.setContentView(R.layout.activity_social_eidt_video);
        // Looked up right after the layout is set so initViews and the lifecycle callbacks can use
        // it.
        videoFragment = (VideoLayoutFragment) getSupportFragmentManager().findFragmentById(R.id.video_fragment);
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoPaths = getIntent().getExtras().getStringArrayList("list");
        }
        // A missing or empty list opens the selector with type 2, the same value getMediaType
        // returns.
        if (CommonUtil.isListEmpty(videoPaths) ){
            Intent intent = new Intent(this, PhotoSelectorActivity.class);
            intent.putExtra("type", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 0);
        } else {
            videoFragment.playWithCover(videoPaths.get(0), "file:///" + getThumbPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("list");
            // An OK result with an empty list finishes the activity; a cancelled result changes
            // nothing.
            if (list == null || list.size() == 0) {
                finish();
                return;
            }
            if (videoPaths == null) {
                videoPaths = ListFactory.newArrayList();
            } else {
                videoPaths.clear();
            }
            videoPaths.addAll(list);
            // A newly picked video is played without a cover image.
            videoFragment.play(list.get(0));
        }
    }

    @Override
    public List<String> getMediaPaths() {
        return videoPaths;
    }

    @Override
    protected long getDuration() {
        // Milliseconds are divided by 1000 and rounded to the nearest second, for example 2500 ms
        // gives 2.5 and then 3, and 2499 ms gives 2.
        return Math.round(VideoEditHelper.getDurationMillis(videoPaths.get(0)) / 1000f);
    }

    @Override
    protected long getTotalSize() {
        List<String> paths = getMediaPaths();
        if (CommonUtil.isListEmpty(paths)) {
            return 0;
        }
        String path = paths.get(0);
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Only the first file's length counts; a missing file counts as 0.
        return file.exists() ? file.length() : 0;
    }

    @Override
    protected String getThumbPath() {
        return getIntent().getStringExtra("thumb");
    }



    @Override
    protected void pausePlayback() {
        super.pausePlayback();
        if (videoFragment !=null) {
            videoFragment.pause();
        }
    }

    @Override
    protected void suspendPlayback() {
        super.suspendPlayback();
        if (videoFragment !=null) {
            videoFragment.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoFragment !=null) {
            videoFragment.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoFragment != null) {
            videoFragment.release();
        }
        // Releases any player still active after the fragment's own release.
        GSYVideoPlayer.releaseAllVideos();
        if (!CommonUtil.isListEmpty(videoPaths)) {
            deleteClip(videoPaths.get(0));
        }
    }

    // Removes temporary clip files created while editing
    private void deleteClip(String path) {
        // Only paths containing "clip-" are deleted, so originally picked files are left in place.
        if (path!=null && path.contains("clip-")) {
            FileUtils.deleteFileAtPath(path);
        }
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public String getTypeName() {
        return "video";
    }

    @Override
    public String getUrlParamName() {
        return "video_url";
    }
}
