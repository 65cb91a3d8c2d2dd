/*
 * Supplies the rows of a single-choice list of option strings, marking the row at selectedIndex
 * with a check icon when checking is enabled. Callers set the items, the selection and the
 * checkable flag, and the list then reads counts and views from the adapter. getItem and getItemId
 * return only null and 0, so choices are tracked by position.
 */
package com.torneren.V3.more.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

/**
 * @Description: 使用BaseAdapter显示单选选项列表
 */

public class SettingOptionAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    // 选项数组
    private String[] items;
    // 选中的选项索引
    private int selectedIndex=-1;

    /**
     * Holds the holder of the row bound by the latest getView call only; nothing in it carries
     * over between calls.
     */
    private ViewHolder2 holder;
    //是否允许选择的标志,true:允许 false:不允许
    private boolean checkable = true;

    public SettingOptionAdapter(Context context, String[] items) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so the list never asks getView for a position.
        return null != items ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only the field changes; rows redraw after the caller calls notifyDataSetChanged.
        this.selectedIndex = selectedIndex;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setItems(String[] items) {
        // As with the selection, swapping the array takes effect on screen only after
        // notifyDataSetChanged.
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // 选项视图
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params aren't resolved against
            // the list. The holder is stored in the view tag so recycled rows skip the lookups.
            convertView = inflater.inflate(
                    R.layout.item_portrait_set_child_view, null);
            holder = new ViewHolder2();
            holder.tipText = ViewUtil.findView(convertView,
                    R.id.por_set_item_tip);
            holder.checkIcon = ViewUtil.findView(convertView,
                    R.id.por_set_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // 填充选项文字
        if (items.length > 0) {
            // The length check avoids indexing an empty array; otherwise position is assumed to
            // lie inside it.
            holder.tipText.setText(items[position]);
        }

        // 显示是否选中的标志
        if(checkable) {
            // At the default of -1 no row matches, so no check mark shows until a selection is
            // set. Unselected rows get a white icon background.
            if (selectedIndex == position) {
                holder.checkIcon.setBackgroundResource(R.mipmap.icon_por_set_checked);
            } else {
                holder.checkIcon
                        .setBackgroundResource(R.color.color_white);
            }
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);//不可选择时隐藏选中标志
        }

        return convertView;
    }


    public static class ViewHolder2 {
        private TextView tipText;
        private ImageView checkIcon;
    }

    @Override
    public void onClick(View v) {

    }

}
