/*
 * Holds lookup tables that translate between the position a user picks in a settings list and the
 * integer stored for that setting. Each table is a SparseIntArray whose keys run 0, 1, 2…, so a
 * key and its index coincide. The fixed tables are filled once in the static block. The quality
 * and language tables are built at run time by loadQualityOptions and loadLanguageOptions, which
 * keep only the entries whose bit is set in a capability mask and read the matching labels from
 * string-array resources; these two tables stay null until loaded and again after releaseOptions.
 * Each find…Index method turns a stored value into a list position with indexOfValue, returning -1
 * when the value is absent, and each get…Value method turns a position back into the stored value.
 */
package com.torneren.V3.more.setting.options;

import android.content.Context;
import android.util.SparseIntArray;

import com.torneren.V3.R;

import java.util.ArrayList;
import java.util.List;

public class OptionTables {
    /**
     * Candidate quality values; each value is also the bit number tested in the capability mask
     * and the position of its label in array_record_quality.
     */
    private static final int[] QUALITY_VALUES = new int[]{0, 1, 2};
    private static String[] qualityNames;
    private static SparseIntArray qualityValues;
    /**
     * Positions 0 to 10 for the full language list; selectIndices tests bit n of the mask for
     * entry n, and the same number indexes array_setting_os_language.
     */
    private static final int[] ALL_LANGUAGE_INDICES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Shorter list used when loadLanguageOptions is called with language false, paired with
     * array_setting_os_voice_language.
     */
    private static final int[] VOICE_LANGUAGE_INDICES = new int[]{0, 1, 2};
    private static String[] languageNames;
    private static SparseIntArray languageValues;
    /**
     * Only this table is created at its declaration; the other fixed tables are created in the
     * static block, which runs before any method here can read them. Example: position 1 maps to
     * stored value 0, so findSpeedUnitIndex(0) returns 1.
     */
    private static SparseIntArray speedUnitValues = new SparseIntArray();
    private static SparseIntArray intervalValues;
    private static SparseIntArray distanceUnitValues;
    private static SparseIntArray voiceLanguageValues;
    private static SparseIntArray timeValues;
    private static SparseIntArray rangeValues;
    private static SparseIntArray gapValues;
    private static SparseIntArray stepValues;
    private static SparseIntArray spanValues;
    private static SparseIntArray levelValues;
    private static SparseIntArray mapValues;
    private static SparseIntArray voltageValues;
    private static SparseIntArray winterVoltageValues;

    static {
        speedUnitValues.put(0, 2);
        speedUnitValues.put(1, 0);
        speedUnitValues.put(2, 1);

        // Position 4 maps to 0, so findIntervalIndex(0) returns 4; a value that is not in the
        // table, such as 45, returns -1.
        intervalValues = new SparseIntArray();
        intervalValues.put(0, 30);
        intervalValues.put(1, 40);
        intervalValues.put(2, 50);
        intervalValues.put(3, 60);
        intervalValues.put(4, 0);

        distanceUnitValues = new SparseIntArray();
        distanceUnitValues.put(0, 2);
        distanceUnitValues.put(1, 0);
        distanceUnitValues.put(2, 1);
        distanceUnitValues.put(3, 3);

        voiceLanguageValues = new SparseIntArray();
        // The stored values overlap those of timeValues, but each table is searched on its own, so
        // findVoiceIndex(120) is 2 while findTimeIndex(120) is 0.
        voiceLanguageValues.put(0, 118);
        voiceLanguageValues.put(1, 119);
        voiceLanguageValues.put(2, 120);
        voiceLanguageValues.put(3, 121);
        voiceLanguageValues.put(4, 122);
        voiceLanguageValues.put(5, 123);

        timeValues = new SparseIntArray();
        timeValues.put(0, 120);
        timeValues.put(1, 121);
        timeValues.put(2, 122);
        timeValues.put(3, 123);

        // Positions 1 and 2 hold their values in swapped order, so findRangeIndex(2) returns 1.
        rangeValues = new SparseIntArray();
        rangeValues.put(0, 0);
        rangeValues.put(1, 2);
        rangeValues.put(2, 1);

        gapValues = new SparseIntArray();
        gapValues.put(0, 1);
        gapValues.put(1, 2);
        gapValues.put(2, 3);
        gapValues.put(3, 4);
        gapValues.put(4, 5);
        gapValues.put(5, 6);
        gapValues.put(6, 7);
        gapValues.put(7, 8);
        gapValues.put(8, 9);
        gapValues.put(9, 10);
        gapValues.put(10, 11);

        // Lookups are exact matches, so a value between two entries, such as 45, gives -1 rather
        // than the nearest step.
        stepValues = new SparseIntArray();
        stepValues.put(0, 36);
        stepValues.put(1, 40);
        stepValues.put(2, 44);
        stepValues.put(3, 48);
        stepValues.put(4, 149);
        stepValues.put(5, 153);
        stepValues.put(6, 157);
        stepValues.put(7, 161);

        spanValues = new SparseIntArray();
        spanValues.put(0, 10);
        spanValues.put(1, 15);
        spanValues.put(2, 20);
        spanValues.put(3, 25);
        spanValues.put(4, 30);
        spanValues.put(5, 35);
        spanValues.put(6, 40);

        levelValues = new SparseIntArray();
        levelValues.put(0, 15);
        levelValues.put(1, 20);
        levelValues.put(2, 25);
        levelValues.put(3, 30);

        // Default contents, identical to the non-English branch of loadSpeedMapping, so map
        // lookups work before that method is first called.
        mapValues = new SparseIntArray();
        mapValues.put(0, 4);
        mapValues.put(1, 1);
        mapValues.put(2, 2);
        mapValues.put(3, 3);

        // low-voltage thresholds in tenths of a volt, 0 is off; the order of array_setting_voltage(_winter)
        voltageValues = new SparseIntArray();
        voltageValues.put(0, 0);
        voltageValues.put(1, 116);
        voltageValues.put(2, 118);
        voltageValues.put(3, 120);
        voltageValues.put(4, 122);

        winterVoltageValues = new SparseIntArray();
        winterVoltageValues.put(0, 0);
        winterVoltageValues.put(1, 110);
        winterVoltageValues.put(2, 112);
        winterVoltageValues.put(3, 114);
        winterVoltageValues.put(4, 116);
    }

