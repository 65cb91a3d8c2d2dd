/*
 * Shows the car models of one series, grouped under section headers, and reports the tapped model.
 * Both setSeriesId and onCreateView call loadModels. It starts ModelLoadTask only once the list
 * exists and a series id is set. The response is a JSON object whose keys become section labels
 * and whose values are arrays of models. These are flattened in reverse key order, given headers
 * by the adapter and shown. A failed load resets seriesId so the same id can be requested again.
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
import com.torneren.V3.user.adapter.CarModelAdapter;
import com.torneren.V3.user.model.CarModel;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarModelFragment extends BaseFragment {

    private ListView listView;
    private ConfirmLoadingDialog loadingDialog;

    private ModelLoadTask loadTask;

    private List<CarModel> models;
    private CarModelAdapter adapter;

    /**
     * -1 means no series is chosen, and loadModels does nothing while it holds.
     */
    private int seriesId = -1;

    private SelectCarActivity.SpecSelectListener modelListener;

    /**
     * Reloads only when the id changes, so picking the same series again keeps the current list.
     */
    public void setSeriesId(int seriesId) {
        if (this.seriesId != seriesId) {
            this.seriesId = seriesId;
            loadModels();
        }
    }

    public void setModelListener(SelectCarActivity.SpecSelectListener modelListener) {
        this.modelListener = modelListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View queryModelView = inflater.inflate(R.layout.layout_list, container, false);
        setupList(queryModelView);
        loadModels();

        return queryModelView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * models is null until setupList runs in onCreateView. A call before the view exists is
     * skipped, and the load happens later from onCreateView. The list is cleared and the adapter
     * notified first, so the previous series' models disappear while loading.
     */
    private void loadModels() {
        if (models != null && seriesId != -1) {
            models.clear();
            adapter.notifyDataSetChanged();

            if (loadTask != null) {
                // Cancelling discards any pending result for an earlier series, since a cancelled
                // task's onPostExecute does not run.
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new ModelLoadTask();
            AsyncTaskUtils.execute(loadTask, new Void[0]);
            loadingDialog.show();
        }
    }

    private void setupList(View view) {
        loadingDialog = new ConfirmLoadingDialog(getActivity());
        listView = (ListView) view.findViewById(R.id.id_list);
        models = new ArrayList<>();
        adapter = new CarModelAdapter(getActivity(), models);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows give -1 and are ignored.
                int id = adapter.getModelId(i);
                if (id != -1) {
                    modelListener.onSelected(id, adapter.getModelName(i));
                }
            }
        });
    }

    private HttpResult requestModels() {
        // The series id goes into the query string, so a new request is needed for each series.
        String api = "/ucar/getSpecs?series_id=" + seriesId;
        return ApiRequester.getInstance().requestApi("host_api", api);
    }

    private class ModelLoadTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... voids) {
            return requestModels();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            loadingDialog.dismiss();

            String msg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                int code = result.getCode();
                if (code == 0 && !StringUtils.isEmpty(result.getData())) {
                    try {
                        // Collects the object's keys, which become section names.
                        Iterator<String> iter = new JSONObject(result.getData()).keys();
                        List<String> ABCKeys = new ArrayList<>();
                        while (iter.hasNext()) {
                            ABCKeys.add(iter.next());
                        }
                        // Sorts in descending string order. Keys "A", "C", "B" give sections C, B,
                        // A, and "9" comes before "10" because strings compare by character.
                        Collections.sort(ABCKeys, Collections.reverseOrder());
                        for (String key : ABCKeys) {
                            // The data string is parsed again for each key, and each value must be
                            // a JSON array string of models.
                            String value = new JSONObject(result.getData()).getString(key);
                            LogUtil.error("car model : " + value);
                            List<CarModel> list = JSON.parseArray(value, CarModel.class);
                            for (CarModel model : list) {
                                // The adapter compares this section to build headers. Adding whole
                                // arrays key by key keeps each section contiguous, as
                                // addSectionItems needs.
                                model.setSection(key);
                            }
                            models.addAll(list);
                        }
                    } catch (JSONException e) {
                        // On a JSON error the models parsed so far are kept, and the code below
                        // still shows them as a success.
                        e.printStackTrace();
                    }
                    // Refills the same list object, because the adapter holds it rather than a
                    // copy.
                    List<CarModel> retData = adapter.addSectionItems(models);
                    models.clear();
                    models.addAll(retData);
                    adapter.notifyDataSetChanged();
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    msg = result.getMsg();
                }
            }

            // With seriesId cleared, a later setSeriesId with the same id counts as a change and
            // retries the load.
            seriesId = -1;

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
        // view is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "SelectCarModelFragment";
    }
}
