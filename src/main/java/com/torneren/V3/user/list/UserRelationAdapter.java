/*
 * Binds UserInfo rows: an avatar by URL or a default image, the nickname, an optional car name,
 * and a follow button drawn from the user's relation code. The button carries the row's uin in
 * tag_first and the action value to send in tag_second. A click reads both, posts them through
 * FollowHelper, and hides the button behind a spinner until the result arrives. Because rows are
 * recycled, the callback compares the uin it started with against the button's current tag before
 * touching any view.
 */
package com.torneren.V3.user.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class UserRelationAdapter extends CommonAdapter {

    public static UserRelationAdapter create(Context context, List<UserInfo> dataList){
        return new UserRelationAdapter(context, R.layout.item_user_relation_view, dataList);
    }

    public UserRelationAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, Object t, final int position) {
        // Items must be UserInfo; with the raw CommonAdapter, any other item fails this cast with
        // a ClassCastException.
        bindUser(holder, (UserInfo) t, position);
    }

    protected void bindUser(final ViewHolder holder, final UserInfo userInfo, int position){
        if(userInfo == null) return;
        if(!TextUtils.isEmpty(userInfo.getHead_photo())){
            ImageLoader.getInstance().displayImage(userInfo.getHead_photo(), (ImageView) holder.getView(R.id.user_head_view), ImageOptionsUtils.getHeadOptions());
        }else{
            holder.setImageResource(R.id.user_head_view, R.mipmap.social_default_head);
        }
        holder.setText(R.id.user_nick_name, userInfo.getNick());
        // With the car-name setting off, user_car_name is not set at all here.
        if(ProductConfig.isCarNameEnabled()){
            if(!StringUtils.isEmpty(userInfo.getCar_name())){
                holder.setText(R.id.user_car_name, userInfo.getCar_name());
            }else{
                holder.setText(R.id.user_car_name, mContext.getString(R.string.user_car_empty));
            }
        }
        int relation = userInfo.getRelation();
        TextView followBtn = (TextView) holder.getView(R.id.user_relation_status);
        // A negative relation hides the button (INVISIBLE keeps its space) and clears its listener
        // and uin tag, so no follow action can start for this row.
        if(relation < 0){
            followBtn.setVisibility(View.INVISIBLE);
            holder.setVisible(R.id.user_relation_divider,false);
            followBtn.setOnClickListener(null);
            followBtn.setTag(R.id.tag_first,null);
        }else{
            followBtn.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.user_relation_divider,true);
            // The tags are written on every bind, so a recycled button always reports the user it
            // now shows.
            followBtn.setTag(R.id.tag_first,userInfo.getUin());
            followBtn.setOnClickListener(createRelationClickListener(holder, userInfo));
            bindRelationStatus(followBtn,relation);
        }
        // Any spinner left from a request on a previous user of this recycled row is hidden here.
        holder.setVisible(R.id.attention_progress,false);
    }

    private void bindRelationStatus(TextView followBtn,int relation){
        // Relation 1 draws the followed state and 3 the mutual state, both storing action 0; every
        // other value, e.g. 0 or 2, draws the add-follow state with action 1.
        if(relation == 1){
            followBtn.setTag(R.id.tag_second,0);
            followBtn.setText(R.string.user_attentioned);
            followBtn.setTextColor(mContext.getResources().getColor(R.color.torneren_obd_yellow));
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_2,0,0);
        }else if(relation == 3){
            followBtn.setTag(R.id.tag_second,0);
            followBtn.setText(R.string.user_attentioned_both);
            followBtn.setTextColor(mContext.getResources().getColor(R.color.torneren_drak_green));
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_3,0,0);
        }else{
            followBtn.setTag(R.id.tag_second,1);
            followBtn.setText(R.string.user_attention_add);
            followBtn.setTextColor(mContext.getResources().getColor(R.color.torneren_blue));
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_user_relation_1,0,0);
        }
    }

    private View.OnClickListener createRelationClickListener(final ViewHolder holder, final UserInfo userInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The uin and action are read from the tags at click time rather than from
                // userInfo, so they match the latest bind; the uin is also kept to detect
                // recycling later.
                final String userUin = (String) v.getTag(R.id.tag_first);
                // tag_second is always an Integer here, because the listener is attached only on
                // the branch that calls bindRelationStatus, which sets it.
                int relationType = (int) v.getTag(R.id.tag_second);
                FollowHelper.getInstance().followWithListener(userUin, String.valueOf(relationType), new FollowHelper.FollowListener() {
                    @Override
                    public void onPreExecute() {
                        v.setVisibility(View.INVISIBLE);
                        holder.setVisible(R.id.attention_progress, true);
                    }

                    @Override
                    public void onResult(boolean success, int relation) {
                        // Only success stores the returned relation and redraws, so a failure
                        // keeps the old state.
                        if(success && userInfo != null){
                            userInfo.setRelation(relation);
                        }
                        // The row may now show another user; its views are then left alone.
                        if(!TextUtils.equals(userUin, (String) v.getTag(R.id.tag_first))) return;
                        // Button and spinner are restored on both outcomes.
                        v.setVisibility(View.VISIBLE);
                        holder.setVisible(R.id.attention_progress, false);
                        if(success && userInfo != null){
                            bindRelationStatus((TextView) v,relation);
                        }
                    }
                });
            }
        };
    }

}
