/*
 * Shared base for the category screens. It shows the category entries as a two-column grid on one
 * page, with no paging and no header, and opens the media file list for a tapped category.
 * Subclasses supply the entries through fetchData and the source id through getMediaSource.
 * loadCachedData provides the zero-count entries.
 */
package com.torneren.V3.media.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.media.MediaFileListActivity;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class MediaCategoryBaseFragment extends RefreshListFragment<MediaCategoryEntity>
    implements MultiItemTypeAdapter.OnItemClickListener {
  private static final int REQUEST_MEDIA_LIST = 100;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Marks the list as having no further pages.
    hasMore = false;
  }

  @Override
  protected void setupRefresh(Context context) {
    refreshLayout.setOnRefreshListener(this);
    setRefreshColors(refreshLayout);

    loadingLayout.showLoading();
  }

  @Override
  protected void setupRecycler(Context context) {
    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    recyclerView.addItemDecoration(createItemDecoration(context));

    setupAdapter(context);

    loadMoreWrapper.setLoadMoreView(null);
  }

  @Override
  protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
    // Cards are spaced 10 dp apart; reverse is true here, while the thumbnail grids use false.
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(ViewUtil.dpToPx(context, 10), GridSpacingItemDecoration.TYPE_GRID);
    itemDecoration.setReverse(true);
    return itemDecoration;
  }

  /**
   * With no paging, a page is never reported as full. The next-page, fill and timestamp hooks
   * below do nothing or return 0.
   */
  @Override
  protected boolean isPageFull(int scaledPosition) {
    return false;
  }

  @Override
  protected void requestNextPage() {

  }

  @Override
  protected void fillItems(List<MediaCategoryEntity> data) {

  }

  @Override
  protected int getRequestTimestamp() {
    return 0;
  }

  @Override
  protected RecyclerView.Adapter<ViewHolder> createAdapter(Context context, List<MediaCategoryEntity> dataList) {
    MediaCategoryAdapter adapter = MediaCategoryAdapter.create(context, dataList);
    adapter.setOnItemClickListener(this);
    return adapter;
  }

  @Override
  protected boolean usesHeader() {
    return false;
  }

  @Override
  protected List<MediaCategoryEntity> loadCachedData() {
    return MediaCategories.buildCategories();
  }

  @Override
  public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
    // position is the bind position from MediaCategoryAdapter, so it indexes the list passed to
    // createAdapter.
    MediaCategoryEntity category = dataList.get(position);
    Intent intent = new Intent(getContext(), MediaFileListActivity.class);
    intent.putExtra(MediaFileListActivity.CATEGORY, category.getCategory());
    // The title is passed as a string resource id, not as text.
    intent.putExtra(MediaFileListActivity.CATEGORY_TITLE, category.getCategoryRes());
    intent.putExtra(MediaFileListActivity.MEDIA_FROM, getMediaSource());
    // CLEAR_TOP reuses an existing list activity instead of stacking another one. NO_USER_ACTION
    // suppresses the user-leaving callback for the current activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    startActivityForResult(intent, REQUEST_MEDIA_LIST);
  }

  @Override
  public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
    return false;
  }

  protected abstract int getMediaSource();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK from the list screen triggers a reload, and loadData(false) does it without
    // using cached entries.
    if (requestCode == REQUEST_MEDIA_LIST && resultCode == Activity.RESULT_OK) {
      loadData(false);
    }
  }
}
