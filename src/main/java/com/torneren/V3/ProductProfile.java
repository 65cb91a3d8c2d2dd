/*
 * Builds one process-wide set of product settings: the app code from DeviceInfoUtils selects one
 * of ten apply methods, and each overrides a few of the defaults declared on the fields. The
 * fields are public and mutable, and ProductConfig reads them through static accessors once
 * initProfile has run. An app code with no case keeps every default and resets typeCode to 0, so
 * no TYPE_ constant check matches. The instance is created once under synchronization; Context
 * arguments on later calls are ignored.
 */
package com.torneren.V3;

import android.content.Context;

import com.torneren.V3.util.DeviceInfoUtils;

public final class ProductProfile {

    private static ProductProfile instance;
    /**
     * Only applyGazerProfile clears this flag.
     */
    public boolean allowFlagD = true;
    /**
     * Set only by the TYPE_PHILO, TYPE_MOTOCAM and TYPE_CAREUD profiles.
     */
    public boolean lineLoginEnabled = false;
    /**
     * Set only by the TYPE_TORNEREN and TYPE_INTL profiles.
     */
    public boolean wifiDirectSetting = false;
    public int typeCode = 0;
    public String packageSuffix = "";
    /**
     * Used as is when no apply method runs, such as for an unknown app code.
     */
    public String recorderName = "Recorder";
    /**
     * Default display name; ProductConfig.formatWifiName inserts it before "-xxxxxx" in place of
     * the {wifi_format_like} marker.
     */
    public String displayName = "HaloCam";
    public boolean sdv = false;
    /**
     * Set by the TYPE_MOTOR, TYPE_PHILO and TYPE_MOTOCAM profiles.
     */
    public boolean motorLine = false;
    /**
     * Set by six profiles: TYPE_TORNEREN, TYPE_INTL, TYPE_SHADOW, TYPE_INTL_COMMON, TYPE_CAREUD
     * and TYPE_GAZER.
     */
    public boolean carFeatures = false;
    public boolean rankEnabled = true;
    /**
     * Set by the TYPE_TORNEREN, TYPE_SHADOW, TYPE_PHILO, TYPE_MOTOCAM and TYPE_CAREUD profiles.
     */
    public boolean phoneDialEnabled = false;
    /**
     * Set by the TYPE_TORNEREN, TYPE_INTL, TYPE_SDV and TYPE_MOTOR profiles.
     */
    public boolean userAgreementEnabled = false;
    /**
     * Set by the TYPE_PHILO, TYPE_MOTOCAM and TYPE_CAREUD profiles.
     */
    public boolean externalBrowserEnabled = false;
    public boolean carNameShown = true;
    /**
     * Changed by TYPE_TORNEREN to 1, TYPE_CAREUD to 2 and TYPE_GAZER to 7; every other profile
     * keeps 0.
     */
    public int defaultLanguageIndex = 0;
    /**
     * Starts at 1; the TYPE_TORNEREN, TYPE_PHILO, TYPE_MOTOCAM and TYPE_CAREUD profiles set it to
     * 0.
     */
    public int defaultUnitsIndex = 1;
    /**
     * Set to 1 by the TYPE_TORNEREN, TYPE_PHILO and TYPE_MOTOCAM profiles; the rest keep 0.
     */
    public int defaultServiceMapIndex = 0;

