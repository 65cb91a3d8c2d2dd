/*
 * Shows the full car brand list and reports the tapped brand to the activity's listener.
 * onCreateView creates the loading dialog, starts BrandLoadTask, and sets up the list over an
 * empty shared list. The task fetches on a worker thread. Back on the main thread it parses the
 * JSON array, adds section headers through the adapter and refreshes the list. On failure it tells
 * SelectCarActivity and may show a toast. A running task is cancelled when a new load starts or
 * when the view is destroyed.
 */
package com.torneren.V3.user.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.SelectCarActivity;
import com.torneren.V3.user.adapter.CarBrandAdapter;
import com.torneren.V3.user.model.CarBrand;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.List;

public class CarBrandFragment extends BaseFragment {
    private static final String TAG = "SelectCarBrand";

    private ConfirmLoadingDialog loadingDialog;

    private List<CarBrand> brands;
    private CarBrandAdapter adapter;

    private BrandLoadTask loadTask;

    /**
     * Must be set before a brand row is tapped, because the click handler calls it without a null
     * check.
     */
    private SelectCarActivity.BrandSelectListener brandListener;

    public void setBrandListener(SelectCarActivity.BrandSelectListener brandListener) {
        this.brandListener = brandListener;
    }

    /**
     * cancel(true) keeps the previous task's onPostExecute from running, so only the newest
     * request fills the list. loadingDialog must already exist, since it is shown here.
     */
    public void loadBrands() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new BrandLoadTask();
        AsyncTaskUtils.execute(loadTask, new Void[0]);
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View carSelectServiceView = inflater.inflate(R.layout.layout_list, container, false);
        loadingDialog = new ConfirmLoadingDialog(getActivity());

        // Loading starts before setupList assigns brands and adapter. This works because
        // onPostExecute runs on the main thread, which cannot reach it until onCreateView has
        // returned.
        loadBrands();
        setupList(carSelectServiceView);

        return carSelectServiceView;
    }

    private void setupList(View view) {
        ListView listView = (ListView) view.findViewById(R.id.id_list);
        brands = new ArrayList<>();
        adapter = new CarBrandAdapter(getActivity(), brands);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows give -1 and are ignored, so only real brands reach the listener.
                int id = adapter.getBrandId(i);
                if (id != -1) {
                    brandListener.onSelected(id, adapter.getBrandName(i));
                }
            }
        });
    }

    /**
     * Runs on the worker thread from doInBackground; a null result is handled as a network
     * failure.
     */
    private HttpResult requestBrands() {
        return ApiRequester.getInstance().requestApi("host_api", "/ucar/getBrands");
    }

    private class BrandLoadTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... voids) {
            return requestBrands();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            // Dismissed on both success and failure.
            loadingDialog.dismiss();

            // Defaults to the network-disconnected text. It is replaced by the server message when
            // the result has a non-zero code or empty data and a non-empty message.
            String msg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                int code = result.getCode();
                if (code == 0 && !StringUtils.isEmpty(result.getData())) {
                    // The parsed brands are appended to brands. The headered copy then replaces
                    // the contents of that same list object, because the adapter holds it and
                    // would not see a new list.
                    brands.addAll(JSON.parseArray(result.getData(), CarBrand.class));
                    List<CarBrand> retData = adapter.addSectionItems(brands);
                    brands.clear();
                    brands.addAll(retData);
                    adapter.notifyDataSetChanged();
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    msg = result.getMsg();
                }
            }

            ((SelectCarActivity)getActivity()).showLoadFailed();
            // showLoadFailed is called in every failure case; the toast appears only when
            // CCGlobal.isWifiApMode() returns true.
            if (CCGlobal.isWifiApMode()) {
                TopToast.showMessage(msg, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onPostExecute from touching the list, the dialog or getString
        // after the view is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "SelectCarBrandFragment";
    }
}
