/*
 * Base for a pull-to-refresh list that shows a full-screen loading or empty panel, loads data on
 * an AsyncTask and pages through a load-more footer. Subclasses supply the adapter, the cache read
 * and fetchData, which runs off the main thread; its result returns to onDataLoaded, which chooses
 * the empty, all-loaded or append branch. loadStartTime is recorded from getRequestTimestamp when
 * a load starts. It is compared with the current timestamp to decide whether a result is a first
 * page that replaces the list or a later page that is appended. loading and hasMore decide which
 * triggers may start a new load.
 */
package com.torneren.V3.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.R;
import com.torneren.V3.social.widget.ListLoadFooter;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.List;

/**
 * 列表基础界面
 */
public abstract class RefreshListFragment<T> extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapper.OnLoadMoreListener {

    protected SwipeRefreshLayout refreshLayout;//下拉刷新控件
    protected TornerenLoadingLayout loadingLayout;//进度条
    protected RecyclerView recyclerView;//列表控件
    protected RecyclerView.ItemDecoration itemDecoration;//列表间隔（分割线等效果）
    protected HeaderAndFooterWrapper headerWrapper;//头部适配器
    protected LoadMoreWrapper loadMoreWrapper;//加载更多适配器
    protected ListLoadFooter loadFooter;//列表底部

    /**
     * Backing list handed to the subclass adapter in setupAdapter. This class only changes it in
     * place, so the adapter sees every change once notifyDataSetChanged is called.
     */
    protected List<T> dataList = ListFactory.newArrayList();

    /**
     * Recorded at onCreate and at each loadData. The result handlers treat a result as a first
     * page when the current timestamp has not dropped below this value.
     */
    protected long loadStartTime;//加载开始时间
    protected boolean loading = false;//加载状态
    protected boolean hasMore = true;//分页加载状态

    /**
     * Holds only the latest task: startLoadTask cancels the previous one before replacing it, and
     * onCancelled compares against this reference to tell a stale task from the current one.
     */
    private RefreshListFragment<T>.DataLoadTask loadTask;

    public RefreshListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadStartTime = getRequestTimestamp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, and it also
        // gives LazyFragment the non-null rootView it needs before dispatching hints.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_refresh_list, container, false);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //初始化控件
        refreshLayout = ViewUtil.findView(view, R.id.id_refreshLayout);
        loadingLayout = ViewUtil.findView(view, R.id.loading_layout);
        recyclerView = ViewUtil.findView(view, R.id.recycler_view);

        // The views are wired before super.onViewCreated, because LazyFragment may call
        // onVisibilityChanged there. That handler reads loadingLayout and may call refreshData,
        // which needs loadMoreWrapper.
        setupRecycler(view.getContext());
        setupRefresh(view.getContext());

