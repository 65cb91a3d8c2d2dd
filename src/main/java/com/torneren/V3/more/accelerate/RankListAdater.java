/*
 * A list adapter for the acceleration ranking. Each row shows the entry's nickname, car name, rank
 * title, score with its unit, and head photo. Rows are reused through a ViewHolder stored as the
 * view's tag, so the five child lookups happen only when a row is first inflated.
 */
package com.torneren.V3.more.accelerate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.util.ViewUtil;

public class RankListAdater extends AbsListAdapter<AccRankEntity> {

    public RankListAdater(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_acc_rank_view, null, false);
            holder.headImage = ViewUtil.findView(view, R.id.user_head_view);
            holder.nickNameText = ViewUtil.findView(view, R.id.user_nick_name);
            holder.carNameText = ViewUtil.findView(view, R.id.user_car_name);
            holder.rankTitleText = ViewUtil.findView(view, R.id.user_rank_title);
            holder.rankScoreText = ViewUtil.findView(view, R.id.user_rank_score);
            view.setTag(holder);
        }
        else {
            // A recycled row always carries the holder set when it was inflated, because every new
            // view gets one before it is returned.
            holder = (ViewHolder) view.getTag();
        }

        AccRankEntity rank = getItem(position);
        // If the item is null, a recycled row keeps showing whatever it last displayed.
        if (rank != null) {
            holder.nickNameText.setText(rank.getNickName());
            holder.carNameText.setText(rank.getCarName());
            holder.rankTitleText.setText(rank.getRankTitle());
            holder.rankScoreText.setText(context.getString(R.string.accelerate_time_unit_en, rank.getScore()));
            loadImage(rank.getHeadPhoto(), holder.headImage);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView headImage;
        TextView nickNameText;
        TextView carNameText;
        TextView rankTitleText;
        TextView rankScoreText;
    }
}
