/*
 * Shows one photo of a post and, on tap, opens SocialPhotoExplorerActivity with a one-item list at
 * position 0. setPhotos stores the URL to open in photoUrl, which the click listener created at
 * construction reads. The stored URL prefers the source list, while the displayed image prefers
 * the thumbnail list.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torneren.V3.R;
import com.torneren.V3.social.SocialPhotoExplorerActivity;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SocialSinglePhotoLayout extends RelativeLayout{

    private static final String TAG = "SocialSinglePhotoLayout";

    private ImageView photoView;
    /**
     * URL handed to the explorer; null until setPhotos finds a non-empty list.
     */
    private String photoUrl;

    public SocialSinglePhotoLayout(Context context) {
        this(context, null);
    }

    public SocialSinglePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = View.inflate(context, R.layout.fragment_social_layout_photo, this);
        initViews(v);
    }



    private void initViews(View v) {
        photoView = ViewUtil.findView(v, R.id.id_image);
        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps do nothing until setPhotos has stored a non-empty URL, including when the
                // default image is showing.
                if(StringUtils.isEmpty(photoUrl)) {
                    return;
                }

                ArrayList<String> photoUrls = new ArrayList<>();
                photoUrls.add(photoUrl);

                Intent intent = new Intent(getContext(),
                        SocialPhotoExplorerActivity.class);
                //可见大图集合
                intent.putExtra("source", photoUrls);
                //添加位置
                intent.putExtra("position", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                getContext().startActivity(intent);
            }
        });
    }

    public void setPhotos(List<String> photoUrls, List<String> sourceUrls) {

        // The priority here is the reverse of the display below. Example: photoUrls [t] and
        // sourceUrls [s] store s for the explorer but display t.
        if(sourceUrls != null && sourceUrls.size() > 0) {
            photoUrl = sourceUrls.get(0);
        } else if (photoUrls != null && photoUrls.size() > 0){
            photoUrl = photoUrls.get(0);
        } else {
            photoUrl = null;
        }

        if (photoUrls != null && photoUrls.size() > 0) {
            ImageLoader.getInstance().displayImage(
                    photoUrls.get(0), photoView,
                    ImageOptionsUtils.getPhotoOptions());
        } else if (sourceUrls != null && sourceUrls.size() > 0){
            ImageLoader.getInstance().displayImage(
                    sourceUrls.get(0), photoView,
                    ImageOptionsUtils.getPhotoOptions());
        } else {
            // With both lists null or empty, the default drawable is shown and photoUrl is null,
            // so taps are ignored.
            photoView.setImageResource(R.mipmap.social_default_photo);
        }

    }
}
