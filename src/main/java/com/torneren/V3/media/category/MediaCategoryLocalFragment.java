/*
 * Builds category counts and thumbnails from media files stored on the phone. fetchData scans each
 * category folder with its files sorted by descending name and creates a thumbnail for each file.
 * Each file is added to its own category, to the all category when it is an SOS or wonderful file,
 * and to front or back by letters in its name. Entries are looked up with their id as the list
 * index.
 */
package com.torneren.V3.media.category;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.media.MediaFileListActivity;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaCategoryLocalFragment extends MediaCategoryBaseFragment implements Comparator<File> {
  private static final String TAG = "MediaCategoryLocalFragment";

  public MediaCategoryLocalFragment() {
  }

  public static MediaCategoryLocalFragment newInstance() {
    return new MediaCategoryLocalFragment();
  }

  @Override
  protected List<MediaCategoryEntity> fetchData(boolean append) {
    List<MediaCategoryEntity> categoryEntities = MediaCategories.buildCategories();

    addFilesToCategory(CCGlobal.VIDEO_DIR, categoryEntities, MediaCategories.CATEGORY_ALL);
    addFilesToCategory(CCGlobal.PHOTO_DIR, categoryEntities, MediaCategories.CATEGORY_PHOTO);

    // SDV products have only the all and photo entries, so the other folders are not scanned.
    if (!ProductConfig.isSdvType()) {
      addFilesToCategory(CCGlobal.SOS_DIR, categoryEntities, MediaCategories.CATEGORY_SOS);
      addFilesToCategory(CCGlobal.WONDERFUL_DIR, categoryEntities, MediaCategories.CATEGORY_WONDERFUL);
    }

    // Removing by index comes last, so the get(id) lookups during the scan still match their ids.
    if (ProductConfig.isMotorLine()) {

      //L版本没有紧急事件
      categoryEntities.remove(MediaCategories.CATEGORY_SOS);
    }

    return categoryEntities;
  }

  @Override
  public int compare(File a, File b) {
    return compareByName(a, b);
  }

  public int compareByName(File a, File b) {
    if (a != null && b != null) {
      // Reverse name order. For names 1.mp4 and 2.mp4, 2.mp4 sorts first.
      return b.getName().compareTo(a.getName());
    }
    return 0;
  }

  private void addFilesToCategory(String categoryPath, List<MediaCategoryEntity> categoryEntities, @MediaCategories.CategoryType int categoryType) {
    File categoryFile = new File(categoryPath);
    if (!categoryFile.exists()) {
      return;
    }

    File[] files = categoryFile.listFiles();
    // A missing folder, an unreadable one (listFiles returns null) or an empty one adds nothing.
    if (files == null || files.length <= 0) {
      return;
    }

    // The list is backed by the array, so sorting it reorders the files in place.
    List<File> fileList = Arrays.asList(files);
    Collections.sort(fileList, this);

    for (File file : fileList) {
      // Files whose path contains _DLTMP are neither counted nor thumbnailed.
      if (file.getPath().contains("_DLTMP")) {
        continue;
      }

      // 创建本地缩略图
      FileUtils.createThumbnail(file);

      String thumbPath = "file:///" + FormatUtil.getLocalThumbPath(file.getName());

      categoryEntities.get(categoryType).addCount();
      categoryEntities.get(categoryType).addThumbPath(thumbPath);

      // SOS and wonderful files also count toward the all category, which already holds the video
      // folder.
      if (isSpecialCategory(categoryType)) {
        categoryEntities.get(MediaCategories.CATEGORY_ALL).addCount();
        categoryEntities.get(MediaCategories.CATEGORY_ALL).addThumbPath(thumbPath);
      }

      // 文件名含A或P归为前摄，含B、C或Q归为后摄
      if (categoryType != MediaCategories.CATEGORY_PHOTO && !ProductConfig.isSdvType()) {
        String fileName = file.getName();
        // Only non-photo files are split. The checks are case-sensitive and front wins: a name
        // with both A and B counts only as front, and a name with none of these letters counts as
        // neither.
        if (fileName.contains("A") || fileName.contains("P")) {
          categoryEntities.get(MediaCategories.CATEGORY_FRONT).addCount();
          categoryEntities.get(MediaCategories.CATEGORY_FRONT).addThumbPath(thumbPath);
        } else if (fileName.contains("B") || fileName.contains("C") || fileName.contains("Q")) {
          categoryEntities.get(MediaCategories.CATEGORY_BACK).addCount();
          categoryEntities.get(MediaCategories.CATEGORY_BACK).addThumbPath(thumbPath);
        }
      }
    }
  }

  private boolean isSpecialCategory(@MediaCategories.CategoryType int categoryType) {
    boolean isSpecial = categoryType == MediaCategories.CATEGORY_SOS || categoryType == MediaCategories.CATEGORY_WONDERFUL;
    return isSpecial;
  }

  @Override
  protected String getPageName() {
    return TAG;
  }

  @Override
  protected int getMediaSource() {
    return MediaFileListActivity.FROM_SHARE;
  }
}
