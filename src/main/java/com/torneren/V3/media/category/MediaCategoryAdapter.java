/*
 * Binds each category entry to a grid card showing its title with a count and a nested two-column
 * grid of up to four thumbnails. Each bind creates a fresh inner thumbnail adapter, and one
 * spacing decoration is shared by all inner grids. Taps on a card's focus view are forwarded to
 * the item click listener that the fragment sets.
 */
package com.torneren.V3.media.category;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MediaCategoryAdapter extends CommonAdapter<MediaCategoryEntity> {
  private int spacing;
  private GridSpacingItemDecoration thumbDecoration;

  @Override
  protected void convert(ViewHolder holder, MediaCategoryEntity category, int position) {
    bindCategory(holder, category, position);
  }

  public static MediaCategoryAdapter create(Context context, List<MediaCategoryEntity> list) {
    return new MediaCategoryAdapter(context, R.layout.item_media_category, list);
  }

  public MediaCategoryAdapter(Context context, int layoutId, List<MediaCategoryEntity> datas) {
    super(context, layoutId, datas);

    // A 3 dp gap between thumbnails, converted to pixels once for this context.
    spacing = ViewUtil.dpToPx(context, 3);
    thumbDecoration = new GridSpacingItemDecoration(spacing, GridSpacingItemDecoration.TYPE_GRID);
    thumbDecoration.setReverse(false);
  }

  protected void bindCategory(final ViewHolder holder, MediaCategoryEntity category, final int position) {
    // Title and count form one string; for example, a photo entry with count 5 shows its title
    // followed by (5).
    holder.setText(R.id.media_category_count, mContext.getString(category.getCategoryRes()) + "(" + category.getCount() + ")");

    List<String> thumbPaths = category.getThumbPaths();

    RecyclerView thumbRecyclerView = holder.getView(R.id.thumb_recycler_view);
    // A null thumbnail list counts as zero thumbnails, and the inner adapter then gets an empty
    // list.
    int thumbCount = thumbPaths == null ? 0 : thumbPaths.size();
    setupThumbRecycler(mContext, thumbRecyclerView, thumbCount);
    thumbRecyclerView.setAdapter(ThumbPathAdapter.create(mContext, thumbPaths));

    // The position is captured at bind time and passed to the listener as the index of the tapped
    // category.
    holder.setOnClickListener(R.id.thumb_focus_view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnItemClickListener != null) {
          mOnItemClickListener.onItemClick(v, holder, position);
        }
      }
    });
  }

  private void setupThumbRecycler(Context context, RecyclerView recyclerView, int thumbCount) {
    // Views are recycled, so the shared decoration is removed before it is added again. Otherwise
    // a rebound grid would hold a second copy and apply its spacing twice.
    recyclerView.removeItemDecoration(thumbDecoration);

    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);

    recyclerView.addItemDecoration(thumbDecoration);
    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

    // The bordered background is used only when there is at least one thumbnail to show.
    if (thumbCount > 0) {
      recyclerView.setBackgroundResource(R.drawable.media_category_border_bg);
    } else {
      recyclerView.setBackgroundResource(R.drawable.media_category_bg);
    }
  }

  private static class ThumbPathAdapter extends CommonAdapter<String> {

    @Override
    protected void convert(ViewHolder holder, String thumbPath, int position) {
      bindThumb(holder, thumbPath, position);
    }

    public static ThumbPathAdapter create(Context context, List<String> thumbPaths) {
      if (thumbPaths == null) {
        thumbPaths = new ArrayList<>();
      }
      return new ThumbPathAdapter(context, R.layout.item_nice_image, thumbPaths);
    }

    public ThumbPathAdapter(Context context, int layoutId, List<String> datas) {
      super(context, layoutId, datas);
    }

    protected void bindThumb(ViewHolder holder, String category, int position) {
      // The image path is read from the data list by position, not from the second parameter.
      String thumbPath = mDatas.get(position);
      ImageView holderView = holder.getView(R.id.nice_image);
      // Empty or null paths show a plain color instead of going to the image loader.
      if (!TextUtils.isEmpty(thumbPath)) {
        ImageLoader.getInstance().displayImage(thumbPath, holderView, ImageOptionsUtils.getPlaceholderOptions());
      } else {
        holderView.setImageResource(R.color.torneren_image_bg);
      }
    }
  }
}
