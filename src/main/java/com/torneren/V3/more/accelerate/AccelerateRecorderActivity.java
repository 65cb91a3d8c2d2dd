/*
 * Runs a timed run on the main thread, driven by device messages. onResume schedules the start
 * command, and onPause cancels it and sends the stop, so the start command goes out only while the
 * screen is in front. onTurnMessage parses each data message and feeds onSpeed, which keeps
 * samples, startTime and the timer text. Once the target is reached, finished freezes that state;
 * uploadTest writes the samples file and the chart image, then UploadTask uploads them and either
 * opens the result or shows a retry.
 */
package com.torneren.V3.more.accelerate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.model.OBDRTData;
import com.torneren.V3.more.accelerate.util.AccelerateChartUtil;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.AccDetailEntity;
import com.torneren.V3.more.accelerate.util.AccelerateUploadUtil;
import com.torneren.V3.recorder.DigitalProbeView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The 0-100 km/h test the dashcam reported (IOCtrl 41082 = 1). It follows the speed of the
 * real-time OBD data (41074 = 2 starts it, 41116 carries it): the clock starts with the first
 * speed above 0 and stops at 100 km/h; a stop on the way starts over. The samples go to
 * 100KMAcc.obd (one JSON line each), the screen to the chart image, and both are uploaded; the
 * detail of the uploaded test opens. 41082 = 0 ends the test.
 */
public class AccelerateRecorderActivity extends TornerenBaseActivity implements View.OnClickListener {
    static final int TARGET_SPEED = 100;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Handler message that sends the start command; posted 500 ms after onResume and removed in
     * onPause.
     */
    private static final int MSG_SEND_START_CMD = 1;

    private DigitalProbeView speedView;
    private TextView timeView;
    private TextView stateView;
    private View retryButton;
    /**
     * One JSON object per reading above 0, in arrival order; cleared whenever the speed drops to 0
     * or below, so only the last unbroken run is kept.
     */
    private final List<JSONObject> samples = new ArrayList<>();
    /**
     * 0 means no run is under way; set by the first reading above 0.
     */
    private long startTime;
    /**
     * Set once when the target is reached and never reset here; afterwards speed data and the
     * device's stop report are ignored, and onResume no longer schedules the start command.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerate_recorder);
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        speedView = ViewUtil.findView(this, R.id.acc_speed_view);
        speedView.setMaxProgress(TARGET_SPEED);
        timeView = ViewUtil.findView(this, R.id.acc_time_tv);
        stateView = ViewUtil.findView(this, R.id.acc_state_tv);
        retryButton = ViewUtil.findView(this, R.id.acc_upload_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            handler.sendEmptyMessageDelayed(MSG_SEND_START_CMD, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(MSG_SEND_START_CMD);
        // Stops the data stream whenever the screen leaves the front, including after a finished
        // run.
        CCGlobal.sendIOCtrlMsgToDevs(41074, 0L);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        if (msg.what == MSG_SEND_START_CMD) {
            CCGlobal.sendIOCtrlMsgToDevs(41074, 2L);
        }
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        if (type == 41116 && !finished) {
            OBDRTData data = new OBDRTData(new String(msg.getData(), UTF8));
            data.parseParams();
            onSpeed(CommonUtil.parseFloat(data.getCarSpeed()));
        } else if (type == 41082 && new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0 && !finished) {
            finish();
        }
    }

    private void onSpeed(float speed) {
        long now = System.currentTimeMillis();
        if (speed <= 0) {
            // Standing (again): the test starts over with the next move.
            samples.clear();
            startTime = 0;
            timeView.setText(R.string.accelerate_recorder_ready);
        } else {
            if (startTime == 0) {
                startTime = now;
            }
            JSONObject sample = new JSONObject(true);
            sample.put("time", now);
            sample.put("speed", speed);
            samples.add(sample);
            // Elapsed seconds since the first reading above 0; for example, 6543 ms shows as "6.54
            // s".
            timeView.setText(String.format(Locale.US, "%.2f s", (now - startTime) / 1000f));
        }
        // The dial is capped at the target, so a speed of 112 shows as 100.
        speedView.setProgress(Math.min(speed, TARGET_SPEED));
        // Needs at least two samples, so a run whose first reading above 0 is already 100 or more
        // does not finish on that reading, only on a later one at or above 100.
        if (speed >= TARGET_SPEED && samples.size() > 1) {
            finished = true;
            CCGlobal.sendIOCtrlMsgToDevs(41074, 0L);
            uploadTest();
        }
    }

    private void uploadTest() {
        // A retry calls this again; the samples in memory are written afresh, and finished keeps
        // new readings from changing them.
        retryButton.setVisibility(View.GONE);
        stateView.setText(R.string.accelerate_recorder_uploading);
        // Short-circuit order: the chart image is saved only once the samples file is written, and
        // the upload starts only after both succeed.
        if (!writeSamples() || !AccelerateChartUtil.saveViewAsImage(ViewUtil.findView(this, R.id.acc_chart_layout))) {
            showUploadFailed();
            return;
        }
        AsyncTaskUtils.execute(new UploadTask());
    }

    private boolean writeSamples() {
        StringBuilder lines = new StringBuilder();
        for (JSONObject sample : samples) {
            lines.append(sample.toJSONString()).append('\n');
        }
        FileOutputStream out = null;
        try {
            // Opening without append replaces any earlier file, so the file holds only this run's
            // lines.
            out = new FileOutputStream(FormatUtil.joinPath(CCGlobal.KM_ACC_DIR, AppFiles.OBD_FILE_NAME));
            out.write(lines.toString().getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void showUploadFailed() {
        stateView.setText(R.string.accelerate_recorder_upload_failed);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_button) {
            finish();
        } else if (v.getId() == R.id.acc_upload_retry) {
            uploadTest();
        }
    }

    private class UploadTask extends AsyncTask<Void, Void, AccDetailEntity> {
        @Override
        protected AccDetailEntity doInBackground(Void... params) {
            return AccelerateUploadUtil.uploadTestResult();
        }

        @Override
        protected void onPostExecute(AccDetailEntity entity) {
            if (isFinishing()) {
                return;
            }
            if (entity == null) {
                showUploadFailed();
                return;
            }
            // Opens the uploaded test by its server id and closes this screen, so going back does
            // not return to a finished run.
            Intent intent = new Intent(AccelerateRecorderActivity.this, AccelerateDetailActivity.class);
            intent.putExtra(AccelerateDetailActivity.EXTRA_ID, entity.getId());
            startActivity(intent);
            finish();
        }
    }
}
