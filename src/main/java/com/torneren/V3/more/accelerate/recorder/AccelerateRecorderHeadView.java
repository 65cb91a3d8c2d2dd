/*
 * Header view that loads the user's best acceleration record in the background and shows its three
 * timed scores and date. refresh starts the load and cancels any load still running. The result is
 * applied on the main thread. When it holds a positive score, its id is kept for clicks and the
 * RefreshListener is told, which is how the list fragment learns to attach this view. Results
 * without a positive score leave the previous display and id unchanged.
 */
package com.torneren.V3.more.accelerate.recorder;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.more.accelerate.ShowTimeRoundView;
import com.torneren.V3.more.accelerate.util.AccelerateRecorderParseUtil;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;

public class AccelerateRecorderHeadView extends LinearLayout {

    private TextView dateText;
    private ShowTimeRoundView roundView40;
    private ShowTimeRoundView roundView60;
    private ShowTimeRoundView roundView100;

    /**
     * -1 until a record with a positive score is shown; the fragment opens details only for a
     * positive id.
     */
    private long recorderId = -1 ;
    private LoadBestRecordTask loadTask;
    private RefreshListener refreshListener;


    public AccelerateRecorderHeadView(Context context) {
        this(context, null);
    }

    public AccelerateRecorderHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccelerateRecorderHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        setOrientation(VERTICAL);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        View view = inflate(context, R.layout.view_acc_recorder_head, this);
        dateText = ViewUtil.findView(view, R.id.acc_date);
        roundView40 = ViewUtil.findView(view, R.id.acc_time_roundview_0_40);
        roundView60 = ViewUtil.findView(view, R.id.acc_time_roundview_0_60);
        roundView100 =  ViewUtil.findView(view, R.id.acc_time_roundview_0_100);
    }


    public void setOnRefreshListener(RefreshListener listener){
        this.refreshListener = listener;
    }

    public long getRecorderId(){
        return recorderId;
    }


    public void refresh(){
        if (loadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older, slower load cannot
            // overwrite a newer result.
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadBestRecordTask();
        AsyncTaskUtils.execute(loadTask, new Void[0]);
    }


    private void showEntity(AccRecorderEntity recorderEntity) {
        // A null record or a non-positive score is ignored, so the views keep what they last
        // showed.
        if (recorderEntity != null && recorderEntity.getScore() > 0) {
            recorderId = recorderEntity.getId();
            String t40 = getResources().getString(R.string.accelerate_time_unit_en, recorderEntity.getScore1());
            String t60 = getResources().getString(R.string.accelerate_time_unit_en, recorderEntity.getScore2());
            String t100 = getResources().getString(R.string.accelerate_time_unit_en, recorderEntity.getScore3());
            roundView40.setTimeValue(t40);
            roundView60.setTimeValue(t60);
            roundView100.setTimeValue(t100);
            dateText.setText(DateUtil.formatDateTimeMedium(recorderEntity.getTime()));
        }
    }

    private class LoadBestRecordTask extends AsyncTask<Void, Void, AccRecorderEntity>{

        @Override
        protected AccRecorderEntity doInBackground(Void... params) {
            // Runs off the main thread, since fetchBestOne makes a network request.
            return fetchBestOne(params);
        }

        @Override
        protected void onPostExecute(AccRecorderEntity result) {
            deliverResult(result);
        }

        protected AccRecorderEntity fetchBestOne(Void... params){
            AccelerateRecorderParseUtil.AccResultData data = AccelerateRecorderParseUtil.fetchTestResult();

            if (data != null) {
                // Only bestOne of the response is used here; lastOne is ignored.
                return data.getBestOne();
            }else {
                return null;
            }
        }

        protected void deliverResult(AccRecorderEntity recorderEntity ){
            super.onPostExecute(recorderEntity);

            showEntity(recorderEntity);
            // The listener fires under the same positive-score test as showEntity, so the header
            // is attached only when it has a record to show.
            if(refreshListener != null && recorderEntity != null && recorderEntity.getScore() > 0) {
                refreshListener.onBestRecordShown();
            }
        }
    }


    public interface RefreshListener{
        public void onBestRecordShown();
    }
}
