/*
 * Lists FilterItem entries in a RecyclerView. Each row shows an icon chosen by position from a
 * fixed table, the filter name, and a cover overlay on the row at selectedIndex. setFilterIndex
 * records a chosen item index under a key string and selects it; setSelectedFilter later restores
 * that index for a key, falling back to 0. Row clicks go through the inherited dispatchItemClick
 * with the holder's layout position.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.widget.gpuimage.filter.FilterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends BaseItemClickAdapter {

    private static final String TAG = "FilterAdapter";
    List<FilterItem> filters;
    private Context context;
    /**
     * Maps a key string to an item index. The map is created lazily by setFilterIndex, so before
     * the first call every lookup yields 0.
     */
    private Map<String, Integer> filterIndexMap;
    private int selectedIndex = 0;
    /**
     * There are eleven icons indexed by row position; rows past the end of the table reuse the
     * first icon.
     */
    private int[] filterIcons = {
            R.mipmap.social_ic_filter_yuanshi,
            R.mipmap.social_ic_filter_zengqiang,
            R.mipmap.social_ic_filter_qingxin,
            R.mipmap.social_ic_filter_nuanxin,
            R.mipmap.social_ic_filter_aimei,
            R.mipmap.social_ic_filter_gaoleng,
            R.mipmap.social_ic_filter_danlan,
            R.mipmap.social_ic_filter_gehuang,
            R.mipmap.social_ic_filter_fugu,
            R.mipmap.social_ic_filter_jiaopian,
            R.mipmap.social_ic_filter_rixi
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    public interface FilterClickListener {
        void onItemClick(View view, int position);
    }

    public FilterAdapter(Context context, List<FilterItem> filterlist) {
        this.filters = filterlist;
        this.context = context;
    }

    public void setSelectedFilter(String filter) {
        // The index is reset to 0 first so that a null map or an unknown key selects the first
        // item. The full refresh below redraws both the old and the new selected row.
        selectedIndex = 0;
        if (filterIndexMap != null && filterIndexMap.containsKey(filter)) {
            selectedIndex = filterIndexMap.get(filter);
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the stored index without changing the selection; returns 0 when the map is missing or
     * the key is absent.
     */
    public int getFilterIndex(String filter) {
        if (filterIndexMap != null && filterIndexMap.containsKey(filter)) {
            return filterIndexMap.get(filter);
        }
        return 0;
    }

    public void setFilterIndex(String filter, int filterItemIndex) {
        if (filterIndexMap == null) {
            filterIndexMap = new HashMap<>();
        }
        filterIndexMap.put(filter, filterItemIndex);
        // Setting the index also selects it immediately, so the cover moves to filterItemIndex on
        // the next redraw.
        selectedIndex = filterItemIndex;
        notifyDataSetChanged();
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    public void bindFilterViewHolder(FilterViewHolder holder, int position) {
        FilterItem filter = filters.get(position);
        holder.bindFilter(filter);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private ImageView coverView;
        private TextView labelView;
        private View rootView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.item_photo);
            coverView = (ImageView) itemView.findViewById(R.id.item_cover);
            labelView = (TextView) itemView.findViewById(R.id.item_text);
            rootView = itemView.findViewById(R.id.item_root);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it reflects the row's current layout slot.
                    FilterAdapter.this.dispatchItemClick(v, getLayoutPosition());
                }
            });
        }

        private void updateIcon() {
            // For example, position 11 with eleven icons falls through to filterIcons[0].
            if (getLayoutPosition() < filterIcons.length) {
                photoView.setImageResource(filterIcons[getLayoutPosition()]);
            } else {
                photoView.setImageResource(filterIcons[0]);
            }
        }

        public void bindFilter(FilterItem filter) {
            updateIcon();
            labelView.setText(filter.getName());
            // The cover is hidden before the check because a recycled holder may still show it
            // from a previously selected row.
            coverView.setVisibility(View.INVISIBLE);
            if (selectedIndex == getLayoutPosition()) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }
}
