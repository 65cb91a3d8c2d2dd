/*
 * Builds the ordered lists of SettingItem rows for the device settings, ADAS, "more", about, unit
 * and debug screens. Each public method returns a new ArrayList on every call, assembled from
 * private group builders. ProductConfig flags and product type, together with CCGlobal support
 * checks, decide which groups and variants appear. While CCGlobal reports a connected device, rows
 * are filled from CCGlobal.device, with OptionTables or resource arrays supplying option lists;
 * otherwise the same rows carry only icon, title, type and code. A few rows read
 * RecorderPreferences or UnitConverter instead, so they carry a value whether or not a device is
 * connected.
 */
package com.torneren.V3.more.setting.options;

import android.content.Context;
import android.content.res.Resources;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数列表管理
 */
public class SettingItemLists {

    /**
     * Groups are added in a fixed order, and each starts with a TYPE_PLAIN header that is set hidden.
     * Which groups appear depends on ProductConfig flags and CCGlobal support checks. Connection
     * mostly decides whether rows carry current device values.
     */
    public static List<SettingItem> getAllSettings(Context context) {
        // The groups are joined with addAll in call order, so a row's position in the result
        // shifts whenever an earlier conditional group is left out; on a build without car
        // features, for example, the video header moves up three places, the size of the power
        // group.
        List<SettingItem> list = new ArrayList<>();

        list.addAll(getWifiItems());

        if (ProductConfig.hasCarFeatures()) {
            // The power group adds three rows, its header included, and is built only when
            // hasCarFeatures is true.
            list.addAll(getPowerItems(context.getResources()));
        }

        list.addAll(getVideoItems(context.getResources()));

        if (ProductConfig.isSdvType()) {
            // The photo group needs isSdvType, the same flag that picks the compact system group
            // below, so on a build where isSdvType is true the photo rows come together with the
            // compact system rows.
            list.addAll(getPhotoItems(context.getResources()));
        }

        // The frame group takes the whole Context rather than Resources because two of its rows
        // read RecorderPreferences.
        list.addAll(getFrameItems(context));

        // The GPS tips group needs both EDog support from CCGlobal and hasCarFeatures.
        if (CCGlobal.isSupportEDog() && ProductConfig.hasCarFeatures()) {
            list.addAll(getGpsTipsItems(context.getResources()));
        }

        // Exactly one system group is added. The full one has Wi-Fi auto-download, units, ADAS,
        // low voltage, volume, welcome sound, shake lock, debug and reboot rows; the compact one
        // keeps only language and instead has screen sleep, auto shutdown and LED rows. Both end
        // with storage (109) and factory restore (41044).
        if (!ProductConfig.isSdvType()) {
            list.addAll(getOsItems(context));
        } else {
            list.addAll(getOsItemsCompact(context));
        }

        return list;
    }

    /**
     * Builds the Wi-Fi group: the hidden header, an SSID text row with code 100 and the password
     * row with code 101, plus a Wi-Fi Direct row on builds with hasWifiDirectSetting, so three or
     * four rows in all.
     */
    private static List<SettingItem> getWifiItems() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_wifi, R.string.setting_wifi_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        SettingItem modifyPass = new SettingItem(R.mipmap.setting_wifi_icon_pwd, R.string.setting_wifi_password, SettingItem.TYPE_ARROW_TEXT, 101);
        // The SSID and password texts are filled in only when connected. modifyPass is built
        // before the branch, so both branches add the same object and the Wi-Fi Direct code below
        // still reaches it.
        if (CCGlobal.isDeviceConnect()) {
            // Only the connected SSID row passes a text argument, the device SSID; the
            // disconnected version below is built without one.
            list.add(new SettingItem(R.mipmap.setting_wifi_icon_name, R.string.setting_wifi_ssid, SettingItem.TYPE_TEXT, CCGlobal.device.getWifi_ssid(), 100));
            // The password row's text comes from CCGlobal.device, the same source the SSID row
            // reads.
            modifyPass.setText(CCGlobal.device.getWifiPsd());
            list.add(modifyPass);
        } else {
            list.add(new SettingItem(R.mipmap.setting_wifi_icon_name, R.string.setting_wifi_ssid, SettingItem.TYPE_TEXT, 100));
            list.add(modifyPass);
        }

        // hasWifiDirectSetting disables the password row and appends the wifi direct row, code 112.
        // Otherwise the password row is enabled.
        if (ProductConfig.hasWifiDirectSetting()) {
            modifyPass.setEnabled(false);
            SettingItem enabledWifi = new SettingItem(R.mipmap.setting_icon_wifi_direct, R.string.setting_wifi_direct, SettingItem.TYPE_ARROW_TEXT, 112);
            enabledWifi.setEnabled(true);
            list.add(enabledWifi);
        } else {
            modifyPass.setEnabled(true);
        }

