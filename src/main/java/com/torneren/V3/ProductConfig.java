package com.torneren.V3;

import android.content.Context;

/**
 * Static view of the ProductProfile. Every getter except getProductPackage reads profile directly,
 * so initProfile must run first.
 */
public class ProductConfig {

    /**
     * Codes returned by DeviceInfoUtils.getAppCode. Any other value makes typeCode 0.
     */
    public static final int TYPE_TORNEREN = 1;
    public static final int TYPE_INTL = 2;
    public static final int TYPE_SDV = 3;
    public static final int TYPE_MOTOR = 4;
    public static final int TYPE_SHADOW = 5;
    public static final int TYPE_INTL_COMMON = 6;
    public static final int TYPE_PHILO = 7;
    public static final int TYPE_MOTOCAM = 8;
    public static final int TYPE_CAREUD = 9;
    public static final int TYPE_GAZER = 10;

    private static ProductProfile profile;

    public static synchronized void initProfile(Context context) {
        if (profile == null) {
            profile = ProductProfile.getInstance(context);
        }
    }

    public static int getProductType() {
        return profile.typeCode;
    }

    public static String getProductPackage(Context context) {
        initProfile(context);
        return profile.packageSuffix;
    }

    public static String getProductPackageName() {
        return profile.packageSuffix;
    }

    public static boolean isTornerenType() {
        return profile.typeCode == TYPE_TORNEREN;
    }

    public static boolean isMotocamType() {
        return profile.typeCode == TYPE_MOTOCAM;
    }

    public static boolean isSdvType() {
        // True only for the TYPE_SDV profile, the only one that sets sdv.
        return profile.sdv;
    }

    public static boolean hasCarFeatures() {
        return profile.carFeatures;
    }

    public static boolean isMotorLine() {
        return profile.motorLine;
    }

    public static boolean isRankTabEnabled() {
        // False when rankEnabled is cleared (Gazer) or sdv is set (SDV).
        return profile.isRankTabEnabled();
    }

    public static boolean isPhoneDialEnabled() {
        return profile.phoneDialEnabled;
    }

    public static boolean isUserAgreementEnabled() {
        return profile.userAgreementEnabled;
    }

    public static boolean hasWifiDirectSetting() {
        return profile.wifiDirectSetting;
    }

    public static boolean isLineLoginEnabled() {
        return profile.lineLoginEnabled;
    }

    /**
     * Every profile but Gazer allows WeChat; its button shows unless this is false.
     */
    public static boolean isWechatLoginEnabled() {
        return profile.allowFlagD;
    }

    public static boolean isExternalBrowserEnabled() {
        return profile.externalBrowserEnabled;
    }

    /**
     * Only the Gazer profile, which clears allowFlagD, hides the copyright line.
     */
    public static boolean isCopyrightHidden() {
        return !profile.allowFlagD;
    }

    /**
     * The car name goes with the car row and score block of hasCarFeatures.
     */
    public static boolean isCarNameEnabled() {
        // Needs carFeatures as well, so a profile with carNameShown left true still answers false
        // unless it sets carFeatures.
        return hasCarFeatures() && profile.carNameShown;
    }

    /**
     * defaultLanguageIndex is an index into RecorderPreferences' language codes: 1 zh-CN for the
     * Torneren profile, 2 zh-TW for Careud, 7 uk-UA for Gazer.
     */
    public static int getDefaultLanguageIndex() {
        return profile.defaultLanguageIndex;
    }

    /**
     * defaultUnitsIndex is a UnitConverter system: 0 metric, 1 US.
     */
    public static int getDefaultUnitsIndex() {
        return profile.defaultUnitsIndex;
    }

    /**
     * defaultServiceMapIndex picks tab 1 in V3MainActivity: 0 the route or motor control page, 1
     * the map page.
     */
    public static int getDefaultServiceMapIndex() {
        return profile.defaultServiceMapIndex;
    }

    public static boolean isNotMotorLine() {
        return !isMotorLine();
    }

    public static String getStringFromRes(Context context, int redId) {
        String str = context.getResources().getString(redId);
        return formatWifiName(str);
    }

    /**
     * Replaces the placeholder with displayName plus "-xxxxxx", so "Shadow" yields
     * "Shadow-xxxxxx". Null or empty input gives "".
     */
    public static String formatWifiName(String str) {
        if (str != null && !str.isEmpty()) {
            return str.replace("{wifi_format_like}", profile.displayName + "-xxxxxx");
        }
        return "";
    }

    public static String getRecorderName(Context context) {
        // context is not used.
        return profile.recorderName;
    }
}
