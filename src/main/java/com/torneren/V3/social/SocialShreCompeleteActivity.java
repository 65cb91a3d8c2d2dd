/*
 * Shown after a social post is shared, this screen reads a cover image path and a Social parcel
 * from its launching intent and offers sharing to WeChat, WeChat Moments or QQ, or closing via the
 * header's right text. Each share sends the cover file when a path was passed, otherwise the
 * default share content.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.share.ShareHelper;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 分享完成页
 */
public class SocialShreCompeleteActivity extends TornerenBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: the launcher puts the cover file path as a String under TAG_COVER and the
     * Social as a Parcelable under TAG_SOCIAL.
     */
    public static final String TAG_COVER = "SocialShreCompeleteActivity.tag.cover";
    public static final String TAG_SOCIAL = "SocialShreCompeleteActivity.tag.social";

    private String coverPath;
    private Social social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_share_compelete);
        initViews();
        readIntent();
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setRightStrColor(getResources().getColor(R.color.torneren_blue));
        headView.setRightClickListener(this);

        ViewUtil.setOnClick(this, R.id.share_to_wx, this);
        ViewUtil.setOnClick(this, R.id.share_to_circle, this);
        ViewUtil.setOnClick(this, R.id.share_to_qq, this);
    }

    private void readIntent() {
        coverPath = getIntent().getStringExtra(TAG_COVER);
        // Both fields may stay null when the extras are absent.
        social = getIntent().getParcelableExtra(TAG_SOCIAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_to_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_to_qq:
                share(SHARE_MEDIA.QQ);
                break;
            // The header's right text has its listener set in initViews, so tapping it closes the
            // screen.
            case R.id.head_right_tv:
                finish();
                break;
        }
    }

    private void share(SHARE_MEDIA platform) {
        // Without a Social in the intent every share tap silently does nothing.
        if (social != null) {
            // A null or empty path falls back to the default share; the file's existence is not
            // checked here.
            if (!StringUtils.isEmpty(coverPath)) {
                File file = new File(coverPath);
                ShareHelper.shareWithFile(this, social, file, platform);
            } else {
                ShareHelper.shareDefault(this, social, platform);
            }
        }
    }
}