        return list;
    }

    /**
     * Builds the power on/off group: the hidden header, the parking monitor row (111), which never
     * carries a device value, and the shutdown mode row (102), giving three rows in either
     * connection state.
     */
    private static List<SettingItem> getPowerItems(Resources resources) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_power_off_on, R.string.setting_power_off_on_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        list.add(new SettingItem(R.mipmap.setting_icon_power_on, R.string.setting_parking_moitor, SettingItem.TYPE_ARROW_TEXT, 111));

        SettingItem model = new SettingItem(R.mipmap.setting_icon_shut_down, R.string.setting_power_off_mode, SettingItem.TYPE_ARROW_TEXT, 102);
        // The shutdown mode row is enabled in both connection states; only its index and option
        // array depend on the connection.
        model.setEnabled(true);
        if (CCGlobal.isDeviceConnect()) {
            // The raw shutdown_mode value is passed straight through as the index, with no
            // OptionTables lookup, so it lines up with array_setting_shutdown_mode only if that
            // array follows the device's numbering.
            model.setValueIndex(CCGlobal.device.getShutdown_mode());
            model.setItems(resources.getStringArray(R.array.array_setting_shutdown_mode));   // 关机模式
            list.add(model);
        } else {
            list.add(model);
        }

        return list;
    }

    /**
     * Builds the video group. Both branches add the same rows in the same order: resolution
     * (unless motocam), loop time, delay and slow motion (SDV builds only), rotation (unless motor
     * line) and mute. Row positions therefore do not depend on the connection; the connected
     * branch adds each row's device value and an option array.
     */
    private static List<SettingItem> getVideoItems(Resources resources) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_video, R.string.setting_video, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        // The mute toggle is created before the branch and added last in both, so it is always the
        // final row of the group.
        SettingItem voice = new SettingItem(R.mipmap.setting_icon_video_mute, R.string.setting_video_mute, SettingItem.TYPE_TOGGLE, 40973);
        voice.setEnabled(true);
        if (CCGlobal.isDeviceConnect()) {
            // 分辨率
            if (!ProductConfig.isMotocamType()) {
                // Resolution goes through OptionTables: findQualityIndex turns the device's
                // record_quality into a position, and getQualityNames supplies the matching list,
                // so the two tables have to stay in step.
                list.add(new SettingItem(R.mipmap.setting_icon_video_resolution, R.string.setting_video_resolution, SettingItem.TYPE_ARROW_TEXT, OptionTables.findQualityIndex(CCGlobal.device.getRecord_quality()), OptionTables.getQualityNames(), 40961));
            }
            // 循环录制
            int records = CCGlobal.isSDVDevice() ? R.array.array_record_duration_sdv : R.array.array_record_duration;
            // The duration array is picked by CCGlobal.isSDVDevice, while the delay and
            // slow-motion rows below depend on ProductConfig.isSdvType; these are separate checks.
            // The stored record_duration is turned into a position by OptionTables.findMapIndex
            // rather than used raw.
            list.add(new SettingItem(R.mipmap.setting_icon_video_loop, R.string.setting_video_looper_time, SettingItem.TYPE_ARROW_TEXT, OptionTables.findMapIndex(CCGlobal.device.getRecord_duration()), resources.getStringArray(records), 40963));
            // 延时录制
            if (ProductConfig.isSdvType()) {
                // Delay and slow motion pass the raw getRecord_delayp and getSlow_record_mode
                // values with their arrays, unlike resolution and loop time, which go through
                // OptionTables.
                list.add(new SettingItem(R.mipmap.setting_icon_delay, R.string.setting_video_delay_time, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getRecord_delayp(), resources.getStringArray(R.array.array_record_delay_time), 41028));
                list.add(new SettingItem(R.mipmap.setting_icon_video_slow, R.string.setting_video_slow_motion, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getSlow_record_mode(), resources.getStringArray(R.array.array_slow_motion), 41030));
            }

            // The motor line drops the rotation row in both states, just as it drops exposure and
            // white balance in the frame group.
            if (!ProductConfig.isMotorLine()) {
                // 屏幕翻转
                list.add(new SettingItem(R.mipmap.setting_icon_rotation, R.string.setting_video_image_rotation, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getImage_rotation(), resources.getStringArray(R.array.array_setting_video_rotate), 41046));
            }
            // 静音
            voice.setChecked(CCGlobal.device.getRecord_sound() <= 0);
            // Mute is checked when record_sound is zero or below, so a stored 1 shows the switch
            // off and a stored 0 shows it on; the toggle runs opposite to the stored sound value.
            list.add(voice);
        } else {
            // 分辨率
            if (!ProductConfig.isMotocamType()) {
                // Disconnected rows carry only icon, title, type and code, with no value and no
                // option array.
                list.add(new SettingItem(R.mipmap.setting_icon_video_resolution, R.string.setting_video_resolution, SettingItem.TYPE_ARROW_TEXT, 40961));
            }
            // 循环录制
            list.add(new SettingItem(R.mipmap.setting_icon_video_loop, R.string.setting_video_looper_time, SettingItem.TYPE_ARROW_TEXT, 40963));
            // 延时录制
            if (ProductConfig.isSdvType()) {
                list.add(new SettingItem(R.mipmap.setting_icon_delay, R.string.setting_video_delay_time, SettingItem.TYPE_ARROW_TEXT, 41028));
                list.add(new SettingItem(R.mipmap.setting_icon_video_slow, R.string.setting_video_slow_motion, SettingItem.TYPE_ARROW_TEXT, 41030));
            }

            if (!ProductConfig.isMotorLine()) {
                // 屏幕翻转
                list.add(new SettingItem(R.mipmap.setting_icon_rotation, R.string.setting_video_image_rotation, SettingItem.TYPE_ARROW_TEXT, 41046));
            }
            // The disconnected mute toggle gets no checked state here, since setChecked is called
            // only in the connected branch.
            list.add(voice);
        }

        return list;
    }

    /**
     * Builds the photo group: the hidden header, then photo mode (41150), quality (40965), timed
     * interval (41036), automatic capture (41038) and the timing/motion row (41048), giving six
     * rows in either connection state.
     */
    private static List<SettingItem> getPhotoItems(Resources resources) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_photo, R.string.setting_photo, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        SettingItem timingOrMotion = new SettingItem(R.mipmap.setting_icon_photo_motion, R.string.setting_photo_motion, SettingItem.TYPE_ARROW_TEXT, 41048);
        // The timing/motion row is enabled in both states; only the connected branch gives it the
        // array_capture_motion options and an index.
        timingOrMotion.setEnabled(true);
        if (CCGlobal.isDeviceConnect()) {
            // 照片模式
            list.add(new SettingItem(R.mipmap.setting_icon_photo_mode, R.string.setting_photo_mode, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getTake_photo_mode(), resources.getStringArray(R.array.array_photo_mode), 41150));
            // 照片质量
            list.add(new SettingItem(R.mipmap.setting_icon_frame_rate, R.string.setting_photo_quality, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getPhoto_quality(), resources.getStringArray(R.array.array_photo_quality), 40965));
            // 定时拍照间隔时间
            list.add(new SettingItem(R.mipmap.setting_icon_delay, R.string.setting_photo_time, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getPhoto_timetakephotos(), resources.getStringArray(R.array.array_capture_timing), 41036));
            // 熄火自动拍照
            list.add(new SettingItem(R.mipmap.setting_icon_photo_auto, R.string.setting_photo_auto, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getPhoto_automatictakephotos(), resources.getStringArray(R.array.array_capture_auto), 41038));
            // 定时拍照/移动侦测/碰撞侦测
            timingOrMotion.setItems(resources.getStringArray(R.array.array_capture_motion));
            // The raw motion mode value becomes the index with no table lookup.
            timingOrMotion.setValueIndex(CCGlobal.device.getMotion_take_photo_mode());

            // The four rows before this one pass raw device values together with their resource
            // arrays; none goes through OptionTables.
            list.add(timingOrMotion);
        } else {
            // 照片模式
            list.add(new SettingItem(R.mipmap.setting_icon_photo_mode, R.string.setting_photo_mode, SettingItem.TYPE_ARROW_TEXT, 41150));
            // 照片质量
            list.add(new SettingItem(R.mipmap.setting_icon_frame_rate, R.string.setting_photo_quality, SettingItem.TYPE_ARROW_TEXT, 40965));
            // 定时拍照间隔时间
            list.add(new SettingItem(R.mipmap.setting_icon_delay, R.string.setting_photo_time, SettingItem.TYPE_ARROW_TEXT, 41036));
            // 熄火自动拍照
            list.add(new SettingItem(R.mipmap.setting_icon_photo_auto, R.string.setting_photo_auto, SettingItem.TYPE_ARROW_TEXT, 41038));
            // 定时拍照/移动侦测/碰撞侦测
            list.add(timingOrMotion);
        }

        return list;
    }

    /**
     * Builds the frame group: the hidden header; frame rate; exposure and white balance (unless
     * motor line); anti-flicker (SDV builds); watermark; and, on car-feature builds, the mirror
     * and show-speed toggles. Both connection branches add the device rows in the same order.
     */
    private static List<SettingItem> getFrameItems(Context context) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_frames, R.string.setting_frames_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        // 通用画面
        SettingItem waterMark = new SettingItem(R.mipmap.setting_icon_water_mark, R.string.setting_frames_watermark, ProductConfig.hasCarFeatures() ? SettingItem.TYPE_ARROW_TEXT : SettingItem.TYPE_TOGGLE, 40989);
        // The watermark row's form follows hasCarFeatures: with car features it is a
        // TYPE_ARROW_TEXT row set disabled, and without them a TYPE_TOGGLE row set enabled.
        waterMark.setEnabled(!ProductConfig.hasCarFeatures());

        if (CCGlobal.isDeviceConnect()) {
            // 帧率
            list.add(new SettingItem(R.mipmap.setting_icon_frame_rate, R.string.setting_frames_rate, SettingItem.TYPE_ARROW_TEXT, OptionTables.findSpeedUnitIndex(CCGlobal.device.getNet_preview_quality()), context.getResources().getStringArray(R.array.array_setting_recorder_fps), 41142));
            // Exposure and white balance are left out on the motor line, in both connection
            // states.
            if (!ProductConfig.isMotorLine()) {
                // 曝光
                list.add(new SettingItem(R.mipmap.setting_icon_exposure, R.string.setting_frames_exposure, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getExposure(), context.getResources().getStringArray(R.array.array_setting_recorder_exposure), 40969));
                // 白平衡
                list.add(new SettingItem(R.mipmap.setting_icon_white_blance, R.string.setting_frames_white_balance, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getWhite_balance(), context.getResources().getStringArray(R.array.array_setting_recorder_white_balance), 40967));
            }

            // Anti-flicker appears only on SDV builds and uses the setting_os_led_freq title,
            // although it sits in the frame group.
            if (ProductConfig.isSdvType()) {
                // 抗闪烁
                list.add(new SettingItem(R.mipmap.setting_icon_led_freq, R.string.setting_os_led_freq, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getLed_freq(), context.getResources().getStringArray(R.array.array_setting_led_freq), 41040));
            }

            // With car features the watermark value is an index into array_setting_water_mark.
            // Without car features the switch is on for any watermark value above 0. While
            // disconnected, neither items nor a value are set.
            if (ProductConfig.hasCarFeatures()) {
                // 时间、速度角标
                waterMark.setItems(context.getResources().getStringArray(R.array.array_setting_water_mark));
                // The raw watermark value is passed as the index with no lookup, so it must fall
                // inside array_setting_water_mark.
                waterMark.setValueIndex(CCGlobal.device.getWatermark());
            } else {
                // For example, a watermark of 0 leaves the toggle off, and 1 or 2 turns it on.
                waterMark.setChecked(CCGlobal.device.getWatermark() > 0);
            }
            list.add(waterMark);
        } else {
            // 帧率
            list.add(new SettingItem(R.mipmap.setting_icon_frame_rate, R.string.setting_frames_rate, SettingItem.TYPE_ARROW_TEXT, 41142));
            if (!ProductConfig.isMotorLine()) {
                list.add(new SettingItem(R.mipmap.setting_icon_exposure, R.string.setting_frames_exposure, SettingItem.TYPE_ARROW_TEXT, 40969));         // 曝光
                list.add(new SettingItem(R.mipmap.setting_icon_white_blance, R.string.setting_frames_white_balance, SettingItem.TYPE_ARROW_TEXT, 40967)); // 白平衡
            }

            if (ProductConfig.isSdvType()) {
                list.add(new SettingItem(R.mipmap.setting_icon_led_freq, R.string.setting_os_led_freq, SettingItem.TYPE_ARROW_TEXT, 41040)); // 抗闪烁
            }

            list.add(waterMark);
        }

        // The mirror (103) and show-speed (104) toggles take their state from RecorderPreferences
        // rather than the device, so they sit outside the connection branch and carry a stored
        // value even with no device connected.
        if (ProductConfig.hasCarFeatures()) {
            // 倒车镜像
            list.add(new SettingItem(R.mipmap.setting_icon_mirror, R.string.setting_frames_mirror, SettingItem.TYPE_TOGGLE, RecorderPreferences.isBackOffMirrorOpen(context), 103));
            // 显示车速
            SettingItem showSpeed = new SettingItem(R.mipmap.setting_icon_speed, R.string.setting_frames_show_speed, SettingItem.TYPE_TOGGLE, RecorderPreferences.isShowSpeedWaterMark(context), 104);
            // Show-speed is enabled explicitly; the mirror row gets no setEnabled call here.
            showSpeed.setEnabled(true);
            list.add(showSpeed);
        }

        return list;
    }

    /**
     * Builds the GPS tips group: the hidden header plus the warning mode row (41120). The row is
     * enabled in both states, and only while connected does it get gps_tips_mode as its index and
     * array_setting_gps_tips_mode as its options.
     */
    private static List<SettingItem> getGpsTipsItems(Resources resources) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_edog, R.string.setting_gps_tips_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        SettingItem model = new SettingItem(R.mipmap.setting_icon_gps_warn, R.string.setting_gps_tips_warn, SettingItem.TYPE_ARROW_TEXT, 41120);
        model.setEnabled(true);
        if (CCGlobal.isDeviceConnect()) {
            model.setValueIndex(CCGlobal.device.getGps_tips_mode());
            model.setItems(resources.getStringArray(R.array.array_setting_gps_tips_mode));
            list.add(model);
        } else {
            list.add(model);
        }

        return list;
    }

    /**
     * Builds the full system group. Wi-Fi auto-download (105) and units (106) come from
     * RecorderPreferences and UnitConverter and are added whatever the connection; the device rows
     * after them differ by connection. Storage (109), reboot (41088) and factory restore (41044)
     * close the list in every case.
     */
    private static List<SettingItem> getOsItems(Context context) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_os, R.string.setting_os_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        // wifi自动下载视频
        list.add(new SettingItem(R.mipmap.setting_icon_auto_load, R.string.setting_os_auto_loading, SettingItem.TYPE_TOGGLE, RecorderPreferences.isWifiAutoDownload(context), 105));
        // 单位制
        if (!ProductConfig.isSdvType()) {
            // The unit row's text is the current label from UnitConverter, the same source
            // getUnitItems reads.
            list.add(new SettingItem(R.mipmap.setting_icon_units, R.string.setting_unit_title, SettingItem.TYPE_ARROW_TEXT, UnitConverter.getUnitLabel(context), 106));
        }

        // ADAS (108) and low voltage (107) rows exist only while connected and only when CCGlobal
        // reports the feature, so the disconnected list has neither; every other device row has a
        // disconnected counterpart.
        if (CCGlobal.isDeviceConnect()) {
            if (CCGlobal.isSupportAdas()) {
                // ADAS
                list.add(new SettingItem(R.mipmap.setting_icon_safety, R.string.setting_os_safety, SettingItem.TYPE_ARROW_TEXT, 108));
            }
            if (CCGlobal.isSupportLowVoltage()) {
                // OBD低压报警阀值
                list.add(new SettingItem(R.mipmap.setting_icon_voltage, R.string.setting_os_obd_voltage, SettingItem.TYPE_ARROW_TEXT, 107));
            }

            // 语言
            int languageCode = CCGlobal.isSupportGUI() ? 40979 : 41152;
            // The language row's code is 40979 with GUI support and 41152 without. Its index comes
            // from CCGlobal.getLanguageValue and its list from OptionTables.getLanguageNames, not
            // from a resource array.
            list.add(new SettingItem(R.mipmap.setting_icon_language, R.string.setting_os_volume_language, SettingItem.TYPE_ARROW_TEXT, CCGlobal.getLanguageValue(), OptionTables.getLanguageNames(), languageCode));
            // 音量
            list.add(new SettingItem(R.mipmap.setting_icon_volume, R.string.setting_os_volume, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getSound_vol(), context.getResources().getStringArray(R.array.array_setting_recorder_volume), 41092));
            // 开机提示音
            SettingItem welVolume = new SettingItem(R.mipmap.setting_icon_wel_volume, R.string.setting_os_welcome_volume, SettingItem.TYPE_TOGGLE, CCGlobal.device.getStartup_voice() > 0, 41140);
            // The welcome sound toggle is on for any startup_voice above 0.
            list.add(welVolume);
            if (ProductConfig.hasCarFeatures()) {
                // 震动锁车
                SettingItem shakeLock = new SettingItem(R.mipmap.setting_icon_shake_lock, R.string.setting_os_shake_lock, SettingItem.TYPE_TOGGLE, CCGlobal.device.getImpact_sensitivity() < 3, 40985);
                // Shake lock is on when impact_sensitivity is below 3: a value of 2 shows it on,
                // and 3 or more shows it off. It appears only on car-feature builds.
                list.add(shakeLock);
            }
            // 调试模式
            SettingItem debugMode = new SettingItem(R.mipmap.setting_icon_debug_mode, R.string.setting_os_debug_mode, SettingItem.TYPE_TOGGLE, CCGlobal.device.getDebug_mode() > 0, 41090);
            // The debug mode toggle is on for any debug_mode above 0.
            list.add(debugMode);
        } else {
            // 语言
            list.add(new SettingItem(R.mipmap.setting_icon_language, R.string.setting_os_volume_language, SettingItem.TYPE_ARROW_TEXT, 40979));
            // 音量
            list.add(new SettingItem(R.mipmap.setting_icon_volume, R.string.setting_os_volume, SettingItem.TYPE_ARROW_TEXT, 41092));
            // While disconnected, the language row is built with 40979 without checking
            // isSupportGUI, and the toggles are built without a checked argument.
            list.add(new SettingItem(R.mipmap.setting_icon_wel_volume, R.string.setting_os_welcome_volume, SettingItem.TYPE_TOGGLE, 41140));
            if (ProductConfig.hasCarFeatures()) {
                list.add(new SettingItem(R.mipmap.setting_icon_shake_lock, R.string.setting_os_shake_lock, SettingItem.TYPE_TOGGLE, 40985));
            }
            list.add(new SettingItem(R.mipmap.setting_icon_debug_mode, R.string.setting_os_debug_mode, SettingItem.TYPE_TOGGLE, 41090));
        }

        // 设备存储
        list.add(new SettingItem(R.mipmap.setting_icon_storage, R.string.setting_os_storage, SettingItem.TYPE_ARROW, 109));
        // 设备重启
        list.add(new SettingItem(R.mipmap.setting_icon_reboot, R.string.setting_os_reboot, SettingItem.TYPE_ARROW, 41088));
        // 恢复出厂
        SettingItem restore = new SettingItem(R.mipmap.setting_icon_factory, R.string.setting_os_factory, SettingItem.TYPE_ARROW, 41044);
        // Factory restore is enabled explicitly; the storage and reboot rows get no setEnabled
        // call.
        restore.setEnabled(true);
        list.add(restore);

        return list;
    }

    /**
     * Builds the compact system group: the hidden header, language, screen sleep (40993), auto
     * shutdown (45067), LED (41042), storage (109) and factory restore (41044), seven rows in
     * either connection state.
     */
    private static List<SettingItem> getOsItemsCompact(Context context) {
        List<SettingItem> list = new ArrayList<>();

        SettingItem item = new SettingItem(R.mipmap.setting_group_icon_os, R.string.setting_os_title, SettingItem.TYPE_PLAIN);
        item.setHidden(true);
        list.add(item);

        if (CCGlobal.isDeviceConnect()) {
            // Unlike the full system group, this one applies the GUI check for the language code
            // in both connection states.
            int languageCode = CCGlobal.isSupportGUI() ? 40979 : 41152;
            list.add(new SettingItem(R.mipmap.setting_icon_language, R.string.setting_os_volume_language, SettingItem.TYPE_ARROW_TEXT, CCGlobal.getLanguageValue(), OptionTables.getLanguageNames(), languageCode));
            // 屏幕休眠
            list.add(new SettingItem(R.mipmap.setting_icon_screen_sleep, R.string.setting_os_screensaver, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getScreen_sleep(), context.getResources().getStringArray(R.array.array_setting_screensave), 40993));
            // 自动关机
            list.add(new SettingItem(R.mipmap.setting_icon_auto_shutdown, R.string.setting_os_auto_shutdown, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getAuto_shutdown(), context.getResources().getStringArray(R.array.array_setting_auto_shutdown), 45067));
            // The LED toggle is on when led_on_off is above 0; screen sleep and auto shutdown pass
            // raw device values with their arrays.
            SettingItem led = new SettingItem(R.mipmap.setting_icon_led, R.string.setting_os_led, SettingItem.TYPE_TOGGLE, CCGlobal.device.getLed_on_off() > 0, 41042);
            list.add(led);
        } else {
            // 语言
            list.add(new SettingItem(R.mipmap.setting_icon_language, R.string.setting_os_volume_language, SettingItem.TYPE_ARROW_TEXT, CCGlobal.isSupportGUI() ? 40979 : 41152));
            // 屏幕休眠
            list.add(new SettingItem(R.mipmap.setting_icon_screen_sleep, R.string.setting_os_screensaver, SettingItem.TYPE_ARROW_TEXT, 40993));
            // 自动关机
            list.add(new SettingItem(R.mipmap.setting_icon_auto_shutdown, R.string.setting_os_auto_shutdown, SettingItem.TYPE_ARROW_TEXT, 45067));
            list.add(new SettingItem(R.mipmap.setting_icon_led, R.string.setting_os_led, SettingItem.TYPE_TOGGLE, 41042));     // led
        }

        // 设备存储
        list.add(new SettingItem(R.mipmap.setting_icon_storage, R.string.setting_os_storage, SettingItem.TYPE_ARROW, 109));
        // 恢复出厂
        SettingItem restore = new SettingItem(R.mipmap.setting_icon_factory, R.string.setting_os_factory, SettingItem.TYPE_ARROW, 41044);
        restore.setEnabled(true);
        list.add(restore);

        return list;
    }

    /**
     * Builds the ADAS list, with every icon set to -1. While connected, each sub-row appears only
     * when its switch value is above 0. For example, an FCW switch of 0 and an LDW switch of 1
     * give the FCW toggle, the hidden LDW toggle, the LDW sensitivity, the warning type and the
     * hidden calibration row: five rows. Disconnected, all seven rows are listed.
     */
    public static List<SettingItem> getSafetyItems(Context context) {
        List<SettingItem> list = new ArrayList<>();

        Resources resources = context.getResources();
        if (CCGlobal.isDeviceConnect()) {
            // 前车碰撞预警
            boolean isFCW = CCGlobal.device.getAdas_fcw_switch() > 0;
            // The FCW switch is turned into a boolean once and used both for the toggle state and
            // to decide whether its speed and sensitivity rows follow.
            list.add(new SettingItem(-1, R.string.setting_safety_crash_warn, SettingItem.TYPE_TOGGLE, isFCW, 41104));
            // The speed threshold position comes from OptionTables.findIntervalIndex applied to
            // adas_fcw_speed, while the FCW sensitivity passes its raw value.
            if (isFCW) {
                // 车速阈值
                list.add(new SettingItem(-1, R.string.setting_safefy_speed_limit, SettingItem.TYPE_ARROW_TEXT, OptionTables.findIntervalIndex(CCGlobal.device.getAdas_fcw_speed()), resources.getStringArray(R.array.array_setting_safety_crash_speed), 41108));
                // 敏感度
                list.add(new SettingItem(-1, R.string.setting_safefy_sensitivity, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getAdas_fcw_sensitivity(), resources.getStringArray(R.array.array_setting_safety_sensitivity), 41106));
            }
            // 车道偏移警告
            boolean isLDW = CCGlobal.device.getAdas_ldw_switch() > 0;
            SettingItem ldw = new SettingItem(-1, R.string.setting_safety_lane_deviate, SettingItem.TYPE_TOGGLE, isLDW, 41110);
            // The lane departure toggle is marked hidden in both connection states, while its
            // sub-rows are not.
            ldw.setHidden(true);
            list.add(ldw);
            // The two sensitivity rows share a title and the array_setting_safety_sensitivity
            // options and differ only in code, 41106 for FCW and 41112 for LDW, so the code is
            // what tells them apart.
            if (isLDW) {
                // 敏感度
                list.add(new SettingItem(-1, R.string.setting_safefy_sensitivity, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getAdas_ldw_sensitivity(), resources.getStringArray(R.array.array_setting_safety_sensitivity), 41112));
                // 预警方式
                list.add(new SettingItem(-1, R.string.setting_safety_warn_type, SettingItem.TYPE_ARROW_TEXT, CCGlobal.device.getAdas_tips_mode(), resources.getStringArray(R.array.array_setting_safety_lane_type), 41114));
            }
        } else {
            list.add(new SettingItem(-1, R.string.setting_safety_crash_warn, SettingItem.TYPE_TOGGLE, 41104)); // 前车碰撞预警
            // 车速阈值
            list.add(new SettingItem(-1, R.string.setting_safefy_speed_limit, SettingItem.TYPE_ARROW_TEXT, 41108));
            // 敏感度
            list.add(new SettingItem(-1, R.string.setting_safefy_sensitivity, SettingItem.TYPE_ARROW_TEXT, 41106));
            SettingItem ldw = new SettingItem(-1, R.string.setting_safety_lane_deviate, SettingItem.TYPE_TOGGLE, 41110);   // 车道偏移警告
            ldw.setHidden(true);
            list.add(ldw);
            // 敏感度
            list.add(new SettingItem(-1, R.string.setting_safefy_sensitivity, SettingItem.TYPE_ARROW_TEXT, 41112));
            // 预警方式
            list.add(new SettingItem(-1, R.string.setting_safety_warn_type, SettingItem.TYPE_ARROW_TEXT, 41114));
        }

        // The calibration row (110) is added last and marked hidden, whatever the connection.
        SettingItem calibration = new SettingItem(-1, R.string.setting_safety_video, SettingItem.TYPE_ARROW, 110);
        calibration.setHidden(true);
        list.add(calibration);

        return list;
    }

    /**
     * Every variant contains update (204) and app language (207) and ends with the about row
     * (209), which is explicitly enabled; the variants differ in the rows before it.
     */
    public static List<SettingItem> getMoreItems() {
        // TYPE_SDV and TYPE_MOTOR share a list, as do TYPE_SHADOW, TYPE_INTL_COMMON, TYPE_CAREUD and
        // TYPE_GAZER, and also TYPE_PHILO and TYPE_MOTOCAM. Any type not listed, including 0 or a
        // negative value, falls back to the full list, the same as TYPE_TORNEREN.
        switch (ProductConfig.getProductType()) {
            case ProductConfig.TYPE_TORNEREN:
                return getMoreItemsFull();
            case ProductConfig.TYPE_INTL:
                return getMoreItemsBasic();
            case ProductConfig.TYPE_SDV:
            case ProductConfig.TYPE_MOTOR:
                return getMoreItemsNoHelp();
            case ProductConfig.TYPE_SHADOW:
            case ProductConfig.TYPE_INTL_COMMON:
            case ProductConfig.TYPE_CAREUD:
            case ProductConfig.TYPE_GAZER:
                return getMoreItemsMinimal();
            case ProductConfig.TYPE_PHILO:
            case ProductConfig.TYPE_MOTOCAM:
                return getMoreItemsWithMap();
            default:
                return getMoreItemsFull();
        }
    }

    /**
     * The full list has nine rows with codes 200 to 209, skipping 208, which only the map variant
     * uses.
     */
    private static List<SettingItem> getMoreItemsFull() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem income = new SettingItem(R.mipmap.more_ic_income, R.string.more_item_income, SettingItem.TYPE_ARROW, 200);
        // Only this variant has the income (200), zhongan (201) and store (202) rows, and the
        // income row is hidden.
        income.setHidden(true);
        list.add(income);   //billing
        list.add(new SettingItem(R.mipmap.more_ic_zhongan, R.string.more_item_zhongan, SettingItem.TYPE_ARROW, 201));
        list.add(new SettingItem(R.mipmap.more_ic_store, R.string.more_item_store, SettingItem.TYPE_ARROW, 202));
        // Unlike every other variant, the settings row (203) is not hidden here.
        list.add(new SettingItem(R.mipmap.more_ic_setting, R.string.more_item_set, SettingItem.TYPE_ARROW, 203));
        // Update is a TYPE_ARROW_TEXT row, and every other row in these lists is TYPE_ARROW.
        list.add(new SettingItem(R.mipmap.more_ic_update, R.string.more_item_update, SettingItem.TYPE_ARROW_TEXT, 204));
        list.add(new SettingItem(R.mipmap.more_ic_use_help, R.string.more_item_use_help, SettingItem.TYPE_ARROW, 205));
        list.add(new SettingItem(R.mipmap.more_ic_feed_back, R.string.setting_about_feed_back, SettingItem.TYPE_ARROW, 206));
        list.add(new SettingItem(R.mipmap.more_ic_app_language, R.string.more_item_language, SettingItem.TYPE_ARROW, 207));
        SettingItem about = new SettingItem(R.mipmap.more_ic_about_us, R.string.more_item_about, SettingItem.TYPE_ARROW, 209);
        // About is the only row in these lists given an explicit setEnabled call.
        about.setEnabled(true);
        list.add(about);    //about

        return list;
    }

    /**
     * Used for TYPE_INTL: hidden settings, update, help, feedback, language and about, six rows.
     */
    private static List<SettingItem> getMoreItemsBasic() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem setting = new SettingItem(R.mipmap.more_ic_setting, R.string.more_item_set, SettingItem.TYPE_ARROW, 203);
        setting.setHidden(true);
        list.add(setting);  //setting
        list.add(new SettingItem(R.mipmap.more_ic_update, R.string.more_item_update, SettingItem.TYPE_ARROW_TEXT, 204));
        list.add(new SettingItem(R.mipmap.more_ic_use_help, R.string.more_item_use_help, SettingItem.TYPE_ARROW, 205));
        list.add(new SettingItem(R.mipmap.more_ic_feed_back, R.string.setting_about_feed_back, SettingItem.TYPE_ARROW, 206));
        list.add(new SettingItem(R.mipmap.more_ic_app_language, R.string.more_item_language, SettingItem.TYPE_ARROW, 207));
        SettingItem about = new SettingItem(R.mipmap.more_ic_about_us, R.string.more_item_about, SettingItem.TYPE_ARROW, 209);
        about.setEnabled(true);
        list.add(about);    //about

        return list;
    }

    /**
     * Used for TYPE_SDV and TYPE_MOTOR: the basic list without the help row (205), five rows.
     */
    private static List<SettingItem> getMoreItemsNoHelp() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem setting = new SettingItem(R.mipmap.more_ic_setting, R.string.more_item_set, SettingItem.TYPE_ARROW, 203);
        setting.setHidden(true);
        list.add(setting);  //setting
        list.add(new SettingItem(R.mipmap.more_ic_update, R.string.more_item_update, SettingItem.TYPE_ARROW_TEXT, 204));
        list.add(new SettingItem(R.mipmap.more_ic_feed_back, R.string.setting_about_feed_back, SettingItem.TYPE_ARROW, 206));
        list.add(new SettingItem(R.mipmap.more_ic_app_language, R.string.more_item_language, SettingItem.TYPE_ARROW, 207));
        SettingItem about = new SettingItem(R.mipmap.more_ic_about_us, R.string.more_item_about, SettingItem.TYPE_ARROW, 209);
        about.setEnabled(true);
        list.add(about);    //about

        return list;
    }

    /**
     * Used for TYPE_PHILO and TYPE_MOTOCAM: hidden settings, update, language and the map row
     * (208) before about, with no help or feedback row.
     */
    private static List<SettingItem> getMoreItemsWithMap() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem setting = new SettingItem(R.mipmap.more_ic_setting, R.string.more_item_set, SettingItem.TYPE_ARROW, 203);
        setting.setHidden(true);
        list.add(setting);  //setting
        list.add(new SettingItem(R.mipmap.more_ic_update, R.string.more_item_update, SettingItem.TYPE_ARROW_TEXT, 204));
        list.add(new SettingItem(R.mipmap.more_ic_app_language, R.string.more_item_language, SettingItem.TYPE_ARROW, 207));
        list.add(new SettingItem(R.mipmap.more_ic_map, R.string.more_item_map, SettingItem.TYPE_ARROW, 208));
        SettingItem about = new SettingItem(R.mipmap.more_ic_about_us, R.string.more_item_about, SettingItem.TYPE_ARROW, 209);
        about.setEnabled(true);
        list.add(about);    //about

        return list;
    }

    /**
     * Used for TYPE_SHADOW, TYPE_INTL_COMMON, TYPE_CAREUD and TYPE_GAZER: only the four rows that
     * every variant contains.
     */
    private static List<SettingItem> getMoreItemsMinimal() {
        List<SettingItem> list = new ArrayList<>();

        SettingItem setting = new SettingItem(R.mipmap.more_ic_setting, R.string.more_item_set, SettingItem.TYPE_ARROW, 203);
        setting.setHidden(true);
        list.add(setting);  //setting
        list.add(new SettingItem(R.mipmap.more_ic_update, R.string.more_item_update, SettingItem.TYPE_ARROW_TEXT, 204));
        list.add(new SettingItem(R.mipmap.more_ic_app_language, R.string.more_item_language, SettingItem.TYPE_ARROW, 207));
        SettingItem about = new SettingItem(R.mipmap.more_ic_about_us, R.string.more_item_about, SettingItem.TYPE_ARROW, 209);
        about.setEnabled(true);
        list.add(about);    //about

        return list;
    }

    /**
     * Each about variant starts with the website row (300); the others add service phone (301),
     * official account (302), user agreement (303) or service email (304), always in ascending
     * code order.
     */
    public static List<SettingItem> getAboutItems(Context context) {
        // This grouping differs from getMoreItems. TYPE_PHILO and TYPE_MOTOCAM are split here,
        // TYPE_CAREUD gets the email row, and TYPE_SHADOW, TYPE_INTL_COMMON and TYPE_GAZER share
        // website and phone. Unlisted types fall back to the full list.
        switch (ProductConfig.getProductType()) {
            case ProductConfig.TYPE_TORNEREN:
                return getAboutItemsFull(context);
            case ProductConfig.TYPE_INTL:
            case ProductConfig.TYPE_SDV:
            case ProductConfig.TYPE_MOTOR:
                return getAboutItemsWithAgreement(context);
            case ProductConfig.TYPE_SHADOW:
            case ProductConfig.TYPE_INTL_COMMON:
            case ProductConfig.TYPE_GAZER:
                return getAboutItemsWebsiteAndTel(context);
            case ProductConfig.TYPE_PHILO:
                return getAboutItemsWithAccount(context);
            case ProductConfig.TYPE_MOTOCAM:
                return getAboutItemsWebsiteOnly(context);
            case ProductConfig.TYPE_CAREUD:
                return getAboutItemsWithEmail(context);
            default:
                return getAboutItemsFull(context);
        }
    }

    /**
     * About rows are TYPE_TEXT rows whose text comes from string resources, except the user
     * agreement, which is a TYPE_ARROW row with extra 303.
     */
    private static List<SettingItem> getAboutItemsFull(Context context) {
        // Each text value is resolved through context.getString when the list is built, from the
        // *_value resource paired with the row's title.
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));
        list.add(new SettingItem(-1, R.string.setting_about_ServiceTel, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_ServiceTel_value), 301));
        list.add(new SettingItem(-1, R.string.setting_about_official_account, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_account_value), 302));
        list.add(new SettingItem(-1, R.string.setting_about_user_agreement, SettingItem.TYPE_ARROW, 303));

        return list;
    }

    /**
     * Used for TYPE_INTL, TYPE_SDV and TYPE_MOTOR: the full list without the official account row,
     * three rows.
     */
    private static List<SettingItem> getAboutItemsWithAgreement(Context context) {
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));
        list.add(new SettingItem(-1, R.string.setting_about_ServiceTel, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_ServiceTel_value), 301));
        list.add(new SettingItem(-1, R.string.setting_about_user_agreement, SettingItem.TYPE_ARROW, 303));

        return list;
    }

    /**
     * Used for TYPE_PHILO: website, phone and account, with no user agreement row.
     */
    private static List<SettingItem> getAboutItemsWithAccount(Context context) {
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));
        list.add(new SettingItem(-1, R.string.setting_about_ServiceTel, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_ServiceTel_value), 301));
        list.add(new SettingItem(-1, R.string.setting_about_official_account, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_account_value), 302));

        return list;
    }

    /**
     * Used for TYPE_MOTOCAM: a single website row.
     */
    private static List<SettingItem> getAboutItemsWebsiteOnly(Context context) {
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));

        return list;
    }

    /**
     * Used for TYPE_CAREUD: website and phone plus the service email row, the only place code 304
     * appears.
     */
    private static List<SettingItem> getAboutItemsWithEmail(Context context) {
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));
        list.add(new SettingItem(-1, R.string.setting_about_ServiceTel, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_ServiceTel_value), 301));
        list.add(new SettingItem(-1, R.string.setting_about_Service_email, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_Service_email_value), 304));

        return list;
    }

    /**
     * Used for TYPE_SHADOW, TYPE_INTL_COMMON and TYPE_GAZER: website and phone only.
     */
    private static List<SettingItem> getAboutItemsWebsiteAndTel(Context context) {
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(-1, R.string.setting_about_official_website, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_official_website_value), 300));
        list.add(new SettingItem(-1, R.string.setting_about_ServiceTel, SettingItem.TYPE_TEXT, context.getString(R.string.setting_about_ServiceTel_value), 301));

        return list;
    }

    /**
     * Builds the unit screen: a main row (600) with the current system's label, then four text
     * rows (601 to 604) that all pass the same unitLabels array, each with its own number: speed
     * 0, capacity 1, temperature 2, mileage 3. Mileage is hidden, so three of the four show.
     */
    public static List<SettingItem> getUnitItems(Context context) {
        List<SettingItem> list = new ArrayList<>();
        // The unit system is read once and used for both the main label and the label array, so
        // the two agree within one call.
        int currentSystem = UnitConverter.getUnitSystem(context);
        list.add(new SettingItem(-1, R.string.setting_unit_main, SettingItem.TYPE_ARROW_TEXT, UnitConverter.getUnitLabelAt(context, currentSystem), 600));
        String[] unitLabels = UnitConverter.getUnitLabelsFor(context, currentSystem);
        // Mileage is listed first but passes 3, the highest of the four numbers, so list order and
        // these numbers are independent.
        SettingItem mileage = new SettingItem(-1, R.string.setting_unit_mileage_tag, SettingItem.TYPE_TEXT, 3, unitLabels, 601);
        mileage.setHidden(true);    //隐藏公里、里程表单位的设置
        list.add(mileage);
        list.add(new SettingItem(-1, R.string.setting_unit_speed_tag, SettingItem.TYPE_TEXT, 0, unitLabels, 602));
        list.add(new SettingItem(-1, R.string.setting_unit_capacity_tag, SettingItem.TYPE_TEXT, 1, unitLabels, 603));
        list.add(new SettingItem(-1, R.string.setting_unit_temp_tag, SettingItem.TYPE_TEXT, 2, unitLabels, 604));
        return list;
    }

    /**
     * Builds the read-only debug rows. Most values come from CCGlobal.device and CCGlobal whatever
     * the device argument is; that argument supplies only the four timing rows, which are skipped
     * when it is null. Every row except the final power-off row (500) is a text row built without
     * a code.
     */
    public static List<SettingItem> getDebugItems(Context context, UNIOCtrlDefs.AW_cdr_states device) {
        List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(-1, R.string.setting_update_version_info, SettingItem.TYPE_TEXT, CCGlobal.device.getOtaVersion()));
        list.add(new SettingItem(-1, R.string.setting_debug_build_time, SettingItem.TYPE_TEXT, DateUtil.formatDateTimeString(CCGlobal.device.getBuildTime())));
        list.add(new SettingItem(-1, R.string.setting_debug_SN_code, SettingItem.TYPE_TEXT, CCGlobal.getDeviceSNCode()));
        // Support flags are shown as yes or no through getSupportText rather than as raw numbers.
        list.add(new SettingItem(-1, R.string.setting_debug_support_OBD, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getSupport_obd())));
        // The OBD version row needs both isSupportOBD and a version that StringUtils.isEmpty
        // accepts, so an empty version drops the row even on a supporting device.
        if (CCGlobal.isSupportOBD() && !StringUtils.isEmpty(CCGlobal.device.getObd_version())) {
            list.add(new SettingItem(-1, R.string.setting_debug_obd_version, SettingItem.TYPE_TEXT, CCGlobal.device.getObd_version()));
        }
        list.add(new SettingItem(-1, R.string.setting_debug_support_backcarmera, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getSupport_backcamera())));
        // The has-back-camera row depends on isSupportBackCamera, while the row above shows the
        // support flag either way.
        if (CCGlobal.isSupportBackCamera()) {
            list.add(new SettingItem(-1, R.string.setting_debug_has_backcarmera, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getHave_backcamera())));
        }
        list.add(new SettingItem(-1, R.string.setting_debug_support_adas, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getSupport_adas())));
        // The g-sensor shutdown row passes shutdown_mode through CCGlobal.getOppValue before the
        // yes/no conversion.
        list.add(new SettingItem(-1, R.string.setting_debug_gsensor_shutdown, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.getOppValue(CCGlobal.device.getShutdown_mode()))));
        list.add(new SettingItem(-1, R.string.setting_debug_support_battery, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getSupport_battery())));
        if (CCGlobal.isSupportBattery()) {
            // The battery percent is formatted through the obd_check_progress string resource,
            // with the percent as its format argument.
            list.add(new SettingItem(-1, R.string.setting_debug_battery_percent, SettingItem.TYPE_TEXT, context.getString(R.string.obd_check_progress, CCGlobal.device.getBattery_percent())));
        }
        if (CCGlobal.isSupportGPS()) {
            // With GPS support the text is "V_" followed by gps_data_version, so version 12 gives
            // "V_12"; without support the row shows the no string instead of a version.
            list.add(new SettingItem(-1, R.string.setting_debug_support_gps, SettingItem.TYPE_TEXT, "V_" + CCGlobal.device.getGps_data_version()));
        } else {
            list.add(new SettingItem(-1, R.string.setting_debug_support_gps, SettingItem.TYPE_TEXT, context.getString(R.string.setting_support_no)));
        }
        list.add(new SettingItem(-1, R.string.setting_debug_support_edog, SettingItem.TYPE_TEXT, getSupportText(context, CCGlobal.device.getSupport_edog())));
        if (device != null) {
            // Uptime goes through FormatUtil.formatHms, while timenow, timezone and rtctime below
            // are shown as raw String.valueOf values with no formatting.
            list.add(new SettingItem(-1, R.string.setting_debug_power_on, SettingItem.TYPE_TEXT, FormatUtil.formatHms(device.uptime)));
            list.add(new SettingItem(-1, R.string.setting_debug_device_time, SettingItem.TYPE_TEXT, String.valueOf(device.timenow)));
            list.add(new SettingItem(-1, R.string.setting_debug_time_zone, SettingItem.TYPE_TEXT, String.valueOf(device.timezone)));
            list.add(new SettingItem(-1, R.string.setting_debug_rtc_time, SettingItem.TYPE_TEXT, String.valueOf(device.rtctime)));
        }

        // The power-off row is added last whatever the device state and is the only arrow row in
        // this list.
        list.add(new SettingItem(-1, R.string.setting_debug_power_off, SettingItem.TYPE_ARROW, 500));
        return list;
    }

    /**
     * Maps a device flag to the yes or no string: any value above 0 gives yes, and 0 or a negative
     * value gives no, so 1 gives yes while 0 and -1 give no.
     */
    private static String getSupportText(Context context, int value) {
        if (value > 0)
            return context.getString(R.string.setting_support_yes);

        return context.getString(R.string.setting_support_no);
    }
}
