/*
 * Shows the details of one OBD fault code passed in by the caller. onCreate looks up the views
 * with the loading state showing, then reads the code from the launching Intent and starts an
 * ErrorCodeLoadTask. The task looks the code up with OBDErrorCodeLoader off the main thread, and
 * its onPostExecute either fills the detail views or switches the loading layout to its empty
 * state. The running task is kept in loadTask so that a new query or onDestroy can cancel it.
 */
package com.torneren.V3.obd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.model.OBDErrorCodeEntity;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;

/**
 * 故障码详细信息界面
 */
public class OBDErrorCodeActivity extends TornerenBaseActivity {
    /**
     * Intent key for a Parcelable OBDCheckResult whose mean (getMean) carries the fault code to
     * look up.
     */
    public static final String EXTRA_ERROR_CODE = "OBDErrorCodeActivity.obd.errorcode";
    private TextView errorCodeTv;
    private TextView errorDefineTv;
    private TextView errorScopeTv;
    private TextView errorCommentTv;
    private TornerenLoadingLayout loadingLayout;
    private View contentLayout;
    /**
     * Task that is currently loading, or null; it is replaced on each query and cleared in
     * onDestroy.
     */
    private ErrorCodeLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_error_code_detail);
        // Views must be looked up before showCodeFromIntent, which writes the code into errorCodeTv.
        initViews();
        showCodeFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a late result from touching the views of a destroyed activity, because
        // AsyncTask skips onPostExecute for a cancelled task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OBDErrorCodeActivity.this.finish();
            }
        });
        contentLayout = ViewUtil.findView(this, R.id.content_layout);
        errorCodeTv = ViewUtil.findView(this, R.id.error_code_tv);
        errorDefineTv = ViewUtil.findView(this, R.id.error_define_tv);
        errorScopeTv = ViewUtil.findView(this, R.id.error_scope_tv);
        errorCommentTv = ViewUtil.findView(this, R.id.error_comment_tv);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        // The loading indicator stays up until showEntity either reveals contentLayout or shows
        // the empty state.
        loadingLayout.showLoading();
    }

    private void showCodeFromIntent() {
        Intent intent = getIntent();
        // With no Intent, no result, or an empty code there is nothing to look up, so the screen
        // closes instead of loading forever.
        if (intent == null) {
            finish();
        } else {
            OBDCheckResult info =
                    intent.getParcelableExtra(EXTRA_ERROR_CODE);
            if (info == null || StringUtils.isEmpty(info.getMean())) {
                finish();
            } else {
                String errorCode = info.getMean();
                errorCodeTv.setText(errorCode);
                queryErrorCode(errorCode);
            }
        }
    }

    /**
     * 根据故障码查询详细故障码信息
     *
     * @param errorCode
     */
    private void queryErrorCode(String errorCode) {
        // Only a task in RUNNING state is cancelled; a task still pending is simply dropped from
        // the field and replaced.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ErrorCodeLoadTask();
        AsyncTaskUtils.execute(loadTask, errorCode);
    }

    /**
     * 故障码详细信息加载
     */
    private class ErrorCodeLoadTask extends AsyncTask<String, Object, OBDErrorCodeEntity> {

        @Override
        protected OBDErrorCodeEntity doInBackground(String... params) {
            return queryEntity(params);
        }

        @Override
        protected void onPostExecute(OBDErrorCodeEntity result) {
            showEntity(result);
        }

        /**
         * Uses only the first argument; the lookup result may be null, which showEntity treats as
         * a failure.
         */
        protected OBDErrorCodeEntity queryEntity(String... errorCode) {
            String code = errorCode[0];
            return OBDErrorCodeLoader.getErrorCodeInfo(code);
        }

        protected void showEntity(OBDErrorCodeEntity entity) {
            super.onPostExecute(entity);
            // A missing entity or an empty Chinese definition both count as "not found", so the
            // empty state is shown rather than blank fields.
            if (entity == null || StringUtils.isEmpty(entity.getCn_define())) {
                showLoadingError();
            } else {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The description shows the Chinese definition on the first line and the English
                // one on the second.
                StringBuilder sb = new StringBuilder(entity.getCn_define()).append("\n").append(
                        entity.getEn_define());//故障描述
                errorDefineTv.setText(sb.toString());
                errorScopeTv.setText(entity.getScope());//故障范围
                errorCommentTv.setText(entity.getComment());//故障说明
            }
        }

        /**
         * 显示错误信息
         */
        private void showLoadingError() {
            loadingLayout.showEmpty();
        }
    }

}
