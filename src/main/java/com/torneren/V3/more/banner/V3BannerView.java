/*
 * An auto-scrolling image carousel that loads banner entries in the background, shows them as
 * ViewPager pages with a circle indicator, and opens a banner's link in the in-app web activity
 * when a page is tapped. loadBanners starts a BannerLoadTask, which fetches and parses the banner
 * JSON off the main thread. Its result then goes to setViewPagerAdapter on the main thread. A new
 * BannerPagerAdapter is built only when the list differs from the current one, and the optional
 * BannerListener is told about every non-null result.
 */
package com.torneren.V3.more.banner;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.provider.dao.entity.BannerInfoEntity;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.webview.TornerenWebActivity;
import com.torneren.V3.widget.pageindicator.CirclePageIndicator;
import com.torneren.V3.widget.scrollpager.AutoScrollViewPager;
import com.torneren.V3.widget.scrollpager.OnPageClickListener;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class V3BannerView extends RelativeLayout implements OnPageClickListener {

    private AutoScrollViewPager viewPager;
    private CirclePageIndicator indicator;
    private BannerPagerAdapter adapter;
    /**
     * The in-flight load, kept so a newer loadBanners call can cancel it before starting another.
     */
    private BannerLoadTask loadTask;
    private BannerListener bannerListener;

    public V3BannerView(Context context) {
        this(context, null);
    }

    public V3BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V3BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.view_more_banner, this);
        viewPager = ViewUtil.findView(view, R.id.banner_viewpager);
        // Scroll factor and interval are passed straight to the custom pager; this view attaches
        // itself as its click listener so taps reach onPageClick.
        viewPager.setScrollFactgor(3);
        viewPager.setInterval(5000);
        viewPager.setOnPageClickListener(this);

        indicator = ViewUtil.findView(view, R.id.banner_indicator);
        // Snap makes the indicator jump between pages rather than follow the scroll.
        indicator.setSnap(true);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /**
     * A null list is ignored entirely, so the current banners stay and the listener is not called.
     * An empty list also keeps the current adapter but still notifies the listener.
     */
    public void setViewPagerAdapter(List<BannerInfoEntity.BannerInfo> bannerList) {
        if (bannerList == null) {
            return;
        }
        int size = bannerList.size();
        if (size > 0) {
            // More than one banner keeps size + 2 pages offscreen, for example 5 for 3 banners; a
            // single banner keeps just 1.
            if (size > 1) {
                viewPager.setOffscreenPageLimit(size + 2);
            } else {
                viewPager.setOffscreenPageLimit(size);
            }

            if (adapter != null) {
                List<BannerInfoEntity.BannerInfo> beans = adapter.getBanners();
                // Rebuilding only on a real change avoids resetting the pager position when a
                // reload returns the same banners.
                if (beans == null || !isSameBanners(bannerList, beans)) {
                    showBanners(bannerList);
                }
            } else {
                showBanners(bannerList);
            }
        }
        if (bannerListener != null) {
            bannerListener.onBannersChanged(bannerList);
        }
    }

    /**
     * Replaces the adapter outright and rebinds the indicator so its page count follows the new
     * adapter.
     */
    public void showBanners(List<BannerInfoEntity.BannerInfo> bannerList) {
        adapter = new BannerPagerAdapter(bannerList);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * Compares with equals and ignores order, so [A, B] and [B, A] count as the same and do not
     * trigger a rebuild.
     */
    private boolean isSameBanners(List<BannerInfoEntity.BannerInfo> bannerList, List<BannerInfoEntity.BannerInfo> beans) {
        return bannerList.size() == beans.size() && bannerList.containsAll(beans);
    }

    /**
     * Reads the field once into a local so the null check and getCount use the same adapter.
     */
    public boolean isEmpty() {
        BannerPagerAdapter adapter = this.adapter;
        return adapter == null || adapter.getCount() <= 0;
    }

    @Override
    public void onPageClick(ViewPager holderView, int position) {
        // getBanner returns null for an out-of-range position, so a tap before any banners load,
        // or past the end, does nothing.
        BannerInfoEntity.BannerInfo banner = null;
        if (adapter != null) {
            banner = adapter.getBanner(position);
        }
        final Context context = getContext();
        if (banner != null) {
            Intent intent = new Intent(context, TornerenWebActivity.class);
            intent.putExtra("TornerenWebActivity.web.title", banner.getTitle());
            intent.putExtra("TornerenWebActivity.web.url", banner.getLinkUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);

        }
    }

    public void setAutoScroll(boolean autoScroll) {
        if (autoScroll) {
            viewPager.startAutoScroll();
        } else {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Cancelling with interrupt means AsyncTask will not deliver the old task's result to
     * onPostExecute, so a stale response cannot overwrite a newer one.
     */
    public void loadBanners() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new BannerLoadTask();
        AsyncTaskUtils.execute(loadTask);
    }

    /**
     * Runs the network request and parsing in doInBackground and hands the list to the view on the
     * main thread in onPostExecute.
     */
    private class BannerLoadTask extends AsyncTask<Void, Void, List<BannerInfoEntity.BannerInfo>> {

        @Override
        protected List<BannerInfoEntity.BannerInfo> doInBackground(Void... params) {
            return requestBanners(params);
        }

        @Override
        protected void onPostExecute(List<BannerInfoEntity.BannerInfo> banners) {
            onBannersLoaded(banners);
        }

        /**
         * Returns null when there is no result or the code is not 0, which makes
         * setViewPagerAdapter keep the current banners. Returns an empty list for empty data, a
         * JSON parse failure or a null parse result. Otherwise returns the parsed pics list.
         */
        protected List<BannerInfoEntity.BannerInfo> requestBanners(Void... params) {
            HttpResult result = BannerTagRequest.requestBannerTags();
            if (result != null && result.getCode() == 0) {
                String json = result.getData();
                if (StringUtils.isEmpty(json)) {
                    return ListFactory.newArrayList();
                }
                try {
                    BannerInfoEntity replyBanners = JSONObject.parseObject(json, BannerInfoEntity.class);
                    if (replyBanners != null) {
                        return replyBanners.getPics();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ListFactory.newArrayList();
            }
            return null;
        }

        protected void onBannersLoaded(List<BannerInfoEntity.BannerInfo> replyBanners) {
            // Calls the base onPostExecute before updating the view; that base call does nothing
            // else here.
            super.onPostExecute(replyBanners);
            setViewPagerAdapter(replyBanners);
        }
    }

    /**
     * Holds its own copy of the banner list, so later changes to the caller's list do not alter
     * the pages shown.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        private List<BannerInfoEntity.BannerInfo> banners = ListFactory.newArrayList();

        public BannerPagerAdapter(List<BannerInfoEntity.BannerInfo> banners) {
            // A null or empty input leaves the internal list empty, so getCount is 0.
            if (!CommonUtil.isListEmpty(banners)) {
                this.banners.clear();
                this.banners.addAll(banners);
            }
        }

        public BannerInfoEntity.BannerInfo getBanner(int index) {
            return (index < 0 || index >= getCount()) ? null : banners.get(index);
        }

        public List<BannerInfoEntity.BannerInfo> getBanners() {
            return banners;
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView added to the container and returned as the page key,
            // which isViewFromObject then matches by identity.
            View view = createPageView(container.getContext(), position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private View createPageView(Context context, int index) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index comes from the pager and is within getCount; a null entry yields a blank page
            // instead of an image load.
            BannerInfoEntity.BannerInfo banner = banners.get(index);
            if (banner != null) {
                ImageLoader.getInstance().displayImage(banner.getPicUrl(), imageView, ImageOptionsUtils.getPhotoOptions());
            }
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }

    /**
     * Called after each non-null load result, even when the banners did not change.
     */
    public interface BannerListener {

        void onBannersChanged(List<BannerInfoEntity.BannerInfo> banners);
    }
}
