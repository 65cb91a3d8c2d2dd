/*
 * Shows the author header of a post's detail screen: avatar, nickname, a relative timestamp and
 * rich-text content. The constructor inflates the layout, creates the RichTextEditor and looks up
 * the child views. setUserInfo and setViewClickListener read those fields, so construction must
 * complete before either is called. Only the userInfo region, not the whole widget, receives the
 * click listener.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.util.RichTextEditor;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SocialDetailUserInfo extends RelativeLayout{

    private CircleImageView avatarView;
    private TextView nameView,contentView,timeView;
    private View userInfoView;
    private RichTextEditor richTextEditor;

    public void setUserInfo(Social social) {

        // A null post returns at once and leaves every view showing whatever it held before.
        if(social == null) {
            return;
        }
        //加载头像用户昵称
        if (social.getUser() != null) {
            nameView.setText(social.getUser().getNick());
            // The avatar loads only when the head photo URL is non-empty; otherwise the view keeps
            // its current image, which may belong to a previous post.
            if(!StringUtils.isEmpty(social.getUser().getHead_photo())) {
                ImageLoader.getInstance().displayImage(social.getUser().getHead_photo(), avatarView, ImageOptionsUtils.getHeadOptions());
            }
        }

        //时间
        timeView.setText(DateUtil.formatRelativeTime(TornerenApplication.getAppContext(),social.getCreate_time()));
        //内容
        contentView.setText("");
        // contentView is emptied just before this call, so text from an earlier post does not
        // remain when the editor renders the new content into it.
        richTextEditor.setContentText(contentView,social.getContent());

    }

    public SocialDetailUserInfo(Context context) {
        this(context,null);
    }

    public SocialDetailUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View v = View.inflate(context, R.layout.layout_social_detail_user_info, this);
        // The editor is created once per widget and reused on every setUserInfo call.
        richTextEditor = new RichTextEditor(context);
        initViews(v);
    }


    public void setViewClickListener(OnClickListener clickListener) {

        // userInfoView is assigned in initViews during construction, so this works at any time
        // after the constructor returns.
        this.userInfoView.setOnClickListener(clickListener);

    }

    private void initViews(View v) {
        userInfoView = v.findViewById(R.id.userInfo);
        avatarView = (CircleImageView) v.findViewById(R.id.image_avatar_socialDetail);
        nameView = (TextView)v.findViewById(R.id.tv_name_socialDetail);
        timeView = (TextView)v.findViewById(R.id.tv_time_socialDetail);
        contentView = (TextView)v.findViewById(R.id.tv_content_socialDetail);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        getHeight();
    }
}
