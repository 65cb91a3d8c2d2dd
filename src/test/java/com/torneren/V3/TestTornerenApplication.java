package com.torneren.V3;

import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.http.HttpRequest;
import com.torneren.V3.provider.TornerenDatabaseHelper;
import com.torneren.V3.social.SocialPrefUtil;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.widget.TopToast;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The application Robolectric runs the tests with (it picks this "Test" name beside the manifest's
 * application). Each test starts as a new process would, whatever ran before it: no dashcam is
 * linked, no top bar shows (the one an earlier test showed belonged to a window that is gone), and
 * the settings, session, hosts, database and product profile come from its own application, not
 * from the objects that an earlier test's application handed out. This host has no Google Play services:
 * binding their advertising-ID service fails, as on a phone without them (Robolectric would report
 * it bound and never connect it, and the Facebook SDK's start task would wait for it for ever).
 */
public class TestTornerenApplication extends TornerenApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        CCGlobal.device = null;
        CCGlobal.isOffLineMode = true;
        CCGlobal.isViewDevice = false;
        ReflectionHelpers.setStaticField(TopToast.class, "isShowing", false);
        ReflectionHelpers.setStaticField(TopToast.class, "instance", null);
        ReflectionHelpers.setStaticField(RecorderPreferences.class, "prefs", null);
        ReflectionHelpers.setStaticField(HostConfig.class, "prefs", null);
        ReflectionHelpers.setStaticField(ProductConfig.class, "profile", null);
        ReflectionHelpers.setStaticField(ProductProfile.class, "instance", null);
        ReflectionHelpers.setStaticField(TornerenDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfoStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(UserPrefs.class, "prefs", null);
        ReflectionHelpers.setStaticField(UserPrefs.class, "valueCache", null);
        ReflectionHelpers.setStaticField(HttpRequest.class, "authToken", null);
        ReflectionHelpers.setStaticField(SocialPrefUtil.class, "prefs", null);
        ReflectionHelpers.setStaticField(SocialPrefUtil.class, "tipShown", false);
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
