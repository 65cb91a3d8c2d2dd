/*
 * Shows the series of one car brand as a plain text list and reports the tapped series' id and
 * name. Both setBrandId and onCreateView call loadSeries, which runs only once the list exists and
 * a brand id is set. SeriesLoadTask fetches a JSON array off the main thread and turns each series
 * into a map for a SimpleAdapter. A failed load tells SelectCarActivity and resets brandId so the
 * same brand can be retried.
 */
package com.torneren.V3.user.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.SelectCarActivity;
import com.torneren.V3.user.model.CarSeries;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSeriesFragment extends BaseFragment {

    private ListView listView;
    private SeriesLoadTask loadTask;
    private ConfirmLoadingDialog loadingDialog;

    private SimpleAdapter adapter;
    /**
     * Each map holds "series" with the name, which is shown in R.id.text, and "id" with the id as
     * a string. The adapter reads this list directly, so it is only changed in place.
     */
    private List<Map<String, String>> series;
    /**
     * -1 means no brand is chosen, and loadSeries does nothing while it holds.
     */
    private int brandId = -1;

    private SelectCarActivity.SeriesSelectListener seriesListener;

    /**
     * Reloads only when the id changes, so picking the same brand again keeps the current list.
     */
    public void setBrandId(int brandId) {
        if (this.brandId != brandId) {
            this.brandId = brandId;
            loadSeries();
        }
    }

    public void setSeriesListener(SelectCarActivity.SeriesSelectListener seriesListener) {
        this.seriesListener = seriesListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View querySeriesView = inflater.inflate(R.layout.layout_list, container, false);
        loadingDialog = new ConfirmLoadingDialog(getActivity());
        setupList(querySeriesView);

        loadSeries();

        return querySeriesView;
    }

    /**
     * series is null until setupList runs, so calls before the view exists are skipped and the
     * load happens from onCreateView. The old rows are cleared first so they do not show while
     * loading.
     */
    private void loadSeries() {
        if (series != null && brandId != -1) {
            series.clear();
            adapter.notifyDataSetChanged();

            if (loadTask != null) {
                // A cancelled task's onPostExecute does not run, so a slower response for an
                // earlier brand cannot overwrite the list.
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new SeriesLoadTask();
            AsyncTaskUtils.execute(loadTask, new Void[0]);

            loadingDialog.show();
        }
    }

    private void setupList(View view) {
        listView = (ListView) view.findViewById(R.id.id_list);
        series = new ArrayList<>();
        // Binds only the "series" value to the text view; the "id" value is kept for the click
        // handler.
        adapter = new SimpleAdapter(getActivity(), series,
                R.layout.item_text, new String[] { "series" }, new int[] { R.id.text });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id is stored as a string, so it is parsed back to an int here. The listener
                // must be set before any tap.
                seriesListener.onSelected(Integer.parseInt(series.get(i).get("id")),
                        series.get(i).get("series"));
            }
        });
    }

    private HttpResult requestSeries() {
        // The brand id goes into the query string, so each brand needs its own request.
        String api = "/ucar/getSeries?brand_id=" + brandId;
        return ApiRequester.getInstance().requestApi("host_api", api);
    }

    private class SeriesLoadTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... voids) {
            return requestSeries();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            loadingDialog.dismiss();

            String msg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                int code = result.getCode();
                if (code == 0 && !StringUtils.isEmpty(result.getData())) {
                    // Rows are added in the order of the JSON array, with no headers.
                    series.clear();
                    List<CarSeries> carSeries = JSON.parseArray(result.getData(), CarSeries.class);
                    for (CarSeries s : carSeries) {
                        Map<String, String> item = new HashMap<>();
                        item.put("series", s.getName());
                        // The id is stored as text so it fits the same string map as the name.
                        item.put("id", String.valueOf(s.getId()));
                        series.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    msg = result.getMsg();
                }
            }

            // With brandId cleared, a later setBrandId with the same id counts as a change and
            // retries the load.
            brandId = -1;

            ((SelectCarActivity)getActivity()).showLoadFailed();
            // The toast appears only when CCGlobal.isWifiApMode() returns true; showLoadFailed is
            // called either way.
            if (CCGlobal.isWifiApMode()) {
                TopToast.showMessage(msg, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onPostExecute from using the list, the dialog or getString after the
        // view is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "SelectCarSeriesFragment";
    }
}
