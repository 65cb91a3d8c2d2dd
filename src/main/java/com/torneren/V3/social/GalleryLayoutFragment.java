/*
 * Shows a swipeable set of images in a HackyViewPager, each page a zoomable PhotoView loaded
 * through Universal Image Loader, with a progress bar shown while the current page's image is not
 * yet available. The arguments give the entries ("source"), a prefix joined to each entry when
 * loading, and a start position. setImages refills the shared list, rebuilds the adapter and
 * installs a page listener. Page selection and loader callbacks report progress to an optional
 * GalleryListener. A saved bundle can restore whether the pager is locked.
 */
package com.torneren.V3.social;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.ImagePagerAdapter;
import com.torneren.V3.R;
import com.torneren.V3.widget.HackyViewPager;
import com.torneren.V3.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.torneren.V3.util.ImageOptionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：图片展示
 */

public class GalleryLayoutFragment extends BaseFragment {
    private static final String TAG = GalleryLayoutFragment.class.getSimpleName();
    private static final String KEY_IS_LOCKED = "isLocked";

    /**
     * Host callbacks: each page selection fires onLoadComplete or onLoadStarted, then
     * onPageChanged, while loader callbacks add onLoadComplete for the current page and
     * onLoadFailed for any page.
     */
    public interface GalleryListener {

        void onLoadStarted();

        void onPageChanged(int position);

        void onLoadComplete();

        void onLoadFailed();

    }

    private HackyViewPager viewPager;
    /**
     * Entries as given, without the prefix; this same instance backs the adapter, so setImages
     * clears and refills it in place.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ProgressBar progressBar;
    private GalleryListener listener;


    public GalleryLayoutFragment() {
    }


    public static GalleryLayoutFragment newInstance(Bundle args) {
        GalleryLayoutFragment fragment = new GalleryLayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        initViews(view);
        // Restores only the pager lock, defaulting to unlocked when the key is absent.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED, false);
            viewPager.setLocked(isLocked);
        }
        return view;
    }

    private void initViews(View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.id_progressBar);
        viewPager = (HackyViewPager) view.findViewById(R.id.id_viewPager);

        Bundle args = getArguments();
        // The arguments must exist and hold a "source" list, since setImages copies all of it
        // directly.
        List<String> images = args.getStringArrayList("source");
        String prefix = args.getString("prefix");
        setImages(images, prefix);
        int position = args.getInt("position", 0);
        // Set after the adapter exists so the pager has pages to move to; the position defaults to
        // 0.
        viewPager.setCurrentItem(position);
    }

    public void setPage(int page) {
        // Moves with a smooth scroll, unlike the immediate jump in initViews.
        viewPager.setCurrentItem(page, true);
    }

    public void setImages(List<String> images, String prefix) {
        // Refilling in place keeps the adapter, isCurrentLoaded and the loader callback reading
        // the same entries.
        imageUrls.clear();
        imageUrls.addAll(images);
        GalleryAdapter adapter = new GalleryAdapter(imageUrls, prefix);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recomputed on each selection because each page has its own cache state, so the
                // bar hides only for pages already available.
                progressBar.setVisibility(isCurrentLoaded() ? View.GONE : View.VISIBLE);
                if (listener != null) {
                    if (isCurrentLoaded()) {
                        listener.onLoadComplete();
                    } else {
                        listener.onLoadStarted();
                    }
                    listener.onPageChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the bar for the page shown first, which no selection event has reported yet.
        progressBar.setVisibility(isCurrentLoaded() ? View.GONE : View.VISIBLE);
    }

    // 本地图片或已在磁盘缓存中的网络图片视为已加载
    private boolean isCurrentLoaded() {
        // Checks the entry as stored, without the prefix; get throws if imageUrls is empty. An
        // entry that doesn't start with "http" is treated as loaded, and otherwise the loader's
        // disk cache is searched.
        String url = imageUrls.get(viewPager.getCurrentItem());
        if (!url.startsWith("http")) {
            return true;
        }

        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        return file != null;

    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Builds one PhotoView per page and starts loading prefix plus entry into it.
     */
    private class GalleryAdapter extends ImagePagerAdapter<String> {
        private String baseUrl;

        public GalleryAdapter(List<String> picList, String baseUrl) {
            super(picList);
            this.baseUrl = baseUrl;
        }

        @Override
        protected View createView(int position) {
            PhotoView photoView = new PhotoView(getActivity());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            final String url = baseUrl + getItem(position);
            ImageLoader.getInstance().displayImage(url, photoView,
                    ImageOptionsUtils.getPhotoOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The pager also creates neighbouring pages, so a finished load hides
                            // the bar only if its URI matches the page currently shown.
                            if ((baseUrl + imageUrls.get(viewPager.getCurrentItem())).equals(imageUri)) {
                                progressBar.setVisibility(View.GONE);
                                if (listener != null) {
                                    listener.onLoadComplete();
                                }

                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // Reported for a failure on any page, not only the current one, and
                            // the progress bar is left as it is.
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                        }
                    });

            return photoView;
        }
    }

}
