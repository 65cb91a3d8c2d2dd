/*
 * Binds a list of UserInfo rows to recycled row views showing avatar, nickname, car name and a
 * follow button whose look comes from the user's relation code. The button's two tag slots carry
 * the row's uin and the action value to send. A click reads both and passes them to the shared
 * FollowHelper. Its listener swaps the button for a progress bar and restores it when the result
 * arrives. getView keeps a holder in each view's tag, and bindItem sets the same views on every
 * bind, with the progress bar always hidden.
 */
package com.torneren.V3.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.CircleImageView;

/**
 * 与人有关的列表
 */
public class UserRelationAdapter extends AbsListAdapter<UserInfo> {

    /**
     * Fetched once in the constructor and shared by every click listener this adapter creates.
     */
    private FollowHelper relationManager;

    public UserRelationAdapter(Context context) {
        super(context);
        relationManager = FollowHelper.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelationViewHolder holder = null;
        if (null == convertView) {
            holder = new RelationViewHolder();
            convertView = inflater.inflate(R.layout.item_user_relation_view, null, false);
            holder.headView = ViewUtil.findView(convertView, R.id.user_head_view);

            holder.nickView = ViewUtil.findView(convertView, R.id.user_nick_name);
            holder.carNameView = ViewUtil.findView(convertView, R.id.user_car_name);
            holder.relationView = ViewUtil.findView(convertView, R.id.user_relation_status);
            holder.dividerView = ViewUtil.findView(convertView, R.id.user_relation_divider);
            holder.progressView = ViewUtil.findView(convertView, R.id.attention_progress);
            // Keeping the holder in the tag lets a recycled row skip the findView lookups; the
            // else branch relies on every row view having gone through this path.
            convertView.setTag(holder);
        } else {
            holder = (RelationViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(RelationViewHolder holder, final int position) {
        // An out-of-range position or a null item returns before any view is touched, so a
        // recycled row keeps whatever it showed last.
        if (null == holder || position < 0 || position >= items.size()) {
            return;
        }
        final UserInfo oneItem = items.get(position);
        if (null == oneItem) {
            return;
        }
        imageLoader.displayImage(oneItem.getHead_photo(), holder.headView, ImageOptionsUtils.getHeadOptions());

        holder.nickView.setText(oneItem.getNick());
        if (!StringUtils.isEmpty(oneItem.getCar_name())) {
            holder.carNameView.setText(oneItem.getCar_name());
        } else {
            holder.carNameView.setText(R.string.user_car_empty);
        }

        // The uin stored here is read back both by the click handler and by onResult to check
        // which user the row shows now.
        holder.relationView.setTag(R.id.tag_first, oneItem.getUin());
        int relation = oneItem.getRelation();
        // INVISIBLE keeps the button's space in the layout, and clearing the listener stops a
        // recycled row from acting on a user it no longer shows.
        if (relation < 0) {
            holder.relationView.setVisibility(View.INVISIBLE);
            holder.dividerView.setVisibility(View.INVISIBLE);
            holder.relationView.setOnClickListener(null);
        } else {
            holder.relationView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            // This call also writes tag_second, which onClick casts to int, so it must run on any
            // row that gets a click listener.
            setRelationState(holder.relationView, relation);
            holder.relationView.setOnClickListener(createClickListener(holder, position));
        }
        holder.progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * The listener captures the holder and position at bind time, but the holder may be rebound to
     * another user before the follow result comes back.
     */
    private View.OnClickListener createClickListener(final RelationViewHolder holder, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uin = (String) view.getTag(R.id.tag_first);
                // The action is 0 when the shown relation is 1 or 3 and 1 otherwise; it goes to
                // FollowHelper as the string "0" or "1".
                int action = (int) view.getTag(R.id.tag_second);
                // The item is looked up at click time, so a later success still updates this
                // user's object even if the row has been recycled.
                final UserInfo clickedItem = items.get(position);
                relationManager.followWithListener(uin, String.valueOf(action), new FollowHelper.FollowListener() {
                    @Override
                    public void onPreExecute() {
                        holder.relationView.setVisibility(View.INVISIBLE);
                        holder.progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(boolean success, int currentRelation) {
                        // On failure the button comes back with its old state. On success the list
                        // item is updated too, so a later rebind shows the new relation. The row is
                        // left alone if it now shows a different user.
                        if (success) {
                            clickedItem.setRelation(currentRelation);
                        }
                        Object shownUin = holder.relationView.getTag(R.id.tag_first);
                        // A null uin matches only a null tag, so the equals call is never made on
                        // null.
                        if (uin == null ? shownUin != null : !uin.equals(shownUin)) {
                            return;
                        }
                        holder.relationView.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.INVISIBLE);
                        if (success) {
                            setRelationState(holder.relationView, currentRelation);
                        }
                    }
                });
            }
        };
    }

    /**
     * Relation 1 and relation 3 each get their own text, colour and top icon with action 0. Any
     * other value gets the add style with action 1. For example, relation 2 stores tag 1 and shows
     * user_attention_add in blue.
     */
    private void setRelationState(TextView view, int relation) {
        if (1 == relation) {
            view.setTag(R.id.tag_second, 0);
            view.setText(R.string.user_attentioned);
            view.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_2, 0, 0);
        } else if (3 == relation) {
            view.setTag(R.id.tag_second, 0);
            view.setText(R.string.user_attentioned_both);
            view.setTextColor(context.getResources().getColor(R.color.torneren_drak_green));
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_3, 0, 0);
        } else {
            view.setTag(R.id.tag_second, 1);
            view.setText(R.string.user_attention_add);
            view.setTextColor(context.getResources().getColor(R.color.torneren_blue));
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_1, 0, 0);
        }
    }

    private class RelationViewHolder {
        private CircleImageView headView;
        private TextView nickView, carNameView;
        private TextView relationView;
        private View dividerView;
        private ProgressBar progressView;
    }
}
