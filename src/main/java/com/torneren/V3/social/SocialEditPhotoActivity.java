/*
 * Lets the user pick photos, copies each one into a cache directory under an MD5-based name, shows
 * one photo at a time and previews a GPU filter on it. Picked paths arrive either in the launching
 * intent or in the selector activity's result, and both routes run compressPhotos on a worker
 * thread. That thread then rebuilds compressedPaths on the UI thread, so compressedPaths and
 * selectedPaths share indices. A filter preview lives in gpuImageView while coverView is hidden.
 * Switching photos or reading the media paths first saves that preview as a sibling "_filter.jpg"
 * file, which getMediaPaths prefers over the plain copy.
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.model.X1File;
import com.torneren.V3.social.adapter.FilterAdapter;
import com.torneren.V3.social.adapter.OnItemClickListener;
import com.torneren.V3.social.adapter.PhotoGalleryAdapter;
import com.torneren.V3.social.widget.gpuimage.filter.FilterItem;
import com.torneren.V3.social.widget.gpuimage.filter.FilterProvider;
import com.torneren.V3.social.widget.gpuimage.util.GPUImageFilterTools;
import com.torneren.V3.social.widget.gpuimage.view.GPUImage;
import com.torneren.V3.social.widget.gpuimage.view.GPUImageFilter;
import com.torneren.V3.social.widget.gpuimage.view.GPUImageView;
import com.torneren.V3.util.Md5Util;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialEditPhotoActivity extends SocialEditActivity {

    private static final String TAG = "SocialEditPhotoActivity";

    /**
     * Passed to startActivityForResult when opening the selector; onActivityResult handles any
     * result without checking the request code.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Sent as the "type" extra to the selector and also returned by getMediaType.
     */
    private static final int PHOTO_TYPE = 1;
    private static final String JPG_SUFFIX = ".jpg";
    /**
     * Filtered copies are found by replacing ".jpg" with this suffix in a cache path, for example
     * abc.jpg becomes abc_filter.jpg.
     */
    private static final String FILTER_SUFFIX = "_filter" + JPG_SUFFIX;

    private RecyclerView photoRecycler;
    private RecyclerView filterRecycler;
    private GPUImageView gpuImageView;
    private ImageView coverView;

    /**
     * Original picked paths. The field is null until the intent or a selector result fills it, and
     * the click handlers treat null as nothing picked yet.
     */
    private ArrayList<String> selectedPaths = null;
    /**
     * Cache copies in the same order as selectedPaths. The adapter is given this same list object,
     * so clearing and refilling it shows up after notifyDataSetChanged.
     */
    private List<String> compressedPaths;
    private PhotoGalleryAdapter photoAdapter;
    private FilterAdapter filterAdapter;
    /**
     * True while gpuImageView shows a filter preview for the photo at selectedIndex;
     * saveFilteredBitmap captures only in that state.
     */
    private boolean filterApplied = false;
    /**
     * Index of the last shown photo. saveFilteredBitmap writes to this index, so it must still
     * name the old photo while showImageAt switches to a new one.
     */
    private int selectedIndex = 0;

    @Override
    public void setContentLayout() {
        super.setContentView(R.layout.activity_social_eidt_photo);
    }

    @Override
    public void initViews() {
        // Emptying the cache directory first means no stale _filter file from an earlier session
        // is picked up by showImageAt or getMediaPaths.
        FileUtils.clearDirectoryFiles(CCGlobal.CACHE_DIR_PHOTO);
        gpuImageView = (GPUImageView) findViewById(R.id.image_socialEditPhoto);
        // The GPU view stays hidden until a filter is chosen; until then coverView shows the plain
        // or saved filtered image.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setVisibility(View.GONE);
        coverView = (ImageView) findViewById(R.id.iv_cover_socialEditPhoto);
        coverView.setVisibility(View.VISIBLE);

        photoRecycler = (RecyclerView) findViewById(R.id.list_photoGallery_socialEditPhoto);
        compressedPaths = new ArrayList<>();
        // Default limit passed to the adapter; the intent's "max" extra overrides it.
        int maxNum = 9;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedPaths = getIntent().getExtras().getStringArrayList("list");
            maxNum = getIntent().getExtras().getInt("max", 9);
            // The dialog stays up until the copy thread posts back and calls hideProgress.
            showProgress();
            compressPhotos();
        } else {
            // With no extras the selector opens at once, and the photo list stays empty until
            // onActivityResult.
            openPhotoSelector();
        }

        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(photoLayoutManager);
        photoAdapter = new PhotoGalleryAdapter(this, compressedPaths, maxNum, "file://");
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The slot after the last photo opens the selector to add more
                if (selectedPaths == null || (selectedPaths.size() < 9 && position == selectedPaths.size())) {
                    showImageAt(selectedIndex);
                    openPhotoSelector();
                    return;
                } else if (photoAdapter.setSelectedPosition(position)) {
                    filterAdapter.setSelectedFilter(selectedPaths.get(position));
                    showImageAt(position);
                    filterRecycler.smoothScrollToPosition(filterAdapter.getFilterIndex(selectedPaths.get(position)));
                }
                // Set after showImageAt has run, so the save inside it still targets the
                // previously shown photo.
                selectedIndex = position;
            }
        });
        photoRecycler.setAdapter(photoAdapter);

        initFilterList();
    }

    private void openPhotoSelector() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra("type", PHOTO_TYPE);
        // The current selection is handed over so the selector can start from it; the result comes
        // back in onActivityResult.
        intent.putStringArrayListExtra("list", selectedPaths);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void initFilterList() {
        filterRecycler = (RecyclerView) findViewById(R.id.list_filter_socialEditPhoto);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this);
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(filterLayoutManager);
        // Kept final so the click listener can map a tapped position to its filter type.
        final List<FilterItem> filters = FilterProvider.getInstance().getFilters(this);
        filterAdapter = new FilterAdapter(this, filters);
        filterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The key is the selected photo's original path, so each photo keeps its own
                // filter index in filterAdapter.
                String key = selectedPaths.get(photoAdapter.getSelectedPosition());
                // Tapping the filter already recorded for this photo does nothing, so the same
                // filter is not rebuilt and reapplied.
                if (filterAdapter.getFilterIndex(key) != position) {
                    filterAdapter.setFilterIndex(key, position);
                    GPUImageFilter filter = GPUImageFilterTools.createFilterForType(SocialEditPhotoActivity.this, filters.get(position).getType());
                    applyFilter(filter);
                }
            }
        });
        filterRecycler.setAdapter(filterAdapter);
    }

    private void compressPhotos() {
        // Copying and thumbnail creation run off the UI thread. The list rebuild, adapter refresh
        // and first display are posted back to the UI thread because compressedPaths is bound to
        // the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : selectedPaths) {
                    // Hashing the source path gives a stable name, so a photo picked again maps to
                    // the same cache file and the existing copy is reused.
                    String name = Md5Util.md5(path) + JPG_SUFFIX;
                    File file = new File(CCGlobal.CACHE_DIR_PHOTO, name);
                    if (!file.exists()) {
                        FileUtils.copyFile(path, file.getAbsolutePath());
                    }
                    FileUtils.createThumbnail(file);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt from scratch in selectedPaths order, so index i names the same
                        // photo in both lists.
                        compressedPaths.clear();
                        for (String path : selectedPaths) {
                            String name = Md5Util.md5(path) + JPG_SUFFIX;
                            File file = new File(CCGlobal.CACHE_DIR_PHOTO, name);
                            compressedPaths.add(file.getAbsolutePath());
                        }
                        hideProgress();
                        photoAdapter.notifyDataSetChanged();
                        // Each copy pass resets the selection and the display to the first photo.
                        photoAdapter.setSelectedPosition(0);
                        showImageAt(0);
                        selectedIndex = 0;
                    }
                });
                Log.i(TAG, "finish compress operation");
            }
        }).start();
    }


    private void applyFilter(GPUImageFilter filter) {
        // On the first filter for the shown photo, its cache file is loaded into gpuImageView and
        // the views swap. Further filters on the same photo only replace the filter.
        if (!filterApplied) {
            File source = new File(compressedPaths.get(photoAdapter.getSelectedPosition()));
            gpuImageView.setImage(source);
            coverView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            filterApplied = true;
        }
        gpuImageView.setFilter(filter);
    }

    private void showImageAt(int position) {
        // An out-of-range index, such as any index while compressedPaths is still empty, returns
        // without saving or changing the views.
        if (position < 0 || position >= compressedPaths.size()) {
            return;
        }
        String path = compressedPaths.get(position);
        // Saving runs before the switch, while gpuImageView still holds the old photo and its
        // filter.
        saveFilteredBitmap();
        // The display source is the saved filtered file if present, then the cache copy, then the
        // original path at the same index.
        File filter = new File(path.replace(JPG_SUFFIX, FILTER_SUFFIX));
        if (filter.exists()) {
            ImageLoader.getInstance().displayImage("file://" + filter.getAbsolutePath(), coverView, ImageOptionsUtils.getNoCacheOptions());
        } else if (new File(path).exists()) {
            ImageLoader.getInstance().displayImage("file://" + path, coverView, ImageOptionsUtils.getNoCacheOptions());
        } else {
            ImageLoader.getInstance().displayImage("file://" + selectedPaths.get(position), coverView, ImageOptionsUtils.getNoCacheOptions());
        }
        // Returns to cover mode, so the next filter tap reloads the newly shown photo through
        // applyFilter.
        if (filterApplied) {
            coverView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            filterApplied = false;
        }
    }

    // Writes the filtered image of the current photo next to it with the filter suffix
    private void saveFilteredBitmap() {
        // With no active preview nothing is written, so an unfiltered photo gets no _filter file
        // and getMediaPaths keeps its plain copy.
        if (!filterApplied) {
            return;
        }
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            bitmap = gpuImageView.capture(compressedPaths.get(selectedIndex));
            out = new FileOutputStream(compressedPaths.get(selectedIndex).replace(JPG_SUFFIX, FILTER_SUFFIX));
            // Written as JPEG at quality 100, replacing any earlier filtered file for the same
            // photo.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The captured bitmap and the stream are released in finally, even when capture or
            // opening the file throws.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created once on first use and then reused. It cannot be cancelled, so the user waits until
     * the copy pass finishes.
     */
    private ProgressDialog progressDialog;

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the state unchanged. An OK result with an empty list finishes
        // the activity.
        if (data != null && resultCode == Activity.RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("list");
            if (list == null || list.size() == 0) {
                finish();
                return;
            }
            // The new picks replace the old ones in the same list, and then the same copy pass as
            // at launch runs.
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            } else {
                selectedPaths.clear();
            }
            selectedPaths.addAll(list);
            showProgress();
            compressPhotos();
        }
    }


    @Override
    protected long getTotalSize() {
        // getMediaPaths returns filtered files in place of plain copies, so their sizes are summed
        // instead; empty or missing paths add 0.
        List<String> paths = getMediaPaths();
        if (CommonUtil.isListEmpty(paths)) {
            return 0;
        }
        long size = 0;
        for (String path : paths) {
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            long length = file.exists() ? file.length() : 0;
            size += length;
        }
        return size;
    }

    @Override
    protected String getThumbPath() {
        // The first media path is used directly when it contains "DCIM". Otherwise its file name
        // is mapped through FormatUtil.getLocalThumbPath; with no paths the result is null.
        List<String> paths = getMediaPaths();
        if (CommonUtil.isListEmpty(paths)) {
            return null;
        } else {
            String path = paths.get(0);
            return path.contains("DCIM") ? path : FormatUtil.getLocalThumbPath(new X1File(path).getName());
        }
    }

    @Override
    protected long getDuration() {
        // Photos have no duration.
        return 0;
    }

    @Override
    public int getMediaType() {
        return PHOTO_TYPE;
    }

    @Override
    public String getTypeName() {
        return "image";
    }

    @Override
    public String getUrlParamName() {
        return "imgs_url";
    }


    @Override
    public List<String> getMediaPaths() {
        // Returns null before any photo has been picked.
        if (selectedPaths == null) {
            return null;
        }
        // Flushes a pending filter preview to disk so the existence checks below can see it.
        showImageAt(selectedIndex);

        List<String> list = ListFactory.newArrayList();
        // One entry per non-empty cache path in selectedPaths order, using the _filter file when
        // one exists.
        for (String s : compressedPaths) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            File file = new File(s.replace(JPG_SUFFIX, FILTER_SUFFIX));
            if (file.exists()) {
                list.add(file.getAbsolutePath());
            } else {
                list.add(s);
            }
        }
        return list;
    }
}
