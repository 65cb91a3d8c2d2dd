/*
 * Loads the user's test results once in the background and shows the best and last ones as text.
 * LoadTask fills resultData, which the click handler then reads to open AccelerateDetailActivity
 * for the tapped record; the records button and the back button work without it.
 */
package com.torneren.V3.more.accelerate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.more.accelerate.recorder.AccelerateRecorderListActivity;
import com.torneren.V3.more.accelerate.util.AccelerateRecorderParseUtil;
import com.torneren.V3.more.accelerate.util.AccelerateRecorderParseUtil.AccResultData;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

/**
 * The acceleration test's entry: how a test is started on the dashcam, one's best and last
 * test (each opens its detail) and the way to all records.
 */
public class AcceleratePreViewActivity extends TornerenBaseActivity implements View.OnClickListener {
    /**
     * Null until LoadTask returns, and stays null if the fetch gave null; taps on the best or last
     * row are ignored meanwhile.
     */
    private AccResultData resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerate_preview);
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        ViewUtil.setClickListener(this, R.id.acc_best_layout, this);
        ViewUtil.setClickListener(this, R.id.acc_last_layout, this);
        ViewUtil.setClickListener(this, R.id.acc_records_button, this);
        AsyncTaskUtils.execute(new LoadTask());
    }

    /**
     * A null record shows the "none" text; otherwise the score and the formatted time fill the
     * record string.
     */
    private void showRecord(int viewId, AccRecorderEntity entity) {
        TextView view = ViewUtil.findView(this, viewId);
        view.setText(entity == null ? getString(R.string.accelerate_preview_none)
                : getString(R.string.accelerate_preview_record, entity.getScore(),
                DateUtil.formatDateTimeMedium(entity.getTime())));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_button) {
            finish();
        } else if (id == R.id.acc_records_button) {
            startActivity(new Intent(this, AccelerateRecorderListActivity.class));
        } else if (resultData != null) {
            AccRecorderEntity entity = id == R.id.acc_best_layout ? resultData.getBestOne() : resultData.getLastOne();
            if (entity != null) {
                Intent intent = new Intent(this, AccelerateDetailActivity.class);
                // getId() is a long, so the extra is a Long, which the detail screen accepts as
                // long as it is above 0.
                intent.putExtra(AccelerateDetailActivity.EXTRA_ID, entity.getId());
                startActivity(intent);
            }
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, AccResultData> {
        @Override
        protected AccResultData doInBackground(Void... params) {
            return AccelerateRecorderParseUtil.fetchTestResult();
        }

        @Override
        protected void onPostExecute(AccResultData data) {
            // Stored before the texts are set, so any tap from this point on can open the detail.
            resultData = data;
            showRecord(R.id.acc_best_tv, data == null ? null : data.getBestOne());
            showRecord(R.id.acc_last_tv, data == null ? null : data.getLastOne());
        }
    }
}
