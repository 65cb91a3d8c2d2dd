/*
 * Shows the recorder status page with TF card storage, a status list and an optional OBD top view.
 * onCreate builds the views with default list items, draws the storage bar from CCGlobal.device
 * and sends a type 41102 request. onTurnMessage handles the replies: 40992 closes the formatting
 * dialog, 41003 saves card capacity and redraws status and bar, 41103 renders the states, and
 * 41069 updates card status. Formatting follows a fixed order: confirm, cancel downloads, show a
 * non-cancelable loading dialog, send type 40991, then wait for 40992 to close it.
 */
package com.torneren.V3.recorder.states;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.more.accelerate.AcceleratePreViewActivity;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.obd.OBDCheckResultActivity;
import com.torneren.V3.route.packet.PacketActivity;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class RecorderStatesActivity extends TornerenBaseActivity implements View.OnClickListener,
        MultiItemTypeAdapter.OnItemClickListener {

    private RecorderStatesTopView topView;
    private RecyclerView recyclerView;
    private TextView storageText;
    private TextView statusText;
    private ProgressBar progressBar;

    private RecorderStatesAdapter adapter;
    private ConfirmDialog formatDialog;
    private ConfirmLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_states);
        initViews();
        updateStorageBar();
        CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
    }

    private void initViews() {
        TornerenHeadView head = ViewUtil.findView(this, R.id.head_view);
        head.setRightClickListener(this);
        head.setLeftClickListener(this);
        // topView stays null when OBD is unsupported, and onResume and showStates check for that.
        if (CCGlobal.isSupportOBD()) {
            topView = ViewUtil.findView(this, R.id.top_status_view);
            topView.setViewsClickListener(this);
        } else {
            ViewUtil.setVisibility(this, R.id.top_status_view, View.GONE);
        }
        storageText = ViewUtil.findView(this, R.id.tf_card_storage_text);
        statusText = ViewUtil.findView(this, R.id.tf_card_status_text);
        progressBar = ViewUtil.findView(this, R.id.tf_card_status_pro_bar);
        ViewUtil.setClickListener(this, R.id.tf_card_format_button, this);

        recyclerView = ViewUtil.findView(this, R.id.recorder_states_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // Default items fill the list until the first 41103 reply replaces them through setData.
        adapter = RecorderStatesAdapter.create(this, RecorderStatesItems.getDefaultItems());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a top view present, only the top view refreshes here. The list is re-bound only
        // when there is no top view.
        if (topView != null) {
            topView.refresh(this);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showStates(UNIOCtrlDefs.AW_cdr_states states) {
        showCardStatus(states.tfcard_state);
        // The top view gets the valid_data_index field of the states.
        if (topView != null) topView.updateAsyncDrawable(states.valid_data_index);
        List<SettingItem> items = RecorderStatesItems.buildStatesItems(this, states);
        if (adapter == null) {
            adapter = RecorderStatesAdapter.create(this, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    private void updateStorageBar() {
        // While disconnected, both sizes are 0, so the text shows 0 of 0 and the bar is empty.
        long totalSize = !CCGlobal.isDeviceConnect() ? 0 : CCGlobal.device.getTotal();
        long remainSize = !CCGlobal.isDeviceConnect() ? 0 : CCGlobal.device.getRemain();
        // For example, total 32000 and remain 12000 give used 20000, which becomes the progress
        // against a max of 32000.
        long usedSize = totalSize - remainSize;
        storageText.setText(getString(R.string.setting_storage_sd_total, FormatUtil
                .formatSizeGb(usedSize), FormatUtil.formatSizeGb(totalSize)));
        // ProgressBar takes ints, so both long sizes are cast the same way.
        progressBar.setMax((int) totalSize);
        progressBar.setProgress((int) usedSize);
    }

    private void showCardStatus(int value) {
        // State 1 clears the text. Values other than 0, 1 and 2 leave the previous text in place.
        switch (value) {
            case 0:
                statusText.setText(R.string.recorder_states_tf_no_card);
                break;
            case 1:
                statusText.setText("");
                break;
            case 2:
                statusText.setText(R.string.recorder_states_tf_abnormal);
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem item = adapter.getItem(position);
        // Nothing happens for a missing item or a failed device check. Extras other than 400 and
        // 401 are ignored.
        if (item == null || !CCGlobal.checkDeviceStatus()) return;
        switch (item.getExtra()) {
            case 400:
                startActivityClearTop(RecorderMoreStatesActivity.class);
                break;
            case 401:
                openPacketPage();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_button:
                startActivityClearTop(MoreSettingActivity.class);
                break;
            // The acceleration page and sync need a passing device check, while the OBD result
            // page opens without one.
            case R.id.km_acc_view:
                if (CCGlobal.checkDeviceStatus()) startActivityClearTop(AcceleratePreViewActivity
                        .class);
                break;
            case R.id.obd_check_layout:
                startActivityClearTop(OBDCheckResultActivity.class);
                break;
            case R.id.sync_data_layout:
                if (CCGlobal.checkDeviceStatus()) openPacketPage();
                break;
            case R.id.tf_card_format_button:
                if (CCGlobal.checkDeviceStatus()) showFormatDialog();
                break;
        }
    }

    private void openPacketPage() {
        Intent intent = new Intent(this, PacketActivity.class);
        intent.putExtra(PacketActivity.EXTRA_LOAD_TYPE, PacketActivity.TYPE_DOWNLOAD);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void showFormatDialog() {
        if (formatDialog == null) formatDialog = new ConfirmDialog(this);
        formatDialog.show();
        formatDialog.setContentResId(R.string.setting_sure_format_card);
        // Both listeners are set again on each show because the same dialog instance is reused.
        formatDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatDialog.dismiss();
                // Downloads are cancelled before the format command is sent.
                DownloadManager.getInstance().cancelAll();
                showLoading(R.string.formating_device);
                CCGlobal.sendIOCtrlMsgToDevs(40991, 1L);
            }
        });
        formatDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatDialog.dismiss();
            }
        });
    }

    private void showLoading(@StringRes int stringRes) {
        if (loadingDialog == null) loadingDialog = new ConfirmLoadingDialog(this);
        // The loading dialog is made non-cancelable so it stays until the 40992 reply dismisses
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessageResId(stringRes);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        super.onTurnMessage(msg);
        switch (msg.getIOCTRLType()) {
            case 40992:
                dismissLoading();
                break;
            case 41003:
                UNIOCtrlDefs.AW_cdr_tf_capacity cardStates = new UNIOCtrlDefs
                        .AW_cdr_tf_capacity(msg.getData());
                CCGlobal.saveTFCardStates(cardStates);
                showCardStatus(cardStates.state);
                updateStorageBar();
                break;
            case 41103:
                UNIOCtrlDefs.AW_cdr_states states = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
                CCGlobal.saveCDRStates(states);
                showStates(states);
                // A card state of 1 in the states reply triggers a type 41002 request with value
                // 1L.
                if (states.tfcard_state == 1) {
                    CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);
                }
                break;
            case 41069:
                int state = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value;
                showCardStatus(state);
                // For any card state other than 1, the stored remain and total are zeroed and the
                // bar is redrawn, so it reads 0 of 0.
                if (state != 1) {
                    CCGlobal.device.setRemain(0L);
                    CCGlobal.device.setTotal(0L);
                    updateStorageBar();
                }
                break;
        }
    }
}
