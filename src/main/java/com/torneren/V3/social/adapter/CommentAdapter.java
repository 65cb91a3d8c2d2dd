/*
 * Lays out one head row, then the hot comments, then the latest ones. Two view types keep recycled
 * views matched to their layout. The head shows commentCount, which the caller sets or increments
 * apart from the lists. Each comment row binds avatar, name, time, rich text and like state, and
 * sends taps to an optional listener. A like is applied to the comment and its views at once, then
 * reported.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Comment;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.util.RichTextEditor;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * Comment list of a post's detail: a head row with the comment count, then the hot comments,
 * then the latest ones. The lists are the caller's own and are read as they are at each draw.
 */
public class CommentAdapter extends BaseAdapter {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_COMMENT = 1;

    private final Context context;
    private final List<Comment> hotComments;
    private final LinkedList<Comment> latestComments;
    private final RichTextEditor richTextEditor;
    private CommentActionListener listener;
    /**
     * Shown in the head; it is not derived from the list sizes.
     */
    private int commentCount;

    public CommentAdapter(Context context, List<Comment> hotComments, LinkedList<Comment> latestComments) {
        this.context = context;
        this.hotComments = hotComments;
        this.latestComments = latestComments;
        this.richTextEditor = new RichTextEditor(context);
    }

    public void setCommentActionListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void setCommentCount(int count) {
        this.commentCount = count;
    }

    public void addCommentCount() {
        // Neither count setter refreshes the list; the new count shows on the head's next draw.
        commentCount++;
    }

    private int comments() {
        return hotComments.size() + latestComments.size();
    }

    @Override
    public int getCount() {
        // With no comments the head row is hidden too; for example, 2 hot and 3 latest comments
        // give 6 rows.
        return comments() == 0 ? 0 : comments() + 1;
    }

    @Override
    public Comment getItem(int position) {
        if (position == 0) {
            return null;
        }
        int index = position - 1;
        // Position 1 is the first hot comment. For example, with 2 hot comments, position 3 gives
        // index 2, which maps to latestComments.get(0).
        return index < hotComments.size() ? hotComments.get(index) : latestComments.get(index - hotComments.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Head and comment rows use separate types, so a head view is never handed back as a
        // comment row's convertView.
        return position == 0 ? TYPE_HEAD : TYPE_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View head = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.view_social_comment_head, parent, false);
            ((TextView) head.findViewById(R.id.id_text)).setText(context.getString(R.string.social_all_commnet, commentCount));
            return head;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_social_comment, parent, false);
        bind(row, getItem(position), position);
        return row;
    }

    private void bind(View row, final Comment comment, final int position) {
        ImageView head = (ImageView) row.findViewById(R.id.item_head);
        final SocialUserData user = comment.getUser();
        // With no user or no photo URL the default avatar is set, so a recycled row does not keep
        // an old picture.
        if (user != null && !StringUtils.isEmpty(user.getHead_photo())) {
            ImageLoader.getInstance().displayImage(user.getHead_photo(), head, ImageOptionsUtils.getHeadOptions());
        } else {
            head.setImageResource(R.mipmap.social_default_head);
        }
        ((TextView) row.findViewById(R.id.item_name)).setText(user == null ? "" : user.getNick());
        ((TextView) row.findViewById(R.id.item_time)).setText(DateUtil.formatDateTimeShort(comment.getCreate_time()));
        richTextEditor.setRichText((TextView) row.findViewById(R.id.item_content), comment.getContent());

        final ImageView likeImage = (ImageView) row.findViewById(R.id.item_likeImage);
        final TextView likeCount = (TextView) row.findViewById(R.id.item_likeCount);
        likeImage.setSelected(comment.isMyLike());
        likeCount.setText(String.valueOf(comment.getLike_count()));

        // Listeners are set on each bind because rows are recycled and the captured comment and
        // position change.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        row.findViewById(R.id.id_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment without a user ignores reply taps, while the avatar tap passes a null
                // user on to the listener.
                if (listener != null && user != null) {
                    listener.onReplyClick(user, position);
                }
            }
        });
        row.findViewById(R.id.item_likeClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like is toggled on the comment and the row redrawn before the listener is
                // told; the listener gets the comment id and its liked value after the toggle.
                comment.updateLike();
                likeImage.setSelected(comment.isMyLike());
                likeCount.setText(String.valueOf(comment.getLike_count()));
                if (listener != null) {
                    listener.onCommentLike(comment.getCid(), comment.getLiked());
                }
            }
        });
    }

    public interface CommentActionListener {
        /**
         * liked is the comment's new state: 1 liked, 0 not.
         */
        void onCommentLike(int cid, int liked);

        void onReplyClick(SocialUserData user, int position);

        void onUserClick(SocialUserData user);
    }
}