        super.onViewCreated(view, savedInstanceState);
    }

    protected void setupRefresh(Context context) {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors(refreshLayout);//设置进度条颜色
        loadingLayout.setErrorViewClickListener(retryListener);
        // The panel starts out loading, and onVisibilityChanged treats that state as the sign that
        // nothing has been loaded yet.
        loadingLayout.showLoading();
    }

    /**
     * 初始化列表
     */
    protected void setupRecycler(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        itemDecoration = createItemDecoration(context);
        recyclerView.addItemDecoration(itemDecoration);
        setupAdapter(context);
    }

    @SuppressWarnings("unchecked")
    protected void setupAdapter(Context context) {
        // The subclass adapter is optionally wrapped for headers and then wrapped for the
        // load-more footer. Only the outer wrapper is set on the RecyclerView, so every change
        // notification goes to loadMoreWrapper.
        RecyclerView.Adapter<ViewHolder> adapter = createAdapter(context, dataList);
        if (usesHeader()) {
            headerWrapper = new HeaderAndFooterWrapper(adapter);
            loadMoreWrapper = new LoadMoreWrapper(headerWrapper);
        } else {
            loadMoreWrapper = new LoadMoreWrapper(adapter);
        }

        loadFooter = new ListLoadFooter(context);
        loadFooter.reset();
        // Clicking the footer also calls loadMore. onLoadEmpty makes the footer clickable again
        // for a retry, and onAllLoaded turns clicking off.
        loadFooter.setOnClickListener(loadMoreListener);
        loadMoreWrapper.setLoadMoreView(loadFooter);
        loadMoreWrapper.setOnLoadMoreListener(this);

        recyclerView.setAdapter(loadMoreWrapper);
        loadMoreWrapper.notifyDataSetChanged();
    }

    /**
     * 显示加载界面并重新加载第一页数据
     */
    protected void reload() {
        showLoading();
        loadData(true);
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reload();
        }
    };

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    private void loadMore() {
        // A page is requested only when the footer is not already loading, at least one item
        // exists and the last page was full. With an empty list, the first load must come from
        // reload, onRefresh or refreshData.
        if (!loadFooter.isLoading() && dataList.size() > 0 && hasMore) {
            loadFooter.showLoadingTip(R.string.social_loadTip_loading);
            requestNextPage();
        }
    }

    /**
     * 获取下一页数据
     */
    protected abstract void requestNextPage();

    protected boolean isLoadingShown() {
        // Requires the panel to be both visible and in its loading mode.
        return loadingLayout.getVisibility() == View.VISIBLE && loadingLayout.isLoading();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Starts loading only when the fragment turns visible while the first-load panel still
        // shows and no task runs, so paging back to a filled list does not fetch again.
        if (isVisibleToUser && isLoadingShown() && !loading) {
            refreshData();
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a running load just stops the spinner; the running task still delivers its
        // result.
        if (loading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    /**
     * 加载数据
     */
    protected void loadData(boolean reset) {
        loadStartTime = getRequestTimestamp();
        startLoadTask(reset);
    }

    protected void startLoadTask(boolean reset) {
        // cancel(true) makes the old task skip onPostExecute and run onCancelled instead. By then
        // loadTask already refers to the new task, so the old one leaves loading alone, and the
        // new task's onPreExecute sets loading again.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new DataLoadTask();
        // The reset flag becomes params[0] in doInBackground and is passed on to fetchData.
        AsyncTaskUtils.execute(loadTask, reset);
    }

    private class DataLoadTask extends AsyncTask<Boolean, Void, List<T>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected List<T> doInBackground(Boolean... params) {
            // Runs on a background thread, so fetchData must not touch the views; onPostExecute
            // brings the result back to the main thread.
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(List<T> trs) {
            deliverResult(trs);
        }

        protected List<T> fetchInBackground(Boolean... params) {
            return fetchData(params[0]);
        }

        protected void deliverResult(List<T> trs) {
            super.onPostExecute(trs);
            onDataLoaded(trs);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task that is still the current one clears loading; a replaced task must
            // not, because its successor is still running.
            if (loadTask == this) {
                loading = false;
            }
        }
    }


    /**
     * 获取头部数量
     *
     * @return
     */
    protected int getHeaderCount() {
        // Without a header wrapper there are no header rows, so this returns 0.
        return headerWrapper == null ? 0 : headerWrapper.getHeadersCount();
    }

    /**
     * 创建适配器
     */
    protected abstract RecyclerView.Adapter<ViewHolder> createAdapter(Context context, List<T> data);

    /**
     * 获取当前请求时间戳
     */
    protected abstract int getRequestTimestamp();

    /**
     * 是否使用头部
     */
    protected abstract boolean usesHeader();

    /**
     * 读取缓存数据
     */
    protected abstract List<T> loadCachedData();

    /**
     * 生成间隔item
     */
    protected abstract RecyclerView.ItemDecoration createItemDecoration(Context context);

    /**
     * 获取后台数据
     *
     * @param reset 分页或刷新，true为刷新
     */
    protected abstract List<T> fetchData(boolean reset);

    /**
     * 根据返回数量判断是否还有更多数据
     *
     * @param size
     * @return
     */
    protected abstract boolean isPageFull(int size);

    /**
     * 当数据返回时填充足够的对象，但不要修改dataList，数据会动态添加
     *
     * @param result 请求到的对象列表
     */
    protected abstract void fillItems(List<T> result);


    public void showEmptyView() {
        // Ignored before the view exists. Otherwise it hides the list and uses the loading panel
        // to show the empty tip; the panel is clickable and calls reload through retryListener.
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setErrorViewClickable(true);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setErrorTipsResource(R.string.social_loadTip_loadDateEmpty);
            loadingLayout.showEmpty();
        }
    }

    protected void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    public void showAllLoaded() {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setErrorViewClickable(true);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setErrorTipsResource(R.string.social_loadTip_hadLoadAll);
            loadingLayout.showEmpty();
        }
    }

    protected void showLoading() {
        refreshLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
    }

    /**
     * 先显示缓存数据，再请求后台数据
     */
    protected void refreshData() {
        // Cached items, if any, replace the list and are shown at once; the fetch then runs with
        // reset false in either case.
        List<T> cache = loadCachedData();
        if (!CommonUtil.isListEmpty(cache)) {
            dataList.clear();
            dataList.addAll(cache);
            loadMoreWrapper.notifyDataSetChanged();
            showContent();
        }
        loadData(false);
    }

    protected void onDataLoaded(List<T> result) {
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
        loading = false;
        // A null result leads to onLoadEmpty, an empty list to onAllLoaded, and anything else is
        // appended. Example: a first load returning null with nothing shown opens the empty panel,
        // while the same null during paging only puts a clickable tip in the footer.
        if (result == null) {
            onLoadEmpty();
        } else if (result.size() == 0) {
            onAllLoaded();
        } else {
            appendData(result);
        }
    }

    protected void onLoadEmpty() {
        // hasMore stays true after a null result, so loadMore can still request the page again.
        hasMore = true;
        // The full empty panel is used only for a first-page result while no items are shown;
        // otherwise the items already shown stay visible.
        if (loadStartTime <= getRequestTimestamp() && dataList.isEmpty()) {
            showEmptyView();
        } else {
            loadFooter.setClickable(true);
            loadFooter.showEmptyTip(R.string.social_loadTip_loadDateEmpty);
        }
    }

    private void onAllLoaded() {
        hasMore = false;
        // Unlike onLoadEmpty, this branch does not check dataList, so an empty first-page result
        // covers the list with the all-loaded panel even when cached items were shown.
        if (loadStartTime <= getRequestTimestamp()) {
            showAllLoaded();
        } else {
            loadFooter.setClickable(false);
            loadFooter.showAllLoadedTip(R.string.social_loadTip_hadLoadAll);
        }
    }

    protected void appendData(List<T> result) {
        // The subclass decides from the count alone whether another page may exist; a subclass
        // with a page size of 20 would return false for 12 items, and the footer then shows the
        // all-loaded tip.
        hasMore = isPageFull(result.size());
        // A first-page result replaces the list: it is cleared, and fillItems lets the subclass
        // prepare the new items before they are added. A later page drops items already present,
        // compared with equals, so overlapping pages add no duplicate rows; this also changes the
        // list returned by fetchData.
        if (loadStartTime <= getRequestTimestamp()) {
            dataList.clear();
            fillItems(result);
        } else {
            result.removeAll(dataList);
        }
        dataList.addAll(result);
        loadMoreWrapper.notifyDataSetChanged();
        showContent();
        if (hasMore) {
            loadFooter.showLoadMore();
        } else {
            loadFooter.showAllLoadedTip(R.string.social_loadTip_hadLoadAll);
        }
    }
}
