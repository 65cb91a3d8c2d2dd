/*
 * Grid adapter with sticky date headers over SocialShareItem media files, letting the user toggle
 * file selections. A selection is kept as a set of keys in the form "folder/fileName", or just the
 * file name when folder is empty. Selected cells get a translucent tint and a checked box. Headers
 * group items by creation date: getHeaderId parses a formatted date into a long id, and
 * getHeaderView shows the display form of that date. In mode 2, file names containing "_SOS" or
 * "_WON" get a type icon.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.model.SocialShareItem;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.SquareImageView;
import com.torneren.V3.widget.stickygridview.StickyHeaderAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialShareAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private static final String TAG = "SocialShareAdapter";
    private String folder;
    private String dirPath;
    private Context context;
    private List<SocialShareItem> items;
    /**
     * Stays null until the first addSelectedFiles or toggleSelection call.
     */
    private Set<String> selectedFiles;
    private int mode;

    public SocialShareAdapter(Context context, List<SocialShareItem> files, String dir, String folder, int mode) {
        this.context = context;
        this.items = files;
        this.folder = folder;
        this.dirPath = dir;
        this.mode = mode;
    }

    public int getSelectedCount() {
        if (selectedFiles != null) {
            return selectedFiles.size();
        }
        return 0;
    }

    /**
     * Returns true only when the selection set exists and does not already hold this row's key.
     * Before any selection has been made, it returns false.
     */
    public boolean isSelectable(int position) {
        // For example, folder "DCIM" and file "a.mp4" give the key "DCIM/a.mp4" when the separator
        // is '/'.
        String key = (!StringUtils.isEmpty(folder) ? folder + File.separator : "") + items.get(position).getFileName();
        return selectedFiles != null && !selectedFiles.contains(key);
    }

    /**
     * The incoming strings must already be in the same folder/fileName key form to match rows. A
     * null list is ignored, and this method does not trigger a redraw.
     */
    public void addSelectedFiles(List<String> files) {
        if (files == null) {
            return;
        }
        if (selectedFiles == null) {
            selectedFiles = new HashSet<>();
        }
        selectedFiles.addAll(files);
    }

    public void toggleSelection(int position) {
        if (selectedFiles == null) {
            selectedFiles = new HashSet<>();
        }

        String key = (!StringUtils.isEmpty(folder) ? folder + File.separator : "") + items.get(position).getFileName();
        if (selectedFiles.contains(key)) {
            selectedFiles.remove(key);
        } else {
            selectedFiles.add(key);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the stored folder and path change. Existing selection keys keep their old folder
     * prefix, so they still count in getSelectedCount but match only rows with that same prefix,
     * and no redraw is triggered here.
     */
    public void setDirectory(String dir, String folder) {
        this.folder = folder;
        this.dirPath = dir;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String buildImageUri(String name) {
        if (!dirPath.equals("")) {
            return "file://" + dirPath + File.separator + name;
        } else {
            return name;
        }
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (itemView == null) {
            holder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_social_select_photo, parent, false);
            holder.photoView = (SquareImageView) view.findViewById(R.id.id_photo);
            holder.durationView = (TextView) view.findViewById(R.id.media_video_start_time);
            holder.checkBox = (CheckBox) view.findViewById(R.id.id_selector);
            holder.typeIcon = ViewUtil.findView(view, R.id.icon_file_type);
            view.setTag(holder);
        } else {
            view = itemView;
            holder = (ItemViewHolder) view.getTag();
        }

        SocialShareItem item = items.get(position);
        ImageLoader.getInstance().displayImage(buildImageUri(item.getCoverName()), holder.photoView, ImageOptionsUtils.getPhotoOptions());

        // The tint and check state are cleared first because a recycled cell may still show a
        // previous selection.
        holder.photoView.setColorFilter(null);
        holder.checkBox.setChecked(false);

        String key = (!StringUtils.isEmpty(folder) ? folder + File.separator : "") + item.getFileName();
        if (selectedFiles != null && selectedFiles.contains(key)) {
            holder.photoView.setColorFilter(Color.parseColor("#8019B2FA"));
            holder.checkBox.setChecked(true);
        }
        // This view shows the item's formatted creation time.
        holder.durationView.setText(DateUtil.formatTime(item.getCreateTime()));
        // "_SOS" is checked before "_WON", so a name containing both gets the warning icon.
        if (mode == 2) {
            String name = item.getFileName();
            if (name.contains("_SOS")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_warn);
            } else if (name.contains("_WON")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_won);
            } else {
                holder.typeIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the cell layout stays the same
            // with or without an icon.
            holder.typeIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items whose formatted date (the true variant) parses to the same number share
        // one header.
        return CommonUtil.parseLong(DateUtil.formatDate(items.get(position).getCreateTime(), true));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        SocialShareItem item = items.get(position);
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_media_file_header, parent, false);
            holder.title = (TextView) view.findViewById(R.id.item_header_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }

        // The header text uses the false variant of formatDate, while the header id uses the true
        // variant.
        holder.title.setText(DateUtil.formatDate(item.getCreateTime(), false));
        return view;
    }

    private class ItemViewHolder {
        private SquareImageView photoView;
        private TextView durationView;
        private CheckBox checkBox;
        private ImageView typeIcon;
    }

    public static class HeaderViewHolder {
        public TextView title;
    }
}
