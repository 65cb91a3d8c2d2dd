/*
 * A debug screen for the device link. It shows device state items, sends a sensitivity value or
 * any typed command and parameter as IOCtrl messages, and rebuilds its list when a 41103 message
 * arrives. The request with type 41102 is sent on create and again from the header's right button.
 * Incoming messages reach onTurnMessage from the base activity. The custom command dialog reports
 * back through onNameChanged.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.dialog.InputDialog;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

public class SettingDebugActivity extends TornerenBaseActivity implements View.OnClickListener,
        SettingCallback, MultiItemTypeAdapter.OnItemClickListener {

    private SettingListAdapter debugAdapter;
    private EditText sensitivityInput;
    private InputDialog inputDialog;

    /**
     * Only controls the refresh-success toast; the list is rebuilt on every 41103 message whether
     * or not this is set.
     */
    private boolean refreshPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_debug);
        initViews();
        CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterClickListener(this);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        RecyclerView debugList = ViewUtil.findView(this, R.id.debug_item_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(this);
        // Scrolling is turned off on the list's layout manager, so the list itself does not
        // scroll.
        layoutManager.setScrollEnabled(false);
        debugList.setLayoutManager(layoutManager);
        // Built with null states first; the real items arrive with the first 41103 message.
        debugAdapter = SettingListAdapter.create(this, SettingItemLists.getDebugItems(this, null));
        debugAdapter.setOnItemClickListener(this);
        debugList.setAdapter(debugAdapter);

        sensitivityInput = ViewUtil.findView(this, R.id.sensitivity_value);
        ViewUtil.setClickListener(this, R.id.sensitivity_value_send, this);
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        // Logs the type in hex, so 41103 appears as a08f.
        LogUtil.error("type = " + Integer.toHexString(type));
        switch (type) {
            case 41101:
                TopToast.showMessageRes(R.string.toast_set_success, true);
                break;
            case 41103:
                if (refreshPending) {
                    TopToast.showMessageRes(R.string.toast_refresh_success, true);
                }
                // The message payload is parsed into the CDR state structure, stored globally
                // through CCGlobal, and then used to rebuild the debug items.
                UNIOCtrlDefs.AW_cdr_states cdr = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
                CCGlobal.saveCDRStates(cdr);
                debugAdapter.setData(SettingItemLists.getDebugItems(this, cdr));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                refreshPending = true;
                CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
                break;
            // Tapping the title opens the custom command dialog.
            case R.id.head_title_tv:
                showCustomCommandDialog();
                break;
            case R.id.sensitivity_value_send:
                sendSensitivity();
                break;
        }
    }

    private void showCustomCommandDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused; this activity is its listener, so confirmed input
        // arrives in onNameChanged.
        if (inputDialog == null) {
            inputDialog = new InputDialog(this);
            inputDialog.setInputListener(this);
            inputDialog.setErrorResIds(R.string.setting_debug_order_empty, -1);
        }
        inputDialog.show();
        // Title, hints and input are set after show() on every opening, so each time the last
        // saved command and value are filled in.
        inputDialog.setTitleAndHints(R.string.setting_debug_custom_order,
                R.string.setting_debug_order, R.string.setting_debug_value);
        inputDialog.fillInput(RecorderPreferences.getDebugInputCommand(this),
                RecorderPreferences.getDebugInputValue(this));
    }

    private void sendSensitivity() {
        String value = sensitivityInput.getText().toString();
        int paramValue = 0;
        // An empty field sends 0; a non-numeric entry also sends 0 through the parseIntOr
        // fallback.
        if (!StringUtils.isEmpty(value)) {
            paramValue = CommonUtil.parseIntOr(value, 0);
        }
        CCGlobal.sendIOCtrlMsgToDevs(41100, paramValue);
    }

    /**
     * Left empty; this screen acts only on onNameChanged from the dialog.
     */
    @Override
    public void onOptionSelected(int index, int value) {
    }

    /**
     * The name is the command type and the value its parameter. An empty value sends 0. The pair
     * is saved after sending so the next dialog is prefilled with it.
     */
    @Override
    public void onNameChanged(String name, String value) {
        if (StringUtils.isEmpty(name)) {
            TopToast.showMessageRes(R.string.setting_debug_order_empty, false);
            return;
        }
        int paramValue = 0;
        if (!StringUtils.isEmpty(value)) {
            paramValue = CommonUtil.parseInt(value);
        }
        CCGlobal.sendIOCtrlMsgToDevs(CommonUtil.parseInt(name), paramValue);
        RecorderPreferences.setDebugInput(this, name, value);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem item = debugAdapter.getItem(position);
        // Only an item whose extra is 500 sends a message; all other taps do nothing.
        if (item != null && item.getExtra() == 500) {
            CCGlobal.sendIOCtrlMsgToDevs(41098, 0L);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returns false so long presses are not consumed.
        return false;
    }
}
