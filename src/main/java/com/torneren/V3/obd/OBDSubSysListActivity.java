/*
 * Lists the check results of one OBD subsystem, or the stored fault codes, chosen by the subsystem
 * item passed in the Intent. A subsystem id of zero or more loads that subsystem's results from
 * OBDResultDao and shows its explanation text; a negative id reads a "|" separated fault code
 * string from OBDCheckManager and wraps each code as a result. A shared ResultAdapter fills the
 * list, with the status column hidden for fault codes. Tapping a row opens OBDItemDetailActivity
 * for a normal result, or opens a web page built from the configured fault-code URL for a fault
 * code.
 */
package com.torneren.V3.obd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.OBDCheckModel;
import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.provider.dao.OBDResultDao;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;

import java.util.List;

/**
 * 子系统检测结果列表界面
 */
public class OBDSubSysListActivity extends TornerenBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent key for a Serializable OBDCheckModel.OBDSubSystemItem that sets the title and decides
     * which list is shown.
     */
    public static final String EXTRA_SYSTEM_INFO = "OBDSubSysListActivity.system.info";
    private TornerenLoadingLayout loadingLayout;
    private View contentLayout;
    private ListView systemListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_system_result_list);
        initViews();
    }

    /**
     * 初始化界面内容
     */
    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        contentLayout = ViewUtil.findView(this, R.id.content_layout);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        systemListView = ViewUtil.findView(this, R.id.system_contain_list);
        systemListView.setOnItemClickListener(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            OBDCheckModel.OBDSubSystemItem systemInfo =
                    (OBDCheckModel.OBDSubSystemItem) intent.getSerializableExtra(EXTRA_SYSTEM_INFO);
            if (systemInfo != null) {
                headView.setCenterStr(systemInfo.getName());

                int systemId = systemInfo.getId();
                // A negative id marks the fault-code entry instead of a real subsystem.
                if (systemId >= 0) {
                    List<OBDCheckResult> results = new OBDResultDao(this).getBySubSystem(systemId);
                    if (CommonUtil.isListEmpty(results)) {
                        showLoadingError(R.string.obd_check_result_empty);
                    } else {
                        showContent();
                        showAbstract(systemInfo.getBgID());
                        ResultAdapter adapter = new ResultAdapter(this, results, false);
                        systemListView.setAdapter(adapter);
                    }
                } else {
                    //查看故障码
                    String errorCodeStr = OBDCheckManager.getInstance(this).getErrorCode();
                    if (StringUtils.isEmpty(errorCodeStr)) {
                        showLoadingError(R.string.obd_check_errorcode_empty);
                    } else {
                        showContent();
                        // The codes are split on a literal "|" (escaped for the regex); for
                        // example "P0300|P0420" yields two rows.
                        String[] errorCodes = errorCodeStr.split("\\|");
                        showErrorCodes(errorCodes);
                    }
                }
            }
        }

    }

    /**
     * 显示子系统说明
     *
     * @param bgID
     */
    private void showAbstract(String bgID) {
        // The text view stays in whatever state the layout gives it when no explanation is stored
        // for this bgID.
        TextView systemAbsTv = ViewUtil.findView(this, R.id.system_abs_tv);
        String abstractInfo = new OBDInfoAbstractDao(this).getContentById(bgID);
        if (!StringUtils.isEmpty(abstractInfo)) {
            systemAbsTv.setVisibility(View.VISIBLE);
            systemAbsTv.setText(abstractInfo);
        }
    }

    /**
     * 显示加载错误信息
     */
    private void showLoadingError(int messageId) {
        // Shows the loading layout in its empty state with the given message and hides the list
        // content.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.showEmpty();
        loadingLayout.setErrorTipsResource(messageId);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示故障码
     *
     * @param errorCodes
     */
    private void showErrorCodes(String[] errorCodes) {
        List<OBDCheckResult> results = ListFactory.newArrayList();
        for (String code : errorCodes) {
            // Each code is wrapped with the marker code "error" and the fault code as its meaning,
            // which is how onItemClick tells fault-code rows from check results.
            OBDCheckResult codeResult = new OBDCheckResult("error", code, "");
            results.add(codeResult);
        }
        ResultAdapter adapter = new ResultAdapter(this, results, true);
        systemListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_button) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OBDCheckResult result = (OBDCheckResult) parent.getItemAtPosition(position);
        if (result != null) {
            // Calls equals on getCode, so every result in the list is expected to have a non-null
            // code.
            if (!result.getCode().equals("error")) {
                Intent intent = new Intent();
                intent.setClass(this, OBDItemDetailActivity.class);
                intent.putExtra(OBDItemDetailActivity.EXTRA_ITEM_INFO, result);
                // CLEAR_TOP means that, if the detail screen is already in the task, the
                // activities above it are closed and it is reused.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            } else {
                String errorCode = result.getMean();
                String url = buildErrorCodeUrl(errorCode);
                // An empty URL means no fault-code address is configured, so the tap does nothing.
                if (!StringUtils.isEmpty(url)) {
                    openWebPageByRes(R.string.obd_check_error_title, url);
                }
            }
        }
    }

    /**
     * The configured address either holds a {code} placeholder that is replaced, or gets "&code="
     * plus the code appended, so an address without the placeholder has to already contain a query
     * string. For example, code P0300 turns ".../x?id=1" into ".../x?id=1&code=P0300".
     */
    private String buildErrorCodeUrl(String errorCode) {
        String baseUrl = HostConfig.getBreakCodeUrl(this);
        if (StringUtils.isEmpty(baseUrl)) {
            return "";
        }
        if (baseUrl.contains("{code}")) {
            baseUrl = baseUrl.replace("{code}", errorCode);
        } else {
            baseUrl += "&code=" + errorCode;
        }
        return baseUrl;
    }

    /**
     * Binds OBDCheckResult rows to item_car_check_result views. When hideResultStatus is true the
     * status column is made invisible, which is the mode used for fault codes.
     */
    private static class ResultAdapter extends BaseAdapter {
        private List<OBDCheckResult> results = ListFactory.newArrayList();
        private Context context;
        private boolean hideResultStatus;

        public ResultAdapter(Context context, List<OBDCheckResult> results, boolean hideResultStatus) {
            this.context = context;
            this.hideResultStatus = hideResultStatus;
            // The adapter copies the given items into its own list, so later changes to the
            // caller's list do not reach it.
            if (!CommonUtil.isListEmpty(results)) {
                this.results.addAll(results);
            }
        }

        public void setResults(List<OBDCheckResult> newResults) {
            // An empty or null list is ignored, so the rows already shown are kept rather than
            // cleared.
            if (!CommonUtil.isListEmpty(newResults)) {
                results.clear();
                results.addAll(newResults);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null, which onItemClick checks before it uses the
            // item.
            if (CommonUtil.isListEmpty(results) || position < 0 || position >= getCount()) {
                return null;
            }
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reused row views carry their ViewHolder as a tag, which saves the findView lookups
            // on each scroll.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_car_check_result, null, false);
                holder = new ViewHolder();
                holder.meanTv = ViewUtil.findView(convertView, R.id.tv_check_mean);
                holder.valueTv = ViewUtil.findView(convertView, R.id.tv_check_value);
                holder.resultTv = ViewUtil.findView(convertView, R.id.tv_check_result);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            return convertView;
        }

        private void bindView(ViewHolder holder, int position) {
            if (holder == null || position < 0 || position >= getCount()) {
                return;
            }
            OBDCheckResult result = results.get(position);
            if (result != null) {
                holder.meanTv.setText(result.getMean());

                boolean isSupported = result.getSupport() > 0;
                if (isSupported) {
                    holder.valueTv.setText(result.getValue());
                } else {
                    // Rows are reused, so unsupported items clear the value explicitly to avoid
                    // showing a value left over from an earlier row.
                    holder.valueTv.setText("");
                }
                if (!hideResultStatus) {
                    holder.resultTv.setVisibility(View.VISIBLE);
                    // Same order as the detail screen: unsupported first, then the error flag,
                    // with the red colour only for errors.
                    if (!isSupported) {
                        holder.resultTv.setText(R.string.obd_check_not_support);
                        holder.resultTv.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                    } else if (result.getError() > 0) {
                        holder.resultTv.setText(R.string.obd_check_reuslt_error);
                        holder.resultTv.setTextColor(context.getResources().getColor(R.color.torneren_red));
                    } else {
                        holder.resultTv.setText(R.string.obd_check_reuslt_normal);
                        holder.resultTv.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                    }
                } else {
                    holder.resultTv.setText("");
                    holder.resultTv.setVisibility(View.INVISIBLE);
                }

            }
        }

        private static class ViewHolder {
            public TextView meanTv;
            public TextView valueTv;
            public TextView resultTv;
        }
    }
}
