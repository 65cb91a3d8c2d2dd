/*
 * Binds each ShareItem to a tile showing its icon and name, and marks at most one tile as
 * selected, chosen by position.
 */
package com.torneren.V3.share.platform;

import android.content.Context;

import com.torneren.V3.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Grid of share platforms.
 */
public class PlatformAdapter extends CommonAdapter<ShareItem> {

    /**
     * -1 means no tile is selected, since no position equals it.
     */
    private int selected = -1;

    public PlatformAdapter(Context context, List<ShareItem> items) {
        super(context, R.layout.item_share_platform, items);
    }

    @Override
    protected void convert(ViewHolder holder, ShareItem item, int position) {
        holder.setImageResource(R.id.share_platform_icon, item.getIconRes());
        holder.setText(R.id.share_platform_name, mContext.getString(item.getNameRes()));
        // Set on every bind, so a recycled tile does not keep another position's selected state.
        holder.getConvertView().setSelected(position == selected);
    }

    /**
     * Marks one tile as chosen (the upload dialog's platform); rows show it once rebound.
     */
    public void setSelected(int position) {
        selected = position;
    }

    public ShareItem getItem(int position) {
        return mDatas.get(position);
    }
}
