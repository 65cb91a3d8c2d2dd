/*
 * Profile header showing avatar, nickname, an optional car line, fan and follow counts and a best
 * acceleration score. Views are looked up once at construction, where ProductConfig flags hide the
 * car line and the score block. bindUserInfo later fills them from a UserInfo and stores tags on
 * the tappable views for the shared click listener. The tags hold the user's uin on the fans and
 * follows blocks, and a score id, or -1 when none, on the score block.
 */
package com.torneren.V3.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoHeadView extends RelativeLayout{

    private CircleImageView headPhoto;
    private TextView nickName;
    private TextView carInfo;
    private TextView fansCount;
    private TextView attentionCount;
    private TextView accScore;
    private RelativeLayout fansLayout;
    private RelativeLayout attentionLayout;
    private RelativeLayout accScoreLayout;

    public UserInfoHeadView(Context context) {
        this(context, null);
    }
    public UserInfoHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public UserInfoHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = View.inflate(context, R.layout.view_user_info_head, this);
        headPhoto = ViewUtil.findView(rootView, R.id.id_userHeadPhoto);
        nickName = ViewUtil.findView(rootView, R.id.user_nick_name);
        carInfo = ViewUtil.findView(rootView, R.id.user_car_info);
        fansCount = ViewUtil.findView(rootView, R.id.user_fans_count);
        attentionCount = ViewUtil.findView(rootView, R.id.user_attention_count);
        accScore = ViewUtil.findView(rootView, R.id.user_acc_score);
        fansLayout = ViewUtil.findView(rootView, R.id.user_fans_layout);
        attentionLayout = ViewUtil.findView(rootView, R.id.user_attention_layout);
        accScoreLayout = ViewUtil.findView(rootView, R.id.user_acc_score_layout);
        // Hidden with INVISIBLE so it keeps its space, whereas the score block is removed with
        // GONE.
        if (!ProductConfig.isCarNameEnabled()) {
            carInfo.setVisibility(View.INVISIBLE);
        }
        if (!ProductConfig.hasCarFeatures()) {
            accScoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null info leaves every view as it was.
     */
    public void bindUserInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        loadHeadPhoto(info.getHead_photo());
        nickName.setText(info.getNick());
        // Checked again because the car line still exists while hidden; its text is set only when
        // the flag allows it.
        if (ProductConfig.isCarNameEnabled()) {
            if (StringUtils.isEmpty(info.getCar_name())) {
                carInfo.setText(R.string.user_car_empty);
            } else {
                carInfo.setText(getResources().getString(R.string.user_car_name, info.getCar_name()));
            }
        }
        fansCount.setText(String.valueOf(info.getFans()));
        // The raw fans value is kept as a tag apart from the text; setFansCount later changes only
        // the text, so the tag keeps the bound value.
        fansCount.setTag(info.getFans());
        attentionCount.setText(String.valueOf(info.getFollows()));
        UserInfo.AccScore score = info.getMini_best_test();
        // A missing score object or empty score string shows the default text and tags the block
        // with -1L in place of a score id.
        if (score == null || StringUtils.isEmpty(score.getScore())) {
            accScoreLayout.setTag(-1L);
            accScore.setText(R.string.user_acc_score_default);
        } else {
            // The score string is the format argument of the unit resource; a score of 5.2 is
            // passed in as 5.2.
            accScore.setText(getResources().getString(R.string.accelerate_time_unit_en, score.getScore()));
            accScoreLayout.setTag(score.getId());
        }
        String uin = info.getUin();
        fansLayout.setTag(uin);
        attentionLayout.setTag(uin);
    }
    /**
     * Updates only name and avatar; counts and tags stay as last bound.
     */
    public void bindNickAndPhoto (String nick, String photoUrl) {
        nickName.setText(nick);
        loadHeadPhoto(photoUrl);
    }

    private void loadHeadPhoto(String url) {
        ImageLoader.getInstance().displayImage(url, headPhoto, ImageOptionsUtils.getHeadOptions());
    }

    /**
     * One listener for all four views; it can read the tags set in bindUserInfo to know which user
     * or score was tapped.
     */
    public void setViewClickListener(OnClickListener listener) {
        carInfo.setOnClickListener(listener);
        fansLayout.setOnClickListener(listener);
        attentionLayout.setOnClickListener(listener);
        accScoreLayout.setOnClickListener(listener);
    }

    public void setFansCount(long count) {
        fansCount.setText(String.valueOf(count));
    }
}
