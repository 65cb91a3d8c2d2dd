/*
 * RecyclerView strip of photo paths. When maxCount is nonzero and fewer photos than maxCount are
 * present, one extra trailing slot shows an add button instead of a photo. Each path is prefixed
 * with dirPrefix before loading, and the photo at selectedPosition gets a white border. Clicks,
 * including on the add slot, reach the listener through dispatchItemClick with the layout
 * position.
 */
package com.torneren.V3.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.social.widget.RoundedImageView;
import com.torneren.V3.util.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoGalleryAdapter extends BaseItemClickAdapter {

    private Context context;
    private List<String> photoPaths;

    /**
     * A value of 0 disables the add slot entirely, whatever the photo count.
     */
    private int maxCount;

    /**
     * The prefix is prepended verbatim, so it must already contain any scheme and trailing
     * separator the loader needs.
     */
    private String dirPrefix;

    private int selectedPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoGalleryAdapter(Context context, List<String> photoPaths, int maxCount, String dirPrefix) {
        this.context = context;
        this.photoPaths = photoPaths;
        this.dirPrefix = dirPrefix;
        this.maxCount = maxCount;
        this.selectedPosition = 0;
    }

    /**
     * Returns false and skips the redraw when the position is unchanged. Otherwise it stores the
     * new position, refreshes all rows so the border moves, and returns true.
     */
    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        selectedPosition = position;
        notifyDataSetChanged();
        return true;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false));
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
        // the slot after the last photo shows the add button
        if (maxCount != 0 && photoPaths.size() < maxCount && photoPaths.size() == position) {
            holder.showAddButton();
        } else {
            String path = photoPaths.get(position);
            path = dirPrefix + path;
            holder.bind(path, position == selectedPosition);
        }

    }

    @Override
    public int getItemCount() {
        // For example, with maxCount 9 and 3 photos there are 4 items and position 3 is the add
        // slot. With 9 photos there are 9 items and no add slot.
        if (maxCount != 0 && photoPaths.size() < maxCount) {
            return photoPaths.size() + 1;
        } else {
            return photoPaths.size();
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(R.id.item_photo);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the add slot reports position photoPaths.size(), which lets the
                    // listener tell it apart from a photo.
                    dispatchItemClick(v, getLayoutPosition());
                }
            });
        }

        public void bind(String path, boolean selected) {
            // Scale type and background are reset on each bind because a recycled holder may last
            // have shown the add button.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setBackgroundResource(R.drawable.frame_round_transparent_3dp);
            // A placeholder is set before the asynchronous load, so a recycled view does not keep
            // showing its previous photo while loading.
            photoView.setImageResource(R.mipmap.social_default_photo);
            if (selected) {
                photoView.setBorderColor(0xFFFFFFFF);
            } else {
                // A border color of 0 is fully transparent, which hides the selection ring on
                // unselected photos.
                photoView.setBorderColor(0);
            }
            ImageLoader.getInstance().displayImage(path, photoView, ImageOptionsUtils.getNoCacheOptions());
        }

        public void showAddButton() {
            // The border is cleared here so that a holder recycled from the selected photo does
            // not keep its ring on the add button.
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setBorderColor(0);
            photoView.setImageResource(R.drawable.social_edit_photo_add);
        }
    }
}
