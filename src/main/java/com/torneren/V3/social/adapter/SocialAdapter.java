/*
 * Binds Social posts into feed rows through CommonAdapter. Each row shows the author's head and
 * nickname and the title. A deleted post (is_delete > 0) hides the time, view count, content and
 * tool bar and shows a delete layout instead. A live post fills those parts: like state, counts
 * and comments in SocialBottomTool, a photo-count or video-duration badge chosen by category, a
 * video stamp and a cover image. Every clickable area gets a listener from createClickListener,
 * which routes by view id to the SocialActionListener given to setListener.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.social.SocialActionListener;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialCover;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.widget.SocialBottomTool;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SocialAdapter extends CommonAdapter {

    /**
     * May be null. Each click checks it, and clicks while it is unset do nothing.
     */
    private SocialActionListener listener;

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindSocial(holder, (Social) item, position);
    }

    public static SocialAdapter create(Context context, List<Social> data) {
        return new SocialAdapter(context, R.layout.item_social_main, data);
    }

    public SocialAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    public void setListener(SocialActionListener listener) {
        this.listener = listener;
    }

    protected void bindSocial(ViewHolder holder, Social social, int position) {

        final SocialUserData user = social.getUser();
        if (user != null) {
            String httpUrl = user.getHead_photo();
            // Only a non-empty value starting with "http" is loaded, which also covers "https";
            // anything else shows the default head.
            if (!StringUtils.isEmpty(httpUrl) && httpUrl.startsWith("http")) {
                ImageLoader.getInstance().displayImage(httpUrl, (ImageView) holder.getView(R.id.item_head),
                        ImageOptionsUtils.getHeadOptions());
            } else {
                holder.setImageResource(R.id.item_head, R.mipmap.social_default_head);
            }
            holder.setText(R.id.item_name, user.getNick());
        } else {
            // With no user, the head and name are reset explicitly so that a recycled row does not
            // show the previous author.
            holder.setImageResource(R.id.item_head, R.mipmap.social_default_head);
            holder.setText(R.id.item_name, "");
        }

        // A new listener is built per bind, capturing this post and its position as they were at
        // bind time.
        holder.setOnClickListener(R.id.item_headLayout, createClickListener(social, position));
        holder.setText(R.id.item_title, social.getTitle());

        SocialBottomTool bottomTool = holder.getView(R.id.id_shareTool);

        // Any positive is_delete value counts as deleted; zero or negative shows the full post.
        if (social.getIs_delete() > 0) {
            holder.setVisible(R.id.item_time, false);
            holder.setVisible(R.id.count_browse, false);
            holder.setVisible(R.id.display, false);
            bottomTool.setVisibility(View.GONE);
            holder.setVisible(R.id.delete_layout, true);
            // In a deleted post, the delete layout routes clicks to onItemMore.
            holder.setOnClickListener(R.id.delete_layout, createClickListener(social, position));
        } else {
            // Time, view count, content and tool bar are shown again because a recycled row may
            // last have shown a deleted post.
            holder.setVisible(R.id.item_time, true);
            holder.setVisible(R.id.count_browse, true);
            holder.setVisible(R.id.display, true);
            bottomTool.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.delete_layout, false);
            holder.setText(R.id.item_time, DateUtil.formatRelativeTime(mContext, social.getCreate_time()));
            holder.setText(R.id.count_browse, String.valueOf(social.getLookup_count()));

            bottomTool.setLikeState(social.isMyLike());
            bottomTool.setCounts(social.getLike_count(), social.getComment_count());
            bottomTool.setComments(social.getNew_comments());
            // The same id-based listener is handed to the tool bar, so only tool views whose ids
            // match a case in createClickListener have any effect.
            bottomTool.setViewsClickListener(createClickListener(social, position));
            // Category 1 shows a photo-count badge and category 2 shows a video-duration badge.
            // Any other category leaves item_photoCount as it is.
            switch (social.getCategory()) {
                case 1:
                    int photoCount = 0;
                    if (!CommonUtil.isListEmpty(social.getPreview())) {
                        photoCount = social.getPreview().size();
                    }
                    // A single photo hides the badge; for example, 3 previews show
                    // social_photoCount formatted with 3.
                    if (photoCount > 1) {
                        holder.setVisible(R.id.item_photoCount, true);
                        holder.setText(R.id.item_photoCount, mContext.getString(R.string.social_photoCount, photoCount));
                    } else {
                        holder.setVisible(R.id.item_photoCount, false);
                    }
                    break;
                case 2:
                    long duration = social.getVideo_duration();
                    // Only a positive duration shows the badge; 0 or a negative value hides it.
                    if (duration > 0) {
                        holder.setVisible(R.id.item_photoCount, true);
                        holder.setText(R.id.item_photoCount, DateUtil.formatSecondsAsMinSec(duration));
                    } else {
                        holder.setVisible(R.id.item_photoCount, false);
                    }
                    break;
            }

            // The video stamp is shown whenever the post is not a photo, independent of category.
            holder.setVisible(R.id.item_videoStamp, !social.isPhoto());
            SocialCover cover = social.getCover();
            if (cover != null && !StringUtils.isEmpty(cover.getUrl())) {// 根据存储的照片URL取图片。
                ImageLoader.getInstance().displayImage(cover.getUrl(), (ImageView) holder.getView(R.id.item_photo),
                        ImageOptionsUtils.getPhotoOptions());
            } else {
                holder.setImageResource(R.id.item_photo, R.mipmap.social_default_photo);
            }
            holder.setOnClickListener(R.id.layout_title, createClickListener(social, position));
            holder.setOnClickListener(R.id.item_photo, createClickListener(social, position));
        }
    }

    /**
     * A single factory serves every clickable area. The view id picks which listener callback
     * runs, and ids not listed are ignored.
     */
    private View.OnClickListener createClickListener(final Social social, final int position) {

        return new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.click_like://喜欢
                        if (listener != null) {
                            listener.onLikeClick(social);
                        }
                        break;
                    case R.id.click_comment:
                    // The comment button and the comment area both lead to onItemAction with the
                    // bound position.
                    case R.id.social_comment_layout:
                        if (listener != null) {
                            listener.onItemAction(position, social);
                        }
                        break;
                    case R.id.click_share://分享
                        if (listener != null) {
                            listener.onShareClick(social);
                        }
                        break;
                    case R.id.delete_layout:
                        if (listener != null) {
                            listener.onItemMore(social);
                        }
                        break;
                    case R.id.item_headLayout:
                        if (listener != null) {
                            listener.onUserClick(social);
                        }
                        break;
                    case R.id.item_photo:
                    // The cover photo and the title both open the post through onItemClick.
                    case R.id.layout_title: {
                        if (listener != null) {
                            listener.onItemClick(position, social);
                        }
                    }
                    break;
                }
            }
        };
    }
}
