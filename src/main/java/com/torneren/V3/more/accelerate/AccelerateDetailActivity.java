/*
 * Shows one acceleration test fetched by id in the background. onCreate checks the id extra and
 * starts DetailTask, which calls AccelerateDetailParseUtil.fetchDetail off the main thread;
 * onPostExecute hands the result to showDetail, which either shows the empty state or fills the
 * text views and the comparison bars. The loading layout stays visible until a result arrives, and
 * the comparison view depends on both the show-rank flag and a non-empty compare list.
 */
package com.torneren.V3.more.accelerate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.AccDetailEntity;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.CompareScore;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;

import java.util.List;

/**
 * One acceleration test: its time, its three stages and, unless opened from the rank list, how
 * it compares with other cars.
 */
public class AccelerateDetailActivity extends TornerenBaseActivity {
    /**
     * The test id; it may arrive as a Long or an Integer and must be above 0.
     */
    public static final String EXTRA_ID = "AccelerateDetailActivity.tag.id";
    /**
     * Defaults to true when absent, so only a caller that passes false hides the comparison.
     */
    public static final String EXTRA_SHOW_RANK = "AccelerateDetailActivity.show.rank";

    private TornerenLoadingLayout loadingLayout;
    private View contentLayout;
    private boolean showRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerate_detail);
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        contentLayout = ViewUtil.findView(this, R.id.content_layout);
        showRank = getIntent().getBooleanExtra(EXTRA_SHOW_RANK, true);
        // Callers put the id as a long or an int.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get(EXTRA_ID);
        if (!(id instanceof Number) || ((Number) id).longValue() <= 0) {
            finish();
            return;
        }
        loadingLayout.showLoading();
        AsyncTaskUtils.execute(new DetailTask(), ((Number) id).longValue());
    }

    private void showDetail(AccDetailEntity entity) {
        // A failed fetch or parse arrives here as null and shows the empty state instead of the
        // content.
        if (entity == null) {
            loadingLayout.showEmpty();
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setText(R.id.acc_score_tv, getString(R.string.accelerate_score_seconds, entity.getScore()));
        setText(R.id.acc_time_tv, DateUtil.formatDateTimeMedium(entity.getTime()));
        setText(R.id.acc_car_tv, entity.getCarName());
        setText(R.id.acc_score1_tv, String.valueOf(entity.getScore1()));
        setText(R.id.acc_score2_tv, String.valueOf(entity.getScore2()));
        setText(R.id.acc_score3_tv, String.valueOf(entity.getScore3()));
        ShowScoreRateView rateView = ViewUtil.findView(this, R.id.acc_compare_view);
        // The list is built even when it will be hidden; the view appears only when showRank is
        // set and at least one row has a time above 0.
        List<CompareScore> scores = AccelerateDetailParseUtil.buildCompareList(entity,
                getString(R.string.accelerate_compare_own));
        if (showRank && !scores.isEmpty()) {
            rateView.setScoreRate(scores);
            rateView.setVisibility(View.VISIBLE);
        } else {
            rateView.setVisibility(View.GONE);
        }
    }

    private void setText(int id, String text) {
        ((TextView) ViewUtil.findView(this, id)).setText(text);
    }

    private class DetailTask extends AsyncTask<Long, Void, AccDetailEntity> {
        @Override
        protected AccDetailEntity doInBackground(Long... params) {
            return AccelerateDetailParseUtil.fetchDetail(params[0]);
        }

        @Override
        protected void onPostExecute(AccDetailEntity entity) {
            // Skips touching the views of a screen that is already closing when the fetch returns.
            if (!isFinishing()) {
                showDetail(entity);
            }
        }
    }
}