    private ProductProfile(Context context) {
        // Assigned before the switch so the matching case keeps the app code as the profile's
        // type.
        this.typeCode = DeviceInfoUtils.getAppCode(context);
        switch (this.typeCode) {
            case ProductConfig.TYPE_TORNEREN:
                applyMiniProfile();
                break;
            case ProductConfig.TYPE_INTL:
                applyIntlProfile();
                break;
            case ProductConfig.TYPE_SDV:
                applySdvProfile();
                break;
            case ProductConfig.TYPE_MOTOR:
                applyMotorProfile();
                break;
            case ProductConfig.TYPE_SHADOW:
                applyShadowProfile();
                break;
            case ProductConfig.TYPE_INTL_COMMON:
                applyIntlCommonProfile();
                break;
            case ProductConfig.TYPE_PHILO:
                applyPhiloProfile();
                break;
            case ProductConfig.TYPE_MOTOCAM:
                applyMotocamProfile();
                break;
            case ProductConfig.TYPE_CAREUD:
                applyCareudProfile();
                break;
            case ProductConfig.TYPE_GAZER:
                applyGazerProfile();
                break;
            default:
                // An unmatched code such as 11 is stored as 0, which equals none of the TYPE_
                // constants.
                this.typeCode = 0;
                break;
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ProductProfile getInstance(Context context) {
        if (instance == null) {
            instance = new ProductProfile(context);
        }
        return instance;
    }

    public boolean isRankTabEnabled() {
        // Both conditions are needed: the Gazer profile clears rankEnabled and the SDV profile sets
        // sdv, and either one makes this false.
        return this.rankEnabled && !this.sdv;
    }

    /**
     * Selected by TYPE_TORNEREN.
     */
    private void applyMiniProfile() {
        this.defaultLanguageIndex = 1;
        this.defaultUnitsIndex = 0;
        this.defaultServiceMapIndex = 1;
        this.packageSuffix = "mini.Torneren";
        this.displayName = "车叮咚记录仪";
        this.recorderName = "CDR_CDD";
        this.wifiDirectSetting = true;
        this.phoneDialEnabled = true;
        this.userAgreementEnabled = true;
        this.carFeatures = true;
    }

    private void applyIntlProfile() {
        this.packageSuffix = "mini.intl";
        this.displayName = "HaloCam";
        this.recorderName = "HaloCam";
        this.wifiDirectSetting = true;
        this.userAgreementEnabled = true;
        this.carFeatures = true;
    }

    private void applySdvProfile() {
        this.packageSuffix = "sdv.torneren";
        this.displayName = "HaloCam";
        this.recorderName = "HaloCamAction";
        this.sdv = true;
        this.userAgreementEnabled = true;
    }

    private void applyMotorProfile() {
        this.packageSuffix = "mini.motor";
        this.displayName = "HaloCam";
        this.recorderName = "HaloCamMotor";
        this.motorLine = true;
        this.userAgreementEnabled = true;
    }

    private void applyShadowProfile() {
        this.packageSuffix = "mini.shadow";
        this.displayName = "Shadow";
        this.recorderName = "Shadow";
        this.phoneDialEnabled = true;
        this.carFeatures = true;
    }

    private void applyIntlCommonProfile() {
        this.packageSuffix = "mini.intlCommon";
        this.displayName = "HaloCam";
        this.recorderName = "Dashcam";
        this.carFeatures = true;
    }

    private void applyPhiloProfile() {
        this.defaultServiceMapIndex = 1;
        this.defaultUnitsIndex = 0;
        this.packageSuffix = "mini.philo";
        this.displayName = "Philo";
        this.recorderName = "philo";
        this.lineLoginEnabled = true;
        this.motorLine = true;
        this.phoneDialEnabled = true;
        this.externalBrowserEnabled = true;
    }

    /**
     * Sets exactly the same flags and indices as applyPhiloProfile; only the package suffix and
     * names differ.
     */
    private void applyMotocamProfile() {
        this.defaultServiceMapIndex = 1;
        this.defaultUnitsIndex = 0;
        this.packageSuffix = "mini.motocam";
        this.displayName = "MotoCam";
        this.recorderName = "motoCam";
        this.lineLoginEnabled = true;
        this.motorLine = true;
        this.phoneDialEnabled = true;
        this.externalBrowserEnabled = true;
    }

    private void applyCareudProfile() {
        this.defaultUnitsIndex = 0;
        this.defaultLanguageIndex = 2;
        this.packageSuffix = "mini.careud";
        this.displayName = "CAREUD-X360";
        this.recorderName = "CAREUD";
        this.lineLoginEnabled = true;
        this.phoneDialEnabled = true;
        this.externalBrowserEnabled = true;
        this.carFeatures = true;
    }

    /**
     * The only profile that clears rankEnabled, allowFlagD and carNameShown. It leaves
     * defaultUnitsIndex at its default of 1.
     */
    private void applyGazerProfile() {
        this.defaultLanguageIndex = 7;
        this.packageSuffix = "mini.gazer";
        this.displayName = "Gazer";
        this.recorderName = "Gazer";
        this.rankEnabled = false;
        this.allowFlagD = false;
        this.carFeatures = true;
        // carFeatures is true here, but with this flag false, ProductConfig.isCarNameEnabled still
        // answers false.
        this.carNameShown = false;
    }
}
