/*
 * Defines the integer ids of the media categories and builds the ordered list of category entries
 * that the category screens show and fill. Each id equals the index of its entry in the full list,
 * and callers rely on this when they look entries up with get(id).
 */
package com.torneren.V3.media.category;

import android.support.annotation.IntDef;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MediaCategories {
  public static final int COLUMN_COUNT = 2;
  public static final int CATEGORY_ALL = 0;
  public static final int CATEGORY_PHOTO = 1;
  public static final int CATEGORY_SOS = 2;
  public static final int CATEGORY_WONDERFUL = 3;
  public static final int CATEGORY_FRONT = 4;
  public static final int CATEGORY_BACK = 5;

  /**
   * Source-retained marker that lets lint check that an int argument is one of the six category
   * ids.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef(value = {
      CATEGORY_ALL,
      CATEGORY_PHOTO,
      CATEGORY_SOS,
      CATEGORY_WONDERFUL,
      CATEGORY_FRONT,
      CATEGORY_BACK
  })
  public @interface CategoryType {
  }

  public static List<MediaCategoryEntity> buildCategories() {
    List<MediaCategoryEntity> categoryEntities = new ArrayList<>();

    categoryEntities.add(new MediaCategoryEntity(CATEGORY_ALL, R.string.torneren_media_all));
    categoryEntities.add(new MediaCategoryEntity(CATEGORY_PHOTO, R.string.torneren_media_photo));
    // SDV products get only the all and photo entries, so the list then has two items and only ids
    // 0 and 1 are valid indexes.
    if (!ProductConfig.isSdvType()) {
      categoryEntities.add(new MediaCategoryEntity(CATEGORY_SOS, R.string.torneren_media_warn));
      categoryEntities.add(new MediaCategoryEntity(CATEGORY_WONDERFUL, R.string.torneren_media_wonderful));
      categoryEntities.add(new MediaCategoryEntity(CATEGORY_FRONT, R.string.torneren_media_front));
      categoryEntities.add(new MediaCategoryEntity(CATEGORY_BACK, R.string.torneren_media_back));
    }

    return categoryEntities;
  }
}
