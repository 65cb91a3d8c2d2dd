/*
 * Holds one category's id, title resource, file count and thumbnail paths, and orders its own
 * thumbnails through its Comparator implementation.
 */
package com.torneren.V3.media.category;

import com.torneren.V3.util.helper.ListFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaCategoryEntity implements Comparator<String> {
  private int category;
  private int categoryRes;
  /**
   * Starts at 0 and is raised one file at a time by addCount.
   */
  private int count;

  private List<String> thumbPaths;

  public MediaCategoryEntity(@MediaCategories.CategoryType int category, int title) {
    this.category = category;
    this.categoryRes = title;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(@MediaCategories.CategoryType int category) {
    this.category = category;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void addCount() {
    ++this.count;
  }

  public int getCategoryRes() {
    return categoryRes;
  }

  /**
   * Sorts the stored paths in place, descending and ignoring case, then returns at most the first
   * four as a subList view. For example, a, C, b becomes C, b, a. Returns null if no path was ever
   * added.
   */
  public List<String> getThumbPaths() {
    if (thumbPaths == null) {
      return null;
    }
    Collections.sort(thumbPaths, this);

    if (thumbPaths.size() > 4) {
      return thumbPaths.subList(0, 4);
    }
    return thumbPaths;
  }

  public void addThumbPath(String thumbPath) {
    if (this.thumbPaths == null) {
      this.thumbPaths = ListFactory.newArrayList();
    }
    this.thumbPaths.add(thumbPath);
  }

  @Override
  public int compare(String a, String b) {
    // A pair that includes a null is treated as equal.
    if (a != null && b != null) {
      return b.compareToIgnoreCase(a);
    }
    return 0;
  }
}