    /**
     * Rebuilds the quality table from scratch on every call, replacing the previous one. Example:
     * mask 5 (bits 0 and 2) gives filtered positions {0, 2}, so qualityValues becomes {0→0, 1→2},
     * qualityNames holds labels 0 and 2, and findQualityIndex(2) then returns 1. A mask with none
     * of bits 0 to 2 set leaves both the table and the names empty.
     */
    public static void loadQualityOptions(Context context, int qualityCapabilities) {
        List<String> qualityList = new ArrayList();
        Integer[] filtered = selectIndices(QUALITY_VALUES, qualityCapabilities);
        qualityValues = new SparseIntArray(filtered.length);
        String[] names = context.getResources().getStringArray(R.array.array_record_quality);
        int targetIndex = 0;
        Integer[] indices = filtered;
        int count = filtered.length;

        for (int position = 0; position < count; ++position) {
            int i = indices[position];
            // The key is targetIndex, not i, so the kept entries are packed into keys 0..n-1 and
            // line up with the order of qualityNames.
            qualityValues.put(targetIndex, QUALITY_VALUES[i]);
            qualityList.add(names[i]);
            ++targetIndex;
        }

        qualityNames = qualityList.toArray(new String[qualityList.size ()]);
    }

    /**
     * Applies the same filtering as loadQualityOptions; the language flag chooses between the full
     * list and the voice list and their label arrays. Because both index arrays hold 0, 1, 2… in
     * order, each stored value equals its original position. Example: mask 6 with language false
     * gives values {1, 2} at list positions 0 and 1.
     */
    public static void loadLanguageOptions(Context context, int languageCapabilities, boolean language) {
        List<String> languageList = new ArrayList ();
        int[] values = language ? ALL_LANGUAGE_INDICES : VOICE_LANGUAGE_INDICES;
        Integer[] filtered = selectIndices(values, languageCapabilities);
        languageValues = new SparseIntArray(filtered.length);
        String[] names = context.getResources().getStringArray(language ? R.array.array_setting_os_language : R.array.array_setting_os_voice_language);
        int targetIndex = 0;
        Integer[] indices = filtered;
        int count = filtered.length;

        for (int position = 0; position < count; ++position) {
            int i = indices[position];
            languageValues.put(targetIndex, values[i]);
            languageList.add(names[i]);
            ++targetIndex;
        }

        // languageValues and languageList have the same size here, because each loop pass adds one
        // entry to both.
        languageNames = languageList.toArray(new String[languageValues.size ()]);
    }

    /**
     * Replaces the contents of mapValues in place. The English branch adds a fifth entry, value 0,
     * at position 0 and shifts the others down by one. Example: findMapIndex(4) is 1 after loading
     * with true and 0 after loading with false.
     */
    public static void loadSpeedMapping(boolean speedUnitEnglish) {
        if(speedUnitEnglish) {
            mapValues.clear();
            mapValues.put(0, 0);
            mapValues.put(1, 4);
            mapValues.put(2, 1);
            mapValues.put(3, 2);
            mapValues.put(4, 3);
        } else {
            mapValues.clear();
            mapValues.put(0, 4);
            mapValues.put(1, 1);
            mapValues.put(2, 2);
            mapValues.put(3, 3);
        }

    }

