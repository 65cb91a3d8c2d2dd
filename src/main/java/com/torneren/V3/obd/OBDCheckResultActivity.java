/*
 * Shows the stored result of the last OBD check for each subsystem and lets the user start a new
 * check through the shared OBDCheckManager. onCreate builds the rows from
 * OBDCheckManager.getSubSystems and registers this screen as the manager's listener. showResult
 * redraws the check time, the button, the scan progress and the rows when the screen opens, when a
 * check is started and when one finishes. Each row reads its fault count from OBDResultDao or the
 * stored codes every time it is drawn, so notifying the adapter is enough to show a new result.
 */
package com.torneren.V3.obd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.model.OBDCheckModel;
import com.torneren.V3.provider.dao.OBDResultDao;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;

import java.util.List;

/**
 * The last OBD check by subsystem: each row tells whether it found faults and opens the
 * subsystem's results (or the fault codes). The button runs a check now.
 */
public class OBDCheckResultActivity extends TornerenBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OBDCheckManager.OnCheckListener {
    private OBDCheckManager checkManager;
    private TextView checkTimeView;
    private TextView checkButton;
    private ScanProgress scanProgress;
    private SubSystemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_check_result);
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        checkTimeView = ViewUtil.findView(this, R.id.obd_check_time_tv);
        checkButton = ViewUtil.findView(this, R.id.obd_check_button);
        checkButton.setOnClickListener(this);
        scanProgress = ViewUtil.findView(this, R.id.obd_scan_progress);
        ListView listView = ViewUtil.findView(this, R.id.obd_system_list);
        // The rows are built once: one per subsystem name, then the fault codes row with id -1.
        // Only the counts change between checks, and getView reads those.
        adapter = new SubSystemAdapter(OBDCheckManager.getSubSystems(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        checkManager = OBDCheckManager.getInstance(this);
        // The manager holds a single listener, so this replaces any earlier one. onDestroy sets it
        // back to null so a check that finishes after the screen closes does not call into it.
        checkManager.setOnCheckListener(this);
        // Drawn at once so that a check already running, such as one started by the schedule,
        // shows as running when the screen opens.
        showResult();
    }

    @Override
    protected void onDestroy() {
        checkManager.setOnCheckListener(null);
        scanProgress.stop();
        super.onDestroy();
    }

    private void showResult() {
        long lastTime = checkManager.getLastCheckTime();
        // A last check time of 0 or less, the manager's default when none was stored, shows the
        // not-checked tip instead of a date.
        checkTimeView.setText(lastTime <= 0 ? getString(R.string.obd_unCheck_tips_2)
                : DateUtil.formatDateTimeShort(lastTime));
        // The manager's task clears the checking flag in onPostExecute before it calls
        // onCheckFinished, so the redraw there enables the button and stops the progress.
        boolean checking = checkManager.isChecking();
        checkButton.setEnabled(!checking);
        checkButton.setText(checking ? R.string.obd_checking : R.string.obd_check_start);
        if (checking) {
            scanProgress.start();
        } else {
            scanProgress.stop();
        }
        // Rows compute their counts in getView, so this redraw is what picks up a new result.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_button) {
            finish();
        } else if (v.getId() == R.id.obd_check_button) {
            // With no ready device the check is not started and the time line says so instead. The
            // next showResult overwrites that text.
            if (!OBDCheckManager.isDeviceReady()) {
                checkTimeView.setText(R.string.obd_check_no_device);
                return;
            }
            // checkNow does nothing while a check is running; showResult then shows the running
            // state either way.
            checkManager.checkNow();
            showResult();
        }
    }

    @Override
    public void onCheckFinished(boolean success) {
        // showResult runs first so that the failure text replaces the time it has just written. A
        // failed check stores nothing, so the rows keep the previous result.
        showResult();
        if (!success) {
            checkTimeView.setText(R.string.obd_check_failed);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OBDSubSysListActivity.class);
        // The row's item is passed on as it is, including id -1 for the fault codes row.
        intent.putExtra(OBDSubSysListActivity.EXTRA_SYSTEM_INFO, adapter.getItem(position));
        startActivity(intent);
    }

    private class SubSystemAdapter extends ArrayAdapter<OBDCheckModel.OBDSubSystemItem> {
        SubSystemAdapter(List<OBDCheckModel.OBDSubSystemItem> items) {
            super(OBDCheckResultActivity.this, R.layout.item_obd_sub_system, R.id.obd_system_name, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            OBDCheckModel.OBDSubSystemItem item = getItem(position);
            ((TextView) view.findViewById(R.id.obd_system_name)).setText(item.getName());
            TextView result = view.findViewById(R.id.obd_system_result);
            // Subsystem rows count their rows in OBDResultDao. The codes row splits the stored
            // codes on '|': "A|B" gives 2, and an empty string gives 0 without splitting.
            int faults = item.getId() >= 0
                    ? new OBDResultDao(getContext()).countBySubSystem(item.getId())
                    : (StringUtils.isEmpty(checkManager.getErrorCode()) ? 0
                    : checkManager.getErrorCode().split("\\|").length);
            // Before any check every row stays blank, whatever the counts are.
            if (checkManager.getLastCheckTime() <= 0) {
                result.setText("");
            } else if (faults > 0) {
                result.setText(getContext().getString(R.string.obd_check_fault_count, faults));
                result.setTextColor(getContext().getResources().getColor(R.color.torneren_red));
            } else {
                result.setText(R.string.obd_check_reuslt_normal);
                result.setTextColor(getContext().getResources().getColor(R.color.torneren_text_gray));
            }
            return view;
        }
    }
}
