/*
 * Shows category counts for media on the connected device by downloading its file database. When
 * the device is available and has files, loadData deletes and re-downloads the database. The
 * result then arrives through the listener callbacks, which build fresh entries, fill their counts
 * and post them to the UI thread. Otherwise the base load runs and shows zero-count entries.
 */
package com.torneren.V3.media.category;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.media.down.FileDatabase;
import com.torneren.V3.media.MediaFileListActivity;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

public class MediaCategoryDeviceFragment extends MediaCategoryBaseFragment implements FileDatabase.DatabaseListener {
  private static final String TAG = "MediaCategoryDeviceFragment";

  private FileDatabase downloadManager = FileDatabase.getInstance();

  public MediaCategoryDeviceFragment() {
  }

  public static MediaCategoryDeviceFragment newInstance() {
    return new MediaCategoryDeviceFragment();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Registered under TAG on the shared database instance; onDetach removes it by the same key.
    downloadManager.addListener(TAG, this);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    if (downloadManager != null) {
      downloadManager.removeListener(TAG);
    }
  }

  public void showEmptyCategories() {
    // Calls the base load directly, skipping the device check in loadData.
    super.loadData(false);
  }

  @Override
  public void loadData(boolean needUseCachedData) {
    // Example: a connected device whose total is 0 skips the download and gets the base result.
    if (CCGlobal.checkDeviceStatus() && CCGlobal.device.getTotal() > 0L) {
      downloadManager.deleteDatabase();
      downloadManager.downloadDatabase();
    } else {
      super.loadData(needUseCachedData);
    }
  }

  @Override
  protected List<MediaCategoryEntity> fetchData(boolean append) {
    List<MediaCategoryEntity> categoryEntities = MediaCategories.buildCategories();
    // With an int argument, List.remove drops the item at index 2, which is the SOS entry because
    // entries follow the id order.
    if (ProductConfig.isMotorLine()) {
      //L版本没有紧急事件
      categoryEntities.remove(MediaCategories.CATEGORY_SOS);
    }
    return categoryEntities;
  }

  @Override
  public void onDatabaseDownloaded() {
    final List<MediaCategoryEntity> categoryEntities = MediaCategories.buildCategories();
    // Counts are filled while the list still holds every entry, before the SOS entry is removed.
    downloadManager.loadCategoryCounts(categoryEntities);

    if (ProductConfig.isMotorLine()) {
      categoryEntities.remove(MediaCategories.CATEGORY_SOS);
    }

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        onDataLoaded(categoryEntities);
      }
    });
  }

  @Override
  public void onDatabaseDownloadFailed() {
    // On failure only the loading flag and the refresh spinner are reset, and the shown list stays
    // as it was.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loading = false;
        refreshLayout.setRefreshing(false);
      }
    });
  }

  @Override
  protected String getPageName() {
    return TAG;
  }

  @Override
  protected int getMediaSource() {
    // Sent to the list page as the media source; the local page uses FROM_SHARE.
    return MediaFileListActivity.FROM_DOWNLOAD;
  }
}
