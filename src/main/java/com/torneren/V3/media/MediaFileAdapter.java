/*
 * Adapter for a sticky-header grid of media files. getView recycles item views through a holder,
 * then binds the selection state and the file details. selectMode shows checkboxes and marks items
 * whose isEditing is true. downloadMode changes the local file name to check and shows a download
 * icon when that file already exists on disk. Items whose formatted creation dates parse to the
 * same number share one header.
 */
package com.torneren.V3.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.stickygridview.StickyHeaderAdapter;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;

public class MediaFileAdapter extends AbsListAdapter<X1File> implements StickyHeaderAdapter {
    /**
     * Changed through setSelectMode, which redraws only when the value actually changes.
     */
    private boolean selectMode = false;
    /**
     * Setting this does not call notifyDataSetChanged, so it takes effect on the next bind.
     */
    private boolean downloadMode = false;


    public MediaFileAdapter(Context context) {
        super(context);
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            notifyDataSetChanged();
        }
    }

    public void setDownloadMode(boolean downloadMode) {
        this.downloadMode = downloadMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.item_media_file_view, null, false);
            holder.thumbView = ViewUtil.findView(convertView, R.id.media_file_thumb);
            holder.checkBox = ViewUtil.findView(convertView, R.id.media_file_checkbox);
            holder.timeText = ViewUtil.findView(convertView, R.id.media_video_start_time);
            holder.selectedImage = ViewUtil.findView(convertView, R.id.media_file_selected_image);
            holder.downloadIcon = ViewUtil.findView(convertView, R.id.icon_file_download);
            holder.typeIcon = ViewUtil.findView(convertView, R.id.icon_file_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(ViewHolder2 holder, int position) {
        // Out-of-range positions or a missing holder leave the recycled view unchanged.
        if (holder == null || position < 0 || position >= getCount()) {
            return;
        }
        X1File X1File = getItem(position);
        bindSelection(holder, X1File);
        bindFileInfo(holder, X1File);
    }

    private void bindSelection(ViewHolder2 holder, X1File X1File) {
        // INVISIBLE keeps the checkbox's space, so item layout does not shift when select mode
        // toggles.
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        // A null item counts as not editing, so its checkbox is cleared.
        boolean editing = (X1File != null) && X1File.isEditing();
        if (selectMode && editing) {
            holder.checkBox.setChecked(true);
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.selectedImage.setVisibility(View.GONE);
        }
    }

    private void bindFileInfo(ViewHolder2 holder, X1File X1File) {
        if (X1File == null) {
            return;
        }
        String fileNname = X1File.getName();
        if (downloadMode) {
            // In download mode the device type is added to the name before the local path is
            // built, for example "clip.mp4" becoming "clip_2.mp4".
            fileNname = appendDeviceType(fileNname);
        }

        //视频还是照片判断
        String fileStr;
        // Type 1 files are looked up under VIDEO_DIR, and every other type under PHOTO_DIR.
        if (X1File.getType() == 1) {
            fileStr = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, fileNname);
        } else {
            fileStr = FormatUtil.joinPath(CCGlobal.PHOTO_DIR, fileNname);
        }
        //type图标处理
        if (fileNname.contains("_SOS")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_warn);
            if (X1File.getType() == 1) {
                fileStr = FormatUtil.joinPath(CCGlobal.SOS_DIR, fileNname);
            }
        } else if (fileNname.contains("_WON")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_won);
            if (X1File.getType() == 1) {
                fileStr = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, fileNname);
            }
        } else {
            // Hidden explicitly because a recycled view may still show the icon from its previous
            // item.
            holder.typeIcon.setVisibility(View.GONE);
        }
        boolean exists = (new File(fileStr)).exists();
        // Reset on every bind, then shown only when the local file exists and download mode is on.
        holder.downloadIcon.setVisibility(View.GONE);
        if (exists && downloadMode) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        String timeStr = DateUtil.formatTime(X1File.getCreateTime());
        if (!StringUtils.isEmpty(timeStr)) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr);
        } else {
            // INVISIBLE, not GONE, keeps the time slot's space when formatTime returns an empty
            // string.
            holder.timeText.setVisibility(View.INVISIBLE);
        }
        displayImage(X1File.getThumbUrl(), holder.thumbView);
    }

    /**
     * Rebuilds the name from its first two dot-separated parts with "_" and a device type between
     * them. For example "a.mp4" gives "a_1.mp4" when dev_type is 0, "a_3.mp4" when it is 3, and
     * "a.mp4" when there is no device.
     */
    private String appendDeviceType(String origin) {
        String[] t = origin.split("\\.");
        StringBuilder builder = new StringBuilder();
        builder.append(t[0]);
        if (CCGlobal.device != null) {
            builder.append("_");
            int dev_type = CCGlobal.device.getDev_type();
            // A device type of zero or less is written as 1.
            builder.append(dev_type <= 0 ? 1 : dev_type);
        }
        builder.append(".").append(t[1]);
        return builder.toString();
    }

    @Override
    public long getHeaderId(int position) {
        // The date formatted with the true flag is parsed to a long, and items with equal values
        // are grouped under one header.
        return CommonUtil.parseLong(DateUtil.formatDate(items.get(position).getCreateTime(), true));
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderHolder holder;
        if (view == null) {
            holder = new HeaderHolder();
            view = inflater.inflate(R.layout.item_media_file_header, parent, false);
            holder.headerText = ViewUtil.findView(view, R.id.item_header_text);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        X1File X1File = getItem(position);
        if (X1File != null) {
            // The header shows the date formatted with the false flag, which is not the form used
            // for getHeaderId.
            holder.headerText.setText(DateUtil.formatDate(items.get(position).getCreateTime(), false));
        }
        return view;
    }

    /**
     * Holder stored in the item view's tag so that recycled views skip the findView lookups.
     */
    private static class ViewHolder2 {
        private ImageView thumbView;
        private CheckBox checkBox;
        private TextView timeText;
        private ImageView selectedImage;
        private ImageView downloadIcon;
        private ImageView typeIcon; //视频类型标识 warn
    }

    private static class HeaderHolder {
        private TextView headerText;
    }
}
