/*
 * Binds SettingItem rows in a RecyclerView list through SettingAdapter, choosing each row's
 * background from its extra code and rounding the corners of the first and last rows.
 */
package com.torneren.V3.more.setting;

import android.content.Context;
import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.SettingAdapter;
import com.torneren.V3.more.setting.options.SettingItem;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SettingListAdapter extends SettingAdapter {

    /**
     * Instances come only from this factory, which fixes the row layout to adapter_setting_item.
     */
    public static SettingListAdapter create(Context context, List<SettingItem> list) {
        return new SettingListAdapter(context, R.layout.adapter_setting_item, list);
    }

    private SettingListAdapter(Context context, int layoutId, List<SettingItem> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        // Items arrive untyped and are cast, so the list must hold only SettingItem objects.
        bindItem(holder, (SettingItem) item, position);
    }

    @Override
    protected void bindItem(ViewHolder holder, SettingItem settingItem, int position) {
        super.bindItem(holder, settingItem, position);

        //set item background
        int itemExtra = settingItem.getExtra();

        // Extras 41110 and 110 get the pressable selector; 100 and 601 to 604 get the normal item
        // colour; 500, or any item that isn't hidden, turns transparent. A hidden item with any
        // other extra keeps the background it already had.
        if(itemExtra == 41110 || itemExtra == 110){
            holder.getConvertView().setBackgroundResource(R.drawable.selector_list_item);
        }else if(itemExtra == 100 || itemExtra == 601 || itemExtra == 602
                || itemExtra == 603 || itemExtra == 604){
            holder.getConvertView().setBackgroundResource(R.color.torneren_item_normal);
        }else if(itemExtra == 500 || !settingItem.isHidden()){
            holder.getConvertView().setBackgroundResource(R.color.color_transparent);
        }
    }

    @Override
    protected void applyMargins(View view, boolean isFirstRow, boolean isLastRow, boolean isExpand) {
        super.applyMargins(view, isFirstRow, isLastRow, isExpand);

        //设置item背景,首行和末行显示圆角
        if(isFirstRow){
            // A row that is both first and last takes the top-rounded header, because isFirstRow
            // is tested first.
            view.setBackgroundResource(R.drawable.round_conner_top_header);
        }else if(isLastRow){
            view.setBackgroundResource(R.drawable.selector_round_conner_bottom);
        }else {
            view.setBackgroundResource(R.drawable.selector_list_item);
        }
    }

    @Override
    protected boolean isItemActive(int position, SettingItem item) {
        // An item counts as active only when it is non-null and hidden.
        return null != item && item.isHidden();
    }

}
