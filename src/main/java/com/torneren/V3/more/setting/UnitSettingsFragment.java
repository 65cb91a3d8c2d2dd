/*
 * Lists the unit settings built by SettingItemLists in a RecyclerView whose scrolling is turned
 * off, and lets the user pick a unit system. Tapping the item whose extra is 600 opens an option
 * dialog for command 41146, preselected with the current system. onOptionSelected stores the
 * choice through UnitConverter, rebuilds the list and, when a device is connected, sends the
 * choice to the device. A type 41147 reply shows the result toast.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class UnitSettingsFragment extends SettingItemFragment implements MultiItemTypeAdapter.OnItemClickListener {
    private RecyclerView unitList;
    private SettingListAdapter unitAdapter;

    public static UnitSettingsFragment newInstance() {
        return new UnitSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_unit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TornerenHeadView) ViewUtil.findView(view, R.id.head_view)).setLeftClickListener(this);
        unitList = ViewUtil.findView(view, R.id.setting_unit_list);
        ScrollableLinearLayoutManager lm = new ScrollableLinearLayoutManager(getContext());
        lm.setScrollEnabled(false);
        unitList.setLayoutManager(lm);
    }

    @Override
    protected void refresh() {
        List<SettingItem> items = SettingItemLists.getUnitItems(getContext());
        // The adapter and its click listener are set up on the first refresh only. Later refreshes
        // swap in a freshly built item list so the current unit labels appear.
        if (unitAdapter == null) {
            unitAdapter = SettingListAdapter.create(getContext(), items);
            unitList.setAdapter(unitAdapter);
            unitAdapter.setOnItemClickListener(this);
        } else {
            unitAdapter.setData(items);
        }
    }

    @Override
    protected String getPageName() {
        return "SettingUnitsFragment";
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_button) {
            showPage(MoreSettingActivity.PAGE_MAIN);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem item = unitAdapter.getItem(position);

        // A position with no item is ignored.
        if (item == null) {
            return;
        }

        // Only the item with extra 600 opens a dialog; other items do nothing on click.
        if (item.getExtra() == 600) {
            showOptionDialog(R.array.array_setting_units,
                    41146,
                    UnitConverter.getUnitSystem(getContext()));
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        if (!userVisible || CCGlobal.device == null) {
            return;
        }

        int type = msg.getIOCTRLType();
        if (type == 41147) {
            // A reply value of 0 counts as success.
            boolean bResult = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0;
            showResultToast(bResult);
        }
    }

    @Override
    public void onOptionSelected(int value, int type) {
        // The choice is saved locally first, so it stays in effect even when the device is offline
        // or the reply reports failure.
        UnitConverter.setUnitSystem(getContext(), value);

        if (unitAdapter != null) {
            unitAdapter.setData(SettingItemLists.getUnitItems(getContext()));
        }

        // Without a device, or for a non-positive type, nothing is sent and success is shown at
        // once. Otherwise the toast waits for the 41147 reply.
        if (type > 0 && CCGlobal.isDeviceConnect()) {
            CCGlobal.sendIOCtrlMsgToDevs(type, value);
        } else {
            showResultToast(true);
        }
    }
}
