/*
 * Base RecyclerView adapter that draws each SettingItem row. convert hands every row to bindItem,
 * which sets the icon, the title colour, the top divider and a right-hand area chosen by the
 * item's type, and then spaces the row with margins. Subclasses supply isItemActive, which decides
 * which rows get extra space above them. The element type T must be SettingItem or a subclass,
 * because getItem and convert cast each element to SettingItem.
 */
package com.torneren.V3.more.setting.options;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import com.torneren.V3.R;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class SettingAdapter<T> extends CommonAdapter<T> {
    public SettingAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    /**
     * A list that CommonUtil.isListEmpty reports as empty is ignored, so this method cannot clear
     * the rows; otherwise the old rows are replaced and the whole list is redrawn.
     */
    public void setData(List<T> data) {
        if (!CommonUtil.isListEmpty(data)) {
            this.mDatas.clear();
            this.mDatas.addAll(data);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Returns null instead of throwing for a negative or too-large position, or when the list is
     * empty.
     */
    public SettingItem getItem(int position) {
        return !CommonUtil.isListEmpty(this.mDatas) && position >= 0 && position < this.mDatas.size() ? (SettingItem) this.mDatas.get(position) : null;
    }

    @Override
    protected void convert(ViewHolder holder, T item, int position) {
        this.bindItem(holder, (SettingItem) item, position);
    }

    /**
     * A null item returns before any view is touched, which leaves a recycled holder showing its
     * previous row.
     */
    protected void bindItem(ViewHolder holder, SettingItem item, int position) {
        if (item == null) {
            return;
        }

        int iconResId = item.getIconResId();
        if (iconResId > 0) {
            holder.setVisible(R.id.setting_item_icon, true);
            holder.setImageResource(R.id.setting_item_icon, item.getIconResId());
        } else {
            holder.setVisible(R.id.setting_item_icon, false);
        }

        holder.setText(R.id.setting_item_name, this.mContext.getString(item.getTitleResId()));
        int type = item.getType();
        if (type == SettingItem.TYPE_PLAIN) {
            holder.setTextColorRes(R.id.setting_item_name, R.color.color_white);
        } else {
            holder.setTextColorRes(R.id.setting_item_name, R.color.torneren_text_gray);
        }

        // The first row never shows a top divider, and a hidden item hides its own divider at any
        // position.
        if (position == 0) {
            holder.setVisible(R.id.setting_top_line, false);
        } else {
            if (item.isHidden()) {
                holder.setVisible(R.id.setting_top_line, false);
            } else {
                holder.setVisible(R.id.setting_top_line, true);
            }
        }

        // There is no default branch, so a type outside TYPE_PLAIN..TYPE_TOGGLE leaves the
        // right-hand views as the recycled row last set them.
        switch (type) {
        case SettingItem.TYPE_PLAIN:
            this.hideRightLayout(holder);
            break;
        case SettingItem.TYPE_TEXT:
            this.showTextValue(holder, item.getDisplayText());
            break;
        case SettingItem.TYPE_ARROW:
            this.showArrow(holder);
            break;
        case SettingItem.TYPE_ARROW_TEXT:
            this.showArrowText(holder, item.getDisplayText());
            break;
        case SettingItem.TYPE_TOGGLE:
            this.showToggle(holder, item.isChecked());
        }

        boolean isActive = this.isItemActive(position, item);
        View itemView = holder.getConvertView();
        // The row counts as last when position + 1 reaches the item count, for example position 4
        // in a list of 5 rows.
        this.applyMargins(itemView, isActive, item.isEnabled(), position + 1 >= this.getItemCount());
    }

    private void hideRightLayout(ViewHolder holder) {
        holder.setVisible(R.id.setting_right_layout, false);
    }

    private void showTextValue(ViewHolder holder, String valueText) {
        holder.setVisible(R.id.setting_right_layout, true);
        holder.setVisible(R.id.setting_value_content, true);
        holder.setVisible(R.id.setting_item_crow, false);
        holder.setVisible(R.id.setting_item_value, true);
        holder.setText(R.id.setting_item_value, valueText);
        holder.setVisible(R.id.setting_item_toggle, false);

    }

    private void showArrow(ViewHolder holder) {
        holder.setVisible(R.id.setting_right_layout, true);
        holder.setVisible(R.id.setting_value_content, true);
        holder.setVisible(R.id.setting_item_crow, true);
        holder.setVisible(R.id.setting_item_value, false);
        holder.setVisible(R.id.setting_item_toggle, false);

    }

    private void showArrowText(ViewHolder holder, String valueText) {
        holder.setVisible(R.id.setting_right_layout, true);
        holder.setVisible(R.id.setting_value_content, true);
        holder.setVisible(R.id.setting_item_crow, true);
        holder.setVisible(R.id.setting_item_value, true);
        holder.setText(R.id.setting_item_value, valueText);
        holder.setVisible(R.id.setting_item_toggle, false);
    }

    /**
     * Hides setting_value_content but does not change the arrow and value views' own visibility.
     * The toggle state is set from the item on every bind.
     */
    private void showToggle(ViewHolder holder, boolean checked) {
        holder.setVisible(R.id.setting_right_layout, true);
        holder.setVisible(R.id.setting_value_content, false);
        holder.setVisible(R.id.setting_item_toggle, true);
        ((ToggleButton) holder.getView(R.id.setting_item_toggle)).setChecked(checked);
    }

    /**
     * Margins are rewritten on every bind, so a recycled row loses a gap it no longer needs: 5 dp
     * above active rows, 5 dp below the last row, and 0 otherwise. The item view's layout params
     * must be RecyclerView.LayoutParams, or the cast fails.
     */
    protected void applyMargins(View itemView, boolean isActive, boolean hasParamSelect, boolean isLastChild) {
        int top = isActive ? ViewUtil.dpToPx(this.mContext, 5) : 0;
        int bot = isLastChild ? ViewUtil.dpToPx(this.mContext, 5) : 0;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.setMargins(0, top, 0, bot);
        itemView.setLayoutParams(params);


    }

    /**
     * Called once per bind with the row's position and item; returning true adds the 5 dp top
     * margin.
     */
    protected abstract boolean isItemActive(int position, SettingItem item);
}
