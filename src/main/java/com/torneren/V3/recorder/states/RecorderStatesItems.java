/*
 * Builds the lists of SettingItem rows for the recorder status screen from an AW_cdr_states
 * snapshot and the capability flags in CCGlobal. getDefaultItems gives fixed rows without values,
 * buildStatesItems a compact list and buildFullStatesItems a detailed one; the two builders call
 * the private helpers to turn raw status codes and scaled integers into display strings. Row order
 * in each list is the display order, and the last row of the compact lists carries extra 400,
 * while only the compact list without OBD carries extra 401.
 */
package com.torneren.V3.recorder.states;

import android.content.Context;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.FormatUtil;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.ArrayList;
import java.util.List;

public class RecorderStatesItems {

    /**
     * Unlike buildStatesItems, the GPS, OBD and voltage rows are always included here without
     * checking capability flags, and no values are supplied.
     */
    public static List<SettingItem> getDefaultItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(-1, R.string.recorder_states_gps, SettingItem.TYPE_TEXT));
        items.add(new SettingItem(-1, R.string.recorder_states_obd_data, SettingItem.TYPE_TEXT));
        items.add(new SettingItem(-1, R.string.recorder_states_voltage, SettingItem.TYPE_TEXT));
        items.add(new SettingItem(-1, R.string.setting_debug_device_time, SettingItem.TYPE_TEXT));
        items.add(new SettingItem(-1, R.string.torneren_tab_more,
                SettingItem.TYPE_ARROW, 400));
        return items;
    }

    /**
     * Example: with GPS but no OBD the order is sync (401), GPS, device time, system version, more
     * (400); with both GPS and OBD it is GPS, OBD, voltage, device time, more.
     */
    public static List<SettingItem> buildStatesItems(Context context, UNIOCtrlDefs.AW_cdr_states status) {
        List<SettingItem> items = new ArrayList<>();
        if(CCGlobal.isSupportGPS()){
            items.add(new SettingItem(-1, R.string.recorder_states_gps, SettingItem.TYPE_TEXT,
                    gpsStatusText(context, status.gps)));
        }
        if(CCGlobal.isSupportOBD()){
            items.add(new SettingItem(-1, R.string.recorder_states_obd_data, SettingItem.TYPE_TEXT,
                    obdStatusText(context, status.obd, status.obd_state)));
            items.add(new SettingItem(-1, R.string.recorder_states_voltage, SettingItem.TYPE_TEXT,
                    voltageText(context, status.obd_voltage)));
        }
        items.add(new SettingItem(-1, R.string.setting_debug_device_time, SettingItem.TYPE_TEXT,
                timeText(status.timenow, status.timezone)));

        // Without OBD, the system version is appended and the sync entry (TYPE_ARROW_TEXT, extra 401) is
        // inserted at index 0, so it comes first. The "more" row is always added last.
        if(!CCGlobal.isSupportOBD()){
            items.add(new SettingItem(-1, R.string.recorder_states_system_version, SettingItem.TYPE_TEXT,
                    CCGlobal.device.getOtaVersion()));
            items.add(0, new SettingItem(-1, R.string.packet_async_now, SettingItem.TYPE_ARROW_TEXT, 401));
        }

        items.add(new SettingItem(-1, R.string.torneren_tab_more,
                SettingItem.TYPE_ARROW, 400));

        return items;
    }

    /**
     * OBD support adds rows in two places: status and voltage at the top, and the two configured
     * low-voltage thresholds after the battery row.
     */
    public static List<SettingItem> buildFullStatesItems(Context context, UNIOCtrlDefs.AW_cdr_states status) {
        List<SettingItem> items = new ArrayList<>();

        if(CCGlobal.isSupportOBD()){
            items.add(new SettingItem(-1, R.string.recorder_states_obd_data, SettingItem.TYPE_TEXT,
                    obdStatusText(context, status.obd, status.obd_state)));
            items.add(new SettingItem(-1, R.string.recorder_states_voltage, SettingItem.TYPE_TEXT,
                    voltageText(context, status.obd_voltage)));
        }
        items.add(new SettingItem(-1, R.string.recorder_states_tf_card, SettingItem.TYPE_TEXT,
                tfCardText(context, status.tfcard_state)));
        items.add(new SettingItem(-1, R.string.setting_debug_device_time, SettingItem.TYPE_TEXT,
                timeText(status.timenow, status.timezone)));
        items.add(new SettingItem(-1, R.string.recorder_states_system_version, SettingItem.TYPE_TEXT,
                CCGlobal.device.getOtaVersion()));
        items.add(new SettingItem(-1, R.string.setting_debug_power_on, SettingItem.TYPE_TEXT,
                FormatUtil.formatHms(status.uptime)));
        items.add(new SettingItem(-1, R.string.recorder_states_microphone, SettingItem.TYPE_TEXT,
                microphoneText(context, status.mute)));
        items.add(new SettingItem(-1, R.string.setting_debug_has_backcarmera, SettingItem.TYPE_TEXT,
                backCameraText(context, status.backcamera)));
        if (CCGlobal.isSupportBattery()) {
            items.add(new SettingItem(-1, R.string.recorder_states_battery, SettingItem.TYPE_TEXT,
                    batteryText(context, status.battery, status.battery_voltage)));
        }
        if (CCGlobal.isSupportOBD()) {
            items.add(new SettingItem(-1, R.string.setting_obd_normal_voltage, SettingItem.TYPE_TEXT,
                    obdVoltageText(context, CCGlobal.device.getObd_low_voltage())));
            items.add(new SettingItem(-1, R.string.setting_obd_winter_voltage, SettingItem.TYPE_TEXT,
                    obdVoltageText(context, CCGlobal.device.getObd_winter_low_voltage())));
        }
        // The SN row is flagged hidden, which RecorderStatesAdapter.isItemActive counts as active.
        SettingItem sn = new SettingItem(-1, R.string.setting_debug_SN_code, SettingItem.TYPE_TEXT, CCGlobal.getDeviceSNCode());
        sn.setHidden(true);
        items.add(sn);
        items.add(new SettingItem(-1, R.string.setting_wifi_ssid, SettingItem.TYPE_TEXT, CCGlobal.device.getWifi_ssid()));
        items.add(new SettingItem(-1, R.string.setting_wifi_password, SettingItem.TYPE_TEXT, CCGlobal.device.getWifiPsd()));
        items.add(new SettingItem(-1, R.string.recorder_states_cpu, SettingItem.TYPE_TEXT, CCGlobal.device.getProduct_cpuid()));
        items.add(new SettingItem(-1, R.string.recorder_states_mac, SettingItem.TYPE_TEXT, CCGlobal.device.getProduct_wifimac()));
        return items;
    }

    /**
     * Status 1 and 2 map to their own strings; every other code, including 0, uses the fail string
     * with the raw code passed as a format argument.
     */
    private static String gpsStatusText(Context context, int status) {
        if (status == 1) {
            return context.getString(R.string.recorder_states_gps_ing);
        } else if (status == 2) {
            return context.getString(R.string.recorder_states_gps_success);
        }
        return context.getString(R.string.recorder_states_gps_fail, status);
    }

    /**
     * Only 2 and 3 have fixed strings; otherwise both the OBD status and the VIN status codes are
     * formatted into the not-found text.
     */
    private static String obdStatusText(Context context, int status, int vin_status) {
        if (status == 2) {
            return context.getString(R.string.recorder_states_obd_normal);
        } else if (status == 3) {
            return context.getString(R.string.recorder_states_obd_sleep);
        }
        return context.getString(R.string.recorder_states_obd_not_found, status, vin_status);
    }

    private static String voltageText(Context context, int voltage) {
        // The input is in tenths, so 125 is formatted as 12.5 in the voltage unit string.
        return context.getString(R.string.recorder_states_voltage_unit, voltage / 10f);
    }

    private static String timeText(long timeNow, int timeZone) {
        // Produces two lines: the formatted device time, then its GMT offset on the next line.
        return DateUtil.formatDateTime(timeNow) + "\n" + DateUtil.formatGmtOffset(timeZone);
    }

    /**
     * Any code other than 1 or 2, including 0, is shown as no card.
     */
    private static String tfCardText(Context context, int status) {
        if (status == 1) {
            return context.getString(R.string.recorder_states_tf_normal);
        } else if (status == 2) {
            return context.getString(R.string.recorder_states_tf_abnormal);
        }
        return context.getString(R.string.recorder_states_tf_no_card);
    }

    private static String microphoneText(Context context, int status) {
        // A positive mute value maps to the close string and zero or negative to open.
        if (status > 0) {
            return context.getString(R.string.setting_close);
        }
        return context.getString(R.string.setting_open);
    }

    private static String backCameraText(Context context, int camera) {
        // Any positive value means a back camera is present; zero or negative shows no.
        if (camera > 0) {
            return context.getString(R.string.setting_support_yes);
        }
        return context.getString(R.string.setting_support_no);
    }

    private static String obdVoltageText(Context context, int obdVoltage) {
        // A threshold of zero or below is shown as closed; otherwise it is scaled like
        // voltageText, so 118 becomes 11.8.
        if(obdVoltage <= 0){
            return context.getString(R.string.setting_close);
        }
        return voltageText(context, obdVoltage);
    }

    private static String batteryText(Context context, int level, int voltage){
        // The level is passed unchanged while the voltage is divided by 1000, so 3700 is formatted
        // as 3.7.
        return context.getString(R.string.recorder_states_battery_value, level, voltage / 1000f);
    }
}
