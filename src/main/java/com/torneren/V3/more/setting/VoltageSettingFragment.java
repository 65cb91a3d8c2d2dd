/*
 * Shows and sets two OBD low-voltage thresholds, a regular one and a winter one, kept on
 * CCGlobal.device in tenths of a volt. Each item opens an option dialog whose preselected index
 * comes from OptionTables. onOptionSelected turns the chosen index back into a voltage, stores it
 * on the device object and sends it with command 41162 or 41164. Replies of type 41163 or 41165
 * only show a success or failure toast; the stored value is not rolled back on failure.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class VoltageSettingFragment extends SettingItemFragment {
    private static final String FRAGMENT_NAME = "SettingVoltageFragment";
    private TornerenSettingItemView frequentlyVoltageItem;
    private TornerenSettingItemView winterVoltageItem;

    public static VoltageSettingFragment newInstance() {
        return new VoltageSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_obd_voltage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TornerenHeadView) ViewUtil.findView(view, R.id.head_view)).setLeftClickListener(this);

        frequentlyVoltageItem = ViewUtil.findView(view, R.id.setting_frequently_voltage);
        winterVoltageItem = ViewUtil.findView(view, R.id.setting_winter_voltage);

        frequentlyVoltageItem.setOnItemClickListener(this);
        winterVoltageItem.setOnItemClickListener(this);

        // The tip texts are hidden in languages other than simplified Chinese and English.
        // INVISIBLE keeps their space in the layout.
        if (!RecorderPreferences.isLanguageZhCn(view.getContext())
                && !RecorderPreferences.isLanguageEnglish(view.getContext())) {
            ViewUtil.setVisibility(view, R.id.setting_voltage_tips, View.INVISIBLE);
            ViewUtil.setVisibility(view, R.id.setting_voltage_tips_2, View.INVISIBLE);
        }
    }

    @Override
    protected void refresh() {
        if (CCGlobal.isDeviceConnect()) {
            int lowVol = CCGlobal.device.getObd_low_voltage();
            // A value of zero or less means the threshold is off. Otherwise the tenths are shown
            // as volts; for example, 118 gives "11.8V".
            if (lowVol <= 0) {
                frequentlyVoltageItem.setSettingItemValue(R.string.setting_close);
            } else {
                frequentlyVoltageItem.setSettingItemValue(lowVol / 10f + "V");
            }

            int winterLowVol = CCGlobal.device.getObd_winter_low_voltage();
            if (winterLowVol <= 0) {
                winterVoltageItem.setSettingItemValue(R.string.setting_close);
            } else {
                winterVoltageItem.setSettingItemValue(winterLowVol / 10f + "V");
            }
        } else {
            // Without a connection both values are blanked rather than left from an earlier
            // device.
            frequentlyVoltageItem.setSettingItemValue("");
            winterVoltageItem.setSettingItemValue("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.setting_frequently_voltage:
                // The dialog opens only when the device check passes, preselected with the index
                // of the current threshold.
                if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_voltage,
                            41162,
                            OptionTables.voltageToIndex(CCGlobal.device.getObd_low_voltage()));
                }
                break;
            case R.id.setting_winter_voltage:
                if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_voltage_winter,
                            41164,
                            OptionTables.winterVoltageToIndex(CCGlobal.device.getObd_winter_low_voltage()));
                }
                break;
        }
    }

    @Override
    public void onOptionSelected(int value, int type) {
        if (type == 41162) {
            // The item label is set from the chosen index before value is replaced by the voltage.
            // Swapping these steps would look up the label with a voltage instead of an index.
            bindItemValue(frequentlyVoltageItem, R.array.array_setting_voltage, value);
            value = OptionTables.indexToVoltage(value);
            CCGlobal.device.setObd_low_voltage(value);
        } else if (type == 41164) {
            bindItemValue(winterVoltageItem, R.array.array_setting_voltage_winter, value);
            value = OptionTables.indexToWinterVoltage(value);
            CCGlobal.device.setObd_winter_low_voltage(value);
        }
        // For a type other than the two handled ones, value is sent unchanged. The device object
        // is updated before any reply arrives.
        CCGlobal.sendIOCtrlMsgToDevs(type, value);
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        if (!userVisible || CCGlobal.device == null) {
            return;
        }

        int type = msg.getIOCTRLType();
        if (type == 41163
                || type == 41165) {
            // A reply value of 0 counts as success for both threshold commands.
            boolean bResult = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0;
            showResultToast(bResult);
        }
    }

    @Override
    protected String getPageName() {
        return FRAGMENT_NAME;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
