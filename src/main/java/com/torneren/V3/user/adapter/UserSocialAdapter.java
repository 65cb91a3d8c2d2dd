/*
 * Binds a list of Social posts to recycled rows and sends every row click through this adapter's
 * single onClick, which forwards it to an optional SocialActionListener. Each clickable view gets
 * tag_first set to the position and tag_second set to the Social, so onClick can pick a callback
 * by view id without looking up items. A deleted post shows only author, title and a delete area.
 * Any other post shows time, view count, cover image, photo count badge, video stamp and the
 * bottom tool. Times are formatted with one SimpleDateFormat built from a string resource pattern.
 */
package com.torneren.V3.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.social.SocialActionListener;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialCover;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.widget.SocialBottomTool;
import com.torneren.V3.social.widget.SocialContainer;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserSocialAdapter extends AbsListAdapter<Social> implements View.OnClickListener {

    /**
     * Built once in the constructor from the social_dateTimeFormat_item pattern and reused for
     * every bound row.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Each case in onClick checks for null first, so clicks arriving before setListener are
     * dropped.
     */
    private SocialActionListener listener;

    public UserSocialAdapter(Context context) {
        super(context);
        dateFormat = new SimpleDateFormat(context.getString(R.string.social_dateTimeFormat_item));
    }

    public void setListener(SocialActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SocialViewHolder holder = null;
        if (null == convertView) {
            holder = new SocialViewHolder();
            convertView = inflater.inflate(R.layout.item_social_main, null, false);
            holder.titleLayout = ViewUtil.findView(convertView, R.id.layout_title);
            holder.headLayout = ViewUtil.findView(convertView, R.id.item_headLayout);

            holder.headImageView = ViewUtil.findView(convertView, R.id.item_head);
            holder.nameView = ViewUtil.findView(convertView, R.id.item_name);
            holder.timeView = ViewUtil.findView(convertView, R.id.item_time);
            holder.socialTitleView = ViewUtil.findView(convertView, R.id.item_title);

            holder.browseCountView = ViewUtil.findView(convertView, R.id.count_browse);
            holder.photoCountView = ViewUtil.findView(convertView, R.id.item_photoCount);
            holder.videoStampView = ViewUtil.findView(convertView, R.id.item_videoStamp);
            holder.photoView = ViewUtil.findView(convertView, R.id.item_photo);

            holder.bottomTool = ViewUtil.findView(convertView, R.id.id_shareTool);
            holder.displayContainer = ViewUtil.findView(convertView, R.id.display);
            holder.deleteLayout = ViewUtil.findView(convertView, R.id.delete_layout);
            convertView.setTag(holder);
        } else {
            holder = (SocialViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(SocialViewHolder holder, int position) {
        // Guards against positions beyond getCount() and null items by leaving the row untouched.
        if (null == holder || position < 0 || position >= getCount()) {
            return;
        }

        Social oneItem = items.get(position);
        if (null == oneItem) {
            return;
        }

        SocialUserData user = oneItem.getUser();
        if (null != user) {
            imageLoader.displayImage(user.getHead_photo(), holder.headImageView, ImageOptionsUtils.getHeadOptions());
            holder.nameView.setText(user.getNick());
        } else {
            // With no user, displayImage is still called with a null URI instead of being skipped,
            // and the name is cleared so the previous row's author text does not remain.
            imageLoader.displayImage(null, holder.headImageView, ImageOptionsUtils.getHeadOptions());
            holder.nameView.setText("");
        }

        holder.socialTitleView.setText(oneItem.getTitle());
        // Any is_delete value above 0 counts as deleted; 0 or a negative value shows the full
        // post.
        boolean isDelete = oneItem.getIs_delete() > 0;
        if (isDelete) {
            holder.timeView.setVisibility(View.INVISIBLE);
            holder.browseCountView.setVisibility(View.INVISIBLE);
            holder.displayContainer.setVisibility(View.GONE);
            holder.bottomTool.setVisibility(View.GONE);

            holder.deleteLayout.setVisibility(View.VISIBLE);
            // In the deleted branch only the delete area is given the position and item tags and
            // this listener.
            holder.deleteLayout.setTag(R.id.tag_first, position);
            holder.deleteLayout.setTag(R.id.tag_second, oneItem);
            holder.deleteLayout.setOnClickListener(this);
        } else {

            holder.timeView.setVisibility(View.VISIBLE);
            holder.browseCountView.setVisibility(View.VISIBLE);
            holder.displayContainer.setVisibility(View.VISIBLE);
            holder.bottomTool.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);

            // create_time is taken as seconds. The 1000L factor makes the product long before
            // multiplying, because 1,000,000,000 seconds times 1000 is 10^12, far beyond the int
            // range.
            holder.timeView.setText(dateFormat.format(new Date(oneItem.getCreate_time() * 1000L)));

            holder.browseCountView.setText(String.valueOf(oneItem.getLookup_count()));

            holder.bottomTool.setLikeState(oneItem.isMyLike());
            holder.bottomTool.setCounts(oneItem.getLike_count(), oneItem.getComment_count());

            // A null or empty preview list counts as zero photos.
            int photoCount = CommonUtil.isListEmpty(oneItem.getPreview()) ? 0 : oneItem.getPreview().size();
            // The badge appears only for two or more previews; for example, 3 previews shows
            // social_photoCount formatted with 3.
            if (photoCount <= 1) {
                holder.photoCountView.setVisibility(View.INVISIBLE);
            } else {
                holder.photoCountView.setVisibility(View.VISIBLE);
                holder.photoCountView.setText(context.getString(R.string.social_photoCount, photoCount));
            }

            // The video stamp is shown for any post where isPhoto() is false.
            holder.videoStampView.setVisibility(oneItem.isPhoto() ? View.INVISIBLE : View.VISIBLE);

            SocialCover cover = oneItem.getCover();
            if (null != cover) {
                imageLoader.displayImage(cover.getUrl(), holder.photoView, ImageOptionsUtils.getPhotoOptions());
            } else {
                imageLoader.displayImage(null, holder.photoView, ImageOptionsUtils.getPhotoOptions());
            }

            // The title, photo and head views each get the same position and item tag pair that
            // onClick reads back.
            holder.titleLayout.setTag(R.id.tag_first, position);
            holder.titleLayout.setTag(R.id.tag_second, oneItem);
            holder.titleLayout.setOnClickListener(this);

            holder.photoView.setTag(R.id.tag_first, position);
            holder.photoView.setTag(R.id.tag_second, oneItem);
            holder.photoView.setOnClickListener(this);

            holder.headLayout.setTag(R.id.tag_first, position);
            holder.headLayout.setTag(R.id.tag_second, oneItem);
            holder.headLayout.setOnClickListener(this);

            // The like, share and comment cases in onClick read the same two tags, so any view
            // bindClick wires to this listener must carry them.
            holder.bottomTool.bindClick(this, position, oneItem);
        }
    }

    @Override
    public void onClick(View view) {
        // Unboxing tag_first throws if a view reaches this listener without a position tag, so
        // every wired view needs both tags.
        final int position = (int) view.getTag(R.id.tag_first);
        final Social curSocial = (Social) view.getTag(R.id.tag_second);
        // Title and photo both open the item, and two ids lead to the comment callback; an id not
        // listed here is ignored.
        switch (view.getId()) {
            case R.id.layout_title:
            case R.id.item_photo:
                if (null != listener) {
                    listener.onItemClick(position, curSocial);
                }
                break;
            case R.id.item_headLayout:
                if (null != listener) {
                    listener.onHeadClick(curSocial);
                }
                break;
            case R.id.delete_layout:
                LogUtil.debug("R.id.delete_layout");
                if (null != listener) {
                    listener.onDeleteClick(curSocial);
                }
                break;
            case R.id.click_like:
                if (null != listener) {
                    listener.onLikeClick(curSocial);
                }
                break;
            case R.id.click_share:
                if (null != listener) {
                    listener.onShareClick(curSocial);
                }
                break;
            case R.id.click_comment:
            case R.id.social_comment_layout:
                if (null != listener) {
                    listener.onCommentClick(position, curSocial);
                }
                break;
        }
    }

    /**
     * Filled once per inflated row in getView and reused for each rebind of that view.
     */
    private class SocialViewHolder {
        private View titleLayout;
        private View headLayout;

        private CircleImageView headImageView;
        private TextView nameView;
        private TextView timeView;
        private TextView socialTitleView;

        private TextView browseCountView;
        private TextView photoCountView;
        private ImageView videoStampView;
        private ImageView photoView;

        private SocialBottomTool bottomTool;
        private SocialContainer displayContainer;

        private View deleteLayout;//已删除的社交内容
    }
}
