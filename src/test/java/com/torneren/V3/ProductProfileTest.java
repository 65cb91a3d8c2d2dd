/*
 * Checks that the app_code meta-data in the manifest selects the product profile that
 * ProductConfig answers from. To switch profiles, a test changes the code in Robolectric's mutable
 * PackageInfo, nulls the static fields holding the profile, and calls initProfile again, always in
 * that order. The @After does the same with TYPE_TORNEREN, so later tests see the default profile
 * again.
 */
package com.torneren.V3;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.torneren.V3.provider.TornerenDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductProfileTest {

    @After
    public void restoreProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setAppCode(app, ProductConfig.TYPE_TORNEREN);
        forgetProfile();
        ProductConfig.initProfile(app);
    }

    private static void forgetProfile() throws Exception {
        // Nulls both static fields that hold the profile. Tests call this between setAppCode and
        // initProfile.
        reset(ProductProfile.class, "instance");
        reset(ProductConfig.class, "profile");
    }

    private static void setAppCode(Application app, int code) {
        // Edits the package manager's own PackageInfo, so the new meta-data value is what later
        // reads of the application info see.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putInt("app_code", code);
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because both fields are static. setAccessible lets the write
        // through whatever access the fields declare.
        field.set(null, null);
    }

    @Test
    public void manifestAppCodePicksTheCddProfile() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProductConfig.isTornerenType());
        assertEquals("mini.Torneren.db", TornerenDatabaseHelper.getInstance(app).getDatabaseName());
        // The {wifi_format_like} pattern is expanded into the profile's Wi-Fi name format, as
        // asserted.
        assertEquals("车叮咚记录仪-xxxxxx", ProductConfig.formatWifiName("{wifi_format_like}"));
        // Chinese, metric units and the map page unless the user chose otherwise.
        assertEquals(1, ProductConfig.getDefaultLanguageIndex());
        assertEquals(0, RecorderPreferences.getUnitsIndex(app));
        assertEquals(1, RecorderPreferences.getServiceMapIndex(app));
        assertTrue(ProductConfig.isWechatLoginEnabled());
        assertTrue(ProductConfig.isUserAgreementEnabled());
        assertTrue(ProductConfig.isPhoneDialEnabled());
        assertTrue(ProductConfig.isCarNameEnabled());
        assertFalse(ProductConfig.isLineLoginEnabled());
        assertFalse(ProductConfig.isCopyrightHidden());
    }

    @Test
    public void anotherAppCodeGetsItsOwnDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TYPE_GAZER gives different defaults: language index 7 and units index 1, with WeChat
        // login and the car name turned off.
        setAppCode(app, ProductConfig.TYPE_GAZER);
        forgetProfile();
        ProductConfig.initProfile(app);

        assertFalse(ProductConfig.isTornerenType());
        assertEquals("mini.gazer", ProductConfig.getProductPackageName());
        assertEquals(7, ProductConfig.getDefaultLanguageIndex());
        assertEquals(1, ProductConfig.getDefaultUnitsIndex());
        assertFalse(ProductConfig.isWechatLoginEnabled());
        assertTrue(ProductConfig.isCopyrightHidden());
        assertFalse(ProductConfig.isCarNameEnabled());
    }
}
