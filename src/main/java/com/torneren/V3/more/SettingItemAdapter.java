/*
 * Adapter for the settings-style lists on the "more" and About screens. SettingAdapter does the
 * base binding; this subclass then restyles each row's value view by its extra code and picks a
 * rounded or plain background from the row's place in the list.
 */
package com.torneren.V3.more;

import android.content.Context;
import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.SettingAdapter;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.util.DeviceInfoUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SettingItemAdapter extends SettingAdapter {

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (SettingItem)item, position);
    }

    public static SettingItemAdapter create(Context context, List<SettingItem> dataList) {
        return new SettingItemAdapter(context, R.layout.adapter_setting_item, dataList);
    }

    private SettingItemAdapter(Context context, int layoutId, List<SettingItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected boolean isItemActive(int position, SettingItem item) {
        // Only the first row counts as active, whatever its content.
        return position == 0;
    }

    @Override
    protected void bindItem(ViewHolder holder, SettingItem item, int position) {
        // The base binding runs first so the cases below override its styling.
        super.bindItem(holder, item, position);
        int extra = item.getExtra();
        switch (extra) {
            case 204:// 更新状态
                // Code 204 shows a white-on-red "update found" badge when an update is available;
                // otherwise it hides the value and resets its color and background.
                if (DeviceInfoUtils.hasFacturerUpdate(mContext)) {
                    holder.setText(R.id.setting_item_value, mContext.getString(R.string.setting_update_check_success));
                    holder.setTextColorRes(R.id.setting_item_value, R.color.color_white);
                    holder.setBackgroundRes(R.id.setting_item_value, R.drawable.icon_red_bg);
                } else {
                    holder.setVisible(R.id.setting_item_value, false);
                    holder.setTextColorRes(R.id.setting_item_value, R.color.torneren_text_gray);
                    holder.setBackgroundRes(R.id.setting_item_value, R.color.color_transparent);
                }
                break;
            case 300:
                holder.setTextColorRes(R.id.setting_item_value, R.color.torneren_blue);
                holder.getConvertView().setBackgroundResource(R.drawable.selector_list_item);
                break;
            case 301:
                holder.setTextColorRes(R.id.setting_item_value, R.color.torneren_blue);
                break;
            case 302:
                holder.getConvertView().setBackgroundResource(R.color.torneren_item_normal);
                break;
            // Rows are recycled, so other codes reset the text color and background that an
            // earlier 204 row may have left on the same value view.
            default:
                holder.setBackgroundRes(R.id.setting_item_value, R.color.color_transparent);
                holder.setTextColorRes(R.id.setting_item_value, R.color.torneren_text_gray);
                break;
        }
    }

    @Override
    protected void applyMargins(View v, boolean isFirst, boolean isLast, boolean isSingle) {
        // The first row gets the rounded-top selector, the last the rounded-bottom one, and any
        // other the plain item selector; isFirst is checked first, so a row flagged both first and
        // last gets the top shape.
        super.applyMargins(v, isFirst, isLast, isSingle);
        if (isFirst) {
            v.setBackgroundResource(R.drawable.selector_round_conner_top);
        } else if (isLast) {
            v.setBackgroundResource(R.drawable.selector_round_conner_bottom);
        } else {
            v.setBackgroundResource(R.drawable.selector_list_item);
        }
    }
}
