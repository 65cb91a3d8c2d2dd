/*
 * Shows the safety settings list and sends each change to the device, following the same pattern
 * as the main settings page. A tap saves the row, its position and a cleared pending value;
 * choices come back through onOptionSelected; and onIOCtrlMessage applies a reply to that saved
 * row only when its status is zero. The two switch codes toggle the row on success and rebuild the
 * whole list, while option replies redraw only one row. One row opens a web page instead of
 * talking to the device.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SettingSafetyFragment extends SettingItemFragment implements MultiItemTypeAdapter.OnItemClickListener {
    private final static String TAG = "SettingSafetyFragment";
    private RecyclerView itemList;
    private SettingListAdapter adapter;
    private int selectedPosition = -1;
    private int pendingValue = -1;
    private SettingItem selectedItem;

    public static SettingSafetyFragment newInstance() {
        return new SettingSafetyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_safety, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        itemList = ViewUtil.findView(view, R.id.setting_item_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(getContext());
        // The list is laid out with scrolling turned off in its layout manager.
        layoutManager.setScrollEnabled(false);
        itemList.setLayoutManager(layoutManager);
    }

    @Override
    protected void refresh() {
        // Uses the same pattern as the main page: the adapter is created once with this fragment
        // as click listener, and later calls swap in the data.
        List<SettingItem> items = SettingItemLists.getSafetyItems(getContext());
        if (adapter == null) {
            adapter = SettingListAdapter.create(getContext(), items);
            adapter.setOnItemClickListener(this);
            itemList.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem item = adapter.getItem(position);
        // Rows without a positive extra code ignore taps and keep the previous selection.
        if (item == null || item.getExtra() <= 0) {
            return;
        }
        this.selectedItem = item;
        this.selectedPosition = position;
        this.pendingValue = -1;

        int extra = item.getExtra();
        switch (extra) {
            case 110:
                // Code 110 opens a web page whose address comes from HostConfig, with no device
                // check.
                showWebPage(R.string.setting_safety_video, HostConfig.getAdasIntroduceUrl(TornerenApplication.getAppContext()));
                break;
            case 41104:
            case 41110:
                if (CCGlobal.checkDeviceStatus()) {
                    // An unchecked row sends 1. Replies 41105 and 41111 toggle the row and store 1
                    // for checked and 0 for unchecked.
                    CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 0 : 1);
                }
                break;
            default:
                if (CCGlobal.checkDeviceStatus()) {
                    // Other codes open a list of choices starting at the row's current index.
                    showOptionDialog(item.getItems(), extra, item.getValueIndex());
                }
                break;
        }
    }

    private void sendSettingValue(int value, int extra) {
        switch (extra) {
            case 41108:
                // Only 41108 has a lookup table; its reply, 41109, maps the device value back with
                // findIntervalIndex. Other option codes send the list index itself, and their
                // replies store it unchanged.
                pendingValue = OptionTables.getIntervalValue(value);
                break;
            default:
                break;
        }
        CCGlobal.sendIOCtrlMsgToDevs(extra, pendingValue);
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        // Replies are ignored while no device is connected.
        if (!CCGlobal.isDeviceConnect()) {
            return;
        }
        switch (msg.getIOCTRLType()) {
            case 41105:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setAdas_fcw_switch(selectedItem.isChecked() ? 1 : 0);
                    // Switch replies rebuild the whole list from getSafetyItems instead of
                    // redrawing one row.
                    refresh();
                }
                break;
            case 41107:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setAdas_fcw_sensitivity(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41109:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(OptionTables.findIntervalIndex(pendingValue));
                    CCGlobal.device.setAdas_fcw_speed(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41111:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setAdas_ldw_switch(selectedItem.isChecked() ? 1 : 0);
                    refresh();
                }
                break;
            case 41113:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setAdas_ldw_sensitivity(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41115:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setAdas_tips_mode(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This page posts no handler messages, so it ignores them.
     */
    @Override
    protected void onHandleMessage(Message msg) {

    }

    private boolean isSuccessResponse(byte[] data) {
        // Status 0 means success, and a toast reports either outcome.
        UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(data);
        showResultToast(resp.value == 0);
        return resp.value == 0;
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onOptionSelected(int value, int extra) {
        // Stores the chosen index first, so codes without a lookup table send it as is.
        pendingValue = value;
        sendSettingValue(value, extra);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                // The back button returns to the main settings page.
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            default:
                break;
        }
    }
}
