/*
 * Formats measurements for display in the unit system stored in RecorderPreferences, which every
 * method reads afresh through getUnitSystem. Each value is converted by a fixed factor or formula
 * for the chosen system. It is then formatted with a shared two-decimal pattern or truncated to an
 * int, optionally wrapped in the HTML colour template, and joined to a unit label that getUnitName
 * picks by position from the current system's label array.
 */
package com.torneren.V3.more.setting.options;

import android.content.Context;
import android.content.res.Resources;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;

import java.text.DecimalFormat;
import java.util.Locale;

public class UnitConverter {
    public static final int UNIT_METRIC = 0;
    private static final int UNIT_US = 1;
    public static final int UNIT_ENGLISH = 2;
    public static final int UNIT_IMPERIAL = 3;
    private static final int UNIT_FUEL_CONSUMPTION_INDEX = 4;
    /**
     * Wraps the value in a coloured font tag with a space on each side; %1$s receives the already
     * formatted number.
     */
    private static final String HTML_VALUE_FORMAT = " <html><font color=\"#B3B3B3\">%1$s</font></html> ";
    private static final double MILES_PER_KM = 0.6213712;
    private static final double GALLONS_PER_LITER = 0.264172;
    private static final double GALLON_IMPERIAL = 0.219969;
    private static final double MPG_CONSTANT_US = 235.21D;
    private static final double MPG_CONSTANT_IMPERIAL = 282.48D;
    /**
     * Shared by all methods; the pattern always prints two decimals, so 6.2 becomes 6.20.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public static int getUnitSystem(Context context) {
        return RecorderPreferences.getUnitsIndex(context);
    }

    public static void setUnitSystem(Context context, int index) {
        RecorderPreferences.setUnitsIndex(context, index);
    }



    /**
     * Every non-metric system, whether 1, 2 or 3, uses the same miles factor: 10 km becomes
     * 6.213712 and prints as 6.21.
     */
    public static String formatDistance(Context context, double v) {
            if (getUnitSystem(context) > 0) {
                v *= MILES_PER_KM;
            }
        return decimalFormat.format(v);
    }

    public static String formatDistanceWithUnit(Context context, double v) {
        return formatDistance(context, v) + getUnitName(context, UNIT_IMPERIAL);
    }

    public static String formatDistanceHtml(Context context, double v) {
        return String.format(Locale.getDefault(), HTML_VALUE_FORMAT, new Object[]{formatDistance(context, v)}) + getUnitName(context, UNIT_IMPERIAL);
    }

    /**
     * Adds 0.5 and truncates, which rounds positive values to the nearest integer: 10 km in a
     * non-metric system becomes 6.21, plus 0.5 gives 6.71, which truncates to 6. Negative inputs
     * truncate toward zero instead.
     */
    public static int formatDistanceInt(Context context, double v) {
        if (getUnitSystem(context) > UNIT_METRIC) {
            v *= MILES_PER_KM;
        }
        return (int)(v + 0.5D);
    }

    public static String formatDistanceAndUnit(Context context, double v) {
        return formatDistanceInt(context, v) + getUnitName(context, UNIT_METRIC);
    }

    public static String formatRpm(Context context, double v) {
        return String.format(Locale.getDefault(), HTML_VALUE_FORMAT, new Object[]{formatDistanceInt(context, v)}) + getUnitName(context, UNIT_METRIC);
    }

    /**
     * Non-positive input prints 0.00 in every system, which also avoids dividing by zero below.
     * System 1 divides 235.21 by the value and system 2 divides 282.48 by it, so the result falls
     * as the input rises: 10 in system 1 gives 23.52. Systems 0 and 3 print the value unchanged.
     */
    public static String formatPace(Context context, double pace) {
        int system = getUnitSystem(context);
        if (pace <= 0.0D) {
            pace = 0.0D;
        } else if (system == 1) {
            pace = MPG_CONSTANT_US / pace;
        } else if (system == UNIT_ENGLISH) {
            pace = MPG_CONSTANT_IMPERIAL / pace;
        }

        return decimalFormat.format(pace);
    }

    public static String formatPaceHtml(Context context, double v) {
        String pace = formatPace(context, v);
        return String.format(Locale.getDefault(), HTML_VALUE_FORMAT, new Object[]{pace});
    }

    public static String formatPaceWithUnit(Context context, double pace) {
        String formatPace = formatPace(context, pace);
        String unit = getUnitName(context, UNIT_FUEL_CONSUMPTION_INDEX);
        return unit + String.format(Locale.getDefault(), HTML_VALUE_FORMAT, new Object[]{formatPace});
    }

    /**
     * Systems 1 and 2 multiply by different factors, so 10 becomes 2.64 or 2.20; other systems
     * keep the value. The label is entry 1 of the current label array.
     */
    public static String formatFuelVolume(Context context, double volume) {
        int system = getUnitSystem(context);
        if (system == 1) {
            volume *= GALLONS_PER_LITER;
        } else if (system == UNIT_ENGLISH) {
            volume *= GALLON_IMPERIAL;
        }

        String pace = decimalFormat.format(volume);
        return String.format(Locale.getDefault(), HTML_VALUE_FORMAT, new Object[]{pace}) + getUnitName(context, 1);
    }

    /**
     * Only system 1 converts, using F = C × 9/5 + 32. The int cast drops the fraction toward zero,
     * so 21.5 becomes 70.7 and prints as 70.
     */
    public static String formatTemperature(Context context, double v) {
        if (getUnitSystem(context) == 1) {
            v = v * 9.0D / 5.0D + 32.0D;
        }

        return String.valueOf((int)v);
    }

    public static String formatTemperatureWithUnit(Context context, double v) {
        return formatTemperature(context, v) + getUnitName(context, UNIT_ENGLISH);
    }

    public static String getUnitLabel(Context context) {
        return getUnitLabelAt(context, getUnitSystem(context));
    }

    /**
     * A system that is negative or past the end of the array falls back to the first label instead
     * of throwing.
     */
    public static String getUnitLabelAt(Context context, int system) {
        String[] labels = context.getResources().getStringArray(R.array.array_setting_units);
        if (system >= 0 && system < labels.length) {
            return labels[system];
        } else {
            return labels[UNIT_METRIC];
        }
    }

    public static String[] getUnitLabels(Context context) {
        return getUnitLabelsFor(context, getUnitSystem(context));
    }

    /**
     * Only 0, 1 and 2 have their own arrays; 3 and any other value fall to the default branch and
     * get the metric labels.
     */
    public static String[] getUnitLabelsFor(Context context, int system) {
        Resources resources = context.getResources();
        String[] units;
        switch(system) {
        case UNIT_METRIC:
            units = resources.getStringArray(R.array.array_setting_units_metric);
            break;
        case UNIT_US:
            units = resources.getStringArray(R.array.array_setting_units_us);
            break;
        case UNIT_ENGLISH:
            units = resources.getStringArray(R.array.array_setting_units_en);
            break;
        default:
            units = resources.getStringArray(R.array.array_setting_units_metric);
        }

        return units;
    }

    /**
     * type is a position in the current system's label array and is not range-checked. Callers in
     * this class pass 0 to 4, so each label array must hold at least five entries.
     */
    private static String getUnitName(Context context, int type) {
        String[] units = getUnitLabels(context);
        return units[type];
    }

    public static String getDistanceUnit(Context context) {
        return getUnitName(context, UNIT_METRIC);
    }

    public static String getFuelConsumptionUnit(Context context) {
        return getUnitName(context, UNIT_FUEL_CONSUMPTION_INDEX);
    }
}
