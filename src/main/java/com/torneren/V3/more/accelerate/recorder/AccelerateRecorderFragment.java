/*
 * Lists the user's acceleration test records in pages of up to ten, relying on the list fragment
 * it extends for loading and paging. Each next page is requested with the id of the last loaded
 * record as a cursor. A header showing the best record is built along with the list but attached
 * only once it reports a shown record, and from then on record positions move down by one more
 * row. Tapping a record row or the header opens the detail screen, but only for a positive id.
 */
package com.torneren.V3.more.accelerate.recorder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.more.accelerate.AccelerateDetailActivity;
import com.torneren.V3.more.accelerate.util.AccelerateRecorderParseUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AccelerateRecorderFragment extends RefreshListFragment<AccRecorderEntity>
        implements AccelerateRecorderHeadView.RefreshListener,MultiItemTypeAdapter.OnItemClickListener {
    private static final String TAG = "AccelerateRecorderFragment";

    /**
     * Rows ahead of the first record once the header is attached: the header view and the
     * adapter's title row.
     */
    private static final int HEADER_OFFSET = 2;

    private AccelerateRecorderHeadView headView;


    public static AccelerateRecorderFragment newInstance (){
        return new AccelerateRecorderFragment();
    }


    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected boolean isPageFull(int i) {
        // A fetch of RECORD_PAGE_SIZE (10) or more records counts as a full page; fewer counts as
        // not full.
        return i >= AccelerateRecorderParseUtil.RECORD_PAGE_SIZE ? true:false;
    }

    @Override
    protected void setupRefresh(Context context) {
        super.setupRefresh(context);

        // The header is built here but not added to the list; onBestRecordShown adds it later.
        headView = new AccelerateRecorderHeadView(context);
        headView.setOnRefreshListener(this);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long id = headView.getRecorderId();
                // The id stays -1 until the header has shown a record with a positive score, so
                // earlier taps do nothing.
                if (id > 0) openDetail(id);
            }
        });

    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new GridSpacingItemDecoration(ViewUtil.dpToPx(context, 5), GridSpacingItemDecoration.TYPE_GRID);
    }

    @Override
    protected RecyclerView.Adapter<ViewHolder> createAdapter(Context context, List<AccRecorderEntity> dataList) {
        AccelerateRecorderAdapter adapter = new AccelerateRecorderAdapter(context,dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void fillItems(List<AccRecorderEntity> dataList) {

    }

    @Override
    protected int getRequestTimestamp() {
        return 0;
    }

    @Override
    protected boolean usesHeader() {
        return true;
    }

    @Override
    protected List<AccRecorderEntity> loadCachedData() {
        return null;
    }

    @Override
    protected void loadData(boolean checkCache) {
        super.loadData(checkCache);

        // Reloading the list also reloads the best record in the header.
        if(headView != null){
            headView.refresh();
        }
    }

    @Override
    protected void requestNextPage() {
        long startTime;
        // Cursor for the next page: 0 when nothing is loaded yet, otherwise the last loaded
        // record's id, e.g. a last id of 57 makes fetchData request lastId=57.
        if (dataList.size() == 0) {
            startTime = 0;
        } else {
            AccRecorderEntity item = dataList.get(dataList.size()-1);
            startTime = item != null ? item.getId() : 0;
        }
        loadStartTime = startTime;

        startLoadTask(true);
    }

    @Override
    protected List<AccRecorderEntity> fetchData(boolean force) {
        // Reads the cursor set by requestNextPage; force is not used.
        List<AccRecorderEntity> list = AccelerateRecorderParseUtil.fetchHistory(loadStartTime);
        return list;
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        long id = -1;
        // Once the header is attached, positions 0 and 1 are the header and title rows. For example,
        // position 2 opens dataList[0] and position 5 opens dataList[3]. Before that, position 0 is
        // the title row and position 1 opens dataList[0].
        int offset = (headerWrapper != null && headerWrapper.getHeadersCount() > 0) ? HEADER_OFFSET : 1;
        if (position >= offset ) {
           id = dataList.get(position - offset).getId();
        }

        // Title and header taps leave id at -1, so no detail screen opens.
        if(id > 0) {
            openDetail(id);
        }
    }

    private void openDetail(long id) {
        Intent intent = new Intent(getContext(), AccelerateDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The detail screen reads the record id under this key.
        intent.putExtra("AccelerateDetailActivity.tag.id", id);
        startActivity(intent);
    }


    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }


    @Override
    public void onBestRecordShown() {
        // Adds the header only while none is attached, so a later refresh that shows a record
        // again does not add a second copy.
        if (headView != null && headerWrapper != null && headerWrapper.getHeadersCount() == 0){
            headerWrapper.addHeaderView(headView);

            // The spacing decoration has to skip the header and title rows, matching
            // HEADER_OFFSET.
            if (itemDecoration instanceof GridSpacingItemDecoration){
                ((GridSpacingItemDecoration) itemDecoration).setHeaderCount(HEADER_OFFSET);
            }

            // Notifying the outer wrapper rebinds all rows now that the header sits in front.
            loadMoreWrapper.notifyDataSetChanged();
        }
    }


}
