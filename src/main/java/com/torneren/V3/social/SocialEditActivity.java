/*
 * Subclasses supply the layout, the media paths and their metadata through the abstract getters.
 * This class owns the title, text and tag inputs and the publish flow. Cached tags show at once
 * and are refetched on a background thread when expired. publish() checks the input, shows a
 * loading dialog and starts a PublishTask. The task gets a post id, uploads each file under it
 * (plus a video cover when there is one) and adds the post. On success it broadcasts a feed
 * refresh and opens the share-complete screen.
 */
package com.torneren.V3.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.widget.TagGroup;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ThreadUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.TornerenHeadView;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the photo and video edit screens: the subclass shows and edits the media, this part
 * takes a title, text and tags and publishes: each file is uploaded (host_sup /media/upload),
 * then the post is added (/share/add) under the id /mix/preshare handed out.
 */
public abstract class SocialEditActivity extends TornerenBaseActivity implements View.OnClickListener {

    private static final String REFRESH_ACTION = "AbsSocialListFragment.refresh.social.list";

    private EditText titleEdit;
    private EditText contentEdit;
    private TagGroup tagGroup;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Kept so that onDestroy can cancel a running publish.
     */
    private PublishTask publishTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        TornerenHeadView headView = (TornerenHeadView) findViewById(R.id.head_view);
        headView.setRightStr(R.string.social_publish);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        titleEdit = (EditText) findViewById(R.id.social_edit_title);
        contentEdit = (EditText) findViewById(R.id.social_edit_content);
        tagGroup = (TagGroup) findViewById(R.id.id_tagGroup);
        showTags(SocialPrefUtil.getTags(this));
        refreshTags();
        initViews();
    }

    public abstract void setContentLayout();

    public abstract void initViews();

    /**
     * The files to upload, in order.
     */
    public abstract List<String> getMediaPaths();

    /**
     * Length in seconds (0 for photos).
     */
    protected abstract long getDuration();

    protected abstract long getTotalSize();

    protected abstract String getThumbPath();

    /**
     * The post's category: 1 photos, 2 video.
     */
    public abstract int getMediaType();

    /**
     * The upload's type: "image" or "video".
     */
    public abstract String getTypeName();

    /**
     * The /share/add field the uploaded URLs go in.
     */
    public abstract String getUrlParamName();

    /**
     * Called when publishing starts.
     */
    protected void pausePlayback() {
    }

    /**
     * Called when the screen is left.
     */
    protected void suspendPlayback() {
    }

    private void showTags(List<String> tags) {
        // Listeners are attached after setTags, to whatever children it leaves; a click toggles a
        // tag's selected state, which chosenTags reads.
        tagGroup.setTags(tags.toArray(new String[tags.size()]));
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            tagGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
    }

    private void refreshTags() {
        // While the cached tags are fresh, no request is made.
        if (!SocialPrefUtil.isTagsExpired(this)) {
            return;
        }
        ThreadUtil.startThread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = SocialApi.requestTags();
                // A null result or nonzero code keeps the tags already shown. On success, saveTags
                // stores the data and the list it returns is shown on the UI thread, since
                // showTags touches views.
                final List<String> tags = result == null || result.getCode() != 0 ? null
                        : SocialPrefUtil.saveTags(SocialEditActivity.this, result.getData());
                if (tags != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTags(tags);
                        }
                    });
                }
            }
        });
    }

    private String chosenTags() {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            View child = tagGroup.getChildAt(i);
            if (child.isSelected()) {
                // Selected tags are joined with commas in view order, for example "road,night";
                // none selected gives an empty string. Each child is cast to TextView.
                tags.append(tags.length() > 0 ? "," : "").append(((TextView) child).getText());
            }
        }
        return tags.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_tv:
            case R.id.head_left_button:
                // The subclass stops playback before the screen closes.
                suspendPlayback();
                finish();
                break;
            case R.id.head_right_tv:
            case R.id.head_right_button:
                publish();
                break;
            default:
                break;
        }
    }

    private void publish() {
        // The title is trimmed so that blank input counts as empty; the content is sent as typed.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            TopToast.showMessageRes(R.string.social_tip_titleEmpty, false);
            return;
        }
        List<String> paths = getMediaPaths();
        if (CommonUtil.isListEmpty(paths)) {
            TopToast.showMessageRes(R.string.social_tip_selectNone, false);
            return;
        }
        pausePlayback();
        // One dialog is reused across publish attempts.
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessageResId(R.string.social_tip_request);
        // A LinkedHashMap keeps insertion order; the task later appends id and the URL field.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("title", title);
        params.put("content", contentEdit.getText().toString());
        // category and type both carry the media type, 1 or 2.
        params.put("category", String.valueOf(getMediaType()));
        params.put("type", String.valueOf(getMediaType()));
        params.put("tags", chosenTags());
        params.put("video_duration", String.valueOf(getDuration()));
        publishTask = new PublishTask(paths, getThumbPath(), params);
        AsyncTaskUtils.execute(publishTask);
    }

    /**
     * Uploads one file; its URL, or null when the upload failed.
     */
    private String upload(String path, int id) {
        File file = new File(path);
        List<String[]> fields = new ArrayList<>();
        fields.add(new String[]{"id", String.valueOf(id)});
        fields.add(new String[]{"type", getTypeName()});
        // Video posts send a file as video/mp4 unless its path ends in .jpg, so a .jpg cover goes
        // as image/jpeg; photo posts always send image/jpeg.
        String contentType = getMediaType() == 2 && !path.endsWith(".jpg") ? "video/mp4" : "image/jpeg";
        HttpResult result = SocialApi.uploadMedia(fields, new String[]{"file", file.getName(), contentType, path});
        // A null result, a nonzero code or empty data counts as failure; otherwise the URL is read
        // from the data's url field.
        if (result == null || result.getCode() != 0 || StringUtils.isEmpty(result.getData())) {
            return null;
        }
        return JSON.parseObject(result.getData()).getString("url");
    }

    private class PublishTask extends AsyncTask<Void, Void, Social> {
        private final List<String> paths;
        private final String thumbPath;
        private final Map<String, String> params;

        PublishTask(List<String> paths, String thumbPath, Map<String, String> params) {
            this.paths = paths;
            this.thumbPath = thumbPath;
            this.params = params;
        }

        @Override
        protected Social doInBackground(Void... voids) {
            // The post id comes first; without it nothing is uploaded.
            HttpResult preshare = SocialApi.requestPreshare();
            if (preshare == null || preshare.getCode() != 0 || StringUtils.isEmpty(preshare.getData())) {
                return null;
            }
            int id = JSON.parseObject(preshare.getData()).getIntValue("id");
            List<String> urls = new ArrayList<>();
            for (String path : paths) {
                // Files upload in order under one id, and the first failure ends the task with
                // null, skipping the remaining files and the add.
                String url = upload(path, id);
                if (url == null) {
                    return null;
                }
                urls.add(url);
            }
            params.put("id", String.valueOf(id));
            // A video sends its one URL as it is; photos send a JSON array in upload order, for
            // example ["u1","u2"].
            params.put(getUrlParamName(), getMediaType() == 2 ? urls.get(0) : JSON.toJSONString(urls));
            // A cover is uploaded only for video with an existing thumbnail file, and a failed
            // cover upload does not stop the post.
            if (getMediaType() == 2 && !StringUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                String cover = upload(thumbPath, id);
                if (cover != null) {
                    params.put("cover", cover);
                }
            }
            HttpResult added = SocialApi.addShare(params);
            if (added == null || added.getCode() != 0 || StringUtils.isEmpty(added.getData())) {
                return null;
            }
            return JSON.parseObject(added.getData(), Social.class);
        }

        @Override
        protected void onPostExecute(Social social) {
            // The dialog closes whether or not the publish worked.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (social == null) {
                TopToast.showMessageRes(R.string.social_tip_uploadFail, false);
                return;
            }
            // The feeds reload when they are next shown (AbsSocialListFragment.REFRESH_ACTION).
            sendBroadcast(new Intent(REFRESH_ACTION));
            Intent intent = new Intent(SocialEditActivity.this, SocialShareCompleteActivity.class);
            intent.putExtra(SocialShareCompleteActivity.EXTRA_SOCIAL, social);
            intent.putExtra(SocialShareCompleteActivity.EXTRA_SHARE_TYPE, -1);
            startActivity(intent);
            // Finishing removes the edit screen from the stack, so back from the complete screen
            // does not return to it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishTask != null) {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask does not
            // call onPostExecute, so no toast or new screen follows after the activity is
            // destroyed.
            publishTask.cancel(true);
        }
    }
}
