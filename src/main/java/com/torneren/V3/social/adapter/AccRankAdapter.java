/*
 * Binds ranking rows of AccRankEntity into a RecyclerView through CommonAdapter. Each row gets a
 * head photo (loaded from its URL or a default), the nickname, the rank title, the score formatted
 * through a string resource, and the car name or a placeholder text. The head view carries the
 * entity's UserInfo as its tag. A single shared click listener reads that tag and opens either the
 * own or the other home page, depending on whether the uin belongs to the current user.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.homepage.OtherHomePageActivity;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AccRankAdapter extends CommonAdapter {

    /**
     * One listener instance serves every row. It depends on the tag that bindRank sets, so a head
     * view with no tag ignores clicks.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                openHomePage((UserInfo) v.getTag());
            }
        }
    };

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // Items in the data list must be AccRankEntity, because the cast here fails for any other
        // type.
        bindRank(holder, (AccRankEntity) o, position);
    }

    public static AccRankAdapter create(Context context, List<AccRankEntity> data) {
        return new AccRankAdapter(context, R.layout.item_acc_rank_view, data);
    }

    public AccRankAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    /**
     * A null entity returns before anything is set, so a recycled row keeps whatever the previous
     * binding showed.
     */
    protected void bindRank(ViewHolder holder, AccRankEntity entity, int position) {
        if (entity == null) {
            return;
        }

        if (!TextUtils.isEmpty(entity.getHeadPhoto())) {
            ImageLoader.getInstance().displayImage(entity.getHeadPhoto(), (ImageView) holder.getView(R.id.user_head_view),
                    ImageOptionsUtils.getHeadOptions());
        } else {
            holder.setImageResource(R.id.user_head_view, R.mipmap.social_default_head);
        }
        // The tag is rewritten on every bind so that a recycled row opens the user it currently
        // shows, not an earlier one.
        holder.setTag(R.id.user_head_view, entity.getUserInfo());
        holder.setOnClickListener(R.id.user_head_view, userClickListener);

        holder.setText(R.id.user_nick_name, entity.getNickName());
        holder.setText(R.id.user_rank_title, entity.getRankTitle());

        // The score is passed as the format argument of accelerate_time_unit_en, so the unit text
        // comes from the resource.
        holder.setText(R.id.user_rank_score, mContext.getString(R.string.accelerate_time_unit_en, entity.getScore()));
        if (TextUtils.isEmpty(entity.getCarName())) {
            holder.setText(R.id.user_car_name, mContext.getString(R.string.user_car_empty));
        } else {
            holder.setText(R.id.user_car_name, entity.getCarName());
        }
    }

    private void openHomePage(UserInfo userInfo) {
        Intent intent = new Intent();
        // The two branches put the same extra key and value and differ only in the target
        // activity. This lets both home pages read the user from "HomePageActivity.user".
        if (UserPrefs.isCurrentUser(mContext, userInfo.getUin())) {
            intent.setClass(mContext, OwnHomePageActivity.class);
            intent.putExtra("HomePageActivity.user", userInfo);
        } else {
            intent.setClass(mContext, OtherHomePageActivity.class);
            intent.putExtra("HomePageActivity.user", userInfo);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        mContext.startActivity(intent);
    }
}
