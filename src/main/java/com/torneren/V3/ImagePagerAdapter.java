/*
 * Pager adapter that builds each page view once through createView, keeps it in a position-keyed
 * cache and reuses it whenever the pager asks for that position again. destroyItem only detaches
 * the view from the container, so cached views stay referenced for the adapter's lifetime.
 * Subclasses load images into their views with the shared displayOptions.
 */
package com.torneren.V3;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 图片展示adapter
 */

public abstract class ImagePagerAdapter<T> extends PagerAdapter {

    protected DisplayImageOptions displayOptions;

    protected List<T> items;

    /**
     * Views indexed by page position, sized from the initial item count and created only when
     * items is non-null.
     */
    private SparseArray<View> viewCache;

    public ImagePagerAdapter(List<T> items) {
        this.items = items;

        if (this.items != null) {
            this.viewCache = new SparseArray<>(this.items.size());
        }

        // Options shared by every page: placeholder while loading and on failure, memory and disk
        // caching, EXIF-aware orientation, power-of-two downsampling and a 20 ms fade-in.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.mipmap.social_default_photo)
                .showImageOnLoading(R.mipmap.social_default_photo)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(20))
                .build();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object o = viewCache.get(position);
        View temp = null;
        if (o == null) {
            View view = createView(position);
            if (view != null) {
                viewCache.put(position, view);
                temp = view;
            }
        } else {
            // A cached view may still be attached to the container, so it is removed first; adding
            // a view that already has a parent throws IllegalStateException.
            container.removeView((View) o);
            temp = (View) o;
        }

        if (temp != null) {
            container.addView(temp);
        }
        // Returns null when createView yields null; otherwise the view itself is the key object,
        // which isViewFromObject compares by identity.
        return temp;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewCache.get(position));
    }

    /**
     * create item view
     */
    protected abstract View createView(int position);

    /**
     * get item by position
     *
     * @param position position
     * @return T
     */
    public T getItem(int position) {
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        }

        return items.get(position);
    }

    public View getCachedView(int position) {
        if (viewCache == null || position < 0 || position >= getCount()) {
            return null;
        }

        return viewCache.get(position);
    }

}
