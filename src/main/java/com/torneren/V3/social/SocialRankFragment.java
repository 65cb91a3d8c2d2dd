/*
 * Rank tab listing AccRankEntity items in a grid. loadStartTime holds a page number here, not an
 * item id: requestNextPage increments it, onLoadEmpty steps it back, and a fetch of 20 or more
 * items counts as a full page. Pages come from AccelerateRankParseUtil.fetchRankPage and are
 * cached through AccRankDao. Tapping an item opens AccelerateDetailActivity with that item's id.
 */
package com.torneren.V3.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.more.accelerate.AccelerateDetailActivity;
import com.torneren.V3.more.accelerate.util.AccelerateRankParseUtil;
import com.torneren.V3.provider.dao.AccRankDao;
import com.torneren.V3.social.adapter.AccRankAdapter;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SocialRankFragment extends RefreshListFragment<AccRankEntity> implements MultiItemTypeAdapter.OnItemClickListener {

    private static final String TAG = "SocialRankFragment";
    /**
     * Created in onCreate, so loadCachedData and fillItems must not run before that.
     */
    private AccRankDao rankDao;

    protected MultiItemTypeAdapter<AccRankEntity> createRankAdapter(Context context, List<AccRankEntity> dataList) {
        AccRankAdapter adapter = AccRankAdapter.create(context, dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List<AccRankEntity> dataList) {
        return createRankAdapter(context, dataList);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new GridSpacingItemDecoration(ViewUtil.dpToPx(context, 5), GridSpacingItemDecoration.TYPE_GRID);
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected int getRequestTimestamp() {
        // Page numbering starts at 0.
        return 0;
    }

    public static SocialRankFragment newInstance() {
        return new SocialRankFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankDao = new AccRankDao(getContext());
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        AccRankEntity item = dataList.get(position);
        // Null entries are ignored on tap.
        if (item != null) {
            Intent intent = new Intent(getContext(), AccelerateDetailActivity.class);
            intent.putExtra("AccelerateDetailActivity.tag.id", item.getId());
            intent.putExtra("AccelerateDetailActivity.show.rank", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    protected boolean usesHeader() {
        return false;
    }

    @Override
    protected void onLoadEmpty() {
        super.onLoadEmpty();
        // Step back to the page that was last loaded
        --loadStartTime;
    }

    @Override
    protected boolean isPageFull(int sizeOfFetched) {
        // Example: 20 items is full and 12 is not.
        return sizeOfFetched >= 20;
    }

    @Override
    protected List<AccRankEntity> loadCachedData() {
        return rankDao.queryAll();
    }

    @Override
    protected void fillItems(List<AccRankEntity> items) {
        rankDao.replaceAll(items);
    }

    @Override
    protected void requestNextPage() {
        // The counter is raised before loading, so after the first page (0) the requests go to 1,
        // 2 and so on.
        ++loadStartTime;
        startLoadTask(true);
    }

    @Override
    protected List<AccRankEntity> fetchData(boolean isRefresh) {
        AccelerateRankParseUtil.AccRankListEntity rankList = AccelerateRankParseUtil.fetchRankPage(isRefresh, loadStartTime);
        if (rankList == null) {
            // A null fetch stays null, while a result with no list becomes an empty list, so the
            // two cases stay distinct for the caller.
            return null;
        }

        List<AccRankEntity> list = rankList.getTestList();
        return list == null ? ListFactory.emptyList() : list;
    }
}
