/*
 * Drives a RecyclerView list of comments topped by one header row. The adapter reports one more
 * row than it holds comments, binds row 0 with a null item so the header delegate claims it, and
 * binds every later row with the comment one index lower. The header shows commentCount, which
 * callers set and bump apart from the list itself. Comment rows show avatar, nickname, time and
 * rich-text content, and hand avatar, row and like taps to an optional CommentActionListener. A
 * like tap plays an animation, and the row's like state flips only when it ends.
 */
package com.torneren.V3.social.detail;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CommentListAdapter extends MultiItemTypeAdapter<Comment> {

    /**
     * View-type ids registered with the two delegates in the constructor; once the list has data,
     * getItemViewType returns only these two.
     */
    private static final int TYPE_HEAD = 100;
    private static final int TYPE_COMMENT = 101;

    /**
     * Optional receiver of row taps; every click handler checks it for null, so taps do nothing
     * until setActionListener is called.
     */
    private CommentActionListener actionListener;
    /**
     * Total shown in the header, kept apart from mDatas.size(); a caller that adds a comment row
     * must also call increaseCommentCount or setCommentCount to keep the header in step.
     */
    private int commentCount;
    /**
     * Created once from the constructor's context and reused for the content of every comment row.
     */
    private RichTextEditor richTextEditor;

    public CommentListAdapter(Context context, List<Comment> items) {
        super(context, items);
        addItemViewDelegate(TYPE_HEAD, new CommentHeadDelegate());
        addItemViewDelegate(TYPE_COMMENT, new CommentItemDelegate());
        richTextEditor = new RichTextEditor(context);
    }

    public void setCommentCount(int count) {
        this.commentCount = count;
    }

    public void increaseCommentCount() {
        commentCount += 1;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * With a non-empty list, position 0 is the header and every other position is a comment; e.g.
     * with 3 comments, positions 1 to 3 are comments. The super fallback is reached only when
     * there are no items.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas != null && mDatas.size() != 0) {
            if (position == 0) {
                return TYPE_HEAD;
            }
            return TYPE_COMMENT;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds the header row only when comments exist, so an empty list shows no header at all;
        // e.g. 3 comments give 4 rows.
        if (mDatas == null || mDatas.size() == 0) return 0;
        return super.getItemCount() + 1;
    }

    /**
     * Bypasses the base item lookup to apply the one-row offset. Row 0 binds a null item, which
     * CommentHeadDelegate claims through isHeadItem; row n binds mDatas.get(n - 1), which
     * CommentItemDelegate claims because it is non-null.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (position == 0) {
            convert(holder, null);
        } else {
            convert(holder, mDatas.get(position - 1));
        }
    }

    private class CommentHeadDelegate implements ItemViewDelegate {

        @Override
        public void convert(ViewHolder holder, Object object, int position) {
            Comment bean = (Comment) object;
            bindHead(holder, bean, position);
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.view_social_comment_head;
        }

        @Override
        public boolean isForViewType(Object object, int position) {
            Comment bean = (Comment) object;
            return isHeadItem(bean, position);
        }

        public void bindHead(ViewHolder holder, final Comment bean, int position) {
            // Formats commentCount into a string resource; the comment passed in is null here and
            // unused.
            holder.setText(R.id.id_text, mContext.getString(R.string.social_all_commnet, commentCount));
        }

        public boolean isHeadItem(Comment bean, int position) {
            // A null item marks the header, matching the null that onBindViewHolder passes for row
            // 0.
            return bean == null;
        }
    }

    private class CommentItemDelegate implements ItemViewDelegate {

        @Override
        public void convert(ViewHolder holder, Object object, int position) {
            Comment bean = (Comment) object;
            bindComment(holder, bean, position);
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_social_comment;
        }

        @Override
        public boolean isForViewType(Object object, int position) {
            Comment bean = (Comment) object;
            return isCommentItem(bean, position);
        }


        public void bindComment(final ViewHolder holder, final Comment bean, int position) {
            // Both branches set avatar and name so a recycled row never keeps the previous
            // comment's author; a missing user or an empty photo URL falls back to the default
            // head image.
            if (bean.getUser() != null) {
                if (!StringUtils.isEmpty(bean.getUser().getHead_photo())) {
                    ImageLoader.getInstance().displayImage(bean.getUser().getHead_photo(),
                            (ImageView) holder.getView(R.id.item_head), ImageOptionsUtils.getHeadOptions());
                } else {
                    holder.setImageResource(R.id.item_head, R.mipmap.social_default_head);
                }
                holder.setText(R.id.item_name, bean.getUser().getNick());
            } else {
                holder.setImageResource(R.id.item_head, R.mipmap.social_default_head);
                holder.setText(R.id.item_name, "");
            }
            holder.setText(R.id.item_time, DateUtil.formatDateTimeShort(bean.getCreate_time()));

            TextView textView = (TextView) holder.getView(R.id.item_content);
            // Clears the recycled view's previous text before the rich-text editor fills it from
            // this comment's content.
            textView.setText("");
            richTextEditor.setRichText(textView, bean.getContent());

            holder.getView(R.id.item_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The listener receives bean.getUser(), which is null when the comment
                        // carries no user.
                        actionListener.onHeadClick(bean.getUser());
                    }
                }
            });

            holder.getView(R.id.id_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCommentClick(bean.getUser(), bean.getCid());
                    }
                }
            });

            final ImageView likeImage = (ImageView) holder.getView(R.id.item_likeImage);
            final TextView likeCount = (TextView) holder.getView(R.id.item_likeCount);
            // Shows the bean's current count and selected state; these change only in
            // updateLikeState, after the animation.
            likeCount.setText(String.valueOf(bean.getLike_count()));
            likeImage.setSelected(bean.isMyLike());
            // Re-enables the image on every bind, since a recycled row may have been disabled by a
            // like animation still running.
            likeImage.setEnabled(true);
            holder.getView(R.id.item_likeClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The disabled state works as a lock: a tap during the animation returns here,
                    // so one like request goes out per animation.
                    if (!likeImage.isEnabled()) {
                        return;
                    }
                    likeImage.setEnabled(false);
                    if (actionListener != null) {
                        // Sends the target state worked out before the flip: 1 when not yet liked,
                        // 0 when already liked. For example, an unliked comment sends 1 at once
                        // but shows as liked only when the animation ends.
                        actionListener.onLikeClick(bean.getCid(), !bean.isMyLike() ? 1 : 0);
                    }

                    final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anmi_like);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            likeImage.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Unlocks the button and applies the local change only now, after the
                            // request has already been sent.
                            likeImage.setEnabled(true);
                            updateLikeState(bean, likeImage, likeCount);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    likeImage.startAnimation(animation);
                }
            });
        }

        /**
         * Flips the comment's own like state through bean.updateLike(), then redraws the image
         * selection and the count from the updated bean.
         */
        private void updateLikeState(Comment bean, ImageView likeImage, TextView likeCount) {
            bean.updateLike();
            likeImage.setSelected(bean.isMyLike());
            likeCount.setText(String.valueOf(bean.getLike_count()));
        }

        public boolean isCommentItem(Comment bean, int position) {
            // Every non-null item is a comment, the exact opposite of isHeadItem.
            return bean != null;
        }
    }

    /**
     * Callbacks for taps on comment rows. In onLikeClick, isPraised is 1 to like and 0 to unlike,
     * as computed in the like click handler.
     */
    public interface CommentActionListener {
        void onLikeClick(int cid, int isPraised);

        void onHeadClick(SocialUserData socialUserData);

        void onCommentClick(SocialUserData socialUserData, int cid);
    }
}
