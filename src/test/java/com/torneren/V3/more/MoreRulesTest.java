/*
 * Checks rules that need no dashcam: which setting rows the product profile allows, how
 * OptionTables maps list positions to device values and back, and how
 * FirmwareVersionHelper.isNewerVersion compares version strings. The profile test changes fields
 * of the shared ProductProfile instance and restores them in finally. That way later tests in the
 * same run see the profile that ProductConfig.initProfile set up. OptionTables keeps loaded tables
 * between calls, so its test loads, reads, reloads and finally releases them, in that order.
 */
package com.torneren.V3.more;

import android.content.Context;

import com.torneren.V3.ProductConfig;
import com.torneren.V3.ProductProfile;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.more.update.FirmwareVersionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoreRulesTest {

    /**
     * Only items with an extra above zero are kept, so rows with extra 0 or below drop out and the
     * lists compare only coded rows.
     */
    private static List<Integer> extras(List<SettingItem> items) {
        List<Integer> list = new ArrayList<>();
        for (SettingItem item : items) {
            if (item.getExtra() > 0) {
                list.add(item.getExtra());
            }
        }
        return list;
    }

    @Test
    public void listsFollowTheProductProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // initProfile must run before the product type and the lists are read.
        ProductConfig.initProfile(context);
        assertEquals(ProductConfig.TYPE_TORNEREN, ProductConfig.getProductType());
        assertEquals(Arrays.asList(200, 201, 202, 203, 204, 205, 206, 207, 209), extras(SettingItemLists.getMoreItems()));
        assertEquals(Arrays.asList(300, 301, 302, 303), extras(SettingItemLists.getAboutItems(context)));
        List<Integer> cdd = extras(SettingItemLists.getAllSettings(context));
        // containsAll checks presence only, so extra rows or a different order still pass.
        assertTrue(cdd.containsAll(Arrays.asList(100, 101, 112, 111, 102, 41046, 103, 104, 41044)));

        ProductProfile profile = ProductProfile.getInstance(context);
        // The four fields are saved so that finally can restore them even when an assertion fails.
        int type = profile.typeCode;
        boolean wifiDirectSetting = profile.wifiDirectSetting, motorLine = profile.motorLine, carFeatures = profile.carFeatures;
        try {
            profile.typeCode = ProductConfig.TYPE_MOTOR;
            profile.wifiDirectSetting = false;
            profile.motorLine = true;
            profile.carFeatures = false;
            // With the motor profile, 200, 201, 202 and 205 drop out of the more list.
            assertEquals(Arrays.asList(203, 204, 206, 207, 209), extras(SettingItemLists.getMoreItems()));
            List<Integer> motor = extras(SettingItemLists.getAllSettings(context));
            for (int code : new int[]{112, 111, 102, 41046, 103, 104}) {
                // The code itself is the failure message, so a failing check names the row.
                assertFalse(String.valueOf(code), motor.contains(code));
            }
            assertTrue(motor.containsAll(Arrays.asList(100, 101, 40961, 40963, 41088, 41044)));
        } finally {
            profile.typeCode = type;
            profile.wifiDirectSetting = wifiDirectSetting;
            profile.motorLine = motorLine;
            profile.carFeatures = carFeatures;
        }
    }

    @Test
    public void optionIndexesMapToDeviceValues() {
        Context context = RuntimeEnvironment.getApplication();
        // resolution: only the qualities the device reports (bits 0 and 2) are offered
        OptionTables.loadQualityOptions(context, 0x5);
        assertArrayEquals(new String[]{"1080P", "VGA"}, OptionTables.getQualityNames());
        // Row 1, "VGA", sends value 2, which is bit 2. Value 1 was not reported in 0x5, so it has
        // no row and gives -1.
        assertEquals(2, OptionTables.getQualityValue(1));
        assertEquals(1, OptionTables.findQualityIndex(2));
        assertEquals(-1, OptionTables.findQualityIndex(1));
        // loop length and GPS tips are stored under other numbers than their rows
        assertEquals(4, OptionTables.getMapValue(0));
        assertEquals(0, OptionTables.findMapIndex(4));
        assertEquals(1, OptionTables.findRangeIndex(2));
        // imperial units put one more entry first; metric units take it away again
        OptionTables.loadSpeedMapping(true);
        // After the imperial mapping, value 1 moves from row 1 to row 2; the metric mapping moves
        // it back.
        assertEquals(2, OptionTables.findMapIndex(1));
        OptionTables.loadSpeedMapping(false);
        assertEquals(1, OptionTables.findMapIndex(1));
        OptionTables.releaseOptions();
        // After releaseOptions the quality table is empty, so even value 0 is not found.
        assertEquals(-1, OptionTables.findQualityIndex(0));
    }

    @Test
    public void firmwareVersionComparison() {
        // The second string carries an "X1-" prefix before its version. The result is true only
        // when that version is higher, as 1.3.0 or 1.2.4 is against 1.2.3.
        assertTrue(FirmwareVersionHelper.isNewerVersion("V1.2.3", "X1-V1.3.0"));
        assertTrue(FirmwareVersionHelper.isNewerVersion("V1.2.3", "X1-V1.2.4"));
        assertFalse(FirmwareVersionHelper.isNewerVersion("V1.2.3", "X1-V1.2.3"));
        assertFalse(FirmwareVersionHelper.isNewerVersion("V2.0.0", "X1-V1.9.9"));
        // A first version with only two parts, or a second version without the "X1-" prefix, gives
        // false rather than a comparison.
        assertFalse(FirmwareVersionHelper.isNewerVersion("V1.2", "X1-V1.3.0"));
        assertFalse(FirmwareVersionHelper.isNewerVersion("V1.2.3", "V1.3.0"));
    }

    @Test
    public void firmwareVersionWithTwoPartsIsNotNewer() {
        // Equal major and minor with no revision part: nothing newer, and no exception.
        assertFalse(FirmwareVersionHelper.isNewerVersion("V1.2", "X1-V1.2"));
    }
}
