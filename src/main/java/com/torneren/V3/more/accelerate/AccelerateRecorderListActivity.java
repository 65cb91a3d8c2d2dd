/*
 * Shows the user's acceleration test records as a paged list. On resume, the list is filled from
 * the local database if it holds any rows; otherwise the first page is fetched from the server.
 * Swipe-to-refresh restarts from cursor 0, and load-more sends the id of the last shown record.
 * Each fetch runs in a RecordListTask, which parses the JSON reply in the background. Back on the
 * main thread, a first page replaces the list and is stored in the database, while a later page is
 * appended. Tapping a row opens the detail screen for that record's id.
 */
package com.torneren.V3.more.accelerate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.http.HttpClient;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.provider.dao.AccRecorderDao;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.refreshlistview.RefreshListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public class AccelerateRecorderListActivity extends TornerenBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RefreshListView.OnLoadMoreListener {

    private RefreshListView listView;

    private TornerenLoadingLayout loadingLayout;

    private SwipeRefreshLayout refreshLayout;

    private RecordListAdapter adapter;

    private AccRecorderDao recorderDao;

    /**
     * Paging cursor sent with each request. A value of 0 asks for the first page; any other value
     * is the id of the last record already shown.
     */
    private long lastId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_data_list);

        ((TornerenHeadView) ViewUtil.findView(this, R.id.head_view)).setLeftClickListener(backClickListener);

        listView = ViewUtil.findView(this, R.id.acc_recorder_listview);
        // Pull-down refresh belongs to the surrounding SwipeRefreshLayout, which stays disabled
        // until some data is shown. Load-more starts off until a page shows that more may exist.
        listView.setPullRefreshEnable(false);
        listView.setRefreshListViewListener(this);
        listView.setHasMoreData(false);
        listView.setEnableAutoLoadMore(true);
        adapter = new RecordListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);

        refreshLayout = ViewUtil.findView(this, R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red, R.color.torneren_green);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The DAO is created on the first resume, and RecordListTask later writes fetched first
        // pages into it.
        if (recorderDao == null) {
            recorderDao = new AccRecorderDao(this);
        }

        // Cached rows take priority, so a non-empty database means no request on resume. Load-more
        // is still switched on, so further pages come from the server using the last cached
        // record's id.
        if (recorderDao.count() > 0) {
            adapter.updateList(recorderDao.queryAll());
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            listView.setHasMoreData(true);
        }
        else {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // A cursor of 0 makes the task fetch the newest page and replace the list instead of
        // appending to it.
        lastId = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        if (adapter != null) {
            // For example, if the last shown record has id 87, the next request sends lastId=87.
            lastId = adapter.getLastId();
        }
        loadData();
    }

    private void loadData() {
        // executeParallel uses the thread-pool executor, so a refresh and a load-more can run at
        // the same time. Each task keeps its own cursor to decide how its result is merged.
        AsyncTaskCompat.executeParallel(new RecordListTask(), lastId);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccRecorderEntity entity = (AccRecorderEntity) parent.getItemAtPosition(position);
        if (entity != null) {
            Intent intent = new Intent(this, AccelerateDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("AccelerateDetailActivity.tag.id", entity.getId());
            startActivity(intent);
        }
    }

    private class RecordListTask extends AsyncTask<Long, Integer, List<AccRecorderEntity>> {

        /**
         * Copy of the cursor this task started with, read later on the main thread, since the
         * activity's lastId may have changed by then.
         */
        private long requestedId;

        @Override
        protected List<AccRecorderEntity> doInBackground(Long... params) {
            requestedId = params[0];
            return fetchRecords(params);
        }

        @Override
        protected void onPostExecute(List<AccRecorderEntity> result) {
            updateList(result);
        }

        /**
         * Asks for 10 records from the given cursor. The parsed list is returned only for a
         * non-null reply with code 0 and valid JSON. Any other case returns null, which updateList
         * treats like an empty page.
         */
        protected List<AccRecorderEntity> fetchRecords(Long... params) {
            StringBuilder sb = new StringBuilder("http://api.vendor.example/miniClient/hisRecordList?");
            sb.append("lastId=").append(params[0]);
            sb.append("&num=").append(10);
            HttpResult result = HttpClient.getInstance().get(sb.toString());
            if (result != null && result.getCode() == 0) {
                String data = result.getData();
                try {
                    return JSON.parseArray(data, AccRecorderEntity.class);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void updateList(List<AccRecorderEntity> records) {
            super.onPostExecute(records);
            listView.stopLoadMore();
            refreshLayout.setRefreshing(false);

            // An empty or failed page shows the no-data view only when nothing is listed yet.
            // Otherwise it just turns off further load-more.
            if (CommonUtil.isListEmpty(records)) {
                if (adapter.getCount() <= 0) {
                    loadingLayout.showNoData();
                }
                else {
                    listView.setHasMoreData(false);
                }
            }
            else {
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
                // A full page of 10 means more may follow. For example, a page of 7 records turns
                // load-more off.
                listView.setHasMoreData(records.size() >= 10);

                // Only first-page results are written to the database; appended pages are kept in
                // memory only.
                if (requestedId == 0) {
                    adapter.updateList(records);
                    recorderDao.insertAll(records);
                }
                else {
                    adapter.appendList(records);
                }
            }
        }
    }

    private class RecordListAdapter extends AbsListAdapter<AccRecorderEntity> {

        public RecordListAdapter(Context context) {
            super(context);
        }

        /**
         * Gives the cursor for the next load-more. It returns 0 when the list is empty or its last
         * entry is null, which makes the next fetch a first-page request that replaces the list.
         */
        public long getLastId() {
            long id = 0;
            if (!CommonUtil.isListEmpty(dataList)) {
                AccRecorderEntity record = dataList.get(dataList.size() - 1);
                id = record == null ? 0 : record.getId();
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Every row is a ShowTimeBarView, so a recycled convertView can be cast directly
                // below.
                view = new ShowTimeBarView(context);
            }

            AccRecorderEntity entity = getItem(position);
            if (entity != null) {
                // All three scores are formatted with the same unit string resource.
                String time = DateUtil.formatTime(entity.getTime());
                String score1 = getString(R.string.accelerate_time_unit_en, entity.getScore1());
                String score2 = getString(R.string.accelerate_time_unit_en, entity.getScore2());
                String score3 = getString(R.string.accelerate_time_unit_en, entity.getScore3());
                ((ShowTimeBarView) view).setData(time, score1, score2, score3);
            }
            return view;
        }
    }
}
