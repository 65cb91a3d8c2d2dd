/*
 * ListView adapter over ImageFolder entries. Each row shows the folder's first image as a cover
 * loaded from a file URI, the directory name, and the image count in parentheses. Row views are
 * reused through the convertView tag, which holds a DirViewHolder with the three looked-up views.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.model.ImageFolder;
import com.torneren.V3.util.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoDirAdapter extends BaseAdapter {

    private static final String TAG = "PhotoDirAdapter";
    private Context context;
    private List<ImageFolder> dirs;

    public PhotoDirAdapter(Context context, List<ImageFolder> dirs) {
        this.context = context;
        this.dirs = dirs;
    }

    @Override
    public int getCount() {
        return this.dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a folder if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        DirViewHolder holder;
        // A new row is inflated and its views are looked up once, only when there is nothing to
        // recycle. Reused rows take their holder from the tag set here.
        if (convertView == null) {
            holder = new DirViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_social_select_dir, parent, false);
            holder.coverView = (ImageView) view.findViewById(R.id.id_photo);
            holder.nameView = (TextView) view.findViewById(R.id.id_title);
            holder.countView = (TextView) view.findViewById(R.id.id_count);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DirViewHolder) convertView.getTag();
        }
        String firstPath = "file://" + dirs.get(position).getFirstImagePath();
        ImageLoader.getInstance().displayImage(firstPath, holder.coverView, ImageOptionsUtils.getPhotoOptions());
        holder.nameView.setText(dirs.get(position).getDirName());
        // For example, a folder with 12 images shows "(12)".
        holder.countView.setText("(" + dirs.get(position).getImageCount() + ")");

        return view;
    }

    class DirViewHolder {
        private TextView nameView;
        private ImageView coverView;
        private TextView countView;
    }
}