    public static String[] getQualityNames() {
        return qualityNames;
    }

    /**
     * Returns -1 before loadQualityOptions or after releaseOptions, which is the same result as
     * for a value the mask filtered out.
     */
    public static int findQualityIndex(int value) {
        return qualityValues == null?-1:qualityValues.indexOfValue(value);
    }

    /**
     * Returns 0 when the table is not loaded; otherwise the index is passed straight to valueAt
     * with no range check.
     */
    public static int getQualityValue(int index) {
        return qualityValues == null?0:qualityValues.valueAt(index);
    }

    public static String[] getLanguageNames() {
        return languageNames;
    }

    public static int findLanguageIndex(int value) {
        return languageValues == null?-1:languageValues.indexOfValue(value);
    }

    public static int getLanguageValue(int index) {
        return languageValues == null?0:languageValues.valueAt(index);
    }

    public static int findMapIndex(int value) {
        return mapValues == null?-1:mapValues.indexOfValue(value);
    }

    public static int getMapValue(int index) {
        return mapValues == null?0:mapValues.valueAt(index);
    }

    /**
     * The fixed tables from here on have no null check because the static block fills them. Each
     * find…Index returns -1 for an unknown value, and each get…Value expects an index from 0 to
     * the table size minus one.
     */
    public static int findSpeedUnitIndex(int value) {
        return speedUnitValues.indexOfValue(value);
    }

    public static int getSpeedUnitValue(int index) {
        return speedUnitValues.valueAt(index);
    }

    public static int findIntervalIndex(int value) {
        return intervalValues.indexOfValue(value);
    }

    public static int getIntervalValue(int index) {
        return intervalValues.valueAt(index);
    }

    public static int findDistanceUnitIndex(int value) {
        return distanceUnitValues.indexOfValue(value);
    }

    public static int getDistanceUnitValue(int index) {
        return distanceUnitValues.valueAt(index);
    }

    public static int findVoiceIndex(int value) {
        return voiceLanguageValues.indexOfValue(value);
    }

    public static int getVoiceValue(int index) {
        return voiceLanguageValues.valueAt(index);
    }

    public static int findTimeIndex(int value) {
        return timeValues.indexOfValue(value);
    }

    public static int getTimeValue(int index) {
        return timeValues.valueAt(index);
    }

    public static int findRangeIndex(int value) {
        return rangeValues.indexOfValue(value);
    }

    public static int getRangeValue(int index) {
        return rangeValues.valueAt(index);
    }

    public static int findGapIndex(int value) {
        return gapValues.indexOfValue(value);
    }

    public static int getGapValue(int index) {
        return gapValues.valueAt(index);
    }

    public static int findStepIndex(int value) {
        return stepValues.indexOfValue(value);
    }

    public static int getStepValue(int index) {
        return stepValues.valueAt(index);
    }

    public static int findSpanIndex(int value) {
        return spanValues.indexOfValue(value);
    }

    public static int getSpanValue(int index) {
        return spanValues.valueAt(index);
    }

    public static int findLevelIndex(int value) {
        return levelValues.indexOfValue(value);
    }

    public static int getLevelValue(int index) {
        return levelValues.valueAt(index);
    }

    /**
     * Example: a stored 118 returns position 2, and indexToVoltage(2) returns 118 again.
     */
    public static int voltageToIndex(int value) {
        return voltageValues.indexOfValue(value);
    }

    public static int indexToVoltage(int index) {
        return voltageValues.valueAt(index);
    }

    /**
     * The winter table holds 116 at a different position than the normal table:
     * winterVoltageToIndex(116) is 4, while voltageToIndex(116) is 1.
     */
    public static int winterVoltageToIndex(int value) {
        return winterVoltageValues.indexOfValue(value);
    }

    public static int indexToWinterVoltage(int index) {
        return winterVoltageValues.valueAt(index);
    }

    // Returns the positions whose value has its bit set in the capability mask.
    private static Integer[] selectIndices(int[] values, int capabilities) {
        List<Integer> itemList = new ArrayList ();
        int count = values.length;

        for (int position = 0; position < count; ++position) {
            int i = values[position];
            if ((1 << i & capabilities) > 0) {
                itemList.add(position);
            }
        }

        return itemList.toArray(new Integer[itemList.size ()]);
    }

    /**
     * Drops the run-time quality and language tables, so their getters fall back to null names,
     * index -1 and value 0 until the matching load method runs again. The fixed tables and
     * mapValues are left untouched.
     */
    public static void releaseOptions() {
        if (qualityValues != null) {
            qualityValues.clear();
            qualityValues = null;
        }

        qualityNames = null;
        if (languageValues != null) {
            languageValues.clear();
            languageValues = null;
        }

        languageNames = null;
    }
}
