/*
 * Action bar under a post in a list, inflated from a layout holding like, comment and share
 * buttons and a comment area. Callers set the like state, the counts and the latest comments for
 * each post. They then either attach a listener directly or call bindClick. bindClick first tags
 * each of the four clickable views with the row position and the post, so one shared listener can
 * tell the rows apart.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Comment;
import com.torneren.V3.social.model.Social;

import java.util.List;

/**
 * Bar under a post: like, comment and share buttons with their counts, and the latest comments.
 */
public class SocialBottomTool extends LinearLayout {

    /**
     * At most this many comments are listed in the bar.
     */
    private static final int MAX_COMMENTS = 2;

    private final TextView likeView;
    private final TextView commentView;
    private final View shareView;
    private final LinearLayout commentLayout;

    public SocialBottomTool(Context context) {
        this(context, null);
    }

    public SocialBottomTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_social_bottom_tool, this, true);
        likeView = (TextView) findViewById(R.id.click_like);
        commentView = (TextView) findViewById(R.id.click_comment);
        shareView = findViewById(R.id.click_share);
        commentLayout = (LinearLayout) findViewById(R.id.social_comment_layout);
    }

    public void setLikeState(boolean liked) {
        likeView.setSelected(liked);
    }

    public void setCounts(int likeCount, int commentCount) {
        likeView.setText(String.valueOf(likeCount));
        commentView.setText(String.valueOf(commentCount));
    }

    /**
     * Shows up to two comments as "name: text"; none hides the comment area.
     */
    public void setComments(List<Comment> comments) {
        // Old lines are cleared first, since the bar may be bound again for another post and would
        // otherwise keep that post's comments.
        commentLayout.removeAllViews();
        // A null list counts as empty; with five comments only the first two are shown, with one
        // comment just that one.
        int count = comments == null ? 0 : Math.min(MAX_COMMENTS, comments.size());
        for (int i = 0; i < count; i++) {
            Comment comment = comments.get(i);
            TextView line = new TextView(getContext());
            line.setSingleLine(true);
            // A comment without an author still shows its text, as ": text".
            String name = comment.getUser() == null ? "" : comment.getUser().getNick();
            line.setText(name + ": " + comment.getContent());
            commentLayout.addView(line);
        }
        // The comment area takes no space when there is nothing to show.
        commentLayout.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setViewsClickListener(OnClickListener listener) {
        likeView.setOnClickListener(listener);
        commentView.setOnClickListener(listener);
        shareView.setOnClickListener(listener);
        commentLayout.setOnClickListener(listener);
    }

    /**
     * Wires the buttons to a listener that reads the row's position and post from the view tags.
     */
    public void bindClick(OnClickListener listener, int position, Social social) {
        for (View view : new View[]{likeView, commentView, shareView, commentLayout}) {
            // The listener reads the Integer position from tag_first and the Social post from
            // tag_second.
            view.setTag(R.id.tag_first, position);
            view.setTag(R.id.tag_second, social);
        }
        // The listener is attached after the tags are set, so every click it gets finds them in
        // place.
        setViewsClickListener(listener);
    }
}
