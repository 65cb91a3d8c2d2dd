/*
 * Shows a post's photos either as a grid or as one image, and a tap opens
 * SocialPhotoExplorerActivity with the source list and a start position. setPhotos copies its two
 * lists into member lists, and when one argument is null the other fills both. The grid adapter
 * and the click handlers read these members later. Thumbnails shown come from photoUrls, while the
 * explorer always receives sourceUrls. The grid is used when there are two or more source URLs;
 * otherwise one image view is shown.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.social.SocialPhotoExplorerActivity;
import com.torneren.V3.util.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SocialMultiPhotoLayout extends PercentFrameLayout {

    private static final String TAG = "SocialMultiPhotoLayout";

    private GridView gridView;
    /**
     * Both lists are created on first use and then cleared and refilled on every setPhotos call,
     * so a reused view never keeps an earlier post's photos.
     */
    private ArrayList<String> photoUrls,sourceUrls;
    private ImageView singlePhotoView;

    public SocialMultiPhotoLayout(Context context) {
        this(context, null);
    }

    public SocialMultiPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = View.inflate(context, R.layout.fragment_layout_grid, this);
        initViews(v);
    }

    private void initViews(View v) {
        gridView = (GridView) v.findViewById(R.id.id_grid);
        singlePhotoView = (ImageView) v.findViewById(R.id.id_photo);
    }

    public void setPhotos(List<String> photoUrls, List<String> sourceUrls) {

        if (this.photoUrls == null) {
            this.photoUrls = new ArrayList<>();
        }
        this.photoUrls.clear();

        if(this.sourceUrls == null) {
            this.sourceUrls = new ArrayList<>();
        }
        this.sourceUrls.clear();

        // Each list falls back to the other argument. Example: photoUrls null and sourceUrls [a,
        // b] gives both members [a, b] and shows the grid.
        if (photoUrls != null) {
            this.photoUrls.addAll(photoUrls);
        } else if (sourceUrls != null) {
            this.photoUrls.addAll(sourceUrls);
        }

        if(sourceUrls != null) {
            this.sourceUrls.addAll(sourceUrls);
        } else if (photoUrls != null) {
            this.sourceUrls.addAll(photoUrls);
        }

        // The layout choice depends only on the source list. Example: sourceUrls is an empty
        // non-null list and photoUrls is [a, b]. The source member stays empty, so the single view
        // is used and shows a.
        if (this.sourceUrls.size() > 1) {
            gridView.setVisibility(VISIBLE);
            singlePhotoView.setVisibility(GONE);
            // A fresh adapter is set on each call; it reads the member photoUrls, so its count
            // follows the thumbnail list.
            PhotoAdapter photoAdapter = new PhotoAdapter();
            gridView.setAdapter(photoAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Intent intent = new Intent(getContext(), SocialPhotoExplorerActivity.class);

                    // The tapped grid position is passed as the start index into the source list.
                    intent.putExtra("source", SocialMultiPhotoLayout.this.sourceUrls);
                    //添加位置
                    intent.putExtra("position", position);

                    // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting
                    // onUserLeaveHint for this launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    getContext().startActivity(intent);
                }
            });
        } else {

            singlePhotoView.setVisibility(VISIBLE);
            gridView.setVisibility(GONE);
            // This branch reads the method arguments, not the members. It prefers the first
            // thumbnail, then the first source, and falls back to the default drawable when both
            // are empty.
            if (photoUrls != null && photoUrls.size() > 0) {
                ImageLoader.getInstance().displayImage(
                        photoUrls.get(0), singlePhotoView,
                        ImageOptionsUtils.getPhotoOptions());
            } else if (sourceUrls != null && sourceUrls.size() > 0){
                ImageLoader.getInstance().displayImage(
                        sourceUrls.get(0), singlePhotoView,
                        ImageOptionsUtils.getPhotoOptions());
            } else {
                singlePhotoView.setImageResource(R.mipmap.social_default_photo);
            }

            // The listener is attached even when no photo exists, in which case the explorer gets
            // an empty list with position 0.
            singlePhotoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),
                            SocialPhotoExplorerActivity.class);
                    //可见大图集合
                    intent.putStringArrayListExtra("source", SocialMultiPhotoLayout.this.sourceUrls);
                    //添加位置
                    intent.putExtra("position", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    getContext().startActivity(intent);
                }
            });
        }
    }



    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return photoUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // Recycled rows reuse the ViewHolder stored as the view tag, so the inflate and lookup
            // happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_photo, parent, false);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.photo_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The image is requested on every bind, so a recycled row is repointed to the URL for
            // its new position.
            ImageLoader.getInstance().displayImage(photoUrls.get(position),
                    holder.imageView, ImageOptionsUtils.getPhotoOptions());
            return view;
        }

        private class ViewHolder {
            private ImageView imageView;
        }

    }
}
